/*
 * Shows cart orders as swipeable rows with a 1-based index, order code, customer code and name,
 * amount and date, and hands order taps and delete taps to ReportOrderInterface. Search goes
 * through getFilter. ValueFilter scans the unfiltered list mStringFilterList, matching the query
 * against customer name, order code and customer code with case and diacritics ignored.
 * publishResults then swaps the displayed list and redraws it. The displayed list and the
 * unfiltered list start as the same object passed to the constructor.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class ReportOrderRecycleviewAdapter extends RecyclerView.Adapter<ReportOrderRecycleviewAdapter.ViewHolder> implements Filterable {

    public Context context;
    private LayoutInflater layoutInflater;
    private Fragment fragment;
    /**
     * The list currently shown. It starts as the constructor's list and is replaced by each
     * published filter result.
     */
    private List<CartItem> list = new ArrayList<>();
    private ReportOrderInterface reportOrderInterface;
    public ValueFilter valueFilter;
    /**
     * Source that every search scans. It stays the constructor's list even after filtering has
     * replaced list.
     */
    private List<CartItem> mStringFilterList;
    /**
     * Result of the last non-empty search. performFiltering builds a fresh one for each such
     * search.
     */
    private List<CartItem> searchlist = new ArrayList<>();


    public ReportOrderRecycleviewAdapter(Context context, List<CartItem> list, ReportOrderInterface reportOrderInterface) {
        this.context = context;
        this.list = list;
        this.mStringFilterList = list;
        this.reportOrderInterface = reportOrderInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // context is replaced by the parent's context whenever a holder is created.
        context = viewGroup.getContext();
        // The inflater is created from the first parent and reused for every later holder.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_report_order, viewGroup, false);
        return new ViewHolder(view, reportOrderInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        final CartItem cart = getCart(i);
        viewHolder.bindContent(cart);
        // The index shown is the adapter position plus one, so the first row reads 1.
        viewHolder.txtStt.setText(String.valueOf(i + 1));
        viewHolder.txtOrder.setText(cart.getCode());
        viewHolder.txtCodeName.setText(cart.getCustCode() + "\n" + cart.getCustName());
        // getAmount must hold a numeric string; Double.parseDouble throws otherwise and the bind
        // fails. A fixed suffix is appended after the formatted amount.
        viewHolder.txtAmount.setText(Utils.currencyToString(Double.parseDouble(cart.getAmount())) + " đ");

        // A date that cannot be converted only prints a stack trace, and the date view keeps
        // whatever text it held before.
        try {
            viewHolder.txtOrderDate.setText(Utils.convertDateString(cart.getOrderDate()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Click listeners are set on every bind so that a recycled holder acts on the cart it now
        // shows; setOnClickListener replaces the previous listener.
        viewHolder.viewQty.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reportOrderInterface.onOrderSelected(cart);
            }
        });

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        viewHolder.viewDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The adapter removes nothing itself; it only hands the cart and its sync flag to
                // the interface.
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
     * Empties list in place. Until a filter result is published, list is also mStringFilterList,
     * so this empties the source for later searches too.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtOrder, txtCodeName, txtOrderDate, txtAmount, txtStt;
        private View viewQty, viewDelete;
        private SwipeLayout swipeLayout;

        private CartItem cartItem;

        public ViewHolder(View itemView, final ReportOrderInterface reportOrderInterface) {
            super(itemView);
            txtStt = (TextView) itemView.findViewById(R.id.txt_stt);
            txtOrder = (TextView) itemView.findViewById(R.id.txt_order);
            txtCodeName = (TextView) itemView.findViewById(R.id.txt_cust_name);
            txtOrderDate = (TextView) itemView.findViewById(R.id.txt_order_date);
            txtAmount = (TextView) itemView.findViewById(R.id.txt_amount);
            viewDelete = (View) itemView.findViewById(R.id.view_delete);
            viewQty = (View) itemView.findViewById(R.id.view_qty);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
        }

        public void bindContent(CartItem cartItem) {
            this.cartItem = cartItem;
        }
    }

    @Override
    public Filter getFilter() {
        // One ValueFilter is created on first request and reused for every later search.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query publishes the whole unfiltered list.
            if (constraint != null && constraint.length() > 0) {
                searchlist = new ArrayList<>();
                // An item matches when the query, uppercased and stripped of diacritics, is a
                // substring of its customer name, order code or customer code treated the same
                // way. For example, "ha" becomes "HA", and the name "Hà Nội" becomes "HA NOI",
                // which contains it. All three fields must be non-null, or toUpperCase throws.
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    //TAKE ATTRIBUTE TO SEARCH AND CONSTRAINT TO UPPER
                    //FILTER MATCHE DATA
                    if (unAccent(mStringFilterList.get(i).getCustName().toUpperCase()).contains(
                            unAccent(constraint.toString().toUpperCase())) ||
                            unAccent(mStringFilterList.get(i).getCode().toUpperCase()).contains(
                                    unAccent(constraint.toString().toUpperCase())) ||
                            unAccent(mStringFilterList.get(i).getCustCode().toUpperCase()).contains(
                                    unAccent(constraint.toString().toUpperCase()))) {
                        CartItem epImageslist = mStringFilterList.get(i);
                        searchlist.add(epImageslist);
                    }
                }
                results.count = searchlist.size();
                results.values = searchlist;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread after performFiltering has run on a worker
            // thread. The displayed list is swapped for the result and every row is redrawn.
            list = (ArrayList<CartItem>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * runs of those marks, so "Ộ" becomes "O". Letters with no decomposition, such as "Đ", stay
     * unchanged.
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }
}
