/*
 * Shows a product list for an order screen: each row has a 1-based index, code and name, VAT
 * price, conversion factor with unit, and the quantity already in the cart. Binding gets a
 * database from Database.initDatabase and queries it to decide whether the sale view appears. It
 * then scans the first cart entry of the shared GlobaDataHolder1 for a non-free line of the same
 * product to show its quantity and enable swipe-delete. Row clicks go to the ProductInterface
 * callback. A Filter reads a dash-separated constraint and either searches products by
 * accent-stripped name or code, or rebuilds products from cart lines; its result replaces the
 * displayed list.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Order2RecycleviewAdapter extends RecyclerView.Adapter<Order2RecycleviewAdapter.ViewHolder> implements Filterable {
    public Context context;

    /**
     * Displayed rows. The constructor stores the same list object here and in mStringFilterList,
     * so until a filter publishes a new list, changes to one are seen through the other.
     */
    private List<Product> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ProductInterface inteface;
    /**
     * These codes are static, so constructing another adapter overwrites them for every instance;
     * cpnyCode is passed back with each promotion click.
     */
    public static String discClass;
    public static String custclassCode;
    public static String cpnyCode;
    private boolean isTrue=false;
    private Fragment fragment;
    /**
     * Assigned on every bind and read by CheckProductHasPromotion, so that method depends on
     * onBindViewHolder having set it first.
     */
    public SQLiteDatabase database;
    /**
     * Replaced with a fresh list on each non-empty filtering pass and handed out as the filter
     * result.
     */
    private List<Product> searchlist = new ArrayList<>();
    /**
     * Created lazily by getFilter and then reused.
     */
    public ValueFilter valueFilter;
    /**
     * Unfiltered source list; search modes scan it and return it unchanged when the search text is
     * empty.
     */
    private List<Product> mStringFilterList;


    /***************************************constructor*************************************************/
    public Order2RecycleviewAdapter(Context context, List<Product> list, String cpnyCode, String custclassCode, ProductInterface inteface) {
        this.context = context;
        this.inteface = inteface;
        this.list = list;
        // Static fields written through this, so the new values apply to all adapters.
        this.custclassCode = custclassCode;
        this.cpnyCode = cpnyCode;
        this.mStringFilterList = list;
    }

    /**********************************Create ViewHolder*******************************************************/
    @Override
    public Order2RecycleviewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Replaces the constructor's context with the parent view's context.
        context = viewGroup.getContext();
        // The inflater is created once and reused for later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = layoutInflater.inflate(R.layout.item_order2, viewGroup, false);
        return new Order2RecycleviewAdapter.ViewHolder(view, inteface);

    }

    /**********************************Bind ViewHolder*******************************************************/
    @Override
    public void onBindViewHolder(final Order2RecycleviewAdapter.ViewHolder holder, final int position) {
        // Fetched before the promotion check below, which runs its query on this field.
        database = Database.initDatabase(context, "dmsapollo.db");

        final Product item = getList(position);
        holder.bindContent(item);
        // Row numbers are 1-based: position 0 shows "1".
        holder.txtStt.setText((position + 1) + "");
        // Recycled holders keep the old quantity text and delete listener, so both are cleared
        // before the cart lookup sets them again.
        holder.txtQty.setText("");
        holder.viewDelete.setOnClickListener(null);

        /********************************Check Product of Promotion**************************************/
        if (CheckProductHasPromotion(item.getCode())) {
            // The sale view is shown and clickable only when the promotion query returns at least
            // one row.
            holder.viewsale.setVisibility(View.VISIBLE);
            holder.viewsale.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Reports the product code with the static company code.
                    inteface.onPromotionSelected(item.getCode(), cpnyCode);
                }
            });


        } else
            holder.viewsale.setVisibility(View.INVISIBLE);


        /*********************************Set information item****************************************/
        holder.txtCode.setText(item.getCode() + "\n" + item.getName());
        // Price text comes from Utils.currencyToString applied to the VAT price.
        holder.txtPrice.setText(Utils.currencyToString(item.getPriceVAT()));
        // Conversion factor and stock unit are shown on two lines.
        holder.txtQuycachUnit.setText(item.getCnvtFact() + "\n" + item.getDfltStkUnit());


        // Only cart entry 0 is examined; other cart entries do not affect this row.
        if (GlobaDataHolder1.getGlobaDataHolder().getCart().size() > 0) {

            for (final CartItemDetail cartItemDetail : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
                // Codes are compared without regard to case, and only lines whose free-item flag
                // is "0" count.
                if (item.getCode().equalsIgnoreCase(cartItemDetail.getProductCode()) && cartItemDetail.getFreeItem().equalsIgnoreCase("0")) {

                    // Total quantity in stock units is boxes times the conversion factor plus odd
                    // units; for example 2 boxes with a factor of 12 and 5 odd units shows 29. An
                    // empty box or odd value counts as 0; a non-numeric one makes parseInt throw.
                    int qty = ((cartItemDetail.getQtyBox().equalsIgnoreCase("") ? 0 : Integer.parseInt(cartItemDetail.getQtyBox())) * item.getCnvtFact()) + (cartItemDetail.getQtyOdd().equalsIgnoreCase("") ? 0 : Integer.parseInt(cartItemDetail.getQtyOdd()));
                    holder.txtQty.setText(qty + "");
                    // For a cart line flagged as promotion, the sale click is rebound to the cart
                    // line's product code; visibility is not changed here, so it stays as the
                    // query set it.
                    if (cartItemDetail.getIsPromotion().equalsIgnoreCase("true")) {

                        holder.viewsale.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                inteface.onPromotionSelected(cartItemDetail.getProductCode(), cpnyCode);
                            }
                        });


                    }
                    isTrue=true;
                    // LayDown mode makes the delete view lie under the row while swiping.
                    holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                    holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                        @Override
                        public void onOpen(SwipeLayout layout) {

                        }
                    });

                    // Delete is enabled only for rows with a matching cart line; other rows keep
                    // the null listener set above.
                    holder.viewDelete.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            inteface.onDeleteSelected(item);
                        }
                    });
                    // The first matching cart line wins; later lines for the same product are
                    // ignored.
                    break;
                }


            }
        }

        if(isTrue==false){
            holder.txtQty.setText("");

        }

        /*******************set on click al item**********************/
        holder.viewQty.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // The cart is read again at click time, not bind time, so the dialog gets the
                // current box and odd quantities and line discount; with no match it gets empty
                // strings and 0.0.
                if (GlobaDataHolder1.getGlobaDataHolder().getCart().size() > 0) {
                    for (final CartItemDetail cartItemDetail : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList())
                        if (item.getCode().equalsIgnoreCase(cartItemDetail.getProductCode()) && cartItemDetail.getFreeItem().equalsIgnoreCase("0")) {
                            inteface.onProductSelected(item, cartItemDetail.getQtyBox(), cartItemDetail.getQtyOdd(), cartItemDetail.getLineDiscInput());

                            // Returning here prevents the fallback call below from also firing.
                            return;
                        }

                    inteface.onProductSelected(item, "", "", 0.0);
                } else {
                    inteface.onProductSelected(item, "", "", 0.0);
                }
            }
        });


    }

    /**************************Check Promotion*************************************************/
    private boolean CheckProductHasPromotion( String productCode) {

        // Stays 0 if the query throws, so a failed query makes the row look like it has no
        // promotion.
        int count = 0;
        try {
            // The read runs inside a non-exclusive transaction, and the finally block always ends
            // it, including after an exception.
            database.beginTransactionNonExclusive();
            // quotes are doubled so the code is kept as a plain SQL string literal
            Cursor c = database.rawQuery(String.format(context.getString(R.string.CheckProductHasPromotion), "'" + String.valueOf(productCode).replace("'", "''") + "'"), null);
            // Steps through every row, so count ends equal to c.getCount().
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                count++;
            }

            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            // Errors are shown as a short toast rather than thrown to the caller.
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // One matching row is enough to report a promotion.
        if (count > 0)
            return true;
        return false;
    }


    /**************************get list*************************************************/
    private Product getList(int pos) {
        // Position comes from RecyclerView and is expected to be within list bounds.
        return list.get(pos);
    }

    /**************************get item count*************************************************/
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**************************clear*************************************************/

    public void clear() {
        // Empties the list in place; before any filter result is published, this also empties
        // mStringFilterList, because both hold the same object.
        list.clear();
    }

    /**************************is empty*************************************************/
    public boolean isEmpty() {
        // A null list also counts as empty.
        return list == null || list.isEmpty();
    }

    /**************************query*************************************************/
    @Override
    public Filter getFilter() {
        // One filter instance is shared by all getFilter callers.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**************************viewholder*************************************************/
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View viewsale, viewDelete;
        private TextView txtCode, txtPrice, txtQty, txtStt, txtQuycachUnit;
        private ImageView imgSale;
        /**
         * Set by bindContent; the visible text is set in onBindViewHolder, not here.
         */
        private Product product;
        private View viewQty;
        private SwipeLayout swipeLayout;


        public ViewHolder(View itemView, ProductInterface inteface) {
            super(itemView);
            // All views are looked up once per holder and reused when the row is recycled.
            imgSale = itemView.findViewById(R.id.img_sale);
            txtCode = itemView.findViewById(R.id.txt_code_name);
            viewsale = itemView.findViewById(R.id.view_sale);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtQty = itemView.findViewById(R.id.txt_qty);
            txtStt = itemView.findViewById(R.id.txt_stt);

            viewDelete = itemView.findViewById(R.id.view_delete);
            txtQuycachUnit = itemView.findViewById(R.id.txt_quycach_unit);
            swipeLayout = itemView.findViewById(R.id.swipe);
            viewQty = itemView.findViewById(R.id.view_qty);

        }

        public void bindContent(Product item) {
            this.product = item;

        }


    }


    /**************************value filter*************************************************/
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint has the form mode-flag-text, split on "-": "S-true-abc" gives mode S,
            // flag "true", search text "abc". Fewer than two parts make the index below throw, and
            // mode S needs three; text containing a dash is cut at it, so "S-false-a-b" searches
            // "a".
            FilterResults results = new FilterResults();
            String[] splitConstraint = String.valueOf(constraint).split("-");
            String filterSeatchText = splitConstraint[1];
            String searchfor = "";

            // Only mode S reads a third part; other modes use the second part as their trigger.
            if (splitConstraint[0].equalsIgnoreCase("S"))
                searchfor = splitConstraint[2];
            if (splitConstraint[0].equalsIgnoreCase("S")) {
                //***************Search for item*************************************
                if (searchfor != null && searchfor.length() > 0) {
                    searchlist = new ArrayList<Product>();

                    // With flag "true", results are limited to products that have a cart line in
                    // entry 0 with non-empty quantity; a product is added once per such matching
                    // line.
                    if (filterSeatchText.equalsIgnoreCase("true")) {
                        // The loop also requires a non-empty cart, so an empty cart yields an
                        // empty result.
                        for (int i = 0; i < mStringFilterList.size() && GlobaDataHolder1.getGlobaDataHolder().getCart().size() > 0; i++) {
                            for (CartItemDetail cartItemDetail : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
                                if (!cartItemDetail.getQty().equalsIgnoreCase(""))
                                    if (cartItemDetail.getProductCode()
                                            .equalsIgnoreCase(mStringFilterList.get(i).getCode()))
                                        if (unAccent(mStringFilterList.get(i).getName()
                                                .toUpperCase())
                                                .contains(unAccent(searchfor.toUpperCase())) ||
                                                unAccent(mStringFilterList.get(i).getCode()
                                                        .toUpperCase())
                                                        .contains(unAccent(searchfor.toUpperCase()))) {
                                            Product product = mStringFilterList.get(i);
                                            //add vao list search
                                            searchlist.add(product);
                                        }
                            }

                        }

                    } else
                        for (int i = 0, l = mStringFilterList.size(); i < l; i++) {
                            // Both sides are uppercased and then stripped of accents, so the
                            // search "cafe" matches the name "Café" ("CAFÉ" becomes "CAFE").
                            if (unAccent(mStringFilterList.get(i).getName()
                                    .toUpperCase())
                                    .contains(unAccent(searchfor.toUpperCase())) ||
                                    unAccent(mStringFilterList.get(i).getCode()
                                            .toUpperCase())
                                            .contains(unAccent(searchfor.toUpperCase()))) {
                                Product product = mStringFilterList.get(i);
                                //add vao list search
                                searchlist.add(product);

                            }

                        }

                    results.count = searchlist.size();
                    results.values = searchlist;
                } else {
                    // Empty search text restores the full unfiltered list.
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
            } else {


                // Any non-empty second part triggers a rebuild from the cart lines of every cart
                // entry; its content is not used for matching.
                if (filterSeatchText != null && filterSeatchText.length() > 0) {
                    searchlist = new ArrayList<Product>();

                    for (CartItem cartItem : GlobaDataHolder1.getGlobaDataHolder().getCart()) {
                        for (CartItemDetail cartItemDetail : cartItem.getList()) {
                            // Skipped lines: both quantities empty, product type other than "I",
                            // or free-item flag not "0".
                            if (cartItemDetail.getQtyBox().equalsIgnoreCase("") && cartItemDetail.getQtyOdd().equalsIgnoreCase(""))
                                continue;
                            if (!cartItemDetail.getProductType().equalsIgnoreCase("I"))
                                continue;
                            if (!cartItemDetail.getFreeItem().equalsIgnoreCase("0"))
                                continue;

                            // Each Product is built from cart fields; a non-numeric factor or
                            // price makes parseInt or parseDouble throw.
                            Product product = new Product();
                            product.setCode(cartItemDetail.getProductCode());
                            product.setName(cartItemDetail.getName());
                            product.setCnvtFact(Integer.parseInt(cartItemDetail.getCnvtfact()));
                            product.setPriceVAT(Double.parseDouble(cartItemDetail.getPriceVAT()));
                            // The wholesale price is set to the same VAT price.
                            product.setWholePriceVAT(Double.parseDouble(cartItemDetail.getPriceVAT()));
                            product.setDfltStkUnit(cartItemDetail.getUnit());
                            // An empty bottle code is stored as "1".
                            if (cartItemDetail.getBottleCode().equalsIgnoreCase(""))
                                product.setBottleCode("1");
                            else
                                product.setBottleCode(cartItemDetail.getBottleCode());

                            product.setType(cartItemDetail.getProductType());

                            //add vao list search
                            searchlist.add(product);



                        }

                    }

                    results.count = searchlist.size();
                    results.values = searchlist;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result becomes the displayed list, so later counts and binds use it; an
            // empty-search result is the source list object itself.
            list = (ArrayList<Product>) results.values;

            // A full refresh, since the list may have changed in any way.
            notifyDataSetChanged();
        }
    }

    /***************************unaccent search****************************************/
    public static String unAccent(String s) {
        // NFD splits each accented letter into its base letter and combining marks: "Ế" becomes
        // "E" plus two marks.
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        // Deleting the combining-mark runs leaves only base letters, so the example gives "E".
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

}
