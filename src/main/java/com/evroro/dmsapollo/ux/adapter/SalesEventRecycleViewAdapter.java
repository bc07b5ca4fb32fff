/*
 * Lists promotion events, one row each with a 1-based index, the event's DiscSeqID, its
 * description and its start and end dates. A tap on a row passes that row's event to
 * PromotionInterface.onPromotionSeleted.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.PromotionEvent;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PromotionInterface;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SalesEventRecycleViewAdapter extends RecyclerView.Adapter<SalesEventRecycleViewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    private Fragment fragment;
    private List<PromotionEvent> list = new ArrayList<>();
    private PromotionInterface promotionInterface;


    public SalesEventRecycleViewAdapter(Context context, List<PromotionEvent> list, PromotionInterface promotionInterface) {
        this.context = context;
        // The caller's list object is kept, not copied, so clear() empties the caller's list as
        // well.
        this.list = list;
        this.promotionInterface = promotionInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The inflater is created from the first parent and reused for every later holder.
        context = viewGroup.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_promotion_event, viewGroup, false);
        return new ViewHolder(view, promotionInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        final PromotionEvent promotionEvent = getItem(i);
        // bindContent must run on every bind, because the click listener reads the holder's stored
        // event at click time.
        viewHolder.bindContent(promotionEvent);
        viewHolder.txtStt.setText(String.valueOf(i + 1));
        viewHolder.txtDiscID.setText(promotionEvent.getDiscSeqID());
        viewHolder.txtDesrc.setText(promotionEvent.getDescr());

        // Both dates share one try. If the start date fails to convert, the end date is not set
        // either, and the stack trace is only printed.
        try {
            viewHolder.txtStartDate.setText(Utils.convertDateString4(promotionEvent.getStartDate()));
            viewHolder.txtEnddate.setText(Utils.convertDateString4(promotionEvent.getEndDate()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private PromotionEvent getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDiscID, txtEnddate, txtStartDate, txtDesrc, txtStt;

        private PromotionEvent promotionEvent;

        public ViewHolder(View itemView, final PromotionInterface promotionInterface) {
            super(itemView);
            txtDiscID = (TextView) itemView.findViewById(R.id.txt_discID);
            txtEnddate = (TextView) itemView.findViewById(R.id.txt_end_date);
            txtStartDate = (TextView) itemView.findViewById(R.id.txt_start_date);
            txtDesrc = (TextView) itemView.findViewById(R.id.txt_descr);

            txtStt = (TextView) itemView.findViewById(R.id.txt_stt);

            // The listener is attached once per holder and reads promotionEvent when clicked, so a
            // recycled holder reports the event it was last bound to.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    promotionInterface.onPromotionSeleted(promotionEvent);
                }
            });

        }

        public void bindContent(PromotionEvent promotionEvent) {
            this.promotionEvent = promotionEvent;
        }
    }
}
