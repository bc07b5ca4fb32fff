/*
 * Shows customers as swipeable rows with a row number, name and phone, address, note and a status
 * code, and reports delete and select taps to a CustomerInterface. The rows come from list, while
 * mStringFilterList keeps the list given at construction as the source for filtering. Filtering
 * works in two steps that share searchlist. An "S-" constraint rebuilds searchlist from the source
 * by status, and any other type searches only within that searchlist by name or code. Until a
 * status pass has run, a text search finds nothing. Matching ignores case and accents.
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
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.interfaces.CustomerInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class CustomerNewAdapter extends RecyclerView.Adapter<CustomerNewAdapter.ViewHolder> implements Filterable {

    public Context context;
    public ValueFilter valueFilter;
    /**
     * list is what the rows show. mStringFilterList is the same object as list until
     * publishResults points list at a result list.
     */
    private List<Customer> list = new ArrayList<>(), mStringFilterList;
    private Fragment fragment;
    private LayoutInflater layoutInflater;
    private CustomerInterface customerInterface;
    /**
     * Holds the last status-filter result, which is the only list a text search reads.
     */
    private List<Customer> searchlist = new ArrayList<>();
    /**
     * Holds the result of the last text search.
     */
    private List<Customer>  searchlist1 = new ArrayList<>();

    /**
     * Both fields refer to the caller's list, so before any filtering, addCust and clear also
     * change the filter's source and the caller's own list.
     */
    public CustomerNewAdapter(Context context, List<Customer> list,CustomerInterface customerInterface) {
        this.context = context;
        this.list = list;
        this.mStringFilterList = list;
        this.customerInterface = customerInterface;
    }

    @Override
    public CustomerNewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes the RecyclerView's context, which onBindViewHolder then uses to look up colors.
        context = parent.getContext();
        // Creates the inflater once and reuses it for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_customer_new, parent, false);
        return new CustomerNewAdapter.ViewHolder(view,customerInterface);
    }

    @Override
    public void onBindViewHolder(final CustomerNewAdapter.ViewHolder holder, int position) {
        final Customer customer = getCustomer(position);
        holder.bindContent(customer);

        // Puts the name and phone on separate lines of one view.
        holder.txt_name_cus.setText(customer.getCustName() +"\n"+ customer.getPhone());

        // Shows a one-based number in the list currently shown, so position 0 shows "1". After
        // filtering, the numbers follow the filtered order.
        holder.txtStt.setText(String.valueOf(position+1));

        // Joins the two address parts with a comma, e.g. parts "A" and "B" show as "A, B".
        holder.txtAddress.setText(customer.getAddr3() + ", " + customer.getAddr4());
        holder.txtNote.setText(customer.getNote());

        // A new customer that has already been synced is shown as "SY"
        if (customer.getStatus().equalsIgnoreCase("NW") && customer.getIsSync().equalsIgnoreCase("true")) {
            holder.txtStatus.setText("SY");
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.highlight_report));
        }else {
            // Both branches set text and color because a recycled holder still carries the
            // previous row's values.
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.color_apollo));
            holder.txtStatus.setText(customer.getStatus());
        }

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // The listener's onOpen does nothing.
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        // Listeners are set again on each bind and capture this row's customer, so a tap reports
        // the customer that was bound last.
        holder.viewDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                customerInterface.onDeleted(customer);
            }
        });
        holder.viewQty.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                customerInterface.onCustomerSelected(customer);
            }
        });
    }

    private Customer getCustomer(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends to whatever list the rows currently show, which after filtering may be a result list
     * rather than the source. Null or empty input only logs and does not redraw.
     */
    public void addCust(List<Customer> models) {
        if (models == null || models.isEmpty()) {
            Timber.e("Adding empty banner list.");
        } else {
            list.addAll(models);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties list without notifying, so the caller has to redraw. While list is still the source,
     * this also empties mStringFilterList.
     */
    public void clear() {
        list.clear();
    }

    /**
     * Treats a null list as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    @Override
    public Filter getFilter() {
        // Creates one filter lazily and reuses it for every call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The constraint has the form "<type>-<text>": type "S" filters by status,
            // any other type searches the status-filtered list by name and code
            String TYPE_FILTER = String.valueOf(constraint).split("-")[0];
            // A constraint with no "-" throws at index 1; one ending in "-", such as "S-", gives
            // an empty keyword; "S-NW" gives type "S" and keyword "NW".
            String keyword = String.valueOf(constraint).split("-", -1)[1];


            // The type is matched case-insensitively, so "s-NW" is also a status filter.
            if(TYPE_FILTER.equalsIgnoreCase("S")) {
                if (keyword != null && keyword.length() > 0) {
                    // The inner work rebuilds searchlist in a new list on every pass, so the outer
                    // loop repeats the same result once per customer; an empty source leaves
                    // searchlist with its old contents.
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        searchlist = new ArrayList<>();
                        // "NW" keeps new customers whose isSync is "false". "SY" keeps new
                        // customers whose isSync is "true", which matches the "SY" label in
                        // onBindViewHolder. Any other keyword, such as "S-XX", keeps every
                        // customer.
                        if (keyword.equalsIgnoreCase("NW")) {
                            for (Customer c : mStringFilterList) {
                                if (c.getStatus().equalsIgnoreCase("NW") && c.getIsSync().equalsIgnoreCase("false"))
                                    searchlist.add(c);
                            }
                        }else if(keyword.equalsIgnoreCase("SY")){
                            for (Customer c : mStringFilterList) {
                                    if (c.getStatus().equalsIgnoreCase("NW") && c.getIsSync().equalsIgnoreCase("true"))
                                        searchlist.add(c);
                            }
                        }else  {
                            searchlist.addAll(mStringFilterList);
                        }
                    }
                    results.count = searchlist.size();
                    results.values = searchlist;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
            }else {
                if (keyword != null && keyword.length() > 0) {
                    // Starts a fresh list on each search so that earlier matches do not carry
                    // over.
                    searchlist1 = new ArrayList<>();
                    for (int i = 0; i < searchlist.size(); i++) {
                        // Both sides are upper-cased and then stripped of accents. For example,
                        // keyword "cafe" becomes "CAFE" and matches the name "Café", which becomes
                        // "CAFÉ" and then "CAFE". A hit on either the name or the code keeps the
                        // customer.
                        if (unAccent(searchlist.get(i).getCustName().toUpperCase()).contains(unAccent(keyword.toUpperCase())) || unAccent(searchlist.get(i).getCode().toUpperCase()).contains(unAccent(keyword.toUpperCase()))) {
                            Customer customer = searchlist.get(i);
                            searchlist1.add(customer);
                        }
                    }
                    results.count = searchlist1.size();
                    results.values = searchlist1;
                } else {
                    // An empty text keyword returns the whole source, not the last status result.
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the reference rather than copying, so afterwards list is searchlist,
            // searchlist1 or mStringFilterList itself.
            list = (ArrayList<Customer>) results.values;
            notifyDataSetChanged();
        }

    }
    /**
     * NFD splits each accented letter into its base letter plus combining marks, and the regex
     * removes runs of those marks. For example, "É" becomes "E" followed by an acute mark, which
     * leaves "E".
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }
    /**
     * Looks up the row's views once so that binding only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Customer customer;
        private TextView txtStt, txt_name_cus, txtAddress,txtNote, txtStatus;
        private SwipeLayout swipeLayout;
        private View viewDelete, viewQty;

        public ViewHolder(View itemView,CustomerInterface customerInterface) {
            super(itemView);

            txt_name_cus = itemView.findViewById(R.id.txt_name);
            txtStt = itemView.findViewById(R.id.txt_stt);
            txtAddress = itemView.findViewById(R.id.txt_address);
            txtNote = itemView.findViewById(R.id.txt_note);
            txtStatus = itemView.findViewById(R.id.txt_status);

            viewDelete = itemView.findViewById(R.id.view_delete);
            swipeLayout = itemView.findViewById(R.id.swipe);
            viewQty = itemView.findViewById(R.id.view_qty);
        }

        public void bindContent(Customer customer) {
            this.customer = customer;
        }

    }
}
