/*
 * Shows display tracking history rows, each with a code and description, a break code and a result
 * text, read straight from the list given to the constructor. There is no filtering and no click
 * handling.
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
import com.evroro.dmsapollo.entities.HistoryDisplayTracking;

import java.util.ArrayList;
import java.util.List;

public class HistoryDisplayTrackingRecycleviewAdapter extends RecyclerView.Adapter<HistoryDisplayTrackingRecycleviewAdapter.ViewHolder> {

    public Context context;
    private List<HistoryDisplayTracking> list = new ArrayList<>();
    private Fragment fragment;
    private LayoutInflater layoutInflater;

    /**
     * Keeps a reference to the caller's list, which clear empties.
     */
    public HistoryDisplayTrackingRecycleviewAdapter(Context context, List<HistoryDisplayTracking> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the RecyclerView's context and creates the inflater only once, then reuses it.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_history_display_tracking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HistoryDisplayTracking displayTracking = getList(position);
        holder.bindContent(displayTracking);

        // Separates the code and the description with "\r\n", while the other adapters use "\n".
        holder.txtDisplay.setText(displayTracking.getDisplayCode() +"\r\n" + displayTracking.getDisplayDescr());
        holder.txtDisplayBreak.setText(displayTracking.getDisplayBreakCode());
        // Shows the result exactly as the entity returns it.
        holder.txtResult.setText(displayTracking.getResult());
    }
    private HistoryDisplayTracking getList(int position) {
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
     * Holds the three text views, looked up once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private HistoryDisplayTracking history;
        private TextView txtDisplay, txtDisplayBreak, txtResult;

        public ViewHolder(View itemView) {
            super(itemView);

            txtDisplay = itemView.findViewById(R.id.txt_display_name);
            txtDisplayBreak = itemView.findViewById(R.id.txt_displaybreak_code);
            txtResult = itemView.findViewById(R.id.txt_display_status);
        }

        public void bindContent(HistoryDisplayTracking history) {
            this.history = history;
        }

    }
}
