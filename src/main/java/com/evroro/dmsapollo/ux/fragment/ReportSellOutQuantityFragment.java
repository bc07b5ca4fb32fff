/*
 * Loads every row of the local ReportSellOut table and lists each product's previous and current
 * quantities in a RecyclerView. onCreateView first prepares the row list, database handle and
 * layout in initView. getSellOutQuantity_Report then fills the list and attaches the adapter, so
 * the two calls must keep that order.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.KPI_Report;
import com.evroro.dmsapollo.ux.adapter.KPI_ReportRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReportSellOutQuantityFragment extends Fragment {
    /**
     * Rows built from the query; the list is created empty in initView and appended to in cursor
     * order.
     */
    private List<KPI_Report> lstQuantity;
    private SQLiteDatabase database;
    public RecyclerView recyclerViewQuantity_Report;
    private KPI_ReportRecycleviewAdapter adapter;
    public static ReportSellOutQuantityFragment newInstance() {
        ReportSellOutQuantityFragment fragment = new ReportSellOutQuantityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_sellout_quantity, container, false);
        initView(view);
        getSellOutQuantity_Report();
        return view;
    }

    /**
     * Creates a new empty row list, so a recreated view starts with no rows before the query runs.
     */
    private void initView(View view){
        lstQuantity = new ArrayList<>();
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        // Vertical and not reversed, so rows appear top to bottom in query order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewQuantity_Report = view.findViewById(R.id.recycleview_selloutQty_overview);
        recyclerViewQuantity_Report.setLayoutManager(mLayoutManager);
        recyclerViewQuantity_Report.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the list does not pass nested scroll events to a scrolling
        // parent.
        recyclerViewQuantity_Report.setNestedScrollingEnabled(false);
    }
    private void getSellOutQuantity_Report(){
        try {
            // The read is wrapped in a non-exclusive transaction, and endTransaction in the
            // finally block closes it on every path.
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("SELECT * FROM ReportSellOut", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                KPI_Report kpi_report = new KPI_Report();
                kpi_report.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("ProductName")));
                // PrevQuantity is stored in the target slot and CurQuantity in the process slot,
                // each as the column's string form.
                kpi_report.setTarget(cursor.getString(cursor.getColumnIndexOrThrow("PrevQuantity")));
                kpi_report.setProcess(cursor.getString(cursor.getColumnIndexOrThrow("CurQuantity")));
                lstQuantity.add(kpi_report);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            // On any exception the message is logged, and the rows read so far are still shown.
            Log.d("project", ex.getMessage());
        } finally {
            database.endTransaction();
        }
        // The adapter is built even when the list is empty, in which case the RecyclerView shows
        // no rows. "LK" is passed to the adapter unchanged.
        adapter = new KPI_ReportRecycleviewAdapter(getActivity(), lstQuantity, "LK");
        adapter.notifyDataSetChanged();
        recyclerViewQuantity_Report.setAdapter(adapter);
    }
}
