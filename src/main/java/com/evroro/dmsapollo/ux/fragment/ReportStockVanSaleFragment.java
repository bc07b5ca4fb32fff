/*
 * Shows a searchable list of vansale stock rows that are read from the local SQLite database and
 * displayed in a RecyclerView. onCreateView adjusts the host MainActivity's toolbar and bottom
 * bar, then calls initView, setTab, loadProduct and eventSearch in that order. The order matters
 * because each later step uses fields set by an earlier one. loadProduct fills the shared list
 * field and replaces the adapter field, and both the search listener and the sync callbacks read
 * that field. Each sync result, success or failure, reloads the rows from the database.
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
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.StockVansale;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.StockVansaleRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

import java.util.ArrayList;
import java.util.List;

public class ReportStockVanSaleFragment extends Fragment {
    private RecyclerView recyclerViewProduct;
    private SQLiteDatabase database;
    private TextInputLayout searchInput;
    private List<StockVansale> list;
    private StockVansaleRecycleviewAdapter adapter;
    /**
     * Attaches an empty argument Bundle, so nothing is read from the arguments later.
     */
    public static ReportStockVanSaleFragment newInstance() {
        ReportStockVanSaleFragment fragment = new ReportStockVanSaleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this flag the fragment takes no part in the options menu, and
        // onPrepareOptionsMenu below would not be called for it.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every cast below requires the host activity to be MainActivity, otherwise a
        // ClassCastException is thrown.
        final View view = inflater.inflate(R.layout.fragment_stock_vansale, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Tồn kho vansale");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // initView must run first because loadProduct needs the list, database and recycler view
        // it creates, and eventSearch needs searchInput.
        initView(view);
        setTab();
        // loadProduct creates the adapter, so it must come before any text change can reach the
        // search listener.
        loadProduct();
        eventSearch();
        return view;
    }

    private void setTab() {
        (((MainActivity) getActivity())).bottomBar.setOnTabReselectListener((OnTabReselectListener) itemId -> {
            switch (itemId) {
                case R.id.action_account:
                    // getActivity() returns null once the fragment is detached, and calling a
                    // method on that null cast throws the NullPointerException caught here.
                    try {
                        ((MainActivity) getActivity()).onAccountSelected();
                    } catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                    }
                    break;
                case R.id.action_home:
                    try {
                        ((MainActivity) getActivity()).onHomeSelected();
                    } catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                    }
                    break;
                case R.id.action_location:
                    try {
                        ((MainActivity) getActivity()).onMapSelected();
                    } catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                    }
                    break;
                case R.id.action_notification:
                    try {
                        ((MainActivity) getActivity()).onNotificationSelected();
                    } catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                    }
                    break;
                case R.id.action_sync:
                    // The sync dialog is shown only when Utils.checkNetwork reports a connection;
                    // otherwise a warning dialog is shown instead.
                    if (Utils.checkNetwork(getContext())) {
                        ProgressSyncDialog.newInstance(new SyncInterface() {
                            @Override
                            public void onSyncSuccess() {
                                // Success and failure handle the list the same way: the rows are
                                // reloaded from the database, and only the toast text differs.
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                // loadProduct creates a new adapter, so the adapter cleared just
                                // above is replaced rather than refilled.
                                loadProduct();
                                MsgUtils.showToast(getActivity(),
                                        1, "Đồng bộ thành công",
                                        MsgUtils.ToastLength.SHORT);
                            }
                            @Override
                            public void onSyncFail() {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                loadProduct();
                                MsgUtils.showToast(getActivity(),
                                        1, "Đồng bộ thất bại",
                                        MsgUtils.ToastLength.SHORT);
                            }
                        }).show(getFragmentManager(), "ProgressSyncDialog");
                    } else {
                        WarnDialog.newInstance(getString(R.string.No_network_connection),
                                "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                                    @Override
                                    public void successDialog() {

                                    }
                                    @Override
                                    public void warnDialog() {

                                    }

                                    @Override
                                    public void yesOption() {

                                    }

                                    @Override
                                    public void noOption() {

                                    }
                                }).show(getFragmentManager(), "WarnDialog");
                    }
                    break;
            }
        });
    }

    private void eventSearch() {
        // The listener reads the adapter field each time it fires, so it always filters the
        // adapter set by the most recent loadProduct.
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.equals("")) {
                    // The text is passed to the adapter's Filter, which filters off the calling
                    // thread and publishes its result asynchronously.
                    adapter.getFilter().filter(s);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void loadProduct() {
        // The same list object is reused on each reload and handed to the new adapter, so it is
        // emptied first so that rows are not duplicated.
        list.clear();
        try {
            // The read runs inside a non-exclusive transaction, which lets other connections keep
            // reading while the query runs.
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(getString(R.string.GetStockVansale),
                    null);
            // Rows are visited by index, from 0 to getCount() minus 1, and each row becomes one
            // StockVansale in query order.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                StockVansale dm = new StockVansale();
                // getColumnIndexOrThrow throws if the query lacks a column; the catch below then
                // keeps only the rows read so far.
                dm.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                dm.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                // The query's Unit column is stored as the default stock unit.
                dm.setDfltStkUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                dm.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                dm.setProductGroup(cursor.getString(cursor.getColumnIndexOrThrow("ProductGroup")));
                dm.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                list.add(dm);
            }
            // This is skipped when an exception occurs, so endTransaction in finally then ends the
            // transaction without marking it successful.
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // The adapter is created even after a failed query, so the view shows whatever rows were
        // read, possibly none.
        adapter = new StockVansaleRecycleviewAdapter(getActivity(), list);
        recyclerViewProduct.setAdapter(adapter);
    }

    private void initView(View view) {
        list = new ArrayList<>();
        // The database handle comes from Database.initDatabase with this file name and is used
        // only by loadProduct.
        database = Database.initDatabase(getContext(),
                "dmsapollo.db");
        searchInput = view.findViewById(R.id.search_input);
        recyclerViewProduct = view.findViewById(R.id.recycleview_product);
        recyclerViewProduct.setHasFixedSize(false);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // Auto-measure lets the list size itself to its content, which matches
        // setHasFixedSize(false) above.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewProduct.setLayoutManager(layoutManager);
        recyclerViewProduct.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each id must exist in the current menu, because findItem returns null for a missing id
        // and setVisible would then throw.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
