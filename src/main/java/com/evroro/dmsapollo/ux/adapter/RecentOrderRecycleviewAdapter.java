/*
 * Lists a customer's recent orders as numbered rows and hands the tapped order to the
 * OrderInterface given at construction. Each bind reads one Order from the caller's list and
 * formats its amount and date through Utils. It also sets a fresh click listener that captures
 * that order.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Order;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.OrderInterface;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's most recent orders: code, order date, SKU count, amount and sync state; tapping
 * a row opens the order.
 */
public class RecentOrderRecycleviewAdapter extends RecyclerView.Adapter<RecentOrderRecycleviewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds the caller's list itself, so clear() also empties the caller's copy.
     */
    private List<Order> list = new ArrayList<>();
    private OrderInterface orderInterface;

    public RecentOrderRecycleviewAdapter(Context context, List<Order> list, OrderInterface orderInterface) {
        this.context = context;
        this.list = list;
        this.orderInterface = orderInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_recent_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Order order = list.get(position);
        holder.bindContent(order);
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtOrder.setText(order.getCode());
        holder.txtSku.setText(order.getSku());
        // The amount is formatted by Utils.currencyToString and suffixed with the đồng sign.
        holder.txtAmount.setText(Utils.currencyToString(order.getFullPrice()) + " đ");
        // Same marks as the salesman's order list: "SY" synced, "NW" not yet sent.
        holder.txtStatus.setText(order.getIsSync().equalsIgnoreCase("true") ? "SY" : "NW");
        // If the date conversion throws, the stack trace is printed and the date view is left
        // unchanged.
        try {
            holder.txtOrderDate.setText(Utils.convertDateString(order.getDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is replaced on every bind, so a recycled row reports the order now bound to
        // it, not the one it showed first.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                orderInterface.onOrderSelected(order);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Empties the list without notifying RecyclerView, so the caller has to call
     * notifyDataSetChanged for the rows to disappear.
     */
    public void clear() {
        list.clear();
    }

    /**
     * Finds the six text views once, at creation; bindContent only records the bound order.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtStt, txtOrder, txtOrderDate, txtSku, txtAmount, txtStatus;
        private Order order;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStt = itemView.findViewById(R.id.txt_stt);
            txtOrder = itemView.findViewById(R.id.txt_order);
            txtOrderDate = itemView.findViewById(R.id.txt_order_date);
            txtSku = itemView.findViewById(R.id.txt_sku);
            txtAmount = itemView.findViewById(R.id.txt_amount);
            txtStatus = itemView.findViewById(R.id.txt_status);
        }

        public void bindContent(Order order) {
            this.order = order;
        }
    }
}
