/*
 * Shows one customer on a Google Map. newInstance copies the customer's coordinates and labels
 * into the arguments, and onCreateView sets the toolbar, creates the MapView and asks for the map.
 * onMapReady then reads the arguments, adds the marker and centres the camera. Every lifecycle
 * callback below is passed on to the MapView, which needs them to draw the map and release its
 * resources.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The shop's position: one marker at the customer's Lat/Lng, with its code, name and address.
 */
public class PositionShopFragment extends Fragment implements OnMapReadyCallback {
    private MapView mapView;

    /**
     * The customer's position and labels are kept in the arguments, which survive recreation.
     */
    public static PositionShopFragment newInstance(Customer customer) {
        PositionShopFragment fragment = new PositionShopFragment();
        Bundle args = new Bundle();
        args.putDouble("lat", customer.getLat());
        args.putDouble("lng", customer.getLng());
        // The title joins code and name with an underscore; for example, code "C01" and name "Shop
        // A" give "C01_Shop A".
        args.putString("title", customer.getCode() + "_" + customer.getCustName());
        // String concatenation writes a null address part as the text "null".
        args.putString("snippet", customer.getAddr1() + ", " + customer.getAddr2());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_position_shop, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Vị trí cửa hàng");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Back here returns to the previous screen through the activity's back handling.
                getActivity().onBackPressed();
            }
        });
        mapView = rootView.findViewById(R.id.map_view);
        // Passes the saved state so the map can restore itself; this has to happen before
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        // onMapReady runs later, once the map is ready, with this fragment as the callback.
        mapView.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Relies on construction through newInstance: without arguments, getArguments() returns
        // null, and a missing key would read as 0.0.
        Bundle args = getArguments();
        LatLng position = new LatLng(args.getDouble("lat"), args.getDouble("lng"));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(args.getString("title"))
                .snippet(args.getString("snippet")));
        // Jumps, without animation, to a fixed zoom level of 16 centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is set only in onCreateView, so it can still be null if the fragment is
        // destroyed before a view was made.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the MapView can free memory when the system asks.
        mapView.onLowMemory();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each findItem must find its id in the activity's menu, or setVisible is called on null
        // and throws.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
