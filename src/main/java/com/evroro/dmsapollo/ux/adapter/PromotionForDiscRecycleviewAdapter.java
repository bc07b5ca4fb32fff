/*
 * Renders each discount step of a product as a numbered row. The row shows the threshold to buy,
 * as a quantity with its unit or an amount in đ, and the discount, as an amount or a percentage.
 * Numeric fields arrive as strings, are parsed with Double.parseDouble at bind time and are then
 * formatted by the Utils currency helpers.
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
import com.evroro.dmsapollo.entities.DiscSeq_DiscCpny;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Discount promotions of a product: the break to reach and the discount it gives.
 */
public class PromotionForDiscRecycleviewAdapter extends RecyclerView.Adapter<PromotionForDiscRecycleviewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    private List<DiscSeq_DiscCpny> list = new ArrayList<>();

    public PromotionForDiscRecycleviewAdapter(Context context, List<DiscSeq_DiscCpny> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_promotion_event_detail, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Rows are numbered from 1 by position, and the list is the caller's own, used as passed.
        DiscSeq_DiscCpny item = list.get(i);
        viewHolder.bindContent(item);
        viewHolder.txtStt.setText(String.valueOf(i + 1));
        // BreakBy "Q" breaks on a quantity in the item's unit, anything else on an amount.
        if (item.getBreakBy().equalsIgnoreCase("Q")) {
            // For BreakBy "Q" with BreakQty "10" and Unit "box", the row reads "Mua ", then 10
            // formatted by formatCurrency3, then " box". Each parsed field must hold a number,
            // since Double.parseDouble throws otherwise.
            viewHolder.txtDesrc.setText("Mua " + Utils.formatCurrency3(Double.parseDouble(item.getBreakQty())) + " " + item.getUnit());
        } else {
            viewHolder.txtDesrc.setText("Mua " + Utils.formatCurrency2(Double.parseDouble(item.getBreakAmt())) + " đ");
        }
        // DiscFor "A" is an amount, anything else a percentage.
        if (item.getDiscFor().equalsIgnoreCase("A")) {
            viewHolder.txtContent.setText(Utils.formatCurrency2(Double.parseDouble(item.getDiscAmt())));
        } else {
            // The percentage branch also reads DiscAmt, formats it with formatCurrency4 and
            // appends "%".
            viewHolder.txtContent.setText(Utils.formatCurrency4(Double.parseDouble(item.getDiscAmt())) + "%");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtContent, txtDesrc, txtStt;
        private DiscSeq_DiscCpny discSeq;

        public ViewHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.txt_content);
            txtDesrc = itemView.findViewById(R.id.txt_descr);
            txtStt = itemView.findViewById(R.id.txt_stt);
        }

        public void bindContent(DiscSeq_DiscCpny discSeq) {
            this.discSeq = discSeq;
        }
    }
}
