/*
 * Lists the customers returned by the GetCustomerNew query from the local database, lets the user
 * filter them by status or search text, and opens dialogs to add, edit or delete them.
 * onCreateView sets up the activity toolbar and then runs initView, loadStatus, getCustomer and
 * eventSearch in that order, because each later step uses lists, views or the adapter that an
 * earlier step creates. Filters reach CustomerNewAdapter as strings: S- plus a status code, or M-
 * plus search text. The last chosen status code is kept in the static field code. Customers whose
 * IsSync is "true" cannot be edited or deleted. After an add, edit, delete or bottom-bar sync
 * succeeds, the status spinner and the list are rebuilt from the database.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.Status;
import com.evroro.dmsapollo.interfaces.AddInterface;
import com.evroro.dmsapollo.interfaces.CustomerInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.ux.adapter.CustomerNewAdapter;
import com.evroro.dmsapollo.ux.dialog.AddNewCustomerDialogFragment;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.SuccessDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTabReselectListener so that reselecting a bottom-bar tab reaches onTabReSelected;
 * initView registers this fragment with the activity's bottom bar.
 */
public class AddCustomerFragment extends Fragment implements OnTabReselectListener {

    //Variable
    private Customer customer;
    /**
     * Database handle from initView, used for the customer read and both deletes.
     */
    private SQLiteDatabase database;
    /**
     * Rows read by getCustomer; it is cleared before each reload and passed to every new
     * CustomerNewAdapter.
     */
    private List<Customer> list;
    /**
     * Replaced with a new adapter on every getCustomer call, so callbacks that run later always
     * use the current one.
     */
    private CustomerNewAdapter customerNewAdapter;
    /**
     * Backing list for the spinner; loadStatus clears it and refills it with the same three fixed
     * entries.
     */
    private List<Status> listStatus;
    private ArrayAdapter<Status> adapter;
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment; it holds the
     * last chosen status code so that clearing the search box can resend that status filter.
     */
    public static String code = "";

    //View
    private TextInputLayout searchCustomerInput;
    private AppCompatSpinner spinnerStatus;
    private RecyclerView recyclerViewCustomer;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public AddCustomerFragment() {
    }

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static AddCustomerFragment newInstance() {
        AddCustomerFragment fragment = new AddCustomerFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not be called for this fragment and the
        // add-customer item would not be set up.
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_customer, container, false);

        //Set Toolbar
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The toolbar back area forwards to the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });

        // Must run first: it creates listStatus, list, the database handle and the view references
        // that every later step uses.
        initView(view);

        // Runs before getCustomer even though the spinner listener uses customerNewAdapter; the
        // listener only reads it when a selection event arrives, and getCustomer sets it before
        // then.
        loadStatus();

        getCustomer();

        // Hooks the search box last, after the adapter that it filters exists.
        eventSearch();

        return view;
    }

    /**
     * Clears listStatus before adding, so repeated calls during a refresh never duplicate entries,
     * and builds a fresh ArrayAdapter on each call.
     */
    private void loadStatus() {
        listStatus.clear();
        // ALL is added first, so it sits at position 0 of the spinner.
        listStatus.add(new Status("ALL", "Tất cả"));
        listStatus.add(new Status("NW", "Mới"));
        listStatus.add(new Status("SY", "Đã đồng bộ"));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, listStatus);

        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Status status = (Status)parent.getItemAtPosition(position);
                // Saves the code in the shared static field before filtering, so eventSearch can
                // restore this status when the search text is emptied.
                code = status.getCode();
                // Status filters carry the S- prefix: choosing the second entry sends "S-NW".
                customerNewAdapter.getFilter().filter("S-"+code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener is attached before the adapter is set, so selection events from the new
        // adapter are already handled.
        spinnerStatus.setAdapter(adapter);
    }

    /**
     * Call to local database to get customer is new
     */

    private void getCustomer() {

        // Clearing first keeps a reload from appending the same rows twice.
        list.clear();

        try{
            // The read runs inside a non-exclusive transaction that is ended in the finally block.
            database.beginTransactionNonExclusive();

            // The SQL text comes from the string resource GetCustomerNew, not from this class.
            Cursor cursor = database.rawQuery(getString(R.string.GetCustomerNew), null);

            // Walks rows by position from 0 to getCount() - 1 and maps each row into a new
            // Customer.
            for(int i = 0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);

                Customer customer = new Customer();
                // getColumnIndexOrThrow throws IllegalArgumentException when the query has no
                // column of that name; the catch below then stops the loop, and only rows already
                // added stay in the list.
                customer.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                customer.setCustTypeCode(cursor.getString(cursor.getColumnIndexOrThrow("CustTypeCode")));
                customer.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
                customer.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                customer.setUserRef(cursor.getString(cursor.getColumnIndexOrThrow("UserRef")));
                customer.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                customer.setAddr1(cursor.getString(cursor.getColumnIndexOrThrow("Addr1")));
                customer.setAddr2(cursor.getString(cursor.getColumnIndexOrThrow("Addr2")));
                customer.setAddr3(cursor.getString(cursor.getColumnIndexOrThrow("Addr3")));
                customer.setAddr4(cursor.getString(cursor.getColumnIndexOrThrow("Addr4")));
                customer.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("Phone")));
                customer.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("Email")));
                customer.setFax(cursor.getString(cursor.getColumnIndexOrThrow("Fax")));
                customer.setNationCode(cursor.getString(cursor.getColumnIndexOrThrow("NationCode")));
                customer.setProvinceCode(cursor.getString(cursor.getColumnIndexOrThrow("ProvinceCode")));
                customer.setProvince(cursor.getString(cursor.getColumnIndexOrThrow("Province")));
                customer.setDistrict(cursor.getString(cursor.getColumnIndexOrThrow("District")));
                customer.setDistrictCode(cursor.getString(cursor.getColumnIndexOrThrow("DistrictCode")));
                customer.setWard(cursor.getString(cursor.getColumnIndexOrThrow("Ward")));
                customer.setWardCode(cursor.getString(cursor.getColumnIndexOrThrow("WardCode")));
                customer.setVillage(cursor.getString(cursor.getColumnIndexOrThrow("Village")));
                customer.setStreet(cursor.getString(cursor.getColumnIndexOrThrow("Street")));
                customer.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                customer.setSalesman(cursor.getString(cursor.getColumnIndexOrThrow("Salesman")));
                // Lat and Lng are read as doubles; every other field is read as a string.
                customer.setLat(cursor.getDouble(cursor.getColumnIndexOrThrow("Lat")));
                customer.setLng(cursor.getDouble(cursor.getColumnIndexOrThrow("Lng")));
                customer.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                customer.setChannel(cursor.getString(cursor.getColumnIndexOrThrow("Channel")));
                customer.setChannelCode(cursor.getString(cursor.getColumnIndexOrThrow("ChannelCode")));
                // IsSync is kept as text; the callbacks below compare it with "true" to decide
                // whether a row is locked.
                customer.setIsSync(cursor.getString(cursor.getColumnIndexOrThrow("IsSync")));

                list.add(customer);
            }

            // Marking success before endTransaction lets the transaction finish normally.
            database.setTransactionSuccessful();
            cursor.close();

        }catch(Exception e){
            // On any failure the error is logged and the method still goes on to build the adapter
            // from whatever rows were read.
            Log.d("project", e.getMessage());
        }finally{

            // Ending the transaction in finally closes it on the error path too.
            database.endTransaction();
        }

        // The adapter is rebuilt on each load, and the refresh paths call this method, so list
        // updates happen by replacing the adapter.
        customerNewAdapter = new CustomerNewAdapter(getActivity(), list, new CustomerInterface() {
            @Override
            public void onCustomerSelected(Customer customer) {
                // Compared without regard to case, so "TRUE" also counts as synced; any other
                // value opens the edit dialog.
                if(customer.getIsSync().equalsIgnoreCase("true"))
                {
                    WarnDialog warnDialog = WarnDialog.newInstance("Thất bại", "Khách hàng đã được đồng bộ. Đang chờ kích hoạt", new PopupInterface() {
                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    });

                    warnDialog.show(getFragmentManager(), "WarnDialog");
                } else {

                    // The edit path passes the selected customer to the dialog; the add path in
                    // onPrepareOptionsMenu uses the overload without one.
                    AddNewCustomerDialogFragment addNewCustomerDialogFragment = AddNewCustomerDialogFragment.newInstance(customer, new AddInterface() {
                        @Override
                        public void onSuccesful(String status) {
                            SuccessDialog successDialog = SuccessDialog.newInstance("Cập nhật KH Thành công", new PopupInterface() {
                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void successDialog() {
                                    // Refresh runs only after the user dismisses the success
                                    // dialog: the list adapter is emptied, the statuses are
                                    // reloaded and the rows are read again.
                                    customerNewAdapter.clear();
                                    customerNewAdapter.notifyDataSetChanged();
                                    adapter.clear();
                                    loadStatus();
                                    getCustomer();
                                }
                            });
                            successDialog.show(getFragmentManager(), "SuccessDialog");
                        }
                    });
                    addNewCustomerDialogFragment.show(getFragmentManager(), "AddNewCustomerDialogFragment");
                }
            }

            @Override
            public void onDeleted(Customer customer) {
                // Synced customers get only a warning; unsynced ones get a confirmation first.
                if(customer.getIsSync().equalsIgnoreCase("true"))
                {
                    WarnDialog warnDialog = WarnDialog.newInstance("Thất bại", "Bạn không thể xóa khách hàng này!", new PopupInterface() {
                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    });

                    warnDialog.show(getFragmentManager(), "WarnDialog");
                } else {
                    YesNoDialog yesNoDialog = YesNoDialog.newInstance("Xóa khách hàng", "Bạn có chắc chắn muốn xóa khách hàng này không", new PopupInterface() {
                        @Override
                        public void yesOption() {
                            // Deletion starts only after the user picks the confirm option.
                            deleteCustomer(customer.getCode());
                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    }, "Đồng ý", "Hủy bỏ");
                    yesNoDialog.show(getFragmentManager(), "YesNoDialog");
                }
            }

            @Override
            public void onCheckinCustomerSelected(Customer customer) {

            }
        });

        recyclerViewCustomer.setAdapter(customerNewAdapter);

    }

    /**
     * Delete Customer is new
     */

    private void deleteCustomer(String customerCode) {
        // Stays 0 only if the delete call throws.
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // SQLiteDatabase.delete returns the count of removed rows, so result becomes 1
            // whenever the call returns, even when no row matched.
            result = database.delete("Customer", "Code = ?", new String[]{String.valueOf(customerCode)}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        }catch(Exception ex)
        {
            // The error is shown as a toast; because setTransactionSuccessful was skipped,
            // endTransaction rolls the delete back.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }

        if(result >= 0)
        {
            // Image rows for the same code are removed next, in their own transaction, so the two
            // deletes commit separately.
            deleteImage(customerCode);
        }
    }

    /**
     * Removes the CustomerImage rows keyed by CustomerCode, using the same transaction and error
     * pattern as deleteCustomer, then shows the success dialog.
     */
    private void deleteImage(String customerCode) {
        int result = 0;
        try
        {
            database.beginTransactionNonExclusive();
            result = database.delete("CustomerImage", "CustomerCode = ?", new String[]{String.valueOf(customerCode)}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        }catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }

        if(result >= 0)
        {
            // The list is rebuilt only from this dialog's successDialog callback, after the user
            // confirms.
            SuccessDialog successDialog = SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {
                    // Both adapters are emptied and notified before the reload, so the screen does
                    // not show stale rows while loadStatus and getCustomer rebuild them.
                    customerNewAdapter.clear();
                    customerNewAdapter.notifyDataSetChanged();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadStatus();
                    getCustomer();
                }
            });
            successDialog.show(getFragmentManager(), "SuccessDialog");
        }
    }

    /**
     * Search Customer is new
     */
    private void eventSearch() {
        // Every text change re-filters the current adapter. Nothing happens between keystrokes
        // other than the filter call.
        searchCustomerInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied search box sends the current status filter again, so clearing the
                // text brings back the list for the chosen status.
                if(!s.equals("") && s.length() > 0) {
                    // The adapter can still be null if text changes before getCustomer has built
                    // one.
                    if(customerNewAdapter != null)
                    {
                        // Text searches carry the M- prefix: typing "ab" sends "M-ab".
                        customerNewAdapter.getFilter().filter("M-"+s);
                        customerNewAdapter.notifyDataSetChanged();
                    }
                } else if(customerNewAdapter != null) {
                    customerNewAdapter.getFilter().filter("S-"+code);
                    customerNewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Creates the lists and database handle, finds the views and configures the RecyclerView, and
     * registers this fragment as the bottom bar's reselect listener; onCreateView calls it before
     * anything else.
     */
    private void initView(View view) {

        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(this);
        listStatus = new ArrayList<>();

        //Variable
        list = new ArrayList<>();

        // The same database file name is used for every read and delete in this class.
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        //View
        searchCustomerInput = view.findViewById(R.id.search_customer_input);
        spinnerStatus = view.findViewById(R.id.spinner_status);
        recyclerViewCustomer = view.findViewById(R.id.recycleview_customer);

        // Filtering changes the item count, so the RecyclerView is not told its size is fixed.
        recyclerViewCustomer.setHasFixedSize(false);
        // Vertical, non-reversed list layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewCustomer.setLayoutManager(linearLayoutManager);
        recyclerViewCustomer.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Hides every toolbar action except add-customer. The click listener is attached again each
     * time the menu is prepared, so the latest callback replaces any earlier one.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
        menu.findItem(R.id.action_add_customer).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);

        menu.findItem(R.id.action_add_customer).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Opening the dialog without a customer starts a new entry; its success callback
                // shows a dialog whose confirmation reloads the spinner and the list.
                AddNewCustomerDialogFragment dialogFragment = AddNewCustomerDialogFragment.newInstance(new AddInterface() {
                    @Override
                    public void onSuccesful(String status) {
                        SuccessDialog successDialog = SuccessDialog.newInstance("Thêm KH Thành công", new PopupInterface() {
                            @Override
                            public void yesOption() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void warnDialog() {

                            }

                            @Override
                            public void successDialog() {
                                customerNewAdapter.clear();
                                customerNewAdapter.notifyDataSetChanged();
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                loadStatus();
                                getCustomer();
                            }
                        });
                        successDialog.show(getFragmentManager(), "SuccessDialog");
                    }
                });
                dialogFragment.show(getFragmentManager(), "AddNewCustomerDialogFragment");
                // Returning true marks the click as handled, so it is not passed on to other menu
                // handlers.
                return true;
            }
        });
    }

    /**
     * Tabs other than sync are forwarded to the matching MainActivity method.
     */
    @Override
    public void onTabReSelected(int tabId) {
        switch (tabId) {
            case R.id.action_home:
                // If the fragment is detached, getActivity() returns null and the call throws
                // NullPointerException; the trace is printed and the tap is ignored.
                try {
                    ((MainActivity) getActivity()).onHomeSelected();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_location:
                try {
                    ((MainActivity) getActivity()).onMapSelected();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_account:
                try {
                    ((MainActivity) getActivity()).onAccountSelected();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_notification:
                try {
                    ((MainActivity) getActivity()).onNotificationSelected();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_sync:

                // The sync tab opens the progress dialog. On success the statuses and rows are
                // reloaded so that newly synced customers show their new IsSync state; on failure
                // the list stays as it is.
                ProgressSyncDialog progressSyncDialog = ProgressSyncDialog.newInstance(new SyncInterface() {
                    @Override
                    public void onSyncSuccess() {
                        customerNewAdapter.clear();
                        customerNewAdapter.notifyDataSetChanged();
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        loadStatus();
                        getCustomer();
                    }

                    @Override
                    public void onSyncFail() {

                    }
                });
                progressSyncDialog.show(getFragmentManager(), "ProgressSyncDialog");
                break;
        }
    }
}
