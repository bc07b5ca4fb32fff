/*
 * Lists today's active promotions for the signed-in user's company from the local SQLite database,
 * and opens a promotion's detail screen on tap. onCreate reads the active user, and onCreateView
 * sets up the activity's toolbar and then calls initView before loadPromotion. That order matters
 * because loadPromotion needs the list, database and RecyclerView that initView creates.
 * loadPromotion queries inside a transaction, adds one PromotionEvent per row and installs a fresh
 * adapter whose callback swaps the content container for the detail fragment.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.PromotionEvent;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PromotionInterface;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.SalesEventRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotion catalogue: the company's promotions that are active and running today. A tap opens
 * the promotion's detail screen.
 */
public class SaleOffFragment extends Fragment {
    private SQLiteDatabase database;
    private User user;
    private RecyclerView recycleviewSale;
    private List<PromotionEvent> list;

    public static SaleOffFragment newInstance() {
        SaleOffFragment fragment = new SaleOffFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read once here, so the query uses the company code of the user who was active when this
        // fragment was created.
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_off, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Chương trình khuyến mãi");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onHomeSelected();
            }
        });
        initView(view);
        loadPromotion();
        return view;
    }

    /**
     * Reads the promotions of the user's company whose sequence is active and whose date range
     * holds today, in the order of their Discount ID.
     */
    private void loadPromotion() {
        // Clearing first keeps a second call from listing the same promotions twice.
        list.clear();
        try {
            // The finally block always ends this transaction; if the query throws, the rows
            // already added stay in the list and the adapter below still shows them.
            database.beginTransactionNonExclusive();
            // Active is compared as the text 'true'. The date test compares text, so it orders
            // correctly only when both sides use the same zero-padded year-month-day form. BETWEEN
            // is inclusive, so a promotion that starts or ends today is listed.
            String sql = "SELECT dc.CpnyCode, d.DiscClass, d.DiscType, d.DiscID, ds.DiscSeqID, ds.Active, ds.BreakBy, ds.DiscFor, ds.ProAplForItem, ds.Descr, ds.StartDate, ds.EndDate"
                    + " FROM Discount d INNER JOIN DiscSeq ds ON ds.DiscID = d.DiscID"
                    + " INNER JOIN DiscCpny dc ON dc.DiscID = ds.DiscID AND dc.DiscSeqID = ds.DiscSeqID"
                    + " WHERE dc.CpnyCode = ? AND ds.Active = 'true' AND ds.Status = 'A'"
                    + " AND ? BETWEEN strftime('%Y-%m-%d', ds.StartDate) AND strftime('%Y-%m-%d', ds.EndDate) ORDER BY d.ID";
            Cursor c = database.rawQuery(sql, new String[]{String.valueOf(user.getCpnyCode()), Utils.getCurrentDay()});
            while (c.moveToNext()) {
                // The twelve columns are passed by position in SELECT order; adding or reordering
                // a selected column means changing these indexes and the constructor call
                // together.
                list.add(new PromotionEvent(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                        c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11)));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // The adapter is built on the same list instance that was just refilled.
        recycleviewSale.setAdapter(new SalesEventRecycleViewAdapter(getActivity(), list, new PromotionInterface() {
            @Override
            public void onPromotionSeleted(PromotionEvent promotion) {
                // addToBackStack lets back return to this list. commitAllowingStateLoss lets the
                // transaction go through even after the activity has saved its state.
                getParentFragmentManager().beginTransaction().replace(R.id.content, SaleOffDetailFragment.newInstance(promotion))
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        }));
    }

    private void initView(View view) {
        list = new ArrayList<>();
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        recycleviewSale = view.findViewById(R.id.recycleview_sale);
        // Promotions are shown as a single vertical list.
        recycleviewSale.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleviewSale.setItemAnimator(new DefaultItemAnimator());
    }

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
