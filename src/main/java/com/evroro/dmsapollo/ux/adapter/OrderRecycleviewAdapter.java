/*
 * Shows cart lines as rows with a running number, code and name, promotion markers, total
 * quantity, unit price and line total. The list given to the constructor is used directly, and
 * addCart appends the detail lines of each CartItem to it. Lines of product type "B" show their
 * stored quantity with zero price and total; every other line computes quantity and total from its
 * string fields. Each ViewHolder captures the icon and marker defaults from the layout, and every
 * bind restores them before applying the promotion rules.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.interfaces.CartProductInterface;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OrderRecycleviewAdapter extends RecyclerView.Adapter<OrderRecycleviewAdapter.ViewHolder> {

    public Context context;
    private Fragment fragment;
    private LayoutInflater layoutInflater;
    private List<CartItemDetail> list = new ArrayList<>();
    private CartProductInterface cartProductInterface;

    public OrderRecycleviewAdapter(Context context, List<CartItemDetail> list, CartProductInterface cartProductInterface) {
        this.context = context;
        this.list = list;
        this.cartProductInterface = cartProductInterface;
    }

    @NonNull
    @Override
    public OrderRecycleviewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_cart, parent, false);
        return new ViewHolder(view,cartProductInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderRecycleviewAdapter.ViewHolder holder, int position) {
        CartItemDetail item = getCart(position);
        holder.bindContent(item);
        holder.txtStt.setText(String.valueOf(position + 1));

        holder.txtCodeName.setText(item.getProductCode() + "\n" +  item.getName());

        // Recycled holders may still show the bag or promotion icon from an earlier row, so the
        // layout defaults are restored before the checks below.
        holder.imgSale.setImageDrawable(holder.defaultSaleIcon);
        holder.imgPro.setVisibility(holder.defaultProVisibility);
        // Promotion lines show the marker; the bag icon appears when either discount string
        // differs from "0.0", compared as text, so only exactly "0.0" counts as no discount.
        if(item.getIsPromotion().equalsIgnoreCase("true")){
            holder.imgPro.setVisibility(View.VISIBLE);
            if(!item.getLineDiscPercent().equalsIgnoreCase("0.0") || !item.getLineDisc().equalsIgnoreCase("0.0")){
                holder.imgSale.setImageDrawable(context.getResources().getDrawable(R.drawable.bag));
            }
        }else if(item.getFreeItem().equalsIgnoreCase("1")){
            holder.imgSale.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_promotion));

        }else{
            // The icon keeps the layout default restored above.
            holder.imgPro.setVisibility(View.INVISIBLE);

        }

        // Quantity is boxes times unitRate plus odd units, e.g. 3 boxes at 24 plus 4 gives 76;
        // total is getTotal minus both line discounts, e.g. 500000 - 20000 - 5000 gives 475000.
        // Empty or non-numeric strings throw NumberFormatException.
        if(!item.getProductType().equalsIgnoreCase("B")){
            Integer qty = (Integer.parseInt(item.getQtyBox()) * Integer.parseInt(item.getUnitRate()) +
                    Integer.parseInt(item.getQtyOdd()));
            holder.txtQty.setText(String.valueOf(qty));
            holder.txtTotal.setText(Utils.formatCurrency(item.getTotal() - Double.parseDouble(item.getLineDisc()) - Double.parseDouble(item.getLineDiscManual())));
            holder.txtStockPrice.setText(Utils.formatCurrency(Double.parseDouble(item.getPriceVAT())));
        }else{
                    Integer qty = Integer.parseInt(item.getQtyBox()) * Integer.parseInt(item.getCnvtfact()) +
                            Integer.parseInt(item.getQtyOdd());
                    // Type "B" lines show getQty as stored and a price and total of "0".
                    holder.txtQty.setText(String.valueOf(item.getQty()));
                    holder.txtStockPrice.setText("0");
                    holder.txtTotal.setText("0");

        }

       }

    private CartItemDetail getCart(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Clears the list in place, which is the same list object the caller passed in.
     */
    public void clear() {
        list.clear();
    }

    /**
     * A null list counts as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * Appends all detail lines from each cart in order and refreshes once; a null or empty
     * argument only logs an error and leaves the rows unchanged.
     */
    public void addCart(List<CartItem> a) {
        if(a!= null && !a.isEmpty()){
            for(CartItem item : a){
                this.list.addAll(item.getList());
            }
            notifyDataSetChanged();
        }else{
            Timber.e("Adding empty banner list.");
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCodeName,txtStockPrice,txtQty,txtStt,txtTotal;
        private CartItemDetail cartItem;
        private View viewDelete;
        private View imgPro;
        private ImageView imgSale;
        private Drawable defaultSaleIcon;
        private int defaultProVisibility;


        /**
         * The default drawable and visibility are read here while the views still hold their
         * inflated state, before any bind changes them; onBindViewHolder restores from these
         * values.
         */
        public ViewHolder(@NonNull View itemView, final CartProductInterface cartProductInterface) {
            super(itemView);
            imgSale = itemView.findViewById(R.id.img_sale);
            imgPro = itemView.findViewById(R.id.view_sale);
            defaultSaleIcon = imgSale.getDrawable();
            defaultProVisibility = imgPro.getVisibility();
            txtStt = itemView.findViewById(R.id.txt_stt);
            txtCodeName = itemView.findViewById(R.id.txt_code_name);
            txtStockPrice = itemView.findViewById(R.id.txt_stock_price);
            txtQty = itemView.findViewById(R.id.txt_qty);
            txtTotal = itemView.findViewById(R.id.txt_total);
            viewDelete = itemView.findViewById(R.id.view_delete);
        }

        public void bindContent(CartItemDetail cartItem) {
            this.cartItem = cartItem;
        }
    }

}
