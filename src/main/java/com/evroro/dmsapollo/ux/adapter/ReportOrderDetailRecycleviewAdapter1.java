/*
 * Shows saved order lines read-only as numbered rows of code and name, unit and quantity, from a
 * list the caller builds. No listeners are set, so rows do not react to taps.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItemDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only bottle or gift lines of a saved order: running number, code and name, unit and the
 * quantity summed per product by the caller.
 */
public class ReportOrderDetailRecycleviewAdapter1 extends RecyclerView.Adapter<ReportOrderDetailRecycleviewAdapter1.ViewHolder> {

    public Context context;
    /**
     * Holds the caller's list itself; the adapter never changes it.
     */
    private List<CartItemDetail> list = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public ReportOrderDetailRecycleviewAdapter1(Context context, List<CartItemDetail> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Caches the four text views at creation, so each bind only sets text; bindContent just
     * records the bound line.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CartItemDetail cartItem;
        private TextView txtStt;
        private TextView txtCodeName;
        private TextView txtUnit;
        private TextView txtQty;

        public ViewHolder(View view) {
            super(view);
            txtStt = view.findViewById(R.id.txt_stt);
            txtCodeName = view.findViewById(R.id.txt_code_name);
            txtQty = view.findViewById(R.id.txt_qty);
            txtUnit = view.findViewById(R.id.txt_unit);
        }

        public void bindContent(CartItemDetail cartItem) {
            this.cartItem = cartItem;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context field is replaced by the parent's context each time a row is created.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        // Inflated with attachToRoot false, so RecyclerView, not the parent, adds the row.
        View view = layoutInflater.inflate(R.layout.item_cart1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CartItemDetail cart = list.get(position);
        holder.bindContent(cart);

        holder.txtStt.setText(String.valueOf(position + 1));
        // Code and name share one view on two lines; for example, code "P01" and name "Beer" show
        // as "P01" above "Beer".
        holder.txtCodeName.setText(cart.getProductCode() + "\n" + cart.getName());
        holder.txtUnit.setText(cart.getUnit());
        // The grouped rows carry only the summed qty, no box/odd split or product type.
        holder.txtQty.setText(cart.getQty());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
