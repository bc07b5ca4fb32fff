/*
 * Lists the detail lines of one or more carts, each with a row number, product code and name, unit
 * and quantity. Rows come from the constructor list and from addCart, which copies each CartItem's
 * detail lines into the adapter's list in order. onBindViewHolder either shows the stored qty or
 * rebuilds a total from boxes and odd units, depending on product type. The list given to the
 * constructor is used directly, so addCart and clear also change the caller's list.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.interfaces.CartProductInterface;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Order1RecycleviewAdapter extends RecyclerView.Adapter<Order1RecycleviewAdapter.ViewHolder> {

    public Context context;
    private List<CartItemDetail> list = new ArrayList<>();
    private Fragment fragment;
    private CartProductInterface cartProductInterface;
    private LayoutInflater layoutInflater;

    public Order1RecycleviewAdapter(Context context, final List<CartItemDetail> list, final CartProductInterface cartProductInterface) {
        this.context = context;
        this.list = list;
        this.cartProductInterface = cartProductInterface;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CartItemDetail cartItem;
        private TextView txtStt;
        private TextView txtCodeName;
        private TextView txtUnit;
        private TextView txtQty;

        private View viewDelete;
        private ImageView imgSale;
        private View imgPro;

        public ViewHolder(View view, CartProductInterface cartProductInterface) {
            super(view);
            imgSale = view.findViewById(R.id.img_sale);
            imgPro = view.findViewById(R.id.view_sale);
            txtStt = view.findViewById(R.id.txt_stt);
            txtCodeName = view.findViewById(R.id.txt_code_name);
            txtQty = view.findViewById(R.id.txt_qty);
            txtUnit = view.findViewById(R.id.txt_unit);
            viewDelete = view.findViewById(R.id.view_delete);

        }

        public void bindContent(CartItemDetail cartItem) {
            this.cartItem = cartItem;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context field is updated to the parent's context for each new row, and the inflater
        // is built only on the first call.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_cart1, parent, false);
        return new ViewHolder(view, cartProductInterface);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CartItemDetail cart = getCart(position);
        holder.bindContent(cart);

        // The row number is position plus one, so the first line shows 1.
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtUnit.setText(cart.getUnit());

        // Code and name share one view, split across two lines.
        holder.txtCodeName.setText(cart.getProductCode() + "\n" + cart.getName());


        // Type "B", in any case, shows the stored qty.
        if (cart.getProductType().equalsIgnoreCase("B")) {
            holder.txtQty.setText(String.valueOf(cart.getQty()));
        } else {
            // Other types count in single units: boxes times the unit rate plus odd units. For
            // example, unitRate "12", qtyBox "3" and qtyOdd "5" give 3*12+5 = 41. Each value goes
            // through Integer.parseInt, so a null, blank or decimal string such as "1.5" throws,
            // and very large products wrap around in int.
            int unitrate = Integer.parseInt(cart.getUnitRate());
            int box = Integer.parseInt(cart.getQtyBox());
            int odd = Integer.parseInt(cart.getQtyOdd());
            int total = box * unitrate + odd;
            holder.txtQty.setText(String.valueOf(total));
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
     * Empties the list without notifying the adapter, so the shown rows stay until the next
     * notify.
     */
    public void clear() {
        list.clear();
    }

    /**
     * A null list also reports as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * Each CartItem adds all of its detail lines, cart by cart, and a single notify redraws the
     * whole batch. A null or empty argument only logs an error, and a cart whose getList() returns
     * null makes addAll throw.
     */
    public void addCart(List<CartItem> cartItems) {
        if (cartItems != null && !cartItems.isEmpty()) {
            for (CartItem i : cartItems) {
                list.addAll(i.getList());
            }
            notifyDataSetChanged();
        } else {
            Timber.e("Adding empty banner list.");
        }
    }
}
