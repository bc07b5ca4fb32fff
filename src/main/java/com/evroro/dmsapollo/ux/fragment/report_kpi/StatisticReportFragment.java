/*
 * Shows today's work progress and KPI list from the local SQLite database. onCreateView runs a
 * fixed order: initView binds the views, opens the database and sets the start checkbox states.
 * Then the DayOfWork query fills the progress bar and day texts, and the KPI_Overview query fills
 * the RecyclerView. Only after that are the checkbox listeners attached, so the setChecked calls
 * in initView cannot swap adapters. Toggling the two checkboxes rebuilds the adapter over the same
 * list with another mode string and does not query again.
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
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.DayOfWork;
import com.evroro.dmsapollo.entities.KPI_Overview;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.KPI_OverviewRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class StatisticReportFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.cb_start_to_current)
    public CheckBox cbStartToCurrent;
    @BindView(R.id.cb_current)
    public CheckBox cbCurrent;
    @BindView(R.id.txt_day_curent)
    public TextView txtDayCurrent;
    @BindView(R.id.txt_dayofwork)
    public TextView txtDayOfWork;
    @BindView(R.id.progress)
    public TextRoundCornerProgressBar progress;
    @BindView(R.id.recycleview_kpi_overview)
    public RecyclerView recyclerViewKPI_Overview;
    /**
     * Filled once per onCreateView and shared by every adapter the checkboxes create, so switching
     * modes never reloads rows.
     */
    private List<KPI_Overview> lstKPI_Overview;
    private SQLiteDatabase database;
    private KPI_OverviewRecycleviewAdapter adapter;

    /**
     * The arguments Bundle is empty; the fragment reads nothing from it.
     */
    public static StatisticReportFragment newInstance() {
        StatisticReportFragment fragment = new StatisticReportFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can hide the add-customer item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_statistic_report, container, false);
        initView(rootView);
        getDayOfWork();
        getKPI_Overview();
        setDataKPI();
        // Runs last so the initial setChecked calls in initView do not reach onCheckedChanged.
        evenCheckBox();
        return rootView;
    }

    private void evenCheckBox() {
        cbStartToCurrent.setOnCheckedChangeListener(this);
        cbCurrent.setOnCheckedChangeListener(this);
    }

    private void getKPI_Overview() {
        try {
            // setTransactionSuccessful is reached only if every row reads without throwing;
            // endTransaction in finally always closes the transaction.
            database.beginTransactionNonExclusive();
            // Compares only the date part of CurrentDay as text, so rows match only when
            // Utils.getCurrentDay() returns the same 'YYYY-MM-DD' form.
            Cursor c = database.rawQuery("SELECT * FROM KPI_Overview WHERE strftime('%Y-%m-%d', CurrentDay) ='" + Utils.getCurrentDay() + "'", null);
            // An empty cursor leaves the list empty, and the adapter below then shows no rows.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                KPI_Overview report = new KPI_Overview();
                report.setKpiCode(c.getString(c.getColumnIndexOrThrow("KPICode")));
                report.setDescr(c.getString(c.getColumnIndexOrThrow("Descr")));
                report.setProcessToday(c.getString(c.getColumnIndexOrThrow("Process_Today")));
                report.setProcessMonth(c.getString(c.getColumnIndexOrThrow("Process_Month")));
                report.setSortNbr(c.getString(c.getColumnIndexOrThrow("SortNbr")));
                report.setTarget(c.getString(c.getColumnIndexOrThrow("Target")));
                report.setRemain(c.getString(c.getColumnIndexOrThrow("Remain")));
                report.setPercent(c.getString(c.getColumnIndexOrThrow("Percent")));
                lstKPI_Overview.add(report);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            Log.d("project", ex.getMessage());
        } finally {
            database.endTransaction();
        }
        // Built even after a failed query, over any rows added before the failure, in "LK" mode to
        // match the initially checked cbStartToCurrent.
        adapter = new KPI_OverviewRecycleviewAdapter(getActivity(), lstKPI_Overview, "LK");
        adapter.notifyDataSetChanged();
        recyclerViewKPI_Overview.setAdapter(adapter);
    }

    private void setDataKPI() {
    }

    private void getDayOfWork() {
        try {
            database.beginTransactionNonExclusive();
            Cursor c = database.rawQuery("SELECT * FROM DayOfWork WHERE strftime('%Y-%m-%d', CurrentDay) ='" + Utils.getCurrentDay() + "'", null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                DayOfWork day = new DayOfWork();
                day.setDayOfCurrent(c.getString(c.getColumnIndexOrThrow("DayOfCurrent")));
                day.setDayOfWork(c.getString(c.getColumnIndexOrThrow("DayOfWork")));
                day.setProcess(c.getFloat(c.getColumnIndexOrThrow("Process")));
                // Each row overwrites the views, so with several rows for today the last one
                // shows; with none, the views keep their layout defaults.
                setData(day);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            Log.d("project", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates the views directly, so it needs the bound views from initView and an attached
     * fragment for getResources.
     */
    private void setData(DayOfWork day) {
        cbStartToCurrent.setText("Lũy kế đến " + Utils.getCurrentDayVN());
        // Appends "%" to the float as Java prints it, e.g. a Process of 45.5 shows "45.5%".
        progress.setProgressText(day.getProcess() + "%");
        progress.setProgress(day.getProcess());
        progress.setTextProgressColor(getResources().getColor(R.color.white));
        progress.setTextProgressSize(24);
        txtDayCurrent.setText(day.getDayOfCurrent());
        txtDayOfWork.setText(day.getDayOfWork());
    }

    private void initView(View rootView) {
        ButterKnife.bind(this, rootView);
        lstKPI_Overview = new ArrayList<>();
        // Opens the database on each view creation; both query methods rely on this field being
        // set first.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        cbStartToCurrent = rootView.findViewById(R.id.cb_start_to_current);
        cbCurrent = rootView.findViewById(R.id.cb_current);
        LinearLayoutManager mLayoutManagerKPITeam = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManagerKPITeam.setAutoMeasureEnabled(true);
        recyclerViewKPI_Overview.setLayoutManager(mLayoutManagerKPITeam);
        recyclerViewKPI_Overview.setItemAnimator(new DefaultItemAnimator());
        recyclerViewKPI_Overview.setNestedScrollingEnabled(false);
        // Start state: cumulative checkbox on, current off, matching the "LK" adapter that
        // getKPI_Overview sets.
        cbCurrent.setChecked(false);
        cbStartToCurrent.setChecked(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a box becoming checked acts. Unchecking a box directly leaves both unchecked and
        // keeps the current adapter. setChecked(false) on the other box re-enters here with
        // isChecked false and does nothing, and setChecked(true) on a box already checked fires no
        // callback.
        switch (buttonView.getId()) {
            case R.id.cb_current:
                if (isChecked) {
                    cbCurrent.setChecked(true);
                    cbStartToCurrent.setChecked(false);
                    adapter = new KPI_OverviewRecycleviewAdapter(getActivity(), lstKPI_Overview, "HT");
                    adapter.notifyDataSetChanged();
                    recyclerViewKPI_Overview.setAdapter(adapter);
                }
                break;
            case R.id.cb_start_to_current:
                if (isChecked) {
                    cbCurrent.setChecked(false);
                    cbStartToCurrent.setChecked(true);
                    adapter = new KPI_OverviewRecycleviewAdapter(getActivity(), lstKPI_Overview, "LK");
                    adapter.notifyDataSetChanged();
                    recyclerViewKPI_Overview.setAdapter(adapter);
                }
                break;
        }
    }
}
