/*
 * Presents the report menu. Each entry opens a report screen through MainActivity, and the
 * van-sale stock entry shows only when the local Configurations table flags van-sale as on.
 * onCreateView sets up MainActivity's shared toolbar and registers the bottom-bar reselection
 * handler. initView then opens the database, finds the entry views and runs the van-sale check,
 * and eventClick attaches a listener to each entry found. eventClick must therefore follow
 * initView. Back from this screen goes to the home screen rather than to the previous screen on
 * the stack.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.roughike.bottombar.OnTabReselectListener;

public class ReportFragment extends Fragment {

    /**
     * All five are found in initView. Only the four report entries get click listeners.
     */
    private View reportKPI, reportSale, reportStockVansale, viewVansale, viewReportSellout;

    /**
     * Opened in initView, just before isCheckVanSale, which reads through it.
     */
    private SQLiteDatabase database;

    public ReportFragment() {
    }

    public static ReportFragment newInstance() {
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Báo cáo");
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

        // setTab only touches the activity's bottom bar, so it can run before initView.
        setTab();

        // Must run before eventClick, which sets listeners on the views found here.
        initView(rootView);

        eventClick();

        return rootView;
    }

    /**
     * Counts the Configurations rows whose Code is IsVanSale and whose VarBoolean holds the text
     * 'true'. It returns true when there is at least one such row: two matching rows give 2, so
     * true, and none gives 0, so false. The database field must be open first. On an error it
     * shows the message as a toast and returns whether any rows were counted before the failure.
     */
    public boolean isCheckVanSale() {
        int c_i = 0;
        try {
            database.beginTransactionNonExclusive();

            Cursor c = database.rawQuery(
                    "SELECT * FROM Configurations WHERE Code = 'IsVanSale' AND VarBoolean = 'true'", null);
            // The loop moves through every row and adds one each time, so c_i ends equal to the
            // cursor's row count.
            for (int c_j = 0; c_j < c.getCount(); c_j++) {
                c.moveToPosition(c_j);
                c_i = c_i + 1;
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            // The cursor is not closed on this path. c_i keeps whatever count it had reached.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Ends the transaction on both paths. The query only reads, so there is nothing to
            // commit.
            database.endTransaction();
        }
        if (c_i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same tab routing as the product screen. A NullPointerException from a detached fragment is
     * printed and swallowed.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_home:
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_location:
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_notification:
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_sync:
                        // The sync here only reports its result in a toast, because this screen
                        // shows no data read from the synced tables.
                        if (Utils.checkNetwork(getContext())) {
                            ProgressSyncDialog.newInstance(new SyncInterface() {
                                @Override
                                public void onSyncSuccess() {
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                                }

                                @Override
                                public void onSyncFail() {
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                                }
                            }).show(getFragmentManager(), "ProgressSyncDialog");
                        } else {
                            // Without a network, the warning dialog only informs. All of its
                            // callbacks are empty.
                            WarnDialog.newInstance(getString(R.string.No_network_connection), "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {

                                }
                            }).show(getFragmentManager(), "WarnDialog");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Each listener forwards to the matching MainActivity screen. The van-sale stock entry gets a
     * listener even when it is hidden.
     */
    private void eventClick() {
        reportKPI.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onReportKPISelected();
            }
        });
        reportSale.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onReportSaleSelected();
            }
        });
        reportStockVansale.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onReportStockVansaleSelected();
            }
        });
        viewReportSellout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onReportSellOutSelected();
            }
        });
    }

    /**
     * The database is opened before the van-sale check below, which queries it.
     */
    private void initView(View v) {
        //lấy Database
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        viewVansale = v.findViewById(R.id.view_vansale);

        reportKPI = v.findViewById(R.id.view_report_kpi);
        reportSale = v.findViewById(R.id.view_report_sale);
        reportStockVansale = v.findViewById(R.id.view_report_vansale);
        viewReportSellout = v.findViewById(R.id.view_report_sellout);

        //Nếu là vansale thì hiện báo cáo tồn kho vansale
        if (isCheckVanSale()) {
            // The result is read once, when the view is created. A later change to the
            // configuration shows only the next time this screen is built.
            reportStockVansale.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the entry's space in the layout, so the other entries do not shift.
            reportStockVansale.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the same six activity menu items as the other screens. Each id must exist in the
     * inflated menu, or findItem returns null.
     */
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
