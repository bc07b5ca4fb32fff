/*
 * Drives the salesman home screen. On view creation it binds widgets, opens the local SQLite
 * database and shows the active user's code, name and today's date. It then reads Configurations
 * to choose between the van-sale and regular tile groups, and reads RevenueSalesman to fill the
 * revenue text. Tile taps reach MainActivity only when the device uses automatic time; otherwise a
 * warning dialog offers the system date settings. Reselecting a bottom-bar tab navigates through
 * MainActivity, or, for the sync tab, runs a sync dialog guarded by iRun and then repeats both
 * queries.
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

import androidx.annotation.IdRes;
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
 * Every navigation and the toolbar and bottom-bar changes go through casts of getActivity() to
 * MainActivity, so this fragment works only when hosted in that activity.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Active user, read in onCreate and again in initView. When it is null, setData is skipped.
     * loadRevenue reads the user's code inside its try block, so the resulting exception is shown
     * as a toast and the revenue text falls back to the zero value.
     */
    private User user;
    // 1 while a sync (or its no-network warning) is in progress
    private int iRun = 0;
    /**
     * Header texts. setData fills code, name and date; loadRevenue alone writes txtProfit.
     */
    private TextView txtCode;
    private TextView txtNameUser;
    private TextView txtProfit;
    private TextView txtDate;
    /**
     * Tiles come in pairs: a plain name and the same name ending in 1. eventClick gives both
     * members of a pair the same automatic-time check and the same MainActivity destination.
     */
    private View viewListCust;
    private View viewListCust1;
    private View viewMap;
    private View viewMap1;
    private View viewProduct;
    private View viewProduct1;
    private View viewReport;
    private View viewReport1;
    private View viewSale;
    private View viewSale1;
    private View viewSaleOff;
    private View viewSaleOff1;
    /**
     * Assigned in initView and shared by isCheckVanSale and loadRevenue, which each open and end
     * their own transaction on it. It must therefore be set before either query runs.
     */
    private SQLiteDatabase database;
    /**
     * viewVanSale1 is the only view wired to this fragment's onClick. viewVansale and
     * viewNotVansale are the two containers that setView toggles so that exactly one of them is
     * visible.
     */
    public View viewVanSale1;
    public View viewNotVansale;
    public View viewVansale;

    /**
     * setHasOptionsMenu(true) is what makes the framework call onPrepareOptionsMenu below, where
     * the add-customer item is hidden. The user read here is read again, and replaced, in
     * initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
    }

    /**
     * Order matters here: initView must run first because it assigns every view field and the
     * database that setData, setView, eventClick and loadRevenue use. The layout is inflated with
     * attachToRoot false because the fragment manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.VISIBLE);
        initView(view);
        if (user != null) {
            setData(user);
        }
        setView();
        setTab();
        eventClick();
        loadRevenue();
        return view;
    }

    /**
     * Picks the visible tile group from isCheckVanSale. It is called on view creation and again
     * after every sync attempt, success or failure, so the layout follows whatever the
     * Configurations table holds at that moment.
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
     * Returns true only when Configurations has at least one row with Code 'IsVanSale' and
     * VarBoolean equal to the text 'true'. The loop visits every row only to count it, so count
     * ends equal to cursor.getCount(); two matching rows give 2, which is still true. On any
     * exception the message is toasted and count stays 0, so the result is false and setView shows
     * the regular group.
     */
    public boolean isCheckVanSale() {
        boolean isCheck = true;
        String message;
        Cursor cursor;
        int count = 0;
        try {
            // The non-exclusive transaction wraps a single read. endTransaction in the finally
            // block runs whether or not setTransactionSuccessful was reached, and nothing is
            // written either way.
            database.beginTransactionNonExclusive();
            cursor = database.rawQuery("SELECT * FROM Configurations WHERE Code = 'IsVanSale' AND VarBoolean = 'true'", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                count++;
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            message = e.getMessage();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        // Zero matching rows, or a query that threw before counting, turn the default true into
        // false.
        if (count <= 0) {
            isCheck = false;
        }
        return isCheck;
    }

    /**
     * Shows the Total of the RevenueSalesman rows whose Salesman equals the user's code, formatted
     * by Utils.formatCurrency2. Each row overwrites txtProfit, so with rows of 100 and 250 the
     * text ends as the formatted 250, the last row in cursor order. num counts rows so that an
     * empty result replaces any earlier text with the fixed zero value.
     */
    private void loadRevenue() {
        String message;
        Cursor c;
        int num = 0;
        try {
            // This read uses an exclusive beginTransaction, unlike isCheckVanSale.
            // getColumnIndexOrThrow throws when the Total column is missing, which lands in the
            // catch below like any query error.
            database.beginTransaction();
            c = database.rawQuery("SELECT * FROM RevenueSalesman WHERE Salesman = ?",
                    new String[]{String.valueOf(user.getUserCode())});
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                num++;
                double subTotal = c.getDouble(c.getColumnIndexOrThrow("Total"));
                txtProfit.setText(Utils.formatCurrency2(subTotal));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            message = e.getMessage();
            Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Runs after the finally block, so it also covers a query that threw before the first row.
        // An exception after some rows leaves the last value that was set.
        if (num == 0) {
            txtProfit.setText("0 đ");
        }
    }

    /**
     * Registers on MainActivity's bottomBar a listener that reacts only when the already selected
     * tab is tapped again. It is registered anew each time the view is created.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.action_home:
                        // When the fragment is detached, getActivity() returns null and the call
                        // through the cast throws NullPointerException. That exception is caught
                        // and printed, not rethrown. The location, notification and account cases
                        // follow the same pattern.
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_location:
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_notification:
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_sync:
                        // Guards against stacked dialogs. The first reselect sets iRun to 1, and
                        // only the dialog callbacks set it back to 0, so further taps on the sync
                        // tab in between do nothing.
                        if (iRun == 0) {
                            iRun = 1;
                            // Utils.checkNetwork chooses between the sync dialog and the
                            // no-network warning. iRun is set before this check, so both paths
                            // hold the guard.
                            if (Utils.checkNetwork(getContext())) {
                                // The success and failure callbacks differ only in their toast
                                // text. Each clears iRun, reruns setView and loadRevenue so the
                                // screen reflects the tables after the attempt, and asks
                                // MainActivity to recount new notices.
                                ProgressSyncDialog.newInstance(new SyncInterface() {
                                            @Override
                                            public void onSyncSuccess() {
                                                iRun = 0;
                                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                                                setView();
                                                loadRevenue();
                                                ((MainActivity) getActivity()).getCountNewNotice();
                                            }


                                            @Override
                                            public void onSyncFail() {
                                                iRun = 0;
                                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                                                setView();
                                                loadRevenue();
                                                ((MainActivity) getActivity()).getCountNewNotice();
                                            }

                                        }).
                                        show(getFragmentManager(), "ProgressSyncDialog");
                            } else {
                                // Without a network connection a warning is shown instead. Only
                                // its warnDialog callback clears iRun; the other three callbacks
                                // leave it at 1, so another sync can start only after warnDialog
                                // has run.
                                WarnDialog.newInstance(getString(R.string.No_network_connection),
                                        "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục",
                                        new PopupInterface() {

                                            @Override
                                            public void successDialog() {

                                            }

                                            @Override
                                            public void warnDialog() {
                                                iRun = 0;
                                            }

                                            @Override
                                            public void yesOption() {
                                            }

                                            @Override
                                            public void noOption() {

                                            }

                                        })
                                        .show(getFragmentManager(), "WarnDialog");
                            }
                        }
                        break;
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Fills the header from the given user. It is called only when user is non-null. The date
     * comes from Utils.getCurrentDayVN, not from the user.
     */
    private void setData(User user) {
        txtCode.setText(user.getUserCode());
        txtNameUser.setText(user.getName());
        txtDate.setText(Utils.getCurrentDayVN());
    }

    /**
     * Wires twelve tiles in six pairs, each pair to one MainActivity method: customer list and
     * sale with the argument "0", product and price, sale-off, report, and map. Every listener
     * first calls Utils.isTimeAutomatic. When that returns false, nothing navigates and a
     * WarnDialog is shown. Clicks arrive through onSingleClick because the listeners are
     * OnSingleClickListener instances.
     */
    private void eventClick() {
        viewListCust.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onListCustomerSelected("0");
                } else {
                    // The dialog's warnDialog callback starts the system date settings with
                    // request code 0, and its other three callbacks are empty. Tapping the tile
                    // again repeats the time check.
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        // Same check and destination as viewListCust, including the "0" argument.
        viewListCust1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onListCustomerSelected("0");
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto),
                            new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        viewProduct.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onProductAndPriceSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        // Mirrors viewProduct: time check, then onProductAndPriceSelected.
        viewProduct1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onProductAndPriceSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        viewSaleOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleOffSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        // Mirrors viewSaleOff: time check, then onSaleOffSelected.
        viewSaleOff1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleOffSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        viewReport.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onReportSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        // Mirrors viewReport: time check, then onReportSelected.
        viewReport1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onReportSelected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        // Passes "0" to onSaleSelected, as the customer-list tiles do for their method.
        viewSale.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        viewSale1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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

        // The map tiles call onMap1Selected, while reselecting the location tab calls
        // onMapSelected.
        viewMap.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onMap1Selected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
        viewMap1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onMap1Selected();
                } else {
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai"
                            , getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivityForResult(intent, 0);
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
     * Must run before any other setup method. Besides finding views, it registers this fragment as
     * viewVanSale1's click listener, opens dmsapollo.db through Database.initDatabase and re-reads
     * the active user, replacing the value from onCreate. findViewById returns null for an id that
     * is absent from fragment_home, and the later setOnClickListener or setText call would then
     * throw.
     */
    private void initView(View view) {
        viewVanSale1 = view.findViewById(R.id.view_van_sale);
        viewVanSale1.setOnClickListener(this);
        viewNotVansale = view.findViewById(R.id.not_van_sale);
        viewVansale = view.findViewById(R.id.vansale);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        user = SettingsMy.getActiveUser();
        viewListCust = view.findViewById(R.id.view_list_cust);
        viewMap = view.findViewById(R.id.view_map);
        viewProduct = view.findViewById(R.id.view_product);
        viewReport = view.findViewById(R.id.view_report);
        viewSale = view.findViewById(R.id.view_sale);
        viewSaleOff = view.findViewById(R.id.view_sale_off);
        viewListCust1 = view.findViewById(R.id.view_list_cust1);
        viewMap1 = view.findViewById(R.id.view_map1);
        viewProduct1 = view.findViewById(R.id.view_product1);
        viewReport1 = view.findViewById(R.id.view_report1);
        viewSale1 = view.findViewById(R.id.view_sale1);
        viewSaleOff1 = view.findViewById(R.id.view_sale_off1);
        txtCode = view.findViewById(R.id.txt_code);
        txtNameUser = view.findViewById(R.id.txt_name_user);
        txtProfit = view.findViewById(R.id.txt_profit);
        txtDate = view.findViewById(R.id.txt_date);

    }

    /**
     * Hides the add-customer menu item while this fragment is shown. findItem returns null when
     * the menu lacks that id, so the menu must contain action_add_customer.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemAdd = menu.findItem(R.id.action_add_customer);
        itemAdd.setVisible(false);
    }

    /**
     * Only delegates. Revenue and layout are refreshed on view creation and after a sync, not on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only view_van_sale is registered with this listener (in initView), so any other id falls
     * through without action. It opens the salesman order list without the automatic-time check
     * that the tiles apply.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_van_sale:
                ((MainActivity) getActivity()).onListOrderSalesmanSelected();
                break;

        }
    }

}
