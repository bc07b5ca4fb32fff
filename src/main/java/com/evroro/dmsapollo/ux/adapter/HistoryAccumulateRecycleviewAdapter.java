/*
 * Lists accumulation history rows, each showing a code with its description, a break code, and the
 * target, accumulated and remaining values. Each row's isAmount flag chooses between currency
 * formatting and plain-number formatting. The adapter shows the caller's list directly and changes
 * it only in clear.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.HistoryAccumulate;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAccumulateRecycleviewAdapter extends RecyclerView.Adapter<HistoryAccumulateRecycleviewAdapter.ViewHolder> {

    public Context context;
    private List<HistoryAccumulate> list = new ArrayList<>();
    private Fragment fragment;
    private LayoutInflater layoutInflater;

    /**
     * Keeps a reference to the caller's list, so clear also empties the caller's list.
     */
    public HistoryAccumulateRecycleviewAdapter(Context context, List<HistoryAccumulate> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the RecyclerView's context and creates the inflater only once.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_history_accumulate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HistoryAccumulate historyAccumulate = getList(position);
        holder.bindContent(historyAccumulate);

        // Puts the code and description on two lines of one view.
        holder.txtDisplay.setText(historyAccumulate.getDisplayCode() + "\n" + historyAccumulate.getDisplayDescr());
        holder.txtDisplayBreak.setText(historyAccumulate.getDisplayBreakCode());
        if (historyAccumulate.isAmount()) {
            // isAmount picks currency formatting and the amount target; otherwise the quantity
            // target is shown, with the values as plain numbers.
            holder.txtTarget.setText(Utils.formatCurrency2(historyAccumulate.getTotalAmt()));
            holder.txtAccumulate.setText(Utils.formatCurrency2(historyAccumulate.getQtyAccumulated()));
            holder.txtRemain.setText(Utils.formatCurrency2(historyAccumulate.getRemain()));
        } else {
            // Quantity rows take the target from getTotalQty, while amount rows take it from
            // getTotalAmt. The accumulated and remaining values come from the same getters in both
            // branches and differ only in formatting.
            holder.txtTarget.setText(Utils.formatString(historyAccumulate.getTotalQty()));
            holder.txtAccumulate.setText(Utils.formatString(historyAccumulate.getQtyAccumulated()));
            holder.txtRemain.setText(Utils.formatString(historyAccumulate.getRemain()));
        }
    }

    private HistoryAccumulate getList(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Empties the shared list without notifying, so the caller must redraw.
     */
    public void clear() {
        list.clear();
    }

    /**
     * Treats a null list as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * Holds the five text views, looked up once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private HistoryAccumulate history;
        private TextView txtDisplay, txtDisplayBreak, txtTarget, txtAccumulate, txtRemain;

        public ViewHolder(View itemView) {
            super(itemView);

            txtDisplay = itemView.findViewById(R.id.txt_display_accumulate_name);
            txtDisplayBreak = itemView.findViewById(R.id.txt_displaybreak_accumulate_code);
            txtTarget = itemView.findViewById(R.id.txt_display_accumulate_target);
            txtAccumulate = itemView.findViewById(R.id.txt_display_accumulate);
            txtRemain = itemView.findViewById(R.id.txt_display_accumulate_remain);
        }

        public void bindContent(HistoryAccumulate history) {
            this.history = history;
        }

    }
}
