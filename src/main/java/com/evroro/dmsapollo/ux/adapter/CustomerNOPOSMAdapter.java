/*
 * Shows customers in item_customer_no_psds rows with a 1-based number, code and name, and address,
 * and lets ValueFilter narrow them by name or code. list holds the shown rows. mStringFilterList
 * keeps the constructor's list for searching, and a published filter result replaces list. The
 * rows set no click listeners.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Customer;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class CustomerNOPOSMAdapter extends RecyclerView.Adapter<CustomerNOPOSMAdapter.ViewHolder> implements Filterable {
    /**
     * Shown rows; the same object as mStringFilterList until a keyword filter publishes its own
     * list.
     */
    private List<Customer> list = new ArrayList<>();
    private List<Customer> searchlist = new ArrayList<>();
    public Context context;
    public ValueFilter valueFilter;
    /**
     * Search source. An empty keyword republishes it, so every row is shown again.
     */
    private List<Customer> mStringFilterList;
    private Fragment fragment;
    /**
     * Keeps the caller's list reference in both fields rather than a copy.
     */
    public CustomerNOPOSMAdapter(Context context, List<Customer> objects) {
        this.context = context;
        this.list = objects;
        this.mStringFilterList = objects;
    }

    private LayoutInflater layoutInflater;

    @Override
    public CustomerNOPOSMAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes the context from the parent view.
        context = parent.getContext();

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // Inflated without attaching, since RecyclerView adds the row itself.
        View view = layoutInflater.inflate(R.layout.item_customer_no_psds, parent, false);
        return new ViewHolder(view);
    }

    @Override

    public void onBindViewHolder(CustomerNOPOSMAdapter.ViewHolder holder, int position) {

        Customer item = getCustomer(position);

        holder.bindContent(item);

        holder.txt_name_cus.setText(item.getCode()+"\n"+item.getCustName());
        // 1-based position in the shown list: position 0 shows "1".
        holder.txtStt.setText(String.valueOf(position + 1));
        // addr1 followed directly by addr2.
        holder.txtAddress.setText(item.getAddr1() + item.getAddr2());
    }


    private Customer getCustomer(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends to whatever list currently refers to and refreshes; null or empty input only logs an
     * error.
     */
    public void addCust(final List<Customer> items) {

        if (items == null || items.isEmpty()) {
            Timber.e("Adding empty banner list.");
            return;
        }
        list.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empties the shown list without notifying the RecyclerView, so the caller must refresh.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * Only the name, number and address views are looked up; the other view fields stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Customer customer;
        private TextView txt_name_cus;
        private TextView txtDistance, txtRoute, txtStt, txtAddress;
        private ImageView imgColor;
        private View viewCheckin;

        public ViewHolder(View view) {
            super(view);
            txt_name_cus = (TextView) view.findViewById(R.id.txt_code_name);
            txtStt = (TextView) view.findViewById(R.id.txt_stt);
            txtAddress = (TextView) view.findViewById(R.id.txt_address);

        }


        public void bindContent(Customer customer) {
            this.customer = customer;
        }
    }
    @Override
    public Filter getFilter() {
        // Built on the first call and reused.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            FilterResults results = new FilterResults();
            if (keyword != null && keyword.length() > 0) {
                searchlist = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // Matches on name or code only. Both sides are uppercased and stripped of
                    // accents, so keyword "an" matches a name "Ân".
                    if (unAccent(mStringFilterList.get(i).getCustName().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase())) || unAccent(mStringFilterList.get(i).getCode().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase()))){
                        Customer data = mStringFilterList.get(i);
                        searchlist.add(data);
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
            // Runs on the UI thread and swaps list for the published result.
            list = (ArrayList<Customer>) results.values;
            notifyDataSetChanged();
        }
    }
    /**
     * NFD splits off the combining accent marks and the pattern removes them, so "É" becomes "E".
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }
}
