package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.interfaces.PromotionCInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotions that give one gift out of several: one row per promotion with its gift options as
 * radio buttons. The choice is reported to the caller, which stores it as the promotion's
 * selected product.
 */
public class PromotionCRecycleviewAdapter extends RecyclerView.Adapter<PromotionCRecycleviewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    private List<PromotionC> list = new ArrayList<>();
    private PromotionCInterface promotionCInterface;

    public PromotionCRecycleviewAdapter(Context context, List<PromotionC> list, PromotionCInterface promotionCInterface) {
        this.context = context;
        this.list = list;
        this.promotionCInterface = promotionCInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_promotion_c, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final PromotionC promotionC = list.get(position);
        viewHolder.bindContent(promotionC);
        // Type "L" belongs to a bought product (code and name); type "G" to a group, whose name
        // already describes the gifts.
        if (promotionC.getType().equalsIgnoreCase("L")) {
            viewHolder.txtName.setText(promotionC.getCode() + "\n" + promotionC.getName());
        } else {
            viewHolder.txtName.setText(promotionC.getName());
        }
        // A recycled holder still holds the buttons of the promotion it showed before, so they are
        // dropped before the new options are added.
        viewHolder.radioGroup.removeAllViews();
        List<Product> options = promotionC.getListProductPromotion();
        // An empty option list leaves the group with no buttons.
        for (int i = 0; i < options.size(); i++) {
            // The index is the option's position in getListProductPromotion, captured for the
            // click handler.
            final int index = i;
            final Product option = options.get(i);
            // Uses the context taken from the parent in onCreateViewHolder.
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(option.getTotalQty() + " " + option.getDfltStkUnit() + " " + option.getName());
            viewHolder.radioGroup.addView(radioButton);
            // The selection is matched by product code, ignoring case. With no match, no button is
            // checked. A click listener is used rather than a checked-change one, so this
            // setChecked during bind reports nothing.
            radioButton.setChecked(option.getCode().equalsIgnoreCase(promotionC.getProductSelected()));
            // The receivers find the option again by its index and its DiscID, DiscSeqID and
            // LineRef.
            radioButton.setOnClickListener(v -> promotionCInterface.onProductSelected(index, promotionC.getCode(),
                    option.getDiscID(), option.getDiscSeqId(), option.getLineRef()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private RadioGroup radioGroup;
        private PromotionC promotionC;

        public ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_name);
            radioGroup = itemView.findViewById(R.id.radio_group);
        }

        public void bindContent(PromotionC promotionC) {
            this.promotionC = promotionC;
        }
    }
}
