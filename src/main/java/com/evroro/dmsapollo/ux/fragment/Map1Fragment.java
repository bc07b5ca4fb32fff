/*
 * Shows a salesman's route customers as coloured markers on a Google Map, with a route spinner, a
 * search box and four per-colour counters. When the map is ready, onMapReady calls loadRoute,
 * which fills the spinner from SalesRoute and RouteDetail and preselects the route whose DayofWeek
 * matches today. When the spinner reports a selection, loadCustomer queries the local SQLite
 * database for that route and hands the rows to addMarker. addMarker redraws the map and updates
 * the counters. Typing in the search box redraws the map from a filtered copy of the loaded list.
 * A sync from the bottom bar reloads the selected route.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.SalesRoute;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment state is shared across callbacks: list holds the selected route's customers, routeTd
 * holds the selected route and routeIdToday holds today's route. The map, spinner and database are
 * used only after onCreateView and onMapReady have run.
 */
public class Map1Fragment extends Fragment implements OnMapReadyCallback {
    private TextView tvNumSuccess,tvNumFail,tvNumWarning,tvNumNo;
    /**
     * RouteID of the route currently chosen in the spinner. It starts empty and is set by
     * loadRoute's weekday match and by every spinner selection.
     */
    private String routeTd = "";
    private TextInputLayout customerInput;
    private SQLiteDatabase database;
    /**
     * Customers of the selected route as last loaded. loadCustomer clears and refills this same
     * instance rather than replacing it.
     */
    private List<Customer> list;
    /**
     * Search hits from the last non-empty query. onTextChanged gives it a fresh list before each
     * search.
     */
    private List<Customer> listSearch;
    private List<SalesRoute> salesRouteList;

    private User user;
    private ArrayAdapter<SalesRoute> adapterTuyen;
    private Customer customer;

    private AppCompatSpinner spinnerTuyen;
    /**
     * RouteID whose DayofWeek matched today in loadRoute. It stays empty if no route matched.
     * Comparing it with routeTd tells the customer detail screen whether the shown route is
     * today's.
     */
    private String routeIdToday = "";
    /**
     * Builds the fragment with an empty argument bundle, because the fragment reads no arguments.
     */
    public static Map1Fragment newInstance() {
        Map1Fragment fragment = new Map1Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    /**
     * setHasOptionsMenu(true) is what makes onPrepareOptionsMenu run for this fragment. The active
     * user is read here because every customer query filters on its user code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        user = SettingsMy.getActiveUser();
    }
    /**
     * Configures MainActivity's toolbar, back button and bottom bar for this screen, then wires
     * the views and starts loading the map. initView must run before eventSearch and before
     * getMapAsync, because both the search listener and onMapReady use the views and database it
     * sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_map1, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Bản đồ");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        setTab();
        initView(rootView);
        eventSearch();

        // Restores the last location and camera position that onSaveInstanceState stored under
        // these keys.
        if (savedInstanceState != null) {
            mLastKnownLocation = savedInstanceState
                    .getParcelable(KEY_LOCATION);
            mCameraPosition = savedInstanceState
                    .getParcelable(KEY_CAMERA_POSITION);
        }
        // Construct a FusedLocationProvider
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

        mapView = (MapView) rootView.findViewById(R.id.map_view);
        // MapView needs its host's lifecycle calls forwarded. onCreate is the first of them, and
        // onResume, onPause, onDestroy and onLowMemory below forward the rest.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        return rootView;
    }
    /**
     * Re-filters the markers on every keystroke. An empty box redraws the whole loaded route
     * rather than showing nothing.
     */
    private void eventSearch() {
        customerInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    listSearch = new ArrayList<>();
                    searchCust(charSequence);
                } else {
                    // Clearing the box, for example deleting the last letter of "ab", draws all
                    // customers in list again.
                    addMarker(list);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Keeps the customers in list that contain the typed text in their name, code, Addr1 or Addr2,
     * ignoring case. The name and addresses also go through Utils.unAccent on both sides. The code
     * is only lower-cased, so typing "kh0" matches code "KH01". The matches are drawn with
     * addMarker, which also recounts the colours for just these customers.
     */
    private void searchCust(CharSequence charSequence) {
        for(Customer customer: list){
            Utils.unAccent(customer.getCustName().toLowerCase());
            if(Utils.unAccent(customer.getCustName().toLowerCase()).contains(Utils.unAccent(charSequence.toString().toLowerCase()))
                    || customer.getCode().toLowerCase().contains(charSequence.toString().toLowerCase())
                    || Utils.unAccent(customer.getAddr1()).toLowerCase().contains(Utils.unAccent(charSequence.toString()).toLowerCase())
                    || Utils.unAccent(customer.getAddr2()).toLowerCase().contains(Utils.unAccent(charSequence.toString()).toLowerCase())
            ){
                listSearch.add(customer);
            }
        }

        addMarker(listSearch);

    }

    /**
     * Handles taps on an already-selected bottom bar tab. Each navigation case catches
     * NullPointerException, which covers the case where getActivity() returns null because the
     * fragment is detached.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_home:
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        break;
                    case R.id.action_location:
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_sync:
                        // A sync starts only with a network connection. Without one, a warning
                        // dialog appears whose callbacks all do nothing.
                        if(Utils.checkNetwork(getContext())){
                            ProgressSyncDialog.newInstance(new SyncInterface() {
                                @Override
                                public void onSyncSuccess() {
                                    // After a successful sync, the customers are reloaded for
                                    // the route the spinner shows.
                                    loadCustomer(routeTd);
                                    // Only the customers are reloaded; the route spinner keeps the
                                    // routes it loaded before the sync.
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                                }

                                @Override
                                public void onSyncFail() {
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                                }
                            }).show(getFragmentManager(), "ProgressSyncDialog");
                        }else {
                            WarnDialog.newInstance(getString(R.string.No_network_connection), "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                                @Override
                                public void yesOption() {
                                }

                                @Override
                                public void warnDialog() {
                                }

                                @Override
                                public void successDialog() {
                                }

                                @Override
                                public void noOption() {
                                }
                            }).show(getFragmentManager(), "WarnDialog");
                        }
                        break;
                    case R.id.action_notification:
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Binds the spinner, search box and counter views, and opens the app database. loadRoute and
     * loadCustomer both read through this database handle.
     */
    private void initView(View rootView) {
        list = new ArrayList<>();
        salesRouteList = new ArrayList<>();
        spinnerTuyen = (AppCompatSpinner) rootView.findViewById(R.id.spinner_tuyen);
        customerInput = rootView.findViewById(R.id.customer_input);
        tvNumSuccess = (TextView) rootView.findViewById(R.id.tv_num_success);
        tvNumFail = (TextView) rootView.findViewById(R.id.tv_num_fail);
        tvNumWarning = (TextView) rootView.findViewById(R.id.tv_num_warning);
        tvNumNo = (TextView) rootView.findViewById(R.id.tv_num_no);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
    }

    /**
     * Null until onMapReady runs. addMarker and onSaveInstanceState check for this.
     */
    private GoogleMap map;
    private MapView mapView;

    // Keys for storing activity state.
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";

    private boolean mLocationPermissionGranted;

    // The last-known location of the device.
    private Location mLastKnownLocation;

    // The zoom of the customers' markers.
    private static final int DEFAULT_ZOOM = 16;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private CameraPosition mCameraPosition;

    /**
     * The map is configured only when fine or coarse location permission is held; either one is
     * enough to pass the check. loadRoute runs in both cases, so the spinner and markers appear
     * even without permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without location permission the map is left unconfigured, but still shows the
            // routes and their customers.
            loadRoute();
            return;
        }
        // Shows the device's own location dot and the button that centres the map on it.
        this.map.setMyLocationEnabled(true);

        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        this.map.getUiSettings().setCompassEnabled(true);

        this.map.getUiSettings().setZoomControlsEnabled(true);
        // Insets the map's controls 150 pixels from the top edge; the left, right and bottom edges
        // stay at zero.
        this.map.setPadding(0,150,0,0);
        loadRoute();
    }
    /**
     * Reads each route with its name and weekday into salesRouteList, binds the list to the
     * spinner and preselects today's route. DISTINCT collapses the RouteDetail rows, so each
     * RouteID, RouteName and DayofWeek combination appears once. Customer loading starts only when
     * the spinner reports a selection to the listener set at the end.
     */
    private void loadRoute(){

        try {
            // The read runs inside a non-exclusive transaction. endTransaction in finally always
            // closes it, and it is marked successful only if the whole loop completes.
            database.beginTransactionNonExclusive();
            String query = "select distinct rd.RouteID,RouteName,DayofWeek from SalesRoute sr inner join RouteDetail rd on rd.RouteID = sr.RouteID";
            Cursor cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                SalesRoute salesRoute = new SalesRoute();
                salesRoute.setRouteID(cursor.getString(cursor.getColumnIndexOrThrow("RouteID")));
                salesRoute.setRouteName(cursor.getString(cursor.getColumnIndexOrThrow("RouteName")));
                salesRoute.setDayofWeek(cursor.getString(cursor.getColumnIndexOrThrow("DayofWeek")));

                salesRouteList.add(salesRoute);
            }

            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // ArrayAdapter shows each SalesRoute through its toString() in the dropdown.
        adapterTuyen = new ArrayAdapter<SalesRoute>(getActivity(), android.R.layout.simple_dropdown_item_1line, salesRouteList);
        spinnerTuyen.setAdapter(adapterTuyen);

        // "EEE" with Locale.US yields an English short day name such as "Mon". It is compared with
        // DayofWeek ignoring case, so a stored "MON" or "mon" also matches.
        String myFormat = "EEE";
        SimpleDateFormat dateFormat = new SimpleDateFormat( myFormat,  Locale.US);
        String dayOfWeek = dateFormat.format(System.currentTimeMillis());

        // When several routes share today's weekday, the last match wins, because each hit
        // overwrites the selection, routeTd and routeIdToday.
        for(int i=0;i<salesRouteList.size();i++){
            if(salesRouteList.get(i).getDayofWeek().equalsIgnoreCase(dayOfWeek)){
                spinnerTuyen.setSelection(i);
                routeTd = salesRouteList.get(i).getRouteID();
                routeIdToday = salesRouteList.get(i).getRouteID();
            }
        }
        // Each selection, including the preselected one, stores the route in routeTd and reloads
        // its customers and markers.
        spinnerTuyen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                SalesRoute selectStation = (SalesRoute) adapter.getItemAtPosition(position);
                routeTd = selectStation.getRouteID();
                loadCustomer(routeTd);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Fills list with the customers of routeID and their visit status for today, then draws them.
     * Each row's Color comes from a LEFT JOIN. 'XANH' means the customer has an Order dated today.
     * 'VANG' means an OMNoOrder visit today and no order today. 'DO' means an OutletPicsTracking
     * row today with IsClose = '1'. Customers with none of these fall back to 'TRANG'. The status
     * subquery groups by CustCode, so SQLite keeps one row per customer and a customer found in
     * more than one branch ends up with a single colour.
     */
    private void loadCustomer(String routeID) {
        // Clearing first means a reload, for example after a sync, replaces the markers rather
        // than adding to them.
        list.clear();
        String query;
        // With a site code and new-customer orders allowed, new ('NW') customers are listed too.
        if (!user.getSiteCode().equalsIgnoreCase("") && Utils.IsAllowNewCustOrder(getActivity())) {
            // The first half lists the salesman's customers on this route with their status for
            // the current day. The second half, joined by UNION ALL, adds customers whose Status
            // is 'NW'. Those rows get the fixed class code 'RE', the user's site code, Route set
            // to Utils.getWeekday() and VisitDate set to the current day. Because their VisitDate is
            // always today, they survive the date filter in the "SR1" branch below.
            query = " select * from(" +
                    "SELECT b.CustCode as CustCode, b.CustClassCode as CustClassCode,b.Description as Description, b.SiteCode as SiteCode, b.CustName as CustName, b.Addr1 as Addr1, b.Addr2 as Addr2, b.CpnyCode as CpnyCode, b.ProvinceCode as ProvinceCode, b.Channel as Channel, b.Lat as Lat, b.Lng as Lng, b.Route as Route, b.VisitDate as VisitDate,IFNULL(a.Color,'TRANG') AS Color  FROM (SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'TRANG' as Color,rd.VisitSort FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  WHERE c.Salesman = '" + user.getUserCode() + "' AND rd.RouteId = '" + routeID + "') b LEFT JOIN( SELECT t.CustCode, t.CustClassCode,t.Description, t.SiteCode, t.CustName, t.Addr1, t.Addr2, t.CpnyCode, t.ProvinceCode, t.Channel, t.Lat, t.Lng, t.Route, t.VisitDate, t.Color,t.VisitSort FROM ( " +
                    "SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'XANH' as Color,rd.VisitSort  FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  INNER JOIN [Order] o ON o.CustCode = c.Code AND strftime('%Y-%m-%d',o.OrderDate)= '" + Utils.getCurrentDay() + "' WHERE c.Salesman = '" + user.getUserCode() + "' UNION ALL SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'VANG' as Color,rd.VisitSort  FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  INNER JOIN OMNoOrder omN ON omN.CustomerCode = c.Code AND strftime('%Y-%m-%d',omN.VisitDate)= '" + Utils.getCurrentDay() + "' WHERE c.Salesman = '" + user.getUserCode() + "'" + "AND c.Code NOT IN (SELECT CustCode from [Order] WHERE strftime('%Y-%m-%d',OrderDate)= '" + Utils.getCurrentDay() + "' GROUP BY CustCode) UNION ALL SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'DO' as Color,rd.VisitSort  FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  INNER JOIN OutletPicsTracking olt ON olt.CustCode = c.Code AND strftime('%Y-%m-%d',olt.VisitDate)= '" + Utils.getCurrentDay() + "' and olt.IsClose = '1' WHERE c.Salesman = '" + user.getUserCode() + "' ) t GROUP BY t.CustCode  )a ON a.CustCode = b.CustCode  GROUP BY b.CustCode  ORDER BY CAST(b.VisitSort AS INT) ASC ) i " +
                    "UNION ALL  " +
                    "select * from(SELECT b.CustCode as CustCode,'RE' as CustClassCode,b.Description as Description,'" + user.getSiteCode() + "' as SiteCode, b.CustName as CustName, b.Addr1 as Addr1, b.Addr2 as Addr2, b.CpnyCode as CpnyCode, b.ProvinceCode as ProvinceCode, b.Channel as Channel, b.Lat as Lat, b.Lng as Lng, '" + Utils.getWeekday() + "' as Route, '" + Utils.getCurrentDay() + "' as VisitDate,IFNULL(a.Color,'TRANG') AS Color  FROM (SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, '' as  Route, '' as VisitDate,'TRANG' as Color, '1' as VisitSort FROM Customer c INNER JOIN CustomerGroup cg on c.CustTypeCode = cg.Code  WHERE c.Salesman = '" + user.getUserCode() + "'AND c.Status = 'NW') b LEFT JOIN( SELECT t.CustCode, t.CustClassCode,t.Description, t.SiteCode, t.CustName, t.Addr1, t.Addr2, t.CpnyCode, t.ProvinceCode, t.Channel, t.Lat, t.Lng, t.Route, t.VisitDate, t.Color,t.VisitSort FROM ( " +
                    "SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, '' as Route, '' as VisitDate,'XANH' as Color, '1' as VisitSort  FROM Customer c INNER JOIN CustomerGroup cg on c.CustTypeCode = cg.Code  INNER JOIN [Order] o ON o.CustCode = c.Code AND strftime('%Y-%m-%d',o.OrderDate)= '" + Utils.getCurrentDay() + "' WHERE c.Salesman = '" + user.getUserCode() + "' AND c.Status = 'NW' UNION ALL SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, '' as Route, '' as VisitDate,'VANG' as Color,'1' as VisitSort  FROM Customer c INNER JOIN CustomerGroup cg on c.CustTypeCode = cg.Code  INNER JOIN OMNoOrder omN ON omN.CustomerCode = c.Code AND strftime('%Y-%m-%d',omN.VisitDate)= '" + Utils.getCurrentDay() + "' WHERE c.Salesman = '" + user.getUserCode() + "'" + "AND c.Status = 'NW' AND c.Code NOT IN (SELECT CustCode from [Order] WHERE strftime('%Y-%m-%d',OrderDate)= '" + Utils.getCurrentDay() + "' GROUP BY CustCode) UNION ALL SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, '' as Route, '' as VisitDate,'DO' as Color,'1' as VisitSort  FROM Customer c INNER JOIN CustomerGroup cg on c.CustTypeCode = cg.Code  INNER JOIN OutletPicsTracking olt ON olt.CustCode = c.Code AND strftime('%Y-%m-%d',olt.VisitDate)= '" + Utils.getCurrentDay() + "' and olt.IsClose = '1' WHERE c.Salesman = '" + user.getUserCode() + "' AND c.Status = 'NW' ) t GROUP BY t.CustCode  )a ON a.CustCode = b.CustCode  GROUP BY b.CustCode  ) b";
        } else {
            // Same as the first half of the query above, without the 'NW' customers. Rows are
            // limited to this salesman and this route, and ordered by VisitSort read as an
            // integer, so "10" sorts after "2".
            query = "SELECT b.CustCode as CustCode, b.CustClassCode as CustClassCode,b.Description as Description, b.SiteCode as SiteCode, b.CustName as CustName, b.Addr1 as Addr1, b.Addr2 as Addr2, b.CpnyCode as CpnyCode, b.ProvinceCode as ProvinceCode, b.Channel as Channel, b.Lat as Lat, b.Lng as Lng, b.Route as Route, b.VisitDate as VisitDate,IFNULL(a.Color,'TRANG') AS Color  FROM (SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'TRANG' as Color,rd.VisitSort FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  WHERE c.Salesman = '" + user.getUserCode() + "' AND rd.RouteId = '" + routeID + "') b LEFT JOIN( SELECT t.CustCode, t.CustClassCode,t.Description, t.SiteCode, t.CustName, t.Addr1, t.Addr2, t.CpnyCode, t.ProvinceCode, t.Channel, t.Lat, t.Lng, t.Route, t.VisitDate, t.Color,t.VisitSort FROM ( SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'XANH' as Color,rd.VisitSort  FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  INNER JOIN [Order] o ON o.CustCode = c.Code AND strftime('%Y-%m-%d',o.OrderDate)= '" + Utils.getCurrentDay() + "' WHERE c.Salesman = '" + user.getUserCode() + "' UNION ALL SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'VANG' as Color,rd.VisitSort  FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  INNER JOIN OMNoOrder omN ON omN.CustomerCode = c.Code AND strftime('%Y-%m-%d',omN.VisitDate)= '" + Utils.getCurrentDay() + "' WHERE c.Salesman = '" + user.getUserCode() + "'" + "AND c.Code NOT IN (SELECT CustCode from [Order] WHERE strftime('%Y-%m-%d',OrderDate)= '" + Utils.getCurrentDay() + "' GROUP BY CustCode) UNION ALL SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate,'DO' as Color,rd.VisitSort  FROM Customer c INNER JOIN RouteDetail rd on rd.Code = c.Code  INNER JOIN CustomerGroup cg on c.CustClassCode = cg.Code  INNER JOIN OutletPicsTracking olt ON olt.CustCode = c.Code AND strftime('%Y-%m-%d',olt.VisitDate)= '" + Utils.getCurrentDay() + "' and olt.IsClose = '1' WHERE c.Salesman = '" + user.getUserCode() + "' ) t GROUP BY t.CustCode  )a ON a.CustCode = b.CustCode  GROUP BY b.CustCode  ORDER BY CAST(b.VisitSort AS INT) ASC";
        }

        // For "SR1", only rows whose VisitDate converts to today's date string are kept. Every
        // other route keeps all of its rows regardless of VisitDate.
        if(routeID.equalsIgnoreCase("SR1"))
        {

            try {
                database.beginTransactionNonExclusive();
                Cursor cursor = database.rawQuery(query,null);
                // Reads the query's rows; only those whose converted VisitDate equals
                // Utils.getCurrentDay() become customers.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                    String DateCheck = Utils.convertDateString1(visitDate);
                    if (DateCheck.equalsIgnoreCase(Utils.getCurrentDay())) {
                        String custId2 = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                        String custName2 = cursor.getString(cursor.getColumnIndexOrThrow("CustName"));
                        String custClassCode = cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode"));
                        String SiteCode = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
                        String Description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                        String address2 = cursor.getString(cursor.getColumnIndexOrThrow("Addr1"));
                        String address22 = cursor.getString(cursor.getColumnIndexOrThrow("Addr2"));
                        String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                        double lat2 = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                        double lng2 = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
                        String route = cursor.getString(cursor.getColumnIndexOrThrow("Route"));
                        String ProvinceCode = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceCode"));
                        String Channel = cursor.getString(cursor.getColumnIndexOrThrow("Channel"));
                        String Color = cursor.getString(cursor.getColumnIndexOrThrow("Color"));
                        // Every Customer gets the fixed "AC" and an empty string in the same
                        // positions. Color is passed last; addMarker later reads each customer's
                        // getFlag() to choose the icon.
                        list.add(new Customer(custId2, custName2, address2, address22, "AC",  lat2, lng2, CpnyCode, "", route, custClassCode, Description, SiteCode, ProvinceCode, Channel, visitDate, Color));
                    }
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception e) {
                Log.d("project", e.getMessage());
            } finally {
                database.endTransaction();
            }
        }
        else
        {
            // For routes other than "SR1", every row returned by the query is kept. For example, a
            // route with five RouteDetail customers yields five markers whatever their VisitDate.
            try {
                database.beginTransactionNonExclusive();
                Cursor cursor = database.rawQuery(query,null);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                    String custId2 = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                    String custName2 = cursor.getString(cursor.getColumnIndexOrThrow("CustName"));
                    String custClassCode = cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode"));
                    String SiteCode = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
                    String address2 = cursor.getString(cursor.getColumnIndexOrThrow("Addr1"));
                    String address22 = cursor.getString(cursor.getColumnIndexOrThrow("Addr2"));
                    String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                    double lat2 = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                    double lng2 = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
                    String Description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                    String route = cursor.getString(cursor.getColumnIndexOrThrow("Route"));
                    String ProvinceCode = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceCode"));
                    String Channel = cursor.getString(cursor.getColumnIndexOrThrow("Channel"));
                    String Color = cursor.getString(cursor.getColumnIndexOrThrow("Color"));
                    list.add(new Customer(custId2, custName2, address2, address22, "AC",  lat2, lng2, CpnyCode, "", route, custClassCode, Description, SiteCode, ProvinceCode, Channel, visitDate, Color));
                }
                // As in loadRoute, the transaction is marked successful only after every row is
                // read. endTransaction in finally closes it either way.
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception e) {
                Log.d("project", e.getMessage());
            } finally {
                database.endTransaction();
            }

        }

        // Draws the freshly loaded list and refreshes the four counters from it.
        addMarker(list);
    }

    /**
     * The camera position and last location are written only once the map exists, under the keys
     * read back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, map.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Clears the map, then adds one marker per customer with an icon chosen by getFlag(). 'VANG'
     * gives yellow, 'XANH' blue and 'DO' red; anything else, including 'TRANG', gives grey. Each
     * marker's title is code_name and its snippet is the two address lines. An empty list leaves
     * an empty map with all counters at 0 and the camera unmoved. For flags XANH, TRANG and DO the
     * counters become success 1, fail 1, warning 0 and none 1.
     */
    private void addMarker(List<Customer> customers) {
        // Before the map is ready there is nothing to draw on; onMapReady loads the route then.
        if (map == null) {
            return;
        }
        map.clear();
        int redCount=0;
        int blueCount=0;
        int yellowCount=0;
        int greyCount=0;

        for (Customer location : customers) {
            LatLng position = new LatLng(location.getLat(), location.getLng());
            // The camera jumps to each customer in turn at zoom 16, so it ends centred on the last
            // customer in the list.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM));

            String myString =  location.getFlag();
            Drawable drawable;

            switch (myString){
                case "VANG":
                    drawable = getResources().getDrawable(R.drawable.ic_map_yellow);
                    yellowCount++;
                    break;
                case "XANH":
                    drawable = getResources().getDrawable(R.drawable.ic_map_blue);
                    blueCount++;
                    break;
                case "DO":
                    drawable = getResources().getDrawable(R.drawable.ic_map_red);
                    redCount++;
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.ic_map_grey);
                    greyCount++;
                    break;
            }


            BitmapDescriptor myIcon = getMarkerIconFromDrawable(drawable);
            map.addMarker(new MarkerOptions()
                    .position(position)
                    .visible(true)
                    .icon(myIcon)
                    .title(location.getCode()+"_"+location.getCustName())
                    .snippet(location.getAddr1()+", "+location.getAddr2()));

            // The listener is replaced on every pass, and each version searches the same customers
            // list passed to this call. A tap on an info window therefore resolves against the
            // customers currently drawn, whether that is the full route or the search hits.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The code is the title text before the first underscore; for example, title
                    // "KH01_Shop A" gives "KH01". Every customer with that code, ignoring case, is
                    // opened with a flag saying whether the selected route is today's route.
                    String customerID = marker.getTitle().split("_")[0];
                    for(Customer customer : customers){
                        if(customer.getCode().equalsIgnoreCase(customerID)){
                            ((MainActivity) getActivity()).onCustomerDetailSelected(customer, routeIdToday.equalsIgnoreCase(routeTd));
                        }
                    }
                }
            });
        }

        // The totals count markers drawn in this call, so during a search they describe only the
        // matching customers.
        setNum(redCount, blueCount, yellowCount,  greyCount);
    }

    /**
     * Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap, so the marker keeps
     * the icon's transparency, and wraps it as a map icon.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
    /**
     * Reports whether the device's GPS location provider is currently switched on.
     */
    public boolean onOffGps() {

        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return enabled;
    }
    /**
     * Blue (order placed) is shown in the success counter, red in the fail counter, yellow in the
     * warning counter and grey in the none counter.
     */
    private void setNum(int redCount, int blueCount, int yellowCount, int greyCount) {
        tvNumSuccess.setText(""+blueCount);
        tvNumFail.setText(""+redCount);
        tvNumWarning.setText(""+yellowCount);
        tvNumNo.setText(""+greyCount);
    }

    /**
     * The MapView is resumed before the fragment's own resume.
     */
    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }
    /**
     * Pausing forwards to the MapView after the fragment has paused; the null check covers a
     * destroyed or never-created view.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Hides MainActivity's six menu actions while the map is shown; it runs because onCreate set
     * setHasOptionsMenu(true).
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
