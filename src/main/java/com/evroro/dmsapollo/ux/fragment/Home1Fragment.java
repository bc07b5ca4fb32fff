/*
 * Builds the salesman home screen: it shows the active user's code, name and today's date, shows
 * that user's revenue, and picks one of two tile panels by reading the local SQLite Configurations
 * table. onCreateView fixes the call order: initView must run first because it opens the database
 * and finds every view that setData, setView, eventClick and loadRevenue then use. Tile clicks and
 * bottom-bar tab reselections are passed on to MainActivity. Tile clicks are first gated on the
 * device using automatic time. The sync tab is gated by the iRun flag, and after a sync both the
 * panel choice and the revenue are read again.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.roughike.bottombar.OnTabReselectListener;

/**
 * Implements View.OnClickListener only for the van-sale order tile, which initView registers with
 * this; every other tile gets its own anonymous listener in eventClick.
 */
public class Home1Fragment extends Fragment implements View.OnClickListener {


    public Home1Fragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle; none of the shown code reads arguments, so every instance
     * starts the same way.
     */
    public static Home1Fragment newInstance() {

        Home1Fragment fragment = new Home1Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tiles of the first set; eventClick gives each one a listener that opens a MainActivity
     * screen.
     */
    private View viewListCust;
    private View viewMap;
    private View viewProduct;
    private View viewReport;
    private View viewSale;
    private View viewSaleOff;

    /**
     * Second set of tiles, each sent to the same MainActivity action as its counterpart above, so
     * the two sets behave alike.
     */
    private View viewListCust1;
    private View viewMap1;
    private View viewProduct1;
    private View viewReport1;
    private View viewSale1;
    private View viewSaleOff1;

    private TextView txtCode;
    private TextView txtNameUser;
    private TextView txtProfit;
    private TextView txtDate;
    /**
     * Opened anew in initView on every onCreateView; isCheckVanSale and loadRevenue both run their
     * queries through it.
     */
    private SQLiteDatabase database;
    /**
     * Assigned in onCreate and assigned again in initView, so setData and loadRevenue see the
     * active user as it stands when the view is built.
     */
    private User user;
    /**
     * Sync guard: 0 means a sync may start, and 1 means a sync or its no-network warning is in
     * progress. The sync callbacks and the warning's warnDialog callback set it back to 0.
     */
    private int iRun = 0;
    /**
     * Order-list tile handled by onClick; viewVansale and viewNotVansale are the two containers
     * that setView switches between.
     */
    public View viewVanSale1;
    public View viewVansale;
    public View viewNotVansale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onPrepareOptionsMenu, where the add-customer item is
        // hidden.
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.VISIBLE);
        // Must come before the calls below, which all read fields that initView assigns; calling
        // them earlier would dereference null views or a null database.
        initView(v);

        // With no active user the header keeps its layout defaults. loadRevenue still runs, and
        // its call to getUserCode then throws inside its try, so the profit shows the zero text.
        if (user != null) {
            setData(user);
        }

        // Panel choice, tab routing, tile listeners and revenue are independent of each other once
        // initView has run.
        setView();
        setTab();
        eventClick();
        loadRevenue();

        return v;
    }

    /**
     * Shows exactly one of the two containers. It is also called from both sync callbacks, so the
     * panel follows the Configurations table as it stands after each sync.
     */
    private void setView() {
        if (isCheckVanSale()) {
            viewVansale.setVisibility(View.VISIBLE);
            viewNotVansale.setVisibility(View.GONE);
        } else {
            viewVansale.setVisibility(View.GONE);
            viewNotVansale.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when at least one Configurations row matches. For example, 1 matching row gives
     * a count of 1 and true, and 0 rows gives false. If the query throws, the count stays 0, so
     * the method returns false after showing the exception text.
     */
    public boolean isCheckVanSale() {
        int countCustomerCheck = 0;
        try {

            // A non-exclusive transaction wraps the read. endTransaction in finally always closes
            // it, and it commits only if setTransactionSuccessful was reached.
            database.beginTransactionNonExclusive();

            // VarBoolean is compared as the text 'true'. SQLite text equality is case-sensitive by
            // default, so a row holding 'True' or 1 does not count.
            String queryString = "SELECT * FROM Configurations WHERE Code = 'IsVanSale' AND VarBoolean = 'true'";
            Cursor c = database.rawQuery(queryString, null);

            // The loop only counts rows, so after it the count equals c.getCount().
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);

                countCustomerCheck += 1;
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            // On failure the cursor is not closed here and the transaction is not marked
            // successful, so endTransaction rolls it back.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }

        if (countCustomerCheck <= 0)
            return false;
        return true;
    }

    /**
     * Reads every RevenueSalesman row for the user's code, and each row overwrites txtProfit. With
     * rows whose Total is 100 and 250 in that order, the formatted 250 is what stays on screen.
     * This runs in an exclusive transaction, unlike the read in isCheckVanSale.
     */
    private void loadRevenue() {
        int countRevenue = 0;
        try {
            database.beginTransaction();
            String queryStr = "";
            queryStr = "SELECT * FROM RevenueSalesman WHERE Salesman = ?";
            // The user code is passed as a bound argument rather than spliced into the SQL. If
            // user is null, this line throws, the catch shows the message, and countRevenue stays
            // 0.
            Cursor c = database.rawQuery(queryStr, new String[]{String.valueOf(user.getUserCode())});

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                // The counter is bumped before the column lookup. If Total is missing,
                // getColumnIndexOrThrow throws with countRevenue already at 1, so the zero
                // fallback below is skipped and txtProfit keeps its earlier text.
                countRevenue += 1;

                // get the value
                double total = c.getDouble(c.getColumnIndexOrThrow("Total"));

                // formatCurrency2 turns the raw double into the text shown in the profit field.
                txtProfit.setText(Utils.formatCurrency2(total));
            }

            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Only when no row was read is the profit set to the fixed zero text; without this, an
        // earlier value would stay after a sync that removed the rows.
        if (countRevenue == 0) {
            txtProfit.setText("0 đ");
        }
    }

    /**
     * Handles only taps on the tab that is already selected. Each navigation case calls the
     * matching MainActivity method, and the sync case starts a sync.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_account: {
                        // getActivity() returns null once the fragment is detached. The cast call
                        // then throws NullPointerException, which is printed instead of crashing,
                        // and the same pattern repeats in each navigation case.
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }

                        break;
                    }

                    case R.id.action_notification: {
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }

                        break;
                    }

                    case R.id.action_home: {
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }

                        break;
                    }

                    case R.id.action_location: {
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }

                        break;
                    }

                    case R.id.action_sync: {
                        // While iRun is 1, reselecting the sync tab does nothing. The flag is
                        // raised before any dialog is shown, so a second tap cannot open a second
                        // dialog.
                        if (iRun == 0) {
                            iRun = 1;
                            // The network is checked first. Without a connection no sync dialog
                            // opens, and the warning dialog below is responsible for clearing
                            // iRun.
                            if (Utils.checkNetwork(getContext())) {
                                // ProgressSyncDialog reports back through SyncInterface. Both
                                // callbacks do the same work and differ only in the toast text.
                                ProgressSyncDialog.newInstance(new SyncInterface() {
                                    @Override
                                    public void onSyncSuccess() {
                                        // The guard is cleared first, so the sync tab works again
                                        // even if a later step in this callback throws.
                                        iRun = 0;
                                        MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);

                                        // The panel and the revenue are both read again from the
                                        // database.
                                        setView();

                                        loadRevenue();

                                        ((MainActivity) getActivity()).getCountNewNotice();
                                    }

                                    @Override
                                    public void onSyncFail() {
                                        // A failed sync still refreshes the screen, showing
                                        // whatever the database holds after the attempt.
                                        iRun = 0;
                                        MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);

                                        setView();

                                        loadRevenue();

                                        ((MainActivity) getActivity()).getCountNewNotice();
                                    }
                                }).show(getFragmentManager(), "ProgressSyncDialog");
                            } else {
                                // Only warnDialog clears iRun in this dialog; the other three
                                // callbacks are empty, so no other path through the dialog
                                // re-enables sync.
                                WarnDialog.newInstance(getString(R.string.No_network_connection), "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                                    @Override
                                    public void warnDialog() {
                                        iRun = 0;
                                    }

                                    @Override
                                    public void successDialog() {

                                    }
                                    @Override
                                    public void yesOption() {

                                    }
                                    @Override
                                    public void noOption() {

                                    }
                                }).show(getFragmentManager(), "WarnDialog");
                            }
                        }

                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Fills the header: code and name come from the User, and the date text comes from
     * Utils.getCurrentDayVN.
     */
    private void setData(User user) {
        txtCode.setText(user.getUserCode());
        txtNameUser.setText(user.getName());
        txtDate.setText(Utils.getCurrentDayVN());
    }

    /**
     * Wires all twelve tiles. Each listener follows the same pattern: if Utils.isTimeAutomatic
     * reports automatic time, it calls one MainActivity action. Otherwise it shows a WarnDialog
     * whose warnDialog callback opens the system date settings. Each pair of tiles (for example
     * viewListCust and viewListCust1) calls the same action with the same argument.
     */
    private void eventClick() {
        viewListCust.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Opening the customer list is allowed only with automatic time; the action is
                // called with the string "0".
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onListCustomerSelected("0");
                } else {
                    // The warning's only active callback is warnDialog; successDialog, yesOption
                    // and noOption do nothing.
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            // Opens the system date and time settings with request code 0 so the
                            // user can turn on automatic time; the tile has to be tapped again to
                            // open the screen.
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Same behaviour as viewListCust, including the "0" argument.
        viewListCust1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onListCustomerSelected("0");
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Opens product and price after the same automatic-time check.
        viewProduct.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onProductAndPriceSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Same behaviour as viewProduct.
        viewProduct1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onProductAndPriceSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Opens the sale-off screen after the automatic-time check.
        viewSaleOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleOffSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Same behaviour as viewSaleOff.
        viewSaleOff1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleOffSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Opens reports after the automatic-time check.
        viewReport.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onReportSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Same behaviour as viewReport.
        viewReport1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onReportSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Opens the sale screen with the argument "0" after the automatic-time check.
        viewSale.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Same behaviour as viewSale, including the "0" argument.
        viewSale1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }

            }
        });

        // Opens the screen selected by onMap1Selected, not the onMapSelected used by the location
        // tab.
        viewMap.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onMap1Selected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });

        // Same behaviour as viewMap.
        viewMap1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onMap1Selected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {

                        }
                        @Override
                        public void yesOption() {

                        }
                        @Override
                        public void noOption() {

                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            }
        });
    }

    /**
     * Besides finding views, this opens the database and reads the active user again, which is why
     * onCreateView calls it before anything else.
     */
    private void initView(View v) {
        viewVanSale1 = v.findViewById(R.id.view_van_sale);
        // Registers the fragment itself, so taps on this tile reach onClick below.
        viewVanSale1.setOnClickListener(this);
        viewNotVansale = v.findViewById(R.id.not_van_sale);
        viewVansale = v.findViewById(R.id.vansale);

        // Each call opens dmsapollo.db through Database.initDatabase and keeps the result for both
        // queries.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        user = SettingsMy.getActiveUser();

        viewListCust = v.findViewById(R.id.view_list_cust);
        viewMap = v.findViewById(R.id.view_map);
        viewProduct = v.findViewById(R.id.view_product);
        viewReport = v.findViewById(R.id.view_report);
        viewSale = v.findViewById(R.id.view_sale);
        viewSaleOff = v.findViewById(R.id.view_sale_off);

        viewListCust1 = v.findViewById(R.id.view_list_cust1);
        viewMap1 = v.findViewById(R.id.view_map1);
        viewProduct1 = v.findViewById(R.id.view_product1);
        viewReport1 = v.findViewById(R.id.view_report1);
        viewSale1 = v.findViewById(R.id.view_sale1);
        viewSaleOff1 = v.findViewById(R.id.view_sale_off1);


        txtCode = v.findViewById(R.id.txt_code);
        txtNameUser = v.findViewById(R.id.txt_name_user);
        txtProfit = v.findViewById(R.id.txt_profit);
        txtDate = v.findViewById(R.id.txt_date);

    }

    /**
     * Assumes the menu contains action_add_customer; findItem returns null for a missing id, and
     * setVisible would then throw.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hide menu items
        MenuItem item = menu.findItem(R.id.action_add_customer);

        item.setVisible(false);
    }

    @Override
    public void onClick(View v) {
        // The id check keeps this handler limited to the van-sale tile, the only view registered
        // with this listener.
        if (v.getId() == R.id.view_van_sale) {
            ((MainActivity) getActivity()).onListOrderSalesmanSelected();
        }
    }
}
