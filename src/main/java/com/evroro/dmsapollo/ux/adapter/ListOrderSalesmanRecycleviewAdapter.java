/*
 * Lists a salesman's orders (CartItem) in swipeable rows and lets the user search them by customer
 * name, order code or customer code. onBindViewHolder fills each row and connects the quantity
 * view and the swipe-revealed delete view to ReportOrderInterface callbacks. The constructor
 * points both list and mStringFilterList at the caller's list. ValueFilter builds a new list of
 * matches from mStringFilterList, and publishResults makes list point to it, so after a search
 * mStringFilterList still holds every order. Matching ignores case and accents because both sides
 * pass through toUpperCase and unAccent.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.ReportOrderInterface;
import com.evroro.dmsapollo.utils.Utils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ListOrderSalesmanRecycleviewAdapter extends RecyclerView.Adapter<ListOrderSalesmanRecycleviewAdapter.ViewHolder> implements Filterable {

    public Context context;
    private List<CartItem> list = new ArrayList<>();
    private List<CartItem> searchlist = new ArrayList<>();
    private Fragment fragment;
    private ReportOrderInterface reportOrderInterface;

    private LayoutInflater layoutInflater;

    /**
     * list and mStringFilterList are the same object here, so until the first filter result, a
     * change made through one of them, such as clear(), shows in the other.
     */
    public ListOrderSalesmanRecycleviewAdapter(Context context, List<CartItem> list, ReportOrderInterface reportOrderInterface) {
        this.context = context;
        this.list = list;
        this.mStringFilterList=list;
        this.reportOrderInterface = reportOrderInterface;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CartItem cartItem;
        private TextView txtStt;
        private TextView txtOrder;
        private TextView txtTotalQty;
        private TextView txtAmount;
        private TextView txtStatus;
        private TextView txtOrderDate;


        private View viewDelete;
        private View viewQty;

        private SwipeLayout swipeLayout;

        public ViewHolder(View view, ReportOrderInterface reportOrderInterface) {
            super(view);
            txtStt = view.findViewById(R.id.txt_stt);
            txtOrder = view.findViewById(R.id.txt_order);
            txtTotalQty = view.findViewById(R.id.txt_total_qty);
            txtOrderDate = view.findViewById(R.id.txt_day);
            txtAmount = view.findViewById(R.id.txt_amount);
            txtStatus = view.findViewById(R.id.txt_status);
            viewDelete = view.findViewById(R.id.view_delete);
            viewQty = view.findViewById(R.id.view_qty);
            swipeLayout = view.findViewById(R.id.swipe);
        }

        public void bindContent(CartItem cartItem) {
            this.cartItem = cartItem;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_list_order_salesman, parent, false);
        return new ViewHolder(view, reportOrderInterface);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CartItem cart = getCart(position);
        holder.bindContent(cart);

        // The row number is position plus one, so numbering starts at 1 and follows the current,
        // possibly filtered, order.
        holder.txtStt.setText(String.valueOf(position +1));
        holder.txtOrder.setText(cart.getCode());
        // Total quantity and amount are parsed as doubles, so each must be a numeric string; null
        // or other text throws during the bind.
        holder.txtTotalQty.setText(Utils.formatCurrency1(Double.parseDouble(cart.getTotalQty())));

        // Only an isSync value of "true", in any case, shows SY. Every other non-null value,
        // including "false", shows NW.
        if (cart.getIsSync().equalsIgnoreCase("true")) {
            holder.txtStatus.setText("SY");
        } else {
            holder.txtStatus.setText("NW");
        }
        // The text from Utils.currencyToString gets the fixed " đ" suffix appended.
        holder.txtAmount.setText(Utils.currencyToString(Double.parseDouble(cart.getAmount())) + " đ");

        // If the date cannot be converted, the exception is printed and binding continues. The
        // date view then keeps whatever text the recycled row showed before.
        try {
            holder.txtOrderDate.setText(Utils.convertDateString(cart.getOrderDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are replaced on every bind and capture this row's cart, so a tap always acts
        // on the order currently shown in the holder.
        holder.viewQty.setOnClickListener(new OnSingleClickListener() {
                                              @Override
                                              public void onSingleClick(View v) {
                                                  reportOrderInterface.onOrderSelected(cart);
                                              }
                                          }
        );

        // With LayDown, the hidden delete view stays fixed underneath while the row slides away to
        // reveal it.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {

            }
        });

        // Delete sends the cart together with its raw isSync string. The adapter itself removes
        // nothing from its list.
        holder.viewDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reportOrderInterface.onDelete(cart, cart.getIsSync());
            }
        });
    }

    private CartItem getCart(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Empties the current list without notifying the adapter. Before any filter has run, this list
     * is also mStringFilterList.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    private List<CartItem> mStringFilterList ;
    public ValueFilter valueFilter;

    /**
     * The filter is created on first request, and the same instance is reused for every later
     * search.
     */
    @Override
    public Filter getFilter() {
        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // A non-empty constraint builds a fresh searchlist of matches. A null or empty
            // constraint returns mStringFilterList itself, which restores the full list.
            if(constraint!=null && constraint.length()>0){
                searchlist=new ArrayList<CartItem>();

                for(int i=0;i<mStringFilterList.size();i++){
                    // An order matches if the uppercased, accent-stripped constraint is a
                    // substring of its customer name, code or customer code, each prepared the
                    // same way. For example, "ca" becomes "CA", and a name "Cà Phê" becomes "CA
                    // PHE", which contains it. A null field in any order throws here.
                    if(unAccent(mStringFilterList.get(i).getCustName().toUpperCase()).contains(unAccent(constraint.toString().toUpperCase()))||
                    unAccent(mStringFilterList.get(i).getCode().toUpperCase()).contains(unAccent(constraint.toString().toUpperCase())) ||
                            unAccent(mStringFilterList.get(i).getCustCode().toUpperCase()).contains(unAccent(constraint.toString().toUpperCase()))) {

                        CartItem contacts = mStringFilterList.get(i);
                        searchlist.add(contacts);
                    }
                }
                results.count=searchlist.size();
                results.values=searchlist;
            }else{
                results.count=mStringFilterList.size();
                results.values=mStringFilterList;
            }
            return results;
        }


        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread. The cast needs results.values to be an ArrayList: searchlist
            // always is, and mStringFilterList is one only if the caller passed an ArrayList.
            list= (ArrayList<CartItem>) results.values;
            notifyDataSetChanged();
        }

    }




    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex then
     * deletes every run of those marks. Letters without a decomposition, such as "Đ", stay as they
     * are. The pattern is compiled again on each call, and a null s throws.
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }
}
