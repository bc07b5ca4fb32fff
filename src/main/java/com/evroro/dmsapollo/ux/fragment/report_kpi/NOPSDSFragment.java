/*
 * Lists the customers of the active user, read from the local dmsapollo.db database with the
 * GetCustomer2 query string, and filters them as the user types in the search box. onCreate caches
 * the active user. onCreateView runs initView, which opens the database and sets up the list and
 * views, then loads the customers into a new adapter, then attaches the search listener. Loading
 * comes before the listener so that each text change has an adapter whose filter it can pass the
 * current text to.
 */
package com.evroro.dmsapollo.ux.fragment.report_kpi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.ux.adapter.CustomerNOPOSMAdapter;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class NOPSDSFragment extends Fragment {

    private RecyclerView recyclerViewNoOrder;
    private List<Customer> list;
    private CustomerNOPOSMAdapter adapter;
    private SQLiteDatabase database;
    /**
     * Read once in onCreate; its user code selects the customers in the query.
     */
    private User user;
    private TextInputLayout customerInput;

    public static NOPSDSFragment newInstance() {
        NOPSDSFragment fragment = new NOPSDSFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nopsd, container, false);
        initView(view);

        getCustomerNoPOSM();

        eventSearch();

        return view;
    }

    private void eventSearch() {
        customerInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change passes the whole current text to the adapter's filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getCustomerNoPOSM() {
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor =
                    database.rawQuery(String.format(this.getString(R.string.GetCustomer2), "'" + user.getUserCode() + "'"), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String custName = cursor.getString(cursor.getColumnIndexOrThrow("CustName"));
                String addr1 = cursor.getString(cursor.getColumnIndexOrThrow("Addr1"));
                String addr2 = cursor.getString(cursor.getColumnIndexOrThrow("Addr2"));
                list.add(new Customer(custCode, custName, addr1, addr2));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // The adapter is created after the finally block, so it is in place before eventSearch
        // attaches the listener, even when the query failed.
        adapter = new CustomerNOPOSMAdapter(getActivity(), list);
        recyclerViewNoOrder.setAdapter(adapter);
    }

    private void initView(View view) {
        list = new ArrayList<>();
        // The database is opened here, so getCustomerNoPOSM must run after initView.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        customerInput = view.findViewById(R.id.customer_input);
        recyclerViewNoOrder = view.findViewById(R.id.recycleview_noorder);
        recyclerViewNoOrder.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewNoOrder.setLayoutManager(layoutManager);
        recyclerViewNoOrder.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the add-customer action; setHasOptionsMenu(true) in onCreate makes this callback
        // run.
        menu.findItem(R.id.action_add_customer).setVisible(false);
    }
}
