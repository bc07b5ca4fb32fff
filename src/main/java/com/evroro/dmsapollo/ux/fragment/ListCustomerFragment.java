/*
 * Shows the customers of a sales route chosen in a spinner, filters them as the user types, and
 * runs the check-in flow for a selected customer. The code in newInstance and onCreate fixes the
 * mode: "0" shows the bottom bar and gives the menu its add-customer variant. onCreateView then
 * runs initView, which opens the database and creates the lists, before loadRoute fills the
 * spinner and eventSearch wires the filter. Choosing a route calls loadCustomer, which rebuilds
 * the list and a new CustomerAdapter whose callbacks open details or start check-in. Check-in
 * passes a sync check, a time check and a GPS check, then the gates in checkBeforeCI, and ends in
 * insertCheck. insertCheck writes a LocationTracking row, saves the visit state and hands the
 * customer to MainActivity.checkNextStep.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.SalesRoute;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.CustomerInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.CustomerAdapter;
import com.evroro.dmsapollo.ux.dialog.AddNewCustomerDialogFragment;
import com.evroro.dmsapollo.ux.dialog.CustomerInfoCheckinDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * All queries run on the one SQLiteDatabase field, and each helper opens a non-exclusive
 * transaction and ends it in its finally block.
 */
public class ListCustomerFragment extends Fragment  {
    /**
     * Opened in initView and reopened by firstSync; every query method in this class reads or
     * writes through this handle.
     */
    private SQLiteDatabase database;
    /**
     * Holds the rows of the current route; loadCustomer clears and refills this same instance and
     * hands it to each new CustomerAdapter.
     */
    private List<Customer> list;
    /**
     * Set in onCreate; its user code and site code feed the customer query, and its user code is
     * written into the tracking row.
     */
    private User user;
    private TextInputLayout customerInput;
    private RecyclerView recyclerViewCustomer;
    private CustomerAdapter adapter;
    private AppCompatSpinner spinnerTuyen;
    private ArrayAdapter<SalesRoute> adapterTuyen;
    private List<SalesRoute> salesRouteList;
    /**
     * routeTd is the route chosen in the spinner and routeIdToday is the route scheduled for
     * today's date. When they match, ignoring case, the customer counts as on today's route, which
     * drives the detail flag, the distance gate and isRoute. Both start empty, so with no route
     * scheduled today routeIdToday stays "".
     */
    private String routeTd = "", routeIdToday = "";
    /**
     * code selects the screen mode and is compared to "0" in onCreateView and
     * onPrepareOptionsMenu, so it must be non-null by then.
     */
    public String cpnyCode, name, custCode, sessionNbr, custClassCode, code;


    /**
     * The code is stored in a field and also in the arguments bundle, so it is restored when the
     * fragment is recreated from saved state.
     */
    public static ListCustomerFragment newInstance(String code) {
        Bundle args = new Bundle();
        args.putString("code", code);
        ListCustomerFragment fragment = new ListCustomerFragment();
        fragment.setArguments(args);
        fragment.code = code;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the system would not call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        // A fragment recreated by the system goes through the no-argument constructor, so the
        // field is empty then and the value is read back from the arguments bundle.
        if (code == null && getArguments() != null) {
            code = getArguments().getString("code");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_customer, container, false);
        ((MainActivity) (getActivity())).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) (getActivity())).txtTitle.setText(getContext().getString(R.string.list_customer));
        ((MainActivity) (getActivity())).icon_home.setVisibility(View.GONE);
        ((MainActivity) (getActivity())).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) (getActivity())).toolbar.setVisibility(View.VISIBLE);
        // Mode "0" keeps the activity's bottom bar; any other code hides it.
        if (code.equalsIgnoreCase("0")) {
            ((MainActivity) (getActivity())).bottomBar.setVisibility(View.VISIBLE);
        } else {
            ((MainActivity) (getActivity())).bottomBar.setVisibility(View.GONE);
        }
        ((MainActivity) (getActivity())).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) (getActivity())).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    ((MainActivity) (getActivity())).onHomeSelected();
                }catch (NullPointerException e){}
            }
        });

        // Order matters: initView creates the database handle and salesRouteList that loadRoute
        // uses, and it finds customerInput, which eventSearch needs.
        initView(view);
        loadRoute();
        eventSearch();

        return view;
    }

    /**
     * Returns true only when OM_CheckSync has at least one row whose StartSync falls on today's
     * date and whose Status is the text 'true'. If the query throws, a toast shows the message,
     * dem stays 0 and the result is false. Check-in is refused while this is false.
     */
    public boolean firstSync(Context context) {
        boolean isSyncFirst = true;
        int dem = 0;
        database = Database.initDatabase(context, "dmsapollo.db");
        try {
            database.beginTransactionNonExclusive();
            // strftime drops the time part of StartSync, and the date is compared as text with
            // Utils.getCurrentDay(), so the two only match when that returns the same
            // year-month-day shape.
            String query = "SELECT * FROM OM_CheckSync WHERE strftime('%Y-%m-%d',StartSync) = '"
                    + Utils.getCurrentDay() + "' and Status = 'true'";
            Cursor cursor = null;
            cursor = database.rawQuery(query, null);
            if (cursor.getCount()>0) {dem = 1;} else {dem = 0;}

            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {
            database.endTransaction();
        }
        // dem is only ever 0 or 1, so this just maps it to the boolean.
        if (dem<=0) {isSyncFirst = false;} else {isSyncFirst = true;}
        return isSyncFirst;
    }
    private void eventSearch() {
        // Every keystroke passes the whole text to the adapter's filter; before the first route
        // load the adapter is null and typing has no effect.
        customerInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    /**
     * Fills salesRouteList from SalesRoute joined with RouteDetail, binds it to the spinner,
     * preselects today's route and installs the listener that loads customers.
     */
    private void loadRoute() {
        try {
            database.beginTransactionNonExclusive();

            // DISTINCT covers RouteID, RouteName and DayofWeek together, so a route with several
            // DayofWeek values appears once per value in the spinner.
            String query = "select distinct rd.RouteID, RouteName, DayofWeek from SalesRoute sr " +
                    "inner join RouteDetail rd on rd.RouteID = sr.RouteID";
            Cursor cursor = null;
            cursor = database.rawQuery(query, null);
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
            // On error the spinner is still built from whatever rows were added before the
            // failure.
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // ArrayAdapter labels each entry with SalesRoute.toString().
        adapterTuyen = new ArrayAdapter<SalesRoute>(getActivity(), android.R.layout.simple_dropdown_item_1line, salesRouteList);
        spinnerTuyen.setAdapter(adapterTuyen);
        // The loop below does not stop at the first hit, so when a route appears several times the
        // last matching position is selected. With no match the spinner stays at position 0 and
        // routeTd stays "" until the listener fires.
        routeIdToday = getRouteIDToday();
        for (int i = 0; i < salesRouteList.size(); i++) {
            if (salesRouteList.get(i).getRouteID().equalsIgnoreCase(routeIdToday)) {
                spinnerTuyen.setSelection(i);
                routeTd = salesRouteList.get(i).getRouteID();
            }
        }
        // The listener is attached after setSelection. The spinner reports its current selection
        // once it is laid out, so loadCustomer first runs for today's route, or for the first
        // entry, without an explicit call here.
        spinnerTuyen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SalesRoute salesRoute = (SalesRoute) parent.getItemAtPosition(position);
                routeTd = salesRoute.getRouteID();

                // Every route change rebuilds the customer list and a fresh adapter.
                loadCustomer(routeTd);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Keeps the last RouteID whose VisitDate falls on today. GROUP BY returns each route once, so
     * with several routes today the last row in result order wins, and with none the result is "".
     */
    private String getRouteIDToday() {
        String routeIDToday = "";
        try {
            database.beginTransactionNonExclusive();

            String query = "select RouteID from RouteDetail where strftime('%Y-%m-%d',VisitDate) = '" + Utils.getCurrentDay() + "' group by routeID";
            Cursor cursor = null;
            cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                routeIDToday = cursor.getString(cursor.getColumnIndexOrThrow("RouteID"));
            }

            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        return routeIDToday;
    }

    /**
     * Rebuilds list for the given route from one of two SQL templates stored as string resources.
     * It then replaces the RecyclerView adapter with one whose callbacks handle detail and
     * check-in taps.
     */
    private void loadCustomer(String routeTd) {
        // Cleared first because the same list instance is shared with the previous adapter and
        // refilled below.
        list.clear();
        try {
            String GetListCustomer = "";
            database.beginTransactionNonExclusive();
            // The larger GetListCustomer template is used only when the user has a non-empty site
            // code and Utils.IsAllowNewCustOrder allows it; otherwise GetListCustomer2 is used.
            // The strftime pattern "%Y-%m-%d" is passed as a format argument so that String.format
            // leaves its percent signs intact in the SQL. The arguments must line up with the
            // template's placeholders; a missing one throws, the catch below logs it and the list
            // stays empty.
            if (!user.getSiteCode().equalsIgnoreCase("") && Utils.IsAllowNewCustOrder(getActivity())) {
                GetListCustomer = String.format(getString(R.string.GetListCustomer), user.getUserCode(), routeTd,
                        "%Y-%m-%d", Utils.getCurrentDay(), user.getUserCode(), "%Y-%m-%d",
                        Utils.getCurrentDay(), user.getUserCode(), "%Y-%m-%d", Utils.getCurrentDay(),
                        "%Y-%m-%d", Utils.getCurrentDay(), user.getUserCode(), user.getSiteCode(),
                        Utils.getWeekday(), Utils.getCurrentDay(), user.getUserCode(),
                        "%Y-%m-%d", Utils.getCurrentDay(), user.getUserCode(),
                        "%Y-%m-%d", Utils.getCurrentDay(), user.getUserCode(),
                        "%Y-%m-%d", Utils.getCurrentDay(), "%Y-%m-%d", Utils.getCurrentDay(), user.getUserCode());
            } else {
                GetListCustomer = String.format(getString(R.string.GetListCustomer2), user.getUserCode(), routeTd,
                        "%Y-%m-%d", Utils.getCurrentDay(), user.getUserCode(), "%Y-%m-%d",
                        Utils.getCurrentDay(), user.getUserCode(), "%Y-%m-%d", Utils.getCurrentDay(),
                        "%Y-%m-%d", Utils.getCurrentDay(), user.getUserCode());
            }

            String query = GetListCustomer;
            Cursor cursor = null;
            cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String custcode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String custdesc = cursor.getString(cursor.getColumnIndexOrThrow("CustName"));
                String cpnycode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String route = cursor.getString(cursor.getColumnIndexOrThrow("Route"));
                String custclasscode = cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode"));
                String custclassdesc = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                String sitecode = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
                String address1 = cursor.getString(cursor.getColumnIndexOrThrow("Addr1"));
                String address2 = cursor.getString(cursor.getColumnIndexOrThrow("Addr2"));
                // Delivery address is not read from the query and is always empty.
                String addressdelivery = "";
                double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
                String provinceCode = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceCode"));
                String channel = cursor.getString(cursor.getColumnIndexOrThrow("Channel"));
                String color = cursor.getString(cursor.getColumnIndexOrThrow("Color"));
                String flag = cursor.getString(cursor.getColumnIndexOrThrow("Flag"));

                list.add(new Customer(custcode, custdesc, address1, address2, lat, lng, cpnycode, addressdelivery,
                        route, custclasscode, custclassdesc, sitecode, provinceCode, channel, color, flag));
            }

            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            // Guards endTransaction so it is only called when a transaction is actually open, for
            // example if beginTransactionNonExclusive itself failed.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
        // A new adapter is built on every load over the same list; code is passed so the adapter
        // can follow the screen mode.
        adapter = new CustomerAdapter(getActivity(), list, code, new CustomerInterface() {
            @Override
            public void onCustomerSelected(Customer customer) {
                // Details open only when the device uses automatic time; the flag passed on is
                // true when the spinner shows today's route.
                if (Utils.isTimeAutomatic(getActivity()))
                    ((MainActivity) getActivity()).onCustomerDetailSelected(customer, routeIdToday.equalsIgnoreCase(routeTd) ? true : false);
                else {
                    // With manual time a warning is shown instead, and its warn action opens the
                    // system date settings.
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            // pass in the INTENT
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }
                    }).show(getParentFragmentManager(), "WarnDialog");
                }
            }

            @Override
            public void onDeleted(Customer customer) {
            }

            @Override
            public void onCheckinCustomerSelected(Customer customer) {

                // Check-in first needs a successful sync today (see firstSync), then automatic
                // time, then GPS on. Only then does the info dialog open, and its check-in
                // callback runs checkBeforeCI.
                if (!firstSync(getContext())) {
                    WarnDialog.newInstance(getString(R.string.Notify), getString(R.string.pls_sync_beforeCI), new PopupInterface() {
                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }
                    }).show(getParentFragmentManager(), "WarnDialog");
                } else {
                    if (Utils.isTimeAutomatic(getActivity())) {
                        if (Utils.onOffGps(getActivity())) {
                            CustomerInfoCheckinDialog customerInfoCheckinDialog = CustomerInfoCheckinDialog.newInstance(customer, new CustomerInterface() {
                                @Override
                                public void onCustomerSelected(Customer customer) {

                                }

                                @Override
                                public void onDeleted(Customer customer) {

                                }

                                @Override
                                public void onCheckinCustomerSelected(Customer customer) {
                                    checkBeforeCI(customer);
                                }
                            });
                            customerInfoCheckinDialog.show(getParentFragmentManager(), "CustomerInfoCheckinDialog");
                        } else {
                            WarnDialog.newInstance("Không thể xác định vị trí hiện tại của bạn", getString(R.string.Enable_gps), new PopupInterface() {
                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void yesOption() {

                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                        }
                    } else {
                        // This branch starts the date settings through the activity, unlike the
                        // detail branch, which starts it from the fragment, so the result is
                        // delivered to the activity.
                        WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                            @Override
                            public void warnDialog() {
                                // pass in the INTENT
                                getActivity().startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                            }

                            @Override
                            public void successDialog() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void yesOption() {

                            }
                        }).show(getParentFragmentManager(), "WarnDialog");
                    }
                }
            }
        });
        // Swapping adapters drops any filter applied by the old adapter; the search text stays in
        // the box.
        recyclerViewCustomer.setAdapter(adapter);
    }

    /**
     * Runs the remaining gates in order: permissions, location fetch, check-in time window,
     * internet requirement, GPS accuracy and shop distance. Each failing gate shows a dialog, or
     * nothing in the location case, and returns, so insertCheck is reached only when every gate
     * passes.
     */
    private void checkBeforeCI(Customer customer) {
        if (getActivity() == null) {
            MsgUtils.showToast(getActivity(), 1, "Có lỗi trong quá trình xử lý, vui lòng thử lại", MsgUtils.ToastLength.SHORT);
            return;
        }
        // requestAllPermission returning false stops check-in with a dialog asking for camera,
        // location and media access.
        if (!((MainActivity) getActivity()).requestAllPermission()) {
            WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng", new PopupInterface() {
                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
            return;
        } else {
            // If the location fetch does not succeed, check-in stops without any message from this
            // method.
            if (!MainActivity.googleService.getLocation()) {
                return;
            }
        }
        // check time ci
        String timeCI = Utils.getCheckinTime(getActivity());
        // An empty configured time skips the window check. If checkTimeCheckin throws, the message
        // is toasted and check-in continues to the next gate.
        if (!timeCI.isEmpty()) {
            try {
                if (!SettingsMy.checkTimeCheckin(timeCI)) {
                    WarnDialog.newInstance("Thông báo", "Đã quá thời gian checkin, vui lòng liên hệ admin để biết chi tiết", new PopupInterface() {
                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }
                    }).show(getParentFragmentManager(), "WarnDialog");
                    return;
                }
            } catch (Exception e) {
                MsgUtils.showToast(getActivity(), 1, e.getMessage(), MsgUtils.ToastLength.SHORT);
            }
        }


        // Check customer distance
        CustomerDistance customerDistance = checkCustomerDistance(customer);

        // Internet is demanded when the distance rule is on, or when Distance is the text "200",
        // while the device is offline and getRequiredInternet returns 1. Example: IsDistance "0",
        // Distance "200", offline, required 1 blocks check-in. The same case with required 0
        // passes.
        if ((customerDistance.getIsDistance().equalsIgnoreCase("1") || customerDistance.getDistance().equalsIgnoreCase("200")) &&
                !Utils.checkNetwork(getActivity()) && Utils.getRequiredInternet(getActivity()) == 1) {
            WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
            return;
        }

        // A larger accuracy value is treated as worse. Example: config 50 and a reading of 80
        // blocks check-in, while a reading of 30 passes.
        double accuracy = Utils.getAccuracyConfig(getContext());
        if (GlobaDataHolder.accuracy > accuracy) {
            WarnDialog.newInstance("Thông báo", "Tọa độ của bạn có sai số lớn (" + GlobaDataHolder.accuracy + ") vui lòng bấm nút refresh và thử lại.", new PopupInterface() {
                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
            return;
        }

        // Tells whether the customer already has a visit today, using the CheckVisitDy query.
        boolean isVisit = Utils.checkVisitCustomer(getActivity(), getString(R.string.CheckVisitDy), customer.getCode(), Utils.getCurrentDay());

        // The distance gate applies only when IsDistance is "1". It blocks only when the device is
        // farther than Distance, the spinner shows today's route and the customer has not been
        // visited today. Example: Distance "100" and a computed 150 on today's route with no prior
        // visit shows the dialog, whose warn action resets GPS. The same reading off-route, or
        // after a visit, goes straight to insertCheck.
        if (customerDistance.getIsDistance().equalsIgnoreCase("1")) {
            double distance = Utils.distance(GlobaDataHolder.lat, GlobaDataHolder.lng, customer.getLat(), customer.getLng());
            // Distance must parse as a number here; this parse sits outside any try block.
            if (distance > Double.parseDouble(customerDistance.getDistance()) &&
                    routeIdToday.equalsIgnoreCase(routeTd) && !isVisit) {
                WarnDialog.newInstance("Thông báo", "Vị trí hiện tại không chính xác, vui lòng tiến lại gần shop để checkin", new PopupInterface() {
                    @Override
                    public void warnDialog() {
                        ((MainActivity) getActivity()).resetGPS();
                    }

                    @Override
                    public void successDialog() {

                    }

                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void yesOption() {

                    }
                }).show(getParentFragmentManager(), "WarnDialog");
            } else
                insertCheck(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy, customer);
        } else {
            insertCheck(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy, customer);
        }

    }

    /**
     * Reads the CustomerDistance row for the customer's code by bound parameter; if several rows
     * match, the last one's values remain.
     */
    private CustomerDistance checkCustomerDistance(Customer customer) {
        CustomerDistance customerDistance = new CustomerDistance(customer.getCode(), "0", "0");
        try {
            database.beginTransactionNonExclusive();

            String query = "select * from CustomerDistance where CustCode = ?";
            Cursor cursor = null;
            cursor = database.rawQuery(query, new String[]{customer.getCode()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                customerDistance.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                customerDistance.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("Distance")));
                customerDistance.setIsDistance(cursor.getString(cursor.getColumnIndexOrThrow("IsDistance")));
            }

            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        return customerDistance;
    }


    /**
     * Writes one CI row into LocationTracking. On success it saves the visit state to SettingsMy,
     * empties ProductGift, sets isRoute and hands the customer to MainActivity.checkNextStep. On
     * any failure a toast may show and nothing after the insert runs.
     */
    public void insertCheck(double lat, double lng, double accuracy, Customer customer) {
        boolean insertSuccess = true;
        // The same session number goes into the tracking row and into SaveData, which ties the
        // later visit steps to this check-in.
        String sessionNBR = Utils.getDayNBR();
        ContentValues initialValues;
        long insertId = 0;

        try {
            database.beginTransactionNonExclusive();

            initialValues = new ContentValues();
            initialValues.put("CpnyCode", customer.getCpnyCode());
            initialValues.put("UserCode", user.getUserCode());
            initialValues.put("CustCode", customer.getCode());
            initialValues.put("Type", "CI");
            initialValues.put("SessionNbr", sessionNBR);
            initialValues.put("SessionTime", Utils.getDay());
            initialValues.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
            initialValues.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            initialValues.put("Lat", lat);
            initialValues.put("Lng", lng);
            initialValues.put("Accuracy", accuracy);
            initialValues.put("Note", "");
            // Stored as the text "false", marking the row as not yet uploaded.
            initialValues.put("IsSync", "false");
            // insert returns -1 when the row could not be written, which sets insertSuccess to
            // false below.
            insertId = database.insert("LocationTracking", null, initialValues);
            if(insertId != -1)
            {
                insertSuccess = true;
                Log.i("kqua", "Newly inserted customer row id: " + insertId);
            }else {
                insertSuccess = false;
            }

            Log.i("kqua", "Newly inserted LocationTracking row id: " + insertId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            insertSuccess = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Only after a written row does the flow move on; SaveData records ImageShopFragment as
        // the last activity together with the session and the customer's codes and name.
        if (insertSuccess) {
            SaveData saveData = new SaveData();

            saveData.setLastActivity("ImageShopFragment");
            saveData.setSessionNbr(sessionNBR);
            saveData.setCuscode(customer.getCode());
            saveData.setName(customer.getCustName());
            saveData.setCpnyCode(customer.getCpnyCode());
            saveData.setCustClassCode(customer.getCustClassCode());
            SettingsMy.setSaveData(saveData);

            // ProductGift is emptied before the next step so no gift rows carry over into this
            // visit.
            deleteGift();

            // isRoute is true when the customer was checked in from today's scheduled route.
            customer.setIsRoute(routeIdToday.equalsIgnoreCase(routeTd) ? true : false);

            ((MainActivity) getActivity()).checkNextStep(customer, "");
        }


    }

    /**
     * Deletes every row of ProductGift (a null where clause), inside its own transaction; errors
     * are toasted.
     */
    private void deleteGift() {
        try {
            database.beginTransactionNonExclusive();

            database.delete("ProductGift", null, null);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Must run before loadRoute and eventSearch: it opens the database and creates list and
     * salesRouteList, which later steps only clear or add to.
     */
    private void initView(View view) {
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        list = new ArrayList<>();
        salesRouteList = new ArrayList<>();


        spinnerTuyen = view.findViewById(R.id.spinner_tuyen);
        customerInput = view.findViewById(R.id.customer_input);

        recyclerViewCustomer = view.findViewById(R.id.recycleview_customer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewCustomer.setLayoutManager(layoutManager);
        recyclerViewCustomer.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Sets the menu per mode. In mode "0", add-customer is hidden and refresh is shown. In any
     * other mode, refresh clears the adapter and reloads routeTd. Settings is always shown and
     * edit, delete and synced are always hidden. Each findItem assumes the inflated menu contains
     * that id.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (code.equalsIgnoreCase("0")) {
            MenuItem item = menu.findItem(R.id.action_add_customer);
            item.setVisible(false);
            MenuItem itemRefresh = menu.findItem(R.id.action_refresh);
            itemRefresh.setVisible(true);
            MenuItem item1 = menu.findItem(R.id.action_add_customer);
            // After a customer is added, this toasts, empties the adapter and reloads the current
            // route so the new row can appear.
            item1.setOnMenuItemClickListener(menuItem -> {
                AddNewCustomerDialogFragment addNewCustomerDialogFragment = AddNewCustomerDialogFragment.newInstance(object -> {
                    MsgUtils.showToast(getActivity(), 1, "Têm KH Thành công", MsgUtils.ToastLength.SHORT);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadCustomer(routeTd);
                });
                addNewCustomerDialogFragment.show(getParentFragmentManager(), "AddNewCustomerDialogFragment");

                return true;
            });
        } else {
            menu.findItem(R.id.action_refresh).setVisible(true);
            MenuItem itemRf = menu.findItem(R.id.action_refresh);
            // adapter is null until the first route has loaded, so it is cleared only when
            // present; loadCustomer then rebuilds it for the route in routeTd.
            itemRf.setOnMenuItemClickListener(menuItem -> {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                loadCustomer(routeTd);

                return true;
            });
            MenuItem item = menu.findItem(R.id.action_add_customer);
            item.setVisible(false);
        }
        MenuItem itt = menu.findItem(R.id.action_setting);
        itt.setVisible(true);
        MenuItem itedit = menu.findItem(R.id.action_edit);
        itedit.setVisible(false);

        MenuItem ittdelete = menu.findItem(R.id.action_delete);
        ittdelete.setVisible(false);

        MenuItem itsync = menu.findItem(R.id.action_synced);
        itsync.setVisible(false);
    }

}
