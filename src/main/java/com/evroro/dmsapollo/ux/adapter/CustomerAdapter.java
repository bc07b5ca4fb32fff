/*
 * Shows customers in a RecyclerView, one item_customer row each, with a 1-based number, code and
 * name, route type, address, a colour marker and the distance from the position held in
 * GlobaDataHolder. Rows are read from list. mStringFilterList keeps the constructor's list, which
 * ValueFilter searches before publishing a narrowed list back into list. Binding decides whether
 * to show the check-in view from the GPS state, the distance-to-sell setting, the measured
 * distance and code, and copies that choice into the customer's visible flag. Taps on a row or on
 * its check-in view reach the CustomerInterface with the customer last bound to that holder.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.interfaces.CustomerInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.Utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> implements Filterable {
    /**
     * Rows currently shown. Until a keyword filter is published this is the same object as
     * mStringFilterList; afterwards it is the filter's result list.
     */
    private List<Customer> list = new ArrayList<>();
    /**
     * Each non-empty keyword filter rebuilds this list from scratch.
     */
    private List<Customer> searchlist = new ArrayList<>();
    public Context context;
    public ValueFilter valueFilter;
    /**
     * Unfiltered source that ValueFilter searches; an empty keyword republishes it, so every row
     * comes back.
     */
    private List<Customer> mStringFilterList;
    private Fragment fragment;
    private CustomerInterface customerInterface;
    /**
     * Handed to each ViewHolder. In binding, "0" hides the check-in view for customers inside the
     * selling distance.
     */
    private String code;
    /**
     * Stores the caller's list reference, not a copy, in both list and mStringFilterList, so the
     * caller's later changes to it show here until a filter replaces list.
     */
    public CustomerAdapter(Context context, List<Customer> objects, String code,CustomerInterface customerInterface) {
        this.context = context;
        this.list = objects;
        this.mStringFilterList = objects;
        this.code=code;
        this.customerInterface=customerInterface;
    }

    private LayoutInflater layoutInflater;

    @Override
    public CustomerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor context with the parent's, and binding later reads resources
        // and the location service from it.
        context = parent.getContext();

        // The inflater is built from the first parent and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.item_customer, parent, false);
        return new ViewHolder(view,customerInterface,code);
    }

    @Override

    public void onBindViewHolder(CustomerAdapter.ViewHolder holder, int position) {

        // bindContent runs first so the holder's click listeners report this row's customer.
        Customer item = getCustomer(position);

        holder.bindContent(item);
        // The colour code is compared ignoring case. Each of the three known codes shows the
        // marker with its own drawable and white number text; any other value hides the marker and
        // restores the report text colour on the reused holder.
        if (item.getColor().equalsIgnoreCase("DO")){
            holder.imgColor.setVisibility(View.VISIBLE);
            holder.imgColor.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_fail));
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.white));
        }else if (item.getColor().equalsIgnoreCase("VANG")){
            holder.imgColor.setVisibility(View.VISIBLE);
            holder.imgColor.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_warning));
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.white));
        }else if (item.getColor().equalsIgnoreCase("XANH")){
            holder.imgColor.setVisibility(View.VISIBLE);
            holder.imgColor.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_success));
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.imgColor.setVisibility(View.GONE);
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.color_text_report));
        }
        // A flag of "1" makes the name bold. Anything else resets the plain typeface, because a
        // recycled holder may still be bold from an earlier row.
        if (item.getFlag().equalsIgnoreCase("1")){
            holder.txt_name_cus.setTypeface(Typeface.DEFAULT_BOLD);
        }else {
            holder.txt_name_cus.setTypeface(Typeface.DEFAULT);
        }
        holder.txt_name_cus.setText(item.getCode()+"\n"+item.getCustName());
        // 1-based position in the shown list, so numbering follows the filtered order: position 0
        // shows "1".
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtRoute.setText(item.getType());
        holder.txtAddress.setText(item.getAddr1() + item.getAddr2());
        // With GPS off the distance reads "?", and the check-in view and the visible flag keep
        // whatever this holder and customer last had.
        if (onOffGps()){
            // Printed with one decimal, so 111.17 metres shows as "111.2 m".
            holder.txtDistance.setText(String.format("%.1f",getDistance(item))+" m");
            // With the distance check on, check-in is shown only within Utils.getDistanceToSell
            // and only when code is not "0". With the check off it is always shown. Example: with
            // a limit of 200 and code "1", a distance of 111.2 shows it and 250 hides it. Each
            // branch stores the same choice through item.setVisible.
            if (Utils.isCalculateDistanceToSell(context)){
                if (Utils.getDistanceToSell(context)>=getDistance(item)){
                    if (code.equalsIgnoreCase("0")){
                        holder.viewCheckin.setVisibility(View.INVISIBLE);
                        item.setVisible(false);
                    }else {
                        holder.viewCheckin.setVisibility(View.VISIBLE);
                        item.setVisible(true);
                    }

                }else {
                    holder.viewCheckin.setVisibility(View.INVISIBLE);
                    item.setVisible(false);
                }
            }else {
                holder.viewCheckin.setVisibility(View.VISIBLE);
                item.setVisible(true);
            }

        }else {
            holder.txtDistance.setText("?");
        }


    }

    /**
     * Asks the shared location service for a location when none is available, then measures from
     * GlobaDataHolder.lat and lng as they stand at the call.
     */
    private Double getDistance(Customer customer) {
        if (!MainActivity.googleService.isLocationAvailable) {
            MainActivity.googleService.getLocation();
        }
        return distance(GlobaDataHolder.lat, GlobaDataHolder.lng, customer.getLat(), customer.getLng());
    }

    // Haversine distance in metres (earth radius in miles times metres per mile)
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        // 3958.75 × 1609 = 6,369,628.75 metres.
        final double radius = 3958.75 * 1609;
        double latitude = Math.toRadians(lat2 - lat1);
        double longitude = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latitude / 2) * Math.sin(latitude / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(longitude / 2) * Math.sin(longitude / 2);
        // c is the central angle in radians. For 0.001° of latitude at equal longitude, c ≈
        // 1.7453e-5, which gives about 111.17 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // The result is narrowed to float precision, then widened back to double.
        return Double.valueOf(radius * c).floatValue();
    }
    /**
     * Checks only the GPS provider, so location from other providers still counts as off.
     */
    public boolean onOffGps(){
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return enabled;
    }
    private Customer getCustomer(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends to whatever list currently refers to and refreshes every row; null or empty input
     * only logs an error. While list is still the same object as mStringFilterList, the added
     * customers also become searchable.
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
     * Empties the shown list without notifying the RecyclerView, so the caller must trigger a
     * refresh. When no filter has replaced list, this also empties the filter source.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * Holds the row's views and the customer last bound. The listeners are set once per holder and
     * read customer at tap time, so they act on the current row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Customer customer;
        private TextView txt_name_cus;
        private TextView txtDistance, txtRoute, txtStt, txtAddress;
        private ImageView imgColor;
        private View viewCheckin;

        public ViewHolder(View view, CustomerInterface customerInterface, String code) {
            super(view);
            txt_name_cus = (TextView) view.findViewById(R.id.txt_code_name);
            txtDistance = (TextView) view.findViewById(R.id.txt_distance);
            txtRoute = (TextView) view.findViewById(R.id.txt_route);
            txtStt = (TextView) view.findViewById(R.id.txt_stt);
            txtAddress = (TextView) view.findViewById(R.id.txt_address);
            imgColor = (ImageView) view.findViewById(R.id.img_color);
            viewCheckin = view.findViewById(R.id.view_checkin);
            // customer stays null until the first bindContent.
            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    customerInterface.onCustomerSelected(customer);
                }
            });
            // The tap is forwarded whatever code is; only the view's visibility, set in binding,
            // keeps it from being tapped.
            viewCheckin.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    customerInterface.onCheckinCustomerSelected(customer);
                }
            });
        }


        public void bindContent(Customer customer) {
            this.customer = customer;
        }
    }
    @Override
    public Filter getFilter() {
        // One filter is created on first request and returned on every later call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            FilterResults results = new FilterResults();
            // A null or empty keyword returns the whole source list.
            if (keyword != null && keyword.length() > 0) {
                // A fresh list, so the one already published to list is not changed during
                // filtering.
                searchlist = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if (unAccent(mStringFilterList.get(i).getCustName().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase())) || unAccent(mStringFilterList.get(i).getCode().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase()))
                            | unAccent(mStringFilterList.get(i).getAddr1().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase()))
                            | unAccent(mStringFilterList.get(i).getAddr2().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase()))) {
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
            // Runs on the UI thread and replaces list, so row positions now index the published
            // result.
            list = (ArrayList<Customer>) results.values;
            notifyDataSetChanged();
        }
    }
    /**
     * NFD splits accented letters into a base letter plus combining marks, and the pattern removes
     * the marks, so "É" becomes "E".
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }
}
