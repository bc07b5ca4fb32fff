/*
 * Binds a CheckBox per promotion from three index-aligned lists and forwards each user tick to
 * SelectPromotionInterface. Order matters in each bind: the old listener is detached, the stored
 * state is applied, then a new listener is attached for this position and promotion.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.interfaces.SelectPromotionInterface;

import java.util.List;

/**
 * Promotions the order qualifies for, one checkbox each. The selected and enabled states live in
 * the caller's parallel lists, which the caller updates on each tick.
 */
public class SelectPromotionRecycleViewAdapter extends RecyclerView.Adapter<SelectPromotionRecycleViewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    private List<PromotionC> lstPromotion;
    /**
     * Read by index alongside lstPromotion, so it must hold an entry for every promotion. A null
     * entry throws when unboxed for setChecked.
     */
    private List<Boolean> lstSelected;
    /**
     * Follows the same indexing rule as lstSelected; false disables the checkbox so the user
     * cannot change it.
     */
    private List<Boolean> lstEnable;
    private SelectPromotionInterface selectPromotionInterface;

    public SelectPromotionRecycleViewAdapter(Context context, List<PromotionC> lstPromotion, List<Boolean> lstSelected, List<Boolean> lstEnable, SelectPromotionInterface selectPromotionInterface) {
        this.context = context;
        this.lstPromotion = lstPromotion;
        this.lstSelected = lstSelected;
        this.lstEnable = lstEnable;
        this.selectPromotionInterface = selectPromotionInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_select_promotion, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final PromotionC promotion = lstPromotion.get(position);
        viewHolder.bindContent(promotion);
        viewHolder.cbPromotion.setText(promotion.getName());
        // The listener is removed while the stored state is shown, so a rebind does not report a
        // tick.
        viewHolder.cbPromotion.setOnCheckedChangeListener(null);
        viewHolder.cbPromotion.setChecked(lstSelected.get(position));
        viewHolder.cbPromotion.setEnabled(lstEnable.get(position));
        // The lambda captures the position and promotion of this bind, so if rows move without a
        // rebind, the reported position is the one from the last bind.
        viewHolder.cbPromotion.setOnCheckedChangeListener((compoundButton, b) ->
                selectPromotionInterface.onPromotionSelected(position, promotion, b));
    }

    @Override
    public int getItemCount() {
        // The row count comes from lstPromotion alone; the parallel lists are not checked against
        // it.
        return lstPromotion.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbPromotion;
        private PromotionC promotion;

        public ViewHolder(View itemView) {
            super(itemView);
            cbPromotion = itemView.findViewById(R.id.cb_promotion);
        }

        public void bindContent(PromotionC promotion) {
            this.promotion = promotion;
        }
    }
}
