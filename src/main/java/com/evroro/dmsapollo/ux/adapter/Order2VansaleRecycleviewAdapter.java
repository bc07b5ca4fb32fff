/*
 * Backs a van-sale product picker list: each row shows a product's code and name, a price picked
 * by customer class, its conversion factor and unit, and the quantity already ordered in the first
 * cart held by GlobaDataHolder1. Taps on the quantity area hand the product and any existing box,
 * odd and discount values to ProductInterface; the swipe-delete action is wired only for products
 * with a non-free cart line. The filter reads a dash-separated constraint and either searches the
 * unfiltered product list by code or name without accents, or rebuilds products from the cart
 * lines. publishResults swaps the displayed list while mStringFilterList keeps the source.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.ProductInterface;
import com.evroro.dmsapollo.utils.Utils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Order2VansaleRecycleviewAdapter extends RecyclerView.Adapter<Order2VansaleRecycleviewAdapter.ViewHolder>implements Filterable {

    public Context context;
    private Fragment fragment;
    /**
     * These static fields are shared by every instance, and each constructor call overwrites them;
     * onBindViewHolder reads custclassCode to choose the price.
     */
    public static String cpnyCode;
    public static String discClass;
    public static String custclassCode;
    private LayoutInflater layoutInflater;
    /**
     * list is what the rows show and may be replaced by a filter result; mStringFilterList starts
     * as the same object and is what every search runs over.
     */
    private List<Product> list = new ArrayList<>();
    private boolean isTrue=false;
    /**
     * A new list is assigned on each filter run, so a list already published to the rows is never
     * changed while it is shown.
     */
    private List<Product> searchlist = new ArrayList<Product>();
    private List<Product> mStringFilterList;
    public ValueFilter valueFilter;
    private ProductInterface inteface;
    public SQLiteDatabase database;

    public Order2VansaleRecycleviewAdapter(Context context, List<Product> list, String cpnyCode1,
                                           String custclassCode1, ProductInterface inteface) {
        this.context = context;
        this.inteface = inteface;
        this.list = list;
        custclassCode = custclassCode1;
        cpnyCode = cpnyCode1;
        mStringFilterList = list;
    }

    @NonNull
    @Override
    public Order2VansaleRecycleviewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_order2_vansale, parent, false);
        return new ViewHolder(view,inteface);
    }

    @Override
    public void onBindViewHolder(@NonNull Order2VansaleRecycleviewAdapter.ViewHolder holder, int position) {
        database = Database.initDatabase(context,"dmsapollo.db");
        final Product item = getList(position);
        holder.bindContent(item);
        holder.txtStt.setText(String.valueOf(position + 1));
        // Holders are recycled, so the quantity and the delete action are cleared first; without
        // this a row could show another product's quantity or delete it.
        holder.txtQty.setText("");
        holder.viewDelete.setOnClickListener(null);
        holder.txtCode.setText(item.getCode() + "\n" + item.getName());
        // Only "RE" and "WS" set a price, in any letter case; for any other class the price text
        // is not written here.
        if (custclassCode.equalsIgnoreCase("RE")) {
            holder.txtPrice.setText(Utils.currencyToString(item.getPriceVAT()));
        } else if (custclassCode.equalsIgnoreCase("WS")) {
            holder.txtPrice.setText(Utils.currencyToString(item.getWholePriceVAT()));
        }
        holder.txtQuycachUnit.setText((String.valueOf(item.getCnvtFact()) + "\n" + item.getDfltStkUnit()));
        // Only the cart at index 0 is checked, and the break keeps the first matching line whose
        // free flag is "0".
        if (GlobaDataHolder1.getGlobaDataHolder().getCart().size() > 0) {
            for (CartItemDetail cartitemdetail : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
                if (item.getCode().equalsIgnoreCase(cartitemdetail.getProductCode()) && cartitemdetail.getFreeItem().equalsIgnoreCase("0")) {
                    // Total units are boxes times the conversion factor plus odd units, e.g. 2
                    // boxes at factor 12 plus 5 odd gives 29; an empty box or odd string counts as
                    // zero, and non-numeric strings throw NumberFormatException.
                    int qty = ((cartitemdetail.getQtyBox().isEmpty() ? 0 : Integer.parseInt(cartitemdetail.getQtyBox())) * item.getCnvtFact() +
                            (cartitemdetail.getQtyOdd().isEmpty() ? 0 : Integer.parseInt(cartitemdetail.getQtyOdd())));
                    holder.txtQty.setText(String.valueOf(qty));
                    // isTrue is an adapter field, not a local, and this method never sets it back
                    // to false.
                    isTrue=true;

                    holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                    holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                        @Override
                        public void onOpen(SwipeLayout swipeLayout) {

                        }
                    });
                    // Delete reports the product through the interface; the cart itself is not
                    // changed here.
                    holder.viewDelete.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            inteface.onDeleteSelected(item);

                        }
                    });
                    break;
                }
            }

        }
        if(!isTrue){
            holder.txtQty.setText("");
        }

        // The cart is searched again at tap time, so the values sent match the cart when tapped,
        // not when the row was bound.
        holder.viewQty.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (GlobaDataHolder1.getGlobaDataHolder().getCart().size() > 0) {
                    for (CartItemDetail cartitemdetail : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
                        if (item.getCode().equalsIgnoreCase(cartitemdetail.getProductCode()) &&cartitemdetail.getFreeItem().equalsIgnoreCase("0")) {
                            inteface.onProductSelected(item, cartitemdetail.getQtyBox(), cartitemdetail.getQtyOdd(),cartitemdetail.getLineDiscInput());
                            return;
                        }
                    }
                }

                // A product with no non-free cart line is sent with empty box and odd strings and
                // a discount of 0.
                inteface.onProductSelected(item, "", "",0);

            }
        });

    }

    private Product getList(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Clears the list in place; before any filter it is the same object as mStringFilterList and
     * the caller's list, so all of them are emptied.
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCode,txtPrice,txtQuycachUnit,txtQty,txtStt;
        private Product product;
        private View viewDelete,viewQty;
        private SwipeLayout swipeLayout;


        public ViewHolder(@NonNull View itemView, final ProductInterface productInterface) {
            super(itemView);
            txtCode = itemView.findViewById(R.id.txt_code_name);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtQty = itemView.findViewById(R.id.txt_qty);
            txtStt = itemView.findViewById(R.id.txt_stt);
            viewDelete = itemView.findViewById(R.id.view_delete);
            txtQuycachUnit = itemView.findViewById(R.id.txt_quycach_unit);
            swipeLayout =  itemView.findViewById(R.id.swipe);
            viewQty =  itemView.findViewById(R.id.view_qty);

        }
        public void bindContent(Product product) {
            this.product = product;
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * the marks, so "Cà" becomes "Ca"; letters with no decomposition, such as "đ", stay unchanged.
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

    @Override
    public Filter getFilter() {

        // Built once and reused for every later getFilter call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {



        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // constraint is "mode-flag[-keyword]"; mode "S" searches by keyword
            String split[] = String.valueOf(constraint).split("-", -1);
            String ismeal = split[1];
            // In "S" mode the constraint needs a third part, e.g. "S-false-coca" gives key "coca";
            // other modes leave the key empty.
            String key = split[0].equalsIgnoreCase("S") ? split[2] : "";

            if ((split[0].equalsIgnoreCase("S"))) {
                if (key != null && key.length() > 0) {
                    searchlist = new ArrayList<Product>();
                    // With "true" only products that have a cart line with a non-empty quantity
                    // are kept, and a product is added once for each such matching line, so it can
                    // appear more than once.
                    if (ismeal.equalsIgnoreCase("true")) {
                        for (int j = 0; j < mStringFilterList.size(); j++) {
                            for(CartItem cart : GlobaDataHolder1.getGlobaDataHolder().getCart()){
                                for(CartItemDetail item : cart.getList()){
                                    if(item.getQty().equalsIgnoreCase("")|| !item.getProductCode().equalsIgnoreCase(mStringFilterList.get(j).getCode()))
                                        continue;
                                    if ((unAccent(mStringFilterList.get(j).getName().toUpperCase())
                                            .contains(unAccent(key.toUpperCase())))
                                            || unAccent(mStringFilterList.get(j).getCode().toUpperCase())
                                            .contains(unAccent(key.toUpperCase()))) {
                                        Product a = mStringFilterList.get(j);
                                        searchlist.add(a);//add to list if name or code matched
                                    }
                                }
                            }
                        }
                    } else {
                        // With any other flag every product is tested against the keyword.
                        for (int i = 0; i < mStringFilterList.size(); i++) {
                            if ((unAccent(mStringFilterList.get(i).getName().toUpperCase())
                                    .contains(unAccent(key.toUpperCase())))
                                    || unAccent(mStringFilterList.get(i).getCode().toUpperCase())
                                    .contains(unAccent(key.toUpperCase()))) {
                                Product b = mStringFilterList.get(i);
                                searchlist.add(b);//add to list if name or code matched
                            }
                        }
                    }

                    result.count = searchlist.size();
                    result.values = searchlist;
                } else {
                    // An empty keyword returns the full source list.
                    result.count = mStringFilterList.size();
                    result.values = mStringFilterList;
                }
            }else{

                // In any mode other than "S", a non-empty second part builds the list from the
                // cart lines instead of the product list.
                if (split[1] != null && ismeal.length() > 0) {

                        searchlist = new ArrayList<Product>();
                        for(CartItem cart : GlobaDataHolder1.getGlobaDataHolder().getCart()){
                            for(CartItemDetail item : cart.getList()){
                                // && binds tighter than ||, so a line is skipped when both box and
                                // odd are empty, or when its product type is not "I".
                                if(item.getQtyBox().equalsIgnoreCase("") && item.getQtyOdd().equalsIgnoreCase("")
                                        || !item.getProductType().equalsIgnoreCase("I"))
                                    continue;
                                if(!item.getFreeItem().equalsIgnoreCase("0"))
                                    continue;
                                // Each kept line becomes a new Product; both price fields take the
                                // line's priceVAT, so "RE" and "WS" show the same price, and
                                // non-numeric cnvtfact or priceVAT strings throw
                                // NumberFormatException during filtering.
                                Product a = new Product();
                                a.setCode(item.getProductCode());
                                a.setName(item.getName());
                                a.setCnvtFact(Integer.parseInt(item.getCnvtfact()));
                                a.setPriceVAT(Double.parseDouble(item.getPriceVAT()));
                                a.setWholePriceVAT(Double.parseDouble(item.getPriceVAT()));
                                a.setDfltStkUnit(item.getUnit());
                                // An empty bottle code is stored as "1".
                                if(item.getBottleCode().equalsIgnoreCase("")){
                                    a.setBottleCode("1");
                                }else{
                                    a.setBottleCode(item.getBottleCode());
                                }
                                a.setType(item.getProductType());
                                searchlist.add(a);
                            }
                        }
                        result.count = searchlist.size();
                        result.values = searchlist;
                } else {
                    // An empty second part returns the full source list.
                    result.count = mStringFilterList.size();
                    result.values = mStringFilterList;
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced; mStringFilterList stays as it was, so the next
            // search still covers all products.
            list = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }

    }
}
