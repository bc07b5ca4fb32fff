/*
 * Shows KPI_Overview rows in a RecyclerView, one item_kpi_overview row per entry.
 * onCreateViewHolder inflates the row, and the ViewHolder keeps its five text views.
 * onBindViewHolder parses the item's numeric strings and formats them with Utils.formatCurrency.
 * The type string given to the constructor picks either the daily or the monthly progress value.
 * The adapter keeps the list reference passed in, so addItem and clear change the caller's list as
 * well.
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
import com.evroro.dmsapollo.entities.KPI_Overview;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class KPI_OverviewRecycleviewAdapter extends RecyclerView.Adapter<KPI_OverviewRecycleviewAdapter.ViewHolder> {

    public Context context;
    private List<KPI_Overview> list = new ArrayList<>();
    private Fragment fragment;
    private String type;

    private LayoutInflater layoutInflater;

    /**
     * type must be non-null, because every bind calls equalsIgnoreCase on it.
     */
    public KPI_OverviewRecycleviewAdapter(Context context, List<KPI_Overview> list, String type) {
        this.context = context;
        this.list = list;
        this.type=type;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private KPI_Overview item;
        private TextView txtDo;
        private TextView txtTarget;
        private TextView txtProcess;
        private TextView txtRemain;
        private TextView txtDescr;

        public ViewHolder(View view) {
            super(view);
            txtDescr = view.findViewById(R.id.txt_descr);
            txtTarget = view.findViewById(R.id.txt_target);
            txtDo = view.findViewById(R.id.txt_do);
            txtRemain = view.findViewById(R.id.txt_remain);
            txtProcess = view.findViewById(R.id.txt_percent);
        }

        public void bindContent(KPI_Overview item) {
            this.item = item;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored context is replaced by the parent's context each time a row is created. The
        // inflater is built once from the first parent and reused after that.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_kpi_overview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KPI_Overview obj = getList(position);
        holder.bindContent(obj);
        // Target, progress, remain and percent are each parsed with Double.parseDouble. A null
        // value throws NullPointerException and non-numeric text throws NumberFormatException, and
        // either one aborts the bind.
        holder.txtTarget.setText(Utils.formatCurrency(Double.parseDouble(obj.getTarget())));
        // "HT" in any case shows processToday; every other type shows processMonth.
        if(type.equalsIgnoreCase("HT")){
            holder.txtDo.setText(Utils.formatCurrency(Double.parseDouble(obj.getProcessToday())));
        }else{
            holder.txtDo.setText(Utils.formatCurrency(Double.parseDouble(obj.getProcessMonth())));
        }

        holder.txtRemain.setText(Utils.formatCurrency(Double.parseDouble(obj.getRemain())));
        holder.txtProcess.setText(Utils.formatCurrency(Double.parseDouble(obj.getPercent())));

        holder.txtDescr.setText(obj.getDescr());
    }

    private KPI_Overview getList(int position) {
        return list.get(position);
    }

    /**
     * Appends the new items after the existing ones and redraws the whole list. A null or empty
     * argument changes nothing and only logs an error.
     */
    public void addItem(List<KPI_Overview> list) {
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
            notifyDataSetChanged();
        } else {
            Timber.e("Adding empty banner list.");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Empties the list without notifying the adapter, so the view keeps its old rows until a later
     * notify, such as the one in addItem.
     */
    public void clear() {
        list.clear();
    }

    /**
     * A null list also counts as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }
}
