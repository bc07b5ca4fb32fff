/*
 * Lists customers in item_customer rows with a 1-based number, code and name, route type, address
 * and distance from the position held in GlobaDataHolder, and searches them through ValueFilter.
 * Here check-in depends only on code: "0" hides the check-in view, and the holder also ignores
 * taps on it. A flag of "1" shows the circle_fail marker. list holds the shown rows and
 * mStringFilterList the constructor's list, which filtering searches before publishing its result
 * into list.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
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

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class CustomerForSeeAdapter extends RecyclerView.Adapter<CustomerForSeeAdapter.ViewHolder> implements Filterable {
    public double lat=0,lng=0;
    /**
     * Rows shown. This is the same object as mStringFilterList until a keyword filter result
     * replaces it.
     */
    private List<Customer> list = new ArrayList<>();
    private List<Customer> searchlist = new ArrayList<>();
    public Context context;
    public ValueFilter valueFilter;
    /**
     * Source searched by the filter; an empty keyword republishes it unchanged.
     */
    private List<Customer> mStringFilterList;
    private Fragment fragment;
    private CustomerInterface customerInterface;
    /**
     * "0" hides the check-in view and makes the holder ignore check-in taps; any other value shows
     * the view and forwards taps.
     */
    private String code;
    /**
     * Keeps the caller's list reference in both fields, not a copy.
     */
    public CustomerForSeeAdapter(Context context,List<Customer> objects,String code,CustomerInterface customerInterface) {
        this.context = context;
        this.list = objects;
        this.mStringFilterList = objects;
        this.code=code;
        this.customerInterface=customerInterface;
    }

    private LayoutInflater layoutInflater;

    @Override
    public CustomerForSeeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binding reads resources and the location service from the parent's context.
        context = parent.getContext();

        // Built from the first parent, then reused.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        View view = layoutInflater.inflate(R.layout.item_customer, parent, false);
        return new ViewHolder(view,customerInterface,code);
    }

    @Override

    public void onBindViewHolder(CustomerForSeeAdapter.ViewHolder holder, int position) {

        Customer item = getCustomer(position);

        // Bound first so the click listeners see this row's customer.
        holder.bindContent(item);
        // Flag "1", compared ignoring case, shows the circle_fail marker with white number text.
        // Other values hide the marker and reset the number colour on the reused holder.
        if (item.getFlag().equalsIgnoreCase("1")){
            holder.imgColor.setVisibility(View.VISIBLE);
            holder.imgColor.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_fail));
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.imgColor.setVisibility(View.GONE);
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.color_text_report));
        }

        holder.txt_name_cus.setText(item.getCode()+"\n"+item.getCustName());
        // 1-based position within the shown, possibly filtered, list.
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtRoute.setText(item.getType());
        holder.txtAddress.setText(item.getAddr1() + item.getAddr2());
        // GPS off shows "?"; otherwise the distance is printed to one decimal, e.g. "111.2 m".
        if (onOffGps()){
            holder.txtDistance.setText(String.format("%.1f",getDistance(item))+" m");

        }else {
            holder.txtDistance.setText("?");
        }
        // Check-in visibility follows code alone, not distance or GPS state.
        if (code.equalsIgnoreCase("0")){
            holder.viewCheckin.setVisibility(View.INVISIBLE);
        }else {
            holder.viewCheckin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests a location if none is available, then measures from GlobaDataHolder's current
     * coordinates.
     */
    private Double getDistance(Customer customer) {
        if (!MainActivity.googleService.isLocationAvailable) {
            MainActivity.googleService.getLocation();
        }
        return distance(GlobaDataHolder.lat, GlobaDataHolder.lng, customer.getLat(), customer.getLng());
    }

    // Haversine distance in metres (earth radius in miles times metres per mile)
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        // 3958.75 miles × 1609 m per mile = 6,369,628.75 m.
        final double radius = 3958.75 * 1609;
        double latitude = Math.toRadians(lat2 - lat1);
        double longitude = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latitude / 2) * Math.sin(latitude / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(longitude / 2) * Math.sin(longitude / 2);
        // Central angle in radians: 0.001° of latitude gives c ≈ 1.7453e-5, about 111.17 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Narrowed to float precision, then returned as double.
        return Double.valueOf(radius * c).floatValue();
    }
    /**
     * Only the GPS provider is checked.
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
     * Appends to the current list and refreshes; null or empty input only logs. Before any filter,
     * this also grows the search source, which is the same object.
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
     * Does not notify the RecyclerView; the caller must refresh.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * The listeners are attached once and read customer when tapped, so they act on whichever
     * customer bindContent set last.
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
            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    customerInterface.onCustomerSelected(customer);
                }
            });
            viewCheckin.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Ignores the tap when code is "0", in line with the view being hidden in
                    // binding.
                    if (!code.equalsIgnoreCase("0")){
                        customerInterface.onCheckinCustomerSelected(customer);
                    }
                }
            });
        }


        public void bindContent(Customer customer) {
            this.customer = customer;
        }
    }
    @Override
    public Filter getFilter() {
        // Created once and reused.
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
                // New list each time, so the published list is left untouched.
                searchlist = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if (unAccent(mStringFilterList.get(i).getCustName().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase())) || unAccent(mStringFilterList.get(i).getCode().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase()))
                            || unAccent(mStringFilterList.get(i).getAddr1().toUpperCase()).contains(unAccent(keyword.toString().toUpperCase()))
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
            // Runs on the UI thread; later positions index this result.
            list = (ArrayList<Customer>) results.values;
            notifyDataSetChanged();
        }
    }
    /**
     * NFD decomposition with the combining marks removed, e.g. "Ô" becomes "O".
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }
}
