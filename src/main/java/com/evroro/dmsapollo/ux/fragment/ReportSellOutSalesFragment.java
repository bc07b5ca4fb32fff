/*
 * Lists per-product sales for a previous and a current period from the local ReportSellOut table
 * in a RecyclerView, and drops products with no sales in either period. onCreateView first calls
 * initView to create the row list, open the database and configure the list. It then calls
 * getSellOutQuantity_Report, which depends on that setup: it reads the rows, formats the amounts
 * as currency strings with a " đ" suffix and attaches the adapter.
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
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.KPI_ReportRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReportSellOutSalesFragment extends Fragment {
    /**
     * Holds only the rows that pass the sales filter, in cursor order.
     */
    private List<KPI_Report> lstQuantity;
    private SQLiteDatabase database;
    public RecyclerView recyclerViewSellOutSales_Report;
    private KPI_ReportRecycleviewAdapter adapter;
    public static ReportSellOutSalesFragment newInstance() {
        ReportSellOutSalesFragment fragment = new ReportSellOutSalesFragment();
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
        View view = inflater.inflate(R.layout.fragment_report_sellout_sales, container, false);
        initView(view);
        getSellOutQuantity_Report();
        return view;
    }

    private void initView(View view){
        lstQuantity = new ArrayList<>();
        // The database handle has to exist before the query method runs, which is why initView is
        // called first.
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewSellOutSales_Report = view.findViewById(R.id.recycleview_selloutSales_overview);
        recyclerViewSellOutSales_Report.setLayoutManager(mLayoutManager);
        recyclerViewSellOutSales_Report.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSellOutSales_Report.setNestedScrollingEnabled(false);
    }
    private void getSellOutQuantity_Report(){
        try {
            // A non-exclusive transaction surrounds the read and is always ended in the finally
            // block.
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("SELECT * FROM ReportSellOut", null);
            // Positions 0 to getCount() - 1 are each visited once; an empty table yields an empty
            // list and an empty RecyclerView.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                KPI_Report kpi_report = new KPI_Report();
                // These two values only decide whether the row is kept; the displayed amounts are
                // read again below. Example: PrevSales 0 and CurSales 0 drops the product, while
                // PrevSales 0 and CurSales 250 keeps it.
                double prevSales = cursor.getInt(cursor.getColumnIndexOrThrow("PrevSales"));
                double curSales = cursor.getInt(cursor.getColumnIndexOrThrow("CurSales"));
                // Skip products without sales in either period
                if(prevSales != 0 || curSales != 0) {
                    kpi_report.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("ProductName")));
                    // The displayed amount is read as a double, so fractions
                    // survive formatting; a null column reads as 0.
                    String prevMoney = Utils.currencyToString(cursor.getDouble(cursor.getColumnIndexOrThrow("PrevSales"))) + " đ";
                    // The previous-period amount goes in the target slot and the current-period
                    // amount in the process slot. These are the same slots the quantity report
                    // uses for previous and current quantities.
                    kpi_report.setTarget(prevMoney);
                    String curMoney = Utils.currencyToString(cursor.getDouble(cursor.getColumnIndexOrThrow("CurSales"))) + " đ";
                    kpi_report.setProcess(curMoney);
                    lstQuantity.add(kpi_report);
                }
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            // Any exception is logged; rows added before it remain in the list and are still
            // displayed.
            Log.d("project", ex.getMessage());
        } finally {
            database.endTransaction();
        }
        // "SO" is handed to the adapter as given, and the adapter is created even when no product
        // passed the filter.
        adapter = new KPI_ReportRecycleviewAdapter(getActivity(), lstQuantity, "SO");
        adapter.notifyDataSetChanged();
        recyclerViewSellOutSales_Report.setAdapter(adapter);
    }
}
