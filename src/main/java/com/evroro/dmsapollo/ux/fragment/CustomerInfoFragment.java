/*
 * Shows one customer's sales summary for a field salesperson and starts the check-in at that
 * customer's shop. When the view is built, the fragment fills its header and month labels from the
 * Customer it holds. It then reads the local SQLite database for a sales summary, the last orders,
 * the top five products of the current cycle, and display and accumulation history; each empty
 * list section is hidden. If the network is up but the today check in firstSync finds no row, a
 * sync dialog runs first and the summary sections are reloaded afterwards. Tapping the check-in
 * icon runs a chain of guards in check(), and only when all of them pass is a LocationTracking row
 * written and the activity moved to its next step.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.CustomerInfo;
import com.evroro.dmsapollo.entities.HistoryAccumulate;
import com.evroro.dmsapollo.entities.HistoryDisplayTracking;
import com.evroro.dmsapollo.entities.HistorySale;
import com.evroro.dmsapollo.entities.Order;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.OrderInterface;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.HistoryAccumulateRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.HistoryDisplayTrackingRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.HistoryOrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.RecentOrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The methods share one SQLiteDatabase and the list fields created in initView, so each loader
 * clears its list, refills it and then swaps in a new adapter.
 */
public class CustomerInfoFragment extends Fragment implements View.OnClickListener {


    private ImageView imgCheckin;
    private ImageView imgMap;
    private TextView txtCustName;
    private TextView txtCustClass;
    private RecyclerView recyclerViewHistory;
    private HistoryOrderRecycleviewAdapter historyOrderRecycleviewAdapter;
    private RecyclerView recyclerViewOrder;
    private RecentOrderRecycleviewAdapter recentOrderRecycleviewAdapter;
    private TextView txtLabelCurrent, txtLabelCurrent1, txtLabelCurrent2, txtMonthCurrent,
            txtMonthCurrent1, txtMonthCurrent2;
    private TextView txtSum2MonthAgo, txtSumMonthCurrent, txtSku, txtSum3MonthRecently, txtNumberDatePerMonth;

    private List<HistorySale> listHistory;
    private List<Order> listOrder;
    /**
     * Opened in initView and opened again in firstSync. Each reader wraps its query in a
     * non-exclusive transaction and ends it in a finally block, so a failed query never leaves a
     * transaction open.
     */
    private SQLiteDatabase database;
    private Customer customer;
    private RecyclerView recyclerViewCttb;
    private HistoryDisplayTrackingRecycleviewAdapter cttbRecycleviewAdapter;
    private RecyclerView recyclerViewCttl;
    private HistoryAccumulateRecycleviewAdapter cttlRecycleviewAdapter;
    private List<HistoryDisplayTracking> listHistoryDisplayTracking;
    private List<HistoryAccumulate> listHistoryAccumulate;

    private View view5OrderRecent, view5ItemBestBuy, viewCttb, viewCttl;
    /**
     * Stays false unless set by newInstance or read back from the arguments. It gates the distance
     * check in check() and is copied onto the customer before the next step.
     */
    private boolean isRoute = false;
    private User user;

    public static String custCode;
    public static String name;
    public static String code;
    public static String cpnyCode;
    public static String custClassCode;
    public static String sessionNbr;

    public CustomerInfoFragment() {
    }

    /**
     * The customer and the route flag are set as fields and also put in the Bundle, from which a
     * fragment recreated by the system takes them back.
     */
    public static CustomerInfoFragment newInstance(Customer customer, boolean isRoute) {
        CustomerInfoFragment customerInfoFragment = new CustomerInfoFragment();
        Bundle args = new Bundle();
        args.putString("customer", Utils.getGsonParser().toJson(customer));
        args.putBoolean("isRoute", isRoute);
        customerInfoFragment.setArguments(args);
        customerInfoFragment.customer = customer;
        customerInfoFragment.isRoute = isRoute;
        return customerInfoFragment;
    }

    /**
     * setHasOptionsMenu(true) is what makes onPrepareOptionsMenu run, and that is where the
     * toolbar items are hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        // customer is null only when the system rebuilt the fragment through the no-arg
        // constructor. In that case the customer is parsed back from the JSON in the arguments,
        // and isRoute is read back from the arguments too.
        if (customer == null) {
            customer = Utils.getGsonParser().fromJson(getArguments().getString("customer"), Customer.class);
            isRoute = getArguments().getBoolean("isRoute");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared toolbar of MainActivity is set up for this screen: the title is shown, the
        // home icon and step view are hidden, and the back layout calls the activity's
        // onBackPressed.
        View view = inflater.inflate(R.layout.fragment_customer_info, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(getContext().getString(R.string.customer_info));
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);

        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        // Order matters here. initView must run before every loader, because it finds the views
        // and creates the lists they clear and fill. checkSync may open a dialog, but the local
        // data is still loaded straight away below, and the callbacks load it again after the
        // sync.
        setTab();
        initView(view);
        checkSync();
        setData();
        loadCustomerInfo();
        loadOrder();
        loadHistory();
        loadHistoryDisplayTracking();
        loadHistoryAccumulate();
        return view;
    }

    /**
     * Starts an automatic sync only when the network is up and firstSync finds no row for today.
     * Otherwise nothing happens and the data loaded from the local database stays on screen.
     */
    private void checkSync() {
        if (Utils.checkNetwork(getActivity()) && !firstSync(getActivity())) {
            // Both outcomes reload the header, summary, recent orders and top products. The
            // success path first calls deleteImage on the activity. The display tracking and
            // accumulation sections are not reloaded by either callback.
            ProgressSyncDialog.newInstance(new SyncInterface() {
                @Override
                public void onSyncSuccess() {
                    ((MainActivity) getActivity()).deleteImage();
                    setData();
                    loadCustomerInfo();
                    loadOrder();
                    loadHistory();
                }

                @Override
                public void onSyncFail() {
                    setData();
                    loadCustomerInfo();
                    loadOrder();
                    loadHistory();
                }
            }).show(getParentFragmentManager(), "ProgressSyncDialog");
        }
    }

    /**
     * Returns true when the CheckFirstSync query gives back at least one row. The query's format
     * slots are filled with the date pattern '%Y-%m-%d' and today's date in quotes. If the query
     * throws, a toast shows the message and the result stays false, which the callers treat as not
     * yet synced.
     */
    public boolean firstSync(Context context) {
        boolean result = false;
        database = Database.initDatabase(context, "dmsapollo.db");
        try {
            database.beginTransactionNonExclusive();
            String proc = String.format(this.getString(R.string.CheckFirstSync), "'%Y-%m-%d'",
                    "'" + Utils.getCurrentDay() + "'");
            Cursor cursor = database.rawQuery(proc, null);
            int count = cursor.getCount();
            result = count > 0 ? true : false;
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on both paths. Because setTransactionSuccessful is skipped after an exception,
            // that transaction is rolled back rather than committed.
            database.endTransaction();
        }
        return result;
    }

    /**
     * The customer code is escaped with sqlEscapeString and formatted into the GetCustomerInfo
     * resource query. setCustomerInfo runs once per returned row, so when there are several rows
     * the last one decides what is shown. When there are no rows, the text views keep what they
     * showed before.
     */
    private void loadCustomerInfo() {
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(this.getString(R.string.GetCustomerInfo), DatabaseUtils.sqlEscapeString(customer.getCode())), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CustomerInfo customerInfo = new CustomerInfo();
                customerInfo.setaVG_AMOUNT(cursor.getDouble(cursor.getColumnIndexOrThrow("AVG_AMOUNT")));
                customerInfo.setAmount_1(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount_1")));
                customerInfo.setAmount_2(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount_2")));
                customerInfo.setAmount_3(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount_3")));
                customerInfo.setAmountTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("AmountTotal")));
                customerInfo.setNumOfMonth(cursor.getString(cursor.getColumnIndexOrThrow("NumOfMonth")));
                customerInfo.setsKU(cursor.getString(cursor.getColumnIndexOrThrow("SKU")));
                customerInfo.setsUMCurrent(cursor.getDouble(cursor.getColumnIndexOrThrow("SUMCurrent")));
                setCustomerInfo(customerInfo);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The three monthly amounts go to the three month cells in the same order as the labels that
     * setData fills. Their total is shown as the three-month figure, for example 1,000 + 2,000 +
     * 3,000 gives 6,000, before formatCurrency2 is applied.
     */
    private void setCustomerInfo(CustomerInfo customerInfo) {
        txtNumberDatePerMonth.setText(customerInfo.getNumOfMonth());
        txtSum2MonthAgo.setText(Utils.formatCurrency2(customerInfo.getaVG_AMOUNT()));
        txtSumMonthCurrent.setText(Utils.formatCurrency2(customerInfo.getsUMCurrent()));
        txtSku.setText(customerInfo.getsKU());
        txtSum3MonthRecently.setText(Utils.formatCurrency2(customerInfo.getAmount_1() + customerInfo.getAmount_2() + customerInfo.getAmount_3()));

        txtMonthCurrent.setText(Utils.formatCurrency2(customerInfo.getAmount_1()));
        txtMonthCurrent1.setText(Utils.formatCurrency2(customerInfo.getAmount_2()));
        txtMonthCurrent2.setText(Utils.formatCurrency2(customerInfo.getAmount_3()));
    }

    /**
     * Handles a tap on the bottom bar tab that is already selected. Each navigation call is
     * wrapped so that a NullPointerException, for example when the fragment has no activity, is
     * printed instead of crashing.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(tabId -> {
            switch (tabId) {
                case R.id.action_home:
                    try {
                        ((MainActivity) getActivity()).onHomeSelected();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.action_account:
                    try {
                        ((MainActivity) getActivity()).onAccountSelected();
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

                case R.id.action_location:
                    try {
                        ((MainActivity) getActivity()).onMapSelected();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                // A manual sync reloads only the header summary, recent orders and top products,
                // and it shows a success or failure toast. Unlike checkSync, it does not call
                // deleteImage and does not refresh setData.
                case R.id.action_sync:
                    ProgressSyncDialog.newInstance(new SyncInterface() {
                        @Override
                        public void onSyncSuccess() {
                            loadCustomerInfo();
                            loadOrder();
                            loadHistory();
                            MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                        }

                        @Override
                        public void onSyncFail() {
                            MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                        }
                    }).show(getActivity().getSupportFragmentManager(), "ProgressSyncDialog");
                    break;
            }
        });
    }

    /**
     * Fills listOrder from the Get5OrderRecent resource query, filtered by customer code and the
     * active user's code, both escaped. When no order comes back, the whole section is hidden.
     * Otherwise a new adapter is set, and tapping an order opens it through
     * onOrderDetailSelected1.
     */
    private void loadOrder() {
        listOrder.clear();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(this.getString(R.string.Get5OrderRecent), DatabaseUtils.sqlEscapeString(customer.getCode()), DatabaseUtils.sqlEscapeString(user.getUserCode())), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                String orderDate = cursor.getString(cursor.getColumnIndexOrThrow("OrderDate"));
                double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
                String sKU = cursor.getString(cursor.getColumnIndexOrThrow("SKU"));
                String isSync = cursor.getString(cursor.getColumnIndexOrThrow("IsSync"));
                String shipDate = cursor.getString(cursor.getColumnIndexOrThrow("ShipDate"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                // The same Amount column is read twice: once as a double and once as the raw
                // string. The Order constructor takes both forms.
                String Amount = cursor.getString(cursor.getColumnIndexOrThrow("Amount"));
                String OrigAmt = cursor.getString(cursor.getColumnIndexOrThrow("OrigAmt"));
                String LineDisc = cursor.getString(cursor.getColumnIndexOrThrow("LineDisc"));
                String GroupDisc = cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc"));
                String DocDisc = cursor.getString(cursor.getColumnIndexOrThrow("DocDisc"));

                listOrder.add(new Order(code, orderDate, shipDate, sKU, amount, Amount, LineDisc, OrigAmt, note, isSync, GroupDisc, DocDisc));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (listOrder.size() <= 0) {
            view5OrderRecent.setVisibility(View.GONE);
        } else {
            view5OrderRecent.setVisibility(View.VISIBLE);
            recentOrderRecycleviewAdapter = new RecentOrderRecycleviewAdapter(getActivity(), listOrder, new OrderInterface() {
                @Override
                public void onOrderSelected(@NonNull Order order) {
                    ((MainActivity) getActivity()).onOrderDetailSelected1(order);
                }
            });
            recyclerViewOrder.setAdapter(recentOrderRecycleviewAdapter);
        }
    }

    /**
     * Lists the five products this salesman sold the most to this customer in the current cycle.
     * The cycle is the SI_Cycle row whose FromDate to ToDate range contains today. Quantities are
     * summed per product and unit, so one product sold in two units makes two rows. Rows with
     * ProductType 'B' and rows whose FreeItem is not '0' are left out.
     */
    private void loadHistory() {
        listHistory.clear();
        try {
            database.beginTransactionNonExclusive();
            String proc = "SELECT  odt.ProductCode as Code,p.Name as Name,SUM(odt.Qty) as Qty,odt.Unit as Unit FROM OrderDetail odt \n" +
                    " INNER JOIN Product p ON p.Code = odt.ProductCode  INNER JOIN [Order] od  ON odt.OrderCode = od.Code AND od.CycleNbr = (SELECT Cycle FROM SI_Cycle " +
                    " WHERE ? BETWEEN strftime('%Y-%m-%d',FromDate) AND strftime('%Y-%m-%d',ToDate )) \n" +
                    " AND  ProductType <> 'B' AND odt.FreeItem = '0'" +
                    " AND od.CustCode = ? AND od.Salesman = ?" +
                    " GROUP BY odt.ProductCode,odt.Unit ORDER BY SUM(odt.Qty) DESC limit 5";
            // The bind arguments follow the order of the ? marks: today's date first, then the
            // customer code, then the user code.
            Cursor cursor = database.rawQuery(proc, new String[]{Utils.getCurrentDay(), customer.getCode(), user.getUserCode()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                int qty = cursor.getInt(cursor.getColumnIndexOrThrow("Qty"));
                String unit = cursor.getString(cursor.getColumnIndexOrThrow("Unit"));
                listHistory.add(new HistorySale(code, name, qty, unit));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // An empty result hides the section. A failed query also ends up here, with whatever rows
        // were added before the exception.
        if (listHistory.size() <= 0) {
            view5ItemBestBuy.setVisibility(View.GONE);
        } else {
            view5ItemBestBuy.setVisibility(View.VISIBLE);
            historyOrderRecycleviewAdapter = new HistoryOrderRecycleviewAdapter(getActivity(), listHistory);
            recyclerViewHistory.setAdapter(historyOrderRecycleviewAdapter);
        }
    }

    /**
     * Reads every HistoryDisplayTracking row for this customer with a bound parameter, and hides
     * the section when there is none.
     */
    private void loadHistoryDisplayTracking() {
        listHistoryDisplayTracking.clear();
        try {
            database.beginTransactionNonExclusive();
            String proc = "SELECT * FROM HistoryDisplayTracking WHERE CustCode = ?";
            Cursor cursor = database.rawQuery(proc, new String[]{customer.getCode()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String displayCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode"));
                String displayDescr = cursor.getString(cursor.getColumnIndexOrThrow("DisplayDescr"));
                String displayBreakCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String result = cursor.getString(cursor.getColumnIndexOrThrow("Result"));
                listHistoryDisplayTracking.add(new HistoryDisplayTracking(displayCode, displayDescr, displayBreakCode, custCode, result));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (listHistoryDisplayTracking.isEmpty()) {
            viewCttb.setVisibility(View.GONE);
        } else {
            viewCttb.setVisibility(View.VISIBLE);
            cttbRecycleviewAdapter = new HistoryDisplayTrackingRecycleviewAdapter(getActivity(), listHistoryDisplayTracking);
            recyclerViewCttb.setAdapter(cttbRecycleviewAdapter);
        }
    }

    /**
     * Reads every HistoryAccumulate row for this customer. The quantity and amount columns are
     * read as int, and the section is hidden when the list is empty.
     */
    private void loadHistoryAccumulate() {
        listHistoryAccumulate.clear();
        try {
            database.beginTransactionNonExclusive();
            String proc = "SELECT * FROM HistoryAccumulate WHERE CustCode = ?";
            Cursor cursor = database.rawQuery(proc, new String[]{customer.getCode()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String displayCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode"));
                String displayDescr = cursor.getString(cursor.getColumnIndexOrThrow("DisplayDescr"));
                String displayBreakCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String schemaNbr = cursor.getString(cursor.getColumnIndexOrThrow("SchemaNbr"));
                int qtyAccumulated = cursor.getInt(cursor.getColumnIndexOrThrow("QtyAccumulated"));
                int totalAmt = cursor.getInt(cursor.getColumnIndexOrThrow("TotalAmt"));
                int totalQty = cursor.getInt(cursor.getColumnIndexOrThrow("TotalQty"));
                int remain = cursor.getInt(cursor.getColumnIndexOrThrow("Remain"));
                // IsAmount is true only for the stored value 1. Any other number, or NULL, which
                // getInt reads as 0, gives false.
                boolean isAmount = cursor.getInt(cursor.getColumnIndexOrThrow("IsAmount")) == 1 ? true : false;
                listHistoryAccumulate.add(new HistoryAccumulate(displayCode, custCode, qtyAccumulated, remain, totalAmt, totalQty, displayBreakCode, displayDescr, schemaNbr, isAmount));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (listHistoryAccumulate.isEmpty()) {
            viewCttl.setVisibility(View.GONE);
        } else {
            viewCttl.setVisibility(View.VISIBLE);
            cttlRecycleviewAdapter = new HistoryAccumulateRecycleviewAdapter(getActivity(), listHistoryAccumulate);
            recyclerViewCttl.setAdapter(cttlRecycleviewAdapter);
        }

    }

    /**
     * Fills the header and the labels for the three months before the current one. The check-in
     * icon is shown only when customer.isVisible() is true.
     */
    private void setData() {

        if (customer.isVisible()) {
            imgCheckin.setVisibility(View.VISIBLE);
        } else {
            imgCheckin.setVisibility(View.GONE);
        }
        txtCustName.setText(customer.getCode() + " - " + customer.getCustName());

        // The month is the current month minus one, wrapped into 1 to 12. For example, in January
        // the value is 0, so the label shows 12. In July it shows 6.
        double month = Double.parseDouble(Utils.getMonth()) - 1;
        int current = Double.valueOf(month).intValue();
        if (month == 0) {
            txtLabelCurrent.setText("Tháng " + 12);
        } else {
            txtLabelCurrent.setText("Tháng " + current);
        }

        // The month is two back. Tracing February: 2 - 2 = 0 gives 12, and in January -1 gives 11.
        double month1 = Double.parseDouble(Utils.getMonth()) - 2;
        int current1 = Double.valueOf(month1).intValue();
        if (month1 == 0) {
            txtLabelCurrent1.setText("Tháng " + 12);
        } else if (month1 == -1) {
            txtLabelCurrent1.setText("Tháng " + 11);
        } else {
            txtLabelCurrent1.setText("Tháng " + current1);
        }

        // The month is three back, with values 0, -1 and -2 mapped to 12, 11 and 10. For example,
        // in March the label shows 12, in February 11 and in January 10.
        double month2 = Double.parseDouble(Utils.getMonth()) - 3;
        int current2 = Double.valueOf(month2).intValue();
        if (month2 == 0) {
            txtLabelCurrent2.setText("Tháng " + 12);
        } else if (month2 == -1) {
            txtLabelCurrent2.setText("Tháng " + 11);
        } else if (month2 == -2) {
            txtLabelCurrent2.setText("Tháng " + 10);
        } else {
            txtLabelCurrent2.setText("Tháng " + current2);
        }

        txtCustClass.setText(customer.getDescription());
    }

    /**
     * Looks up every view the loaders and setData write to, opens the shared database and creates
     * the four lists. It must run before any of those methods.
     */
    private void initView(View view) {

        view5OrderRecent = view.findViewById(R.id.view_5_order_recent);
        view5ItemBestBuy = view.findViewById(R.id.view_5_item_best_buy);
        viewCttb = view.findViewById(R.id.view_cttb);
        viewCttl = view.findViewById(R.id.view_cttl);

        txtCustClass = view.findViewById(R.id.txt_cust_class);
        txtLabelCurrent = view.findViewById(R.id.txt_label_current);
        txtLabelCurrent1 = view.findViewById(R.id.txt_label_current_1);
        txtLabelCurrent2 = view.findViewById(R.id.txt_label_current_2);
        txtMonthCurrent = view.findViewById(R.id.txt_month_current);
        txtMonthCurrent1 = view.findViewById(R.id.txt_month_current_1);
        txtMonthCurrent2 = view.findViewById(R.id.txt_month_current_2);
        txtNumberDatePerMonth = view.findViewById(R.id.txt_number_date_per_month);
        txtSku = view.findViewById(R.id.txt_sku);
        txtSum2MonthAgo = view.findViewById(R.id.txt_sum_2_month_ago);
        txtSum3MonthRecently = view.findViewById(R.id.txt_sum_3_month_recently);
        txtSumMonthCurrent = view.findViewById(R.id.txt_sum_month_curent);

        database = Database.initDatabase(getContext(), "dmsapollo.db");
        txtCustName = view.findViewById(R.id.txt_cust_name);
        imgCheckin = view.findViewById(R.id.img_checkin);
        imgMap = view.findViewById(R.id.img_map);
        recyclerViewHistory = view.findViewById(R.id.recycleview_history);
        recyclerViewOrder = view.findViewById(R.id.recycleview_order);
        recyclerViewCttb = view.findViewById(R.id.recycleview_cttb);
        recyclerViewCttl = view.findViewById(R.id.recycleview_cttl);
        imgCheckin.setOnClickListener(this);
        imgMap.setOnClickListener(this);
        // The lists are created here and not at declaration time. The loaders only clear and
        // refill them, so each adapter is handed the same list object.
        listHistory = new ArrayList<>();
        listOrder = new ArrayList<>();
        listHistoryDisplayTracking = new ArrayList<>();
        listHistoryAccumulate = new ArrayList<>();

        // All four lists are vertical, with nested scrolling turned off so they scroll along with
        // the enclosing layout instead of on their own.
        recyclerViewOrder.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewOrder.setLayoutManager(layoutManager);
        recyclerViewOrder.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrder.setNestedScrollingEnabled(false);

        recyclerViewHistory.setHasFixedSize(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewHistory.setLayoutManager(layoutManager1);
        recyclerViewHistory.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHistory.setNestedScrollingEnabled(false);

        recyclerViewCttl.setHasFixedSize(false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager2.setAutoMeasureEnabled(true);
        recyclerViewCttl.setLayoutManager(layoutManager2);
        recyclerViewCttl.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCttl.setNestedScrollingEnabled(false);

        recyclerViewCttb.setHasFixedSize(false);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager3.setAutoMeasureEnabled(true);
        recyclerViewCttb.setLayoutManager(layoutManager3);
        recyclerViewCttb.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCttb.setNestedScrollingEnabled(false);
    }

    /**
     * Handles the two tappable images: the check-in icon and the map icon.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_checkin:
                // Check-in needs today's sync first, as tested by firstSync. After that it needs
                // the automatic time setting and GPS, and only then does check() run.
                if (!firstSync(getActivity())) {
                    WarnDialog.newInstance(getString(R.string.Notify), getString(R.string.pls_sync_beforeCI), new PopupInterface() {
                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    }).show(getParentFragmentManager(), "WarnDialog");
                } else {
                    if (Utils.isTimeAutomatic(getActivity())) {
                        if (Utils.onOffGps(getActivity())) {
                            check(customer);
                        } else {
                            WarnDialog.newInstance("Không thể xác định vị trí hiện tại của bạn", getString(R.string.Enable_gps), new PopupInterface() {
                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void successDialog() {

                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                        }
                    } else {
                        WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                            @Override
                            public void warnDialog() {
                                // This is the one dialog action that does something: it opens the
                                // system date settings so the user can turn on automatic time.
                                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                            }

                            @Override
                            public void yesOption() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void successDialog() {

                            }
                        }).show(getParentFragmentManager(), "WarnDialog");
                    }
                }
                break;
            // Opens the shop position screen for the current customer.
            case R.id.img_map:
                ((MainActivity) getActivity()).onPosionShopSelected(customer);
                break;
        }
    }

    /**
     * Runs the check-in guards in order, and stops at the first one that fails, usually showing a
     * dialog. The order is: permissions, the location check, the allowed check-in time, internet
     * when a distance rule applies, GPS accuracy, and the distance to the shop. Only when all pass
     * is insertCheck called with the fix stored in GlobaDataHolder.
     */
    private void check(Customer custChecking) {
        if (getActivity() == null) {
            return;
        }

        // When requestAllPermission returns false, the user is told which permissions are needed
        // and check-in stops.
        boolean isRequest = ((MainActivity) getActivity()).requestAllPermission();
        if (!isRequest) {
            WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng", new PopupInterface() {
                @Override
                public void warnDialog() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
            return;
        }

        // When getLocation returns false, check-in stops silently without showing a dialog.
        boolean isLocationFake = MainActivity.googleService.getLocation();
        if (!isLocationFake) {
            return;
        }

        // The time window is tested only when a check-in time is configured. If parsing or the
        // test throws, a toast shows the message and the remaining guards still run.
        String CheckinTime = Utils.getCheckinTime(getActivity());
        if (!CheckinTime.isEmpty()) {
            try {
                boolean check = SettingsMy.checkTimeCheckin(CheckinTime);
                if (!check) {
                    WarnDialog.newInstance("Thông báo", "Đã quá thời gian checkin, vui lòng liên hệ admin để biết chi tiết", new PopupInterface() {
                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    }).show(getParentFragmentManager(), "WarnDialog");
                    return;
                }
            } catch (Exception ex) {
                MsgUtils.showToast(getActivity(), 1, ex.getMessage(), MsgUtils.ToastLength.SHORT);
            }
        }

        // When the customer has no CustomerDistance row, both the distance and the flag stay "0".
        // In that case the internet and distance guards below do not block.
        CustomerDistance customerDistance = checkCustomerDistance(custChecking);
        // Internet is only demanded when the customer has a distance rule
        if ((customerDistance.getIsDistance().equalsIgnoreCase("1") || customerDistance.getDistance().equalsIgnoreCase("200"))
                && !Utils.checkNetwork(getActivity()) && Utils.getRequiredInternet(getActivity()) == 1) {
            WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                @Override
                public void warnDialog() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
            return;
        }

        // The accuracy is compared with the configured limit. For example, with a limit of 50, a
        // fix of 80 is refused and the user is asked to refresh.
        double accuracyConfig = Utils.getAccuracyConfig(getContext());
        if (GlobaDataHolder.accuracy > accuracyConfig) {
            WarnDialog.newInstance("Thông báo", "Tọa độ của bạn có sai số lớn (" + GlobaDataHolder.accuracy + ") vui lòng bấm nút refresh và thử lại.", new PopupInterface() {
                @Override
                public void warnDialog() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
            return;
        }

        // If the customer has already been visited today according to the CheckVisitDy query, the
        // distance rule below is skipped.
        boolean checkVisitCustomer = Utils.checkVisitCustomer(getActivity(), getString(R.string.CheckVisitDy), custChecking.getCode(), Utils.getCurrentDay());
        // Blocks only when all of these hold: the customer's IsDistance is "1", the current fix is
        // farther from the shop than the stored Distance value, the customer has not been visited
        // today, and the fragment was opened in route mode. Distance is parsed only after the flag
        // test passes. For example, with Distance "200" and a computed 350 the check-in is
        // refused, and the dialog action resets GPS.
        if (customerDistance.getIsDistance().equalsIgnoreCase("1") && Utils.distance(GlobaDataHolder.lat, GlobaDataHolder.lng, custChecking.getLat(), custChecking.getLng()) > Double.parseDouble(customerDistance.getDistance()) && !checkVisitCustomer && isRoute) {
            WarnDialog.newInstance("Thông báo", "Vị trí hiện tại không chính xác, vui lòng tiến lại gần shop để checkin", new PopupInterface() {
                @Override
                public void warnDialog() {
                    ((MainActivity) getActivity()).resetGPS();
                }

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
            return;
        }

        insertCheck(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy, custChecking);
    }

    /**
     * Returns the customer's distance rule, starting from defaults of "0". If the query returns
     * several rows, the last row read wins. A failed query is logged and the defaults are
     * returned.
     */
    private CustomerDistance checkCustomerDistance(Customer custChecking) {
        CustomerDistance customerDistance = new CustomerDistance(custChecking.getCode(), "0", "0");
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("select * from CustomerDistance where CustCode = ?", new String[]{custChecking.getCode()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                customerDistance.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                customerDistance.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("Distance")));
                customerDistance.setIsDistance(cursor.getString(cursor.getColumnIndexOrThrow("IsDistance")));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        return customerDistance;
    }

    /**
     * Writes one check-in row (Type "CI", IsSync "false") into LocationTracking. The next step
     * starts only if that insert succeeded. The count stays 0 when insert returns -1 or throws,
     * and in that case nothing else happens.
     */
    public void insertCheck(double lati, double longi, double accuracy, Customer customer) {
        // The same day value is stored as the row's SessionNbr and in SaveData, so later steps can
        // find this session.
        String day = Utils.getDayNBR();
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            ContentValues contentValues = new ContentValues();
            contentValues.put("CpnyCode", customer.getCpnyCode());
            contentValues.put("UserCode", user.getUserCode());
            contentValues.put("CustCode", customer.getCode());
            contentValues.put("Type", "CI");
            contentValues.put("SessionNbr", day);
            contentValues.put("SessionTime", Utils.getDay());
            contentValues.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
            contentValues.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            contentValues.put("Lat", lati);
            contentValues.put("Lng", longi);
            contentValues.put("Accuracy", accuracy);
            contentValues.put("Note", "");
            contentValues.put("IsSync", "false");

            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written,
            // so a success is counted only for a real row id.
            long rowId = database.insert("LocationTracking", null, contentValues);
            if (rowId != -1) {
                count++;
                Log.i("kqua", "Newly inserted customer row id: " + rowId);
            }
            Log.i("kqua", "Newly inserted LocationTracking row id: " + rowId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Saves the check-in session with "ImageShopFragment" as the last activity, and only then
        // hands the customer to checkNextStep with its route flag set.
        if (count > 0) {
            SaveData saveData = new SaveData();
            saveData.setLastActivity("ImageShopFragment");
            saveData.setSessionNbr(day);
            saveData.setCuscode(customer.getCode());
            saveData.setName(customer.getCustName());
            saveData.setCpnyCode(customer.getCpnyCode());
            saveData.setCustClassCode(customer.getCustClassCode());
            SettingsMy.setSaveData(saveData);
            customer.setIsRoute(isRoute);
            ((MainActivity) getActivity()).checkNextStep(customer, "");
        }
    }

    /**
     * Hides six toolbar items while this screen is shown. findItem is called with no null check,
     * so each of these ids must exist in the menu that was inflated.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }

}
