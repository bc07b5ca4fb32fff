/*
 * Shows KPI_Report rows in a RecyclerView using the item_kpi_report layout, each with a target, a
 * progress value and a description. In onBindViewHolder, the type string set at construction
 * decides whether target and process are shown as stored or parsed and formatted first. The list
 * passed to the constructor is used directly, so addItem and clear act on the caller's list.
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
import com.evroro.dmsapollo.entities.KPI_Report;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class KPI_ReportRecycleviewAdapter extends RecyclerView.Adapter<KPI_ReportRecycleviewAdapter.ViewHolder> {

    public Context context;
    private List<KPI_Report> list = new ArrayList<>();
    private Fragment fragment;

    private String type;

    private LayoutInflater layoutInflater;

    /**
     * type is compared with equalsIgnoreCase in every bind, so it must not be null.
     */
    public KPI_ReportRecycleviewAdapter(Context context, List<KPI_Report> list, String type) {
        this.context = context;
        this.list = list;
        this.type=type;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private KPI_Report item;
        private TextView txtDo;
        private TextView txtTarget;
        private TextView txtDescr;

        public ViewHolder(View view) {
            super(view);
            txtDescr = view.findViewById(R.id.txt_descr);
            txtTarget = view.findViewById(R.id.txt_target);
            txtDo = view.findViewById(R.id.txt_do);
        }

        public void bindContent(KPI_Report item) {
            this.item = item;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context field follows the latest parent. The inflater is created only once and
        // reused for every later row.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_kpi_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KPI_Report obj = getList(position);
        holder.bindContent(obj);

        // For "SO" in any case, both strings go to the views unchanged, so they need not be
        // numeric.
        if (type.equalsIgnoreCase("SO")) {
            holder.txtTarget.setText(obj.getTarget());
            holder.txtDo.setText(obj.getProcess());
        } else {
            // Every other type parses target and process as doubles, so a null or non-numeric
            // string throws and stops the bind. Target is formatted with formatCurrency3.
            holder.txtTarget.setText(Utils.formatCurrency3(Double.parseDouble(obj.getTarget())));
            // Whichever branch runs, process is rounded to two places through Utils.roundTo and
            // shown with String.valueOf.
            if(type.equalsIgnoreCase("HT")){
                holder.txtDo.setText(String.valueOf(Utils.roundTo(Double.parseDouble(obj.getProcess()),2)));
            }else{
                holder.txtDo.setText(String.valueOf(Utils.roundTo(Double.parseDouble(obj.getProcess()),2)));
            }

        }

        holder.txtDescr.setText(obj.getDescr());
    }

    private KPI_Report getList(int position) {
        return list.get(position);
    }

    /**
     * Appends to the end and triggers a full redraw. A null or empty list is ignored apart from an
     * error log.
     */
    public void addItem(List<KPI_Report> list) {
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
     * Clears without any notify call, so the RecyclerView is not told that the rows are gone.
     */
    public void clear() {
        list.clear();
    }

    /**
     * Returns true for a null list as well as an empty one.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }
}
