/*
 * Lists sales history lines, each showing a row number, quantity, product code and name, and unit.
 * The lines come straight from the list given to the constructor. There is no filtering or click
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
import com.evroro.dmsapollo.entities.HistorySale;

import java.util.ArrayList;
import java.util.List;

public class HistoryOrderRecycleviewAdapter extends RecyclerView.Adapter<HistoryOrderRecycleviewAdapter.ViewHolder> {

    public Context context;
    private List<HistorySale> list = new ArrayList<>();
    private Fragment fragment;
    private LayoutInflater layoutInflater;

    /**
     * Keeps a reference to the caller's list, which clear empties.
     */
    public HistoryOrderRecycleviewAdapter(Context context, List<HistorySale> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the RecyclerView's context and creates the inflater once.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_history_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HistorySale historySale = getList(position);
        holder.bindContent(historySale);

        // Shows a one-based row number, so position 0 shows "1".
        holder.txtStt.setText(String.valueOf(position + 1));
        // Converts the quantity to a string, because setText with an int would treat it as a
        // resource id.
        holder.txtQty.setText(String.valueOf(historySale.getQty()));
        // Puts the code and the name on two lines.
        holder.txtProduct.setText(historySale.getCode() + "\n" + historySale.getName());
        holder.txtUnit.setText(historySale.getUnit());
    }

    private HistorySale getList(int position) {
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
     * Holds the four text views, looked up once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private HistorySale historySale;
        private TextView txtProduct, txtQty,txtUnit, txtStt;

        public ViewHolder(View itemView) {
            super(itemView);

            txtProduct = itemView.findViewById(R.id.txt_product);
            txtQty = itemView.findViewById(R.id.txt_qty);
            txtUnit = itemView.findViewById(R.id.txt_unit);
            txtStt = itemView.findViewById(R.id.txt_stt);
        }

        public void bindContent(HistorySale historySale) {
            this.historySale = historySale;
        }

    }
}
