/*
 * Shows the KPI_Report rows whose CurrentDay is today, read from the local dmsapollo.db database,
 * in a vertical RecyclerView. onCreateView binds the annotated views with ButterKnife first,
 * because initView, setData and getKPI_Report all use those fields. initView also opens the
 * database that getKPI_Report then queries. The checkbox starts checked, its label is built from
 * Utils.getCurrentDayVN, and the adapter receives the mode string "LK".
 */
package com.evroro.dmsapollo.ux.fragment.report_kpi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.KPI_Report;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.KPI_ReportRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class KPIFragment extends Fragment {

    /**
     * Filled by getKPI_Report; initView creates a fresh list on every view creation, so rows from
     * an earlier view do not pile up.
     */
    private List<KPI_Report> lstKPI_Report;
    private SQLiteDatabase database;

    private KPI_ReportRecycleviewAdapter adapter;

    /**
     * Assigned by KPIFragment_ViewBinding when ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.recycleview_kpi_report)
    public RecyclerView recyclerViewKPI_Report;

    @BindView(R.id.cb_start_to_current)
    public CheckBox cbStartToCurrent;

    public static KPIFragment newInstance() {
        KPIFragment fragment = new KPIFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kpi, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        setData();
        getKPI_Report();
        return view;
    }

    private void initView(View view) {
        lstKPI_Report = new ArrayList<>();
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewKPI_Report.setLayoutManager(layoutManager);
        recyclerViewKPI_Report.setItemAnimator(new DefaultItemAnimator());
        recyclerViewKPI_Report.setNestedScrollingEnabled(false);

        cbStartToCurrent.setChecked(true);
    }

    private void getKPI_Report() {
        try {
            database.beginTransactionNonExclusive();
            // strftime cuts CurrentDay down to its YYYY-MM-DD part for comparison with
            // Utils.getCurrentDay(). The CAST sorts SortNbr as a number, so "9" comes before "10",
            // whereas text order would put "10" first.
            String sql = "SELECT * FROM KPI_Report WHERE strftime('%Y-%m-%d', CurrentDay) ='" + Utils.getCurrentDay() + "' ORDER BY CAST(SortNbr AS INT) ASC";
            Cursor cursor = database.rawQuery(sql, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                KPI_Report kpiReportDms = new KPI_Report();
                kpiReportDms.setKpiCode(cursor.getString(cursor.getColumnIndexOrThrow("KPICode")));
                kpiReportDms.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                kpiReportDms.setSortNbr(cursor.getString(cursor.getColumnIndexOrThrow("SortNbr")));
                kpiReportDms.setTarget(cursor.getString(cursor.getColumnIndexOrThrow("Target")));
                kpiReportDms.setProcess(cursor.getString(cursor.getColumnIndexOrThrow("Process")));
                lstKPI_Report.add(kpiReportDms);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // The adapter is built after the query whether or not the query succeeded, so the list
        // always gets an adapter, possibly an empty one.
        adapter = new KPI_ReportRecycleviewAdapter(getActivity(), lstKPI_Report , "LK");
        adapter.notifyDataSetChanged();
        recyclerViewKPI_Report.setAdapter(adapter);
    }

    private void setData() {
        cbStartToCurrent.setText("Lũy kế đến " + Utils.getCurrentDayVN());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the add-customer action in the shared options menu; setHasOptionsMenu(true) in
        // onCreate is what makes this callback run.
        menu.findItem(R.id.action_add_customer).setVisible(false);
    }
}
