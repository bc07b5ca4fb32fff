/*
 * Lists the signed-in user's customers for one sales route in a RecyclerView, with a text box that
 * filters the list. When the view is built, routes are read from SalesRoute joined with
 * RouteDetail into a spinner, and the route whose DayofWeek matches today's short weekday name is
 * preselected. Each selection the spinner reports reloads customers from the local SQLite database
 * into a new CustomerForSeeAdapter. initView must run before loadRoute and eventSearch, because it
 * assigns the database handle, both lists and the widgets they use. routeTd holds the last chosen
 * route ID, and the refresh and add-customer menu actions reuse it, while code decides which menu
 * items are shown.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.SalesRoute;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.AddInterface;
import com.evroro.dmsapollo.interfaces.CustomerInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.CustomerForSeeAdapter;
import com.evroro.dmsapollo.ux.dialog.AddNewCustomerDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Must be hosted by MainActivity: onCreateView, loadCustomer and the back handler cast
 * getActivity() to it to reach shared toolbar and bar views.
 */
public class ListCustomerForSeeFragment extends Fragment {
    /**
     * Customers for the current route. The same list object is handed to each new adapter and is
     * cleared at the start of every loadCustomer call.
     */
    private List<Customer> list;
    /**
     * Routes behind the spinner, filled once by loadRoute, so an index here is also a spinner
     * position.
     */
    private List<SalesRoute> salesRouteList;
    private CustomerForSeeAdapter adapter;
    private TextInputLayout customerInput;
    private AppCompatSpinner spinnerTuyen;
    private ArrayAdapter<SalesRoute> adapterTuyen;
    private SQLiteDatabase database;
    /**
     * Active user read in onCreate; its user code limits both customer queries to that salesman.
     */
    private User user;
    /**
     * Public so newInstance can set it directly. It is compared with "0" in onCreateView and
     * onPrepareOptionsMenu and passed on to the adapter.
     */
    public String code;
    private RecyclerView recyclerViewCustomer;
    /**
     * Stays empty until loadRoute finds a route for today or the spinner reports a selection.
     */
    private String routeTd = "";
    public double lat = 0;
    public double lng = 0;
    public double accuracy = 0;

    /**
     * The code value is stored on a field and in the bundle, so it is restored in onCreate if the
     * system recreates the fragment.
     */
    public static ListCustomerForSeeFragment newInstance(String code) {
        ListCustomerForSeeFragment fragment = new ListCustomerForSeeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        fragment.code = code;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the argument only when the field is still null keeps a value that newInstance
        // already set directly.
        if (code == null && getArguments() != null) {
            code = getArguments().getString("code");
        }
        // Without this, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_list_customer, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(getContext().getString(R.string.list_customer));
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);

        // The bottom bar ends up hidden whichever value code has.
        if (code.equalsIgnoreCase("0")) {
            ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        }

        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // The back area sends the user to the home screen through the activity.
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onHomeSelected();
            }
        });

        // Order matters: loadRoute needs the database, salesRouteList and spinner from initView,
        // and eventSearch needs customerInput.
        initView(view);

        loadRoute();

        eventSearch();
        return view;
    }

    private void eventSearch() {
        // Each keystroke passes the whole current text to the adapter's Filter. Because adapter is
        // null until the first customer load, typing before then filters nothing.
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

    private void loadRoute() {
        try {
            // setTransactionSuccessful is reached only if the whole loop finishes; otherwise
            // endTransaction in the finally block rolls the transaction back.
            database.beginTransactionNonExclusive();
            // distinct collapses repeated RouteDetail rows of one route. A route listed under two
            // different weekdays still yields two spinner entries.
            String RoutingQry = "select distinct rd.RouteID, RouteName, DayofWeek from SalesRoute sr inner join RouteDetail rd on rd.RouteID = sr.RouteID";
            Cursor cursor = database.rawQuery(RoutingQry, null);

            // Rows are visited by index, so the spinner order is the order SQLite returns them in.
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

        // ArrayAdapter shows each SalesRoute through its toString.
        adapterTuyen = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, salesRouteList);
        spinnerTuyen.setAdapter(adapterTuyen);
        // EEE with Locale.US gives names such as "Tue", so on a Tuesday a row whose DayofWeek is
        // "tue" or "TUE" matches, because the comparison ignores case.
        String day = new SimpleDateFormat("EEE", Locale.US).format(System.currentTimeMillis());
        // preselect the route scheduled for today's weekday
        for (int i = 0; i < salesRouteList.size(); i++) {
            // The loop does not stop at a match, so when several routes share today's weekday the
            // last one is selected and kept in routeTd.
            if (salesRouteList.get(i).getDayofWeek().equalsIgnoreCase(day)) {
                spinnerTuyen.setSelection(i);
                routeTd = salesRouteList.get(i).getRouteID();
            }
        }

        spinnerTuyen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner items are the SalesRoute objects themselves. routeTd is updated before
                // loading so the menu actions reload this same route.
                SalesRoute disease = (SalesRoute) adapterView.getItemAtPosition(i);
                routeTd = disease.getRouteID();
                loadCustomer(routeTd);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rebuilds the customer list for one route ID and installs a fresh adapter each time. This
     * method does not reapply text already typed in the search box to the new adapter.
     */
    private void loadCustomer(String route) {
        // Cleared first, so only this route's rows are present, even if the query below fails part
        // way.
        list.clear();
        // The route ID "SR1" takes a parameterised query keyed on today's visit date rather than
        // on the route. Every other route ID goes through the GetCustomer string resource.
        if (route.equalsIgnoreCase("SR1")) {
            try {
                database.beginTransactionNonExclusive();
                // Keeps the user's customers whose VisitDate, cut to yyyy-mm-dd by strftime,
                // equals the current day. The LEFT JOIN with IFNULL gives Flag '0' when no
                // CustNoOrder row exists, and GROUP BY keeps one row per customer. Casting
                // VisitSort to int makes "10" sort after "9".
                String CutomerQry = "SELECT  c.Code as CustCode, c.CustClassCode,cg.Description, c.SiteCode, c.CustName, c.Addr1, c.Addr2, c.CpnyCode, c.ProvinceCode, c.Channel, c.Lat, c.Lng, DayofWeek as Route, rd.VisitDate, IFNULL(cno.Flag,'0') as Flag\n" +
                        "        FROM Customer c\n" +
                        "        INNER JOIN RouteDetail rd on rd.Code = c.Code\n" +
                        "        INNER JOIN CustomerGroup cg ON c.CustClassCode = cg.Code\n" +
                        "        LEFT JOIN CustNoOrder cno ON cno.CustCode = c.Code\n" +
                        "        WHERE c.Salesman = ? and strftime('%Y-%m-%d',VisitDate) = ?" +
                        "        GROUP BY c.Code\n" +
                        "        order by cast(rd.VisitSort as int) asc";

                // The bind values follow the placeholder order: user code for Salesman, then
                // Utils.getCurrentDay() for the date.
                Cursor cursor = database.rawQuery(CutomerQry, new String[]{user.getUserCode(), Utils.getCurrentDay()});

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String VisitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                    String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                    String CustName = cursor.getString(cursor.getColumnIndexOrThrow("CustName"));
                    String CustClassCode = cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode"));
                    String Description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                    String SiteCode = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
                    String Addr1 = cursor.getString(cursor.getColumnIndexOrThrow("Addr1"));
                    String Addr2 = cursor.getString(cursor.getColumnIndexOrThrow("Addr2"));
                    String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                    double Lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                    double Lng = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
                    String Route = cursor.getString(cursor.getColumnIndexOrThrow("Route"));
                    String ProvinceCode = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceCode"));
                    String Channel = cursor.getString(cursor.getColumnIndexOrThrow("Channel"));
                    String Flag = cursor.getString(cursor.getColumnIndexOrThrow("Flag"));

                    // "AC" and an empty string fill two constructor slots that are not taken from
                    // the row; the remaining arguments are copied from the columns read above.
                    list.add(new Customer(CustCode, CustName, Addr1, Addr2, "AC", Lat, Lng
                            , CpnyCode, "", Route, CustClassCode, Description, SiteCode, ProvinceCode,
                            Channel, VisitDate, Flag));
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception e) {
                Log.d("project", e.getMessage());
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransactionNonExclusive();
                // The resource string gets two format arguments in order, the user code and then
                // the route ID, each wrapped in single quotes here, so route R02 is inserted as
                // 'R02'.
                String CutomerQry = String.format(getString(R.string.GetCustomer), "'" + user.getUserCode() + "'", "'" + route + "'");

                Cursor cursor = database.rawQuery(CutomerQry, null);
                // The mapping is the same as in the SR1 branch. The resource query must therefore
                // alias every column with these names, or getColumnIndexOrThrow throws, the catch
                // logs it, and the list keeps only the rows added so far.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String VisitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                    String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                    String CustName = cursor.getString(cursor.getColumnIndexOrThrow("CustName"));
                    String CustClassCode = cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode"));
                    String SiteCode = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
                    String Addr1 = cursor.getString(cursor.getColumnIndexOrThrow("Addr1"));
                    String Addr2 = cursor.getString(cursor.getColumnIndexOrThrow("Addr2"));
                    String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                    double Lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                    double Lng = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
                    String Description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                    String Route = cursor.getString(cursor.getColumnIndexOrThrow("Route"));
                    String ProvinceCode = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceCode"));
                    String Channel = cursor.getString(cursor.getColumnIndexOrThrow("Channel"));
                    String Flag = cursor.getString(cursor.getColumnIndexOrThrow("Flag"));

                    list.add(new Customer(CustCode, CustName, Addr1, Addr2, "AC", Lat, Lng
                            , CpnyCode, "", Route, CustClassCode, Description, SiteCode, ProvinceCode,
                            Channel, VisitDate, Flag));
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception e) {
                Log.d("project", e.getMessage());
            } finally {
                database.endTransaction();
            }
        }

        // Only onCustomerSelected acts, opening the customer detail screen through the activity;
        // delete and check-in callbacks are ignored in this screen.
        adapter = new CustomerForSeeAdapter(getActivity(), list, code, new CustomerInterface() {
            @Override
            public void onDeleted(Customer customer) {
            }

            @Override
            public void onCheckinCustomerSelected(Customer customerResult) {

            }

            @Override
            public void onCustomerSelected(Customer customerResult) {
                //switch to detail customer
                ((MainActivity) getActivity()).onCustomerDetailForSeeSelected(customerResult);
            }
        });

        // Swapping in the new adapter makes the RecyclerView redraw from the reloaded list.
        recyclerViewCustomer.setAdapter(adapter);
    }

    private void initView(View view) {
        // Opens the local dmsapollo.db through the project's Database helper. This one handle
        // serves both route loading and customer loading.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        list = new ArrayList<>();
        salesRouteList = new ArrayList<>();
        spinnerTuyen = view.findViewById(R.id.spinner_tuyen);
        customerInput = view.findViewById(R.id.customer_input);

        recyclerViewCustomer = (RecyclerView) view.findViewById(R.id.recycleview_customer);
        // The content size changes as the list is filtered and reloaded, so a fixed size is not
        // declared.
        recyclerViewCustomer.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewCustomer.setLayoutManager(layoutManager);
        recyclerViewCustomer.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With code "0", add and refresh are both hidden, and the add item's handler opens
        // AddNewCustomerDialogFragment.
        if (code.equalsIgnoreCase("0")) {
            menu.findItem(R.id.action_add_customer).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_add_customer).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Once the dialog reports success, a toast is shown, the adapter is emptied
                    // and redrawn, and the route in routeTd is read again from the database.
                    AddNewCustomerDialogFragment.newInstance(new AddInterface() {
                        @Override
                        public void onSuccesful(String or) {
                            MsgUtils.showToast(getActivity(), 1, "Thêm KH Thành công", MsgUtils.ToastLength.SHORT);
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            loadCustomer(routeTd);
                        }
                    }).show(getFragmentManager(), "AddNewCustomerDialogFragment");
                    return true;
                }
            });
        } else {
            // For any other code, refresh reloads routeTd. Add, edit, delete and synced are
            // hidden, and setting is shown.
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // adapter is null until a route was selected, so it is only cleared if present.
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Reloads even when no route has been chosen yet, using the empty routeTd,
                    // which goes down the GetCustomer branch.
                    loadCustomer(routeTd);
                    return true;
                }
            });
            menu.findItem(R.id.action_add_customer).setVisible(false);
            menu.findItem(R.id.action_setting).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_synced).setVisible(false);
        }
    }
}
