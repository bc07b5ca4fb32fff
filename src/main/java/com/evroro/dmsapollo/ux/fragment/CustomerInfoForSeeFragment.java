/*
 * Shows a read-only summary of one customer from the local SQLite database: sales figures for the
 * last three months, recent orders, most-bought items, display-tracking history and accumulation
 * history. onCreateView sets up the host activity's toolbar and bottom bar, then initView binds
 * the views, opens the database and creates the list fields, and setData fills the header labels.
 * After that, the four load methods each run one query, refill their list field, and then either
 * hide their section or attach a new adapter over that list. initView must run before any loader,
 * because it opens the database and creates the lists the loaders fill. Reselecting the sync tab
 * shows a sync dialog, and both of its outcomes rerun three of the loaders.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerInfo;
import com.evroro.dmsapollo.entities.HistoryAccumulate;
import com.evroro.dmsapollo.entities.HistoryDisplayTracking;
import com.evroro.dmsapollo.entities.HistorySale;
import com.evroro.dmsapollo.entities.Order;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.OrderInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.HistoryAccumulateRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.HistoryDisplayTrackingRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.HistoryOrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.RecentOrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.roughike.bottombar.OnTabReselectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description A simple {@link Fragment} subclass.
 */
public class CustomerInfoForSeeFragment extends Fragment implements View.OnClickListener {

    /**
     * Opened in initView and shared by every load method, each of which wraps its query in its own
     * non-exclusive transaction.
     */
    private SQLiteDatabase database;
    /**
     * Set only by newInstance and never written to the arguments bundle, so the fragment must be
     * built through that factory before its view is created; setData, the loaders and onClick all
     * read it.
     */
    private Customer customer;
    /**
     * These four lists are created in initView, cleared and refilled by their loaders, and handed
     * to the adapters, so each adapter and its loader share the same list instance.
     */
    private List<HistorySale> listHistory;
    private List<Order> listOrder;
    private List<HistoryDisplayTracking> listHistoryDisplayTracking;
    private List<HistoryAccumulate> listHistoryAccumulate;
    /**
     * These adapters stay null until their list first comes back with rows, and a new one is
     * assigned every time its loader finds rows.
     */
    private HistoryOrderRecycleviewAdapter historyOrderRecycleviewAdapter;
    private RecentOrderRecycleviewAdapter recentOrderRecycleviewAdapter;
    private HistoryDisplayTrackingRecycleviewAdapter cttbRecycleviewAdapter;
    private HistoryAccumulateRecycleviewAdapter cttlRecycleviewAdapter;

    /**
     * Taken from SettingsMy in onCreate; its user code restricts the order and best-bought queries
     * to this salesman.
     */
    private User user;
    private TextView txtLabelCurrent, txtLabelCurrent1, txtLabelCurrent2, txtCustName,
            txtMonthCurrent, txtMonthCurrent1, txtMonthCurrent2,
            txtCustClass, txtSku, txtNumberDatePerMonth, txtSum2MonthAgo, txtSumMonthCurrent, txtSum3MonthRecently;
    /**
     * The map icon opens the customer's position through onClick, and the check-in icon is hidden
     * in initView.
     */
    public ImageView imgMap;
    public ImageView imgCheckin;
    private RecyclerView recyclerViewHistory, recyclerViewOrder, recyclerViewCttb, recyclerViewCttl;
    /**
     * Containers for the four list sections, hidden by the loaders when their query returns no
     * rows.
     */
    private View view5OrderRecent, view5ItemBestBuy, viewCttb, viewCttl;

    public CustomerInfoForSeeFragment() {
        // Required empty public constructor
    }


    /**
     * @param customer the customer to show.
     * @return A new instance of fragment CustomerInfoForSeeFragment.
     */
    public static CustomerInfoForSeeFragment newInstance(Customer customer) {
        // The customer goes straight into a field and the bundle stays empty, so the customer is
        // present only on an instance created here.
        CustomerInfoForSeeFragment fragment = new CustomerInfoForSeeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.customer = customer;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called to hide the host's menu items while this
        // screen is shown.
        setHasOptionsMenu(true);
        // Read once per onCreate, so a user switch takes effect only when the fragment is created
        // again.
        user = SettingsMy.getActiveUser();
    }

    /**
     * Inflates the layout and reconfigures the host activity's shared toolbar widgets, then runs
     * the setup and load steps in a fixed order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_info, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Thông tin Khách Hàng");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The back area belongs to the host activity, so this listener replaces any
                // listener another screen set on it.
                getActivity().onBackPressed();
            }
        });

        // initView must come before setData and the loaders, because it binds the text views,
        // opens the database and creates the lists they use.
        setTab();
        initView(view);
        setData();
        // Each loader catches its own exceptions, so a failing query only leaves its own section
        // unfilled or hidden and does not stop the ones after it.
        loadCustomerInfo();
        loadOrder();
        loadHistory();
        loadHistoryDisplayTracking();
        loadHistoryAccumulate();
        return view;
    }

    /**
     * Fills the sales figures from the resource SQL template GetCustomerInfo, which is formatted
     * with the customer code.
     */
    private void loadCustomerInfo() {
        try {
            database.beginTransactionNonExclusive();
            // sqlEscapeString wraps the code in single quotes and doubles any quote inside it, so
            // the template's placeholder receives a ready SQL string literal.
            Cursor cursor = database.rawQuery(String.format(
                    getString(R.string.GetCustomerInfo),
                    DatabaseUtils.sqlEscapeString(String.valueOf(customer.getCode()))),
                    null
            );
            // Every row overwrites the same text views, so when several rows come back the last
            // one is what stays on screen; with zero rows the views keep their layout defaults.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CustomerInfo customerInfo = new CustomerInfo();

                // getColumnIndexOrThrow throws if the query lacks the column; that exception lands
                // in the catch below and skips setTransactionSuccessful.
                double aVG_AMOUNT = cursor.getDouble(
                        cursor.getColumnIndexOrThrow("AVG_AMOUNT")
                );
                double amount_1 = cursor.getDouble(
                        cursor.getColumnIndexOrThrow("Amount_1")
                );
                double amount_2 = cursor.getDouble(
                        cursor.getColumnIndexOrThrow("Amount_2")
                );
                double amount_3 = cursor.getDouble(
                        cursor.getColumnIndexOrThrow("Amount_3")
                );
                double amountTotal = cursor.getDouble(
                        cursor.getColumnIndexOrThrow("AmountTotal")
                );
                String numOfMonth = cursor.getString(
                        cursor.getColumnIndexOrThrow("NumOfMonth")
                );
                String sKU = cursor.getString(
                        cursor.getColumnIndexOrThrow("SKU")
                );
                double sUMCurrent = cursor.getDouble(
                        cursor.getColumnIndexOrThrow("SUMCurrent")
                );
                customerInfo.setaVG_AMOUNT(aVG_AMOUNT);
                customerInfo.setAmount_1(amount_1);
                customerInfo.setAmount_2(amount_2);
                customerInfo.setAmount_3(amount_3);
                customerInfo.setAmountTotal(amountTotal);
                customerInfo.setNumOfMonth(numOfMonth);
                customerInfo.setsKU(sKU);
                customerInfo.setsUMCurrent(sUMCurrent);
                setCustomerInfo(customerInfo);
            }
            // Reached only when every row was read, so an exception makes endTransaction roll back
            // instead of commit.
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            // Runs on success and on failure alike, so the transaction opened above is always
            // ended.
            database.endTransaction();
        }
    }

    /**
     * Copies one CustomerInfo into the text views, formatting amounts with Utils.formatCurrency2.
     * The three-month total is Amount_1 + Amount_2 + Amount_3, so 100, 200 and 300 show as the
     * formatted value of 600. The slot named txtSum2MonthAgo shows AVG_AMOUNT rather than a
     * monthly amount.
     */
    private void setCustomerInfo(CustomerInfo customerInfo) {
        txtNumberDatePerMonth.setText(customerInfo.getNumOfMonth());
        txtSum2MonthAgo.setText(Utils.formatCurrency2(customerInfo.getaVG_AMOUNT()));
        txtSumMonthCurrent.setText(Utils.formatCurrency2(customerInfo.getsUMCurrent()));
        txtSku.setText(customerInfo.getsKU());
        txtSum3MonthRecently.setText(Utils.formatCurrency2(customerInfo.getAmount_1() + customerInfo.getAmount_2() + customerInfo.getAmount_3()));
        // Amount_1, Amount_2 and Amount_3 go into the views named to pair with txtLabelCurrent,
        // txtLabelCurrent1 and txtLabelCurrent2, which setData labels as one, two and three months
        // back.
        txtMonthCurrent.setText(Utils.formatCurrency2(customerInfo.getAmount_1()));
        txtMonthCurrent1.setText(Utils.formatCurrency2(customerInfo.getAmount_2()));
        txtMonthCurrent2.setText(Utils.formatCurrency2(customerInfo.getAmount_3()));
    }

    /**
     * Installs a reselect listener on the host's bottom bar. Reselecting a navigation tab forwards
     * to the matching MainActivity method, while reselecting sync opens the sync dialog.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_home:
                        // If the fragment is detached, getActivity() returns null and the call
                        // throws NullPointerException; it is caught and printed so the listener
                        // does not crash.
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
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
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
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
                    case R.id.action_sync:
                        // Both callbacks run the same reload and differ only in the toast text, so
                        // the screen is refreshed whether the sync succeeded or failed.
                        ProgressSyncDialog.newInstance(new SyncInterface() {
                            @Override
                            public void onSyncSuccess() {
                                // The adapters only exist once their lists had data
                                if (historyOrderRecycleviewAdapter != null) {
                                    historyOrderRecycleviewAdapter.clear();
                                    historyOrderRecycleviewAdapter.notifyDataSetChanged();
                                }
                                if (recentOrderRecycleviewAdapter != null) {
                                    recentOrderRecycleviewAdapter.clear();
                                    recentOrderRecycleviewAdapter.clear();
                                }
                                // Only the customer figures, orders and best-bought items are
                                // reloaded here; the display-tracking and accumulation sections
                                // keep their earlier data.
                                loadCustomerInfo();
                                loadOrder();
                                loadHistory();
                                // The toast reports the sync outcome in the user-facing language.
                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                            }

                            @Override
                            public void onSyncFail() {
                                if (historyOrderRecycleviewAdapter != null) {
                                    historyOrderRecycleviewAdapter.clear();
                                    historyOrderRecycleviewAdapter.notifyDataSetChanged();
                                }

                                if (recentOrderRecycleviewAdapter != null) {
                                    recentOrderRecycleviewAdapter.clear();
                                    recentOrderRecycleviewAdapter.clear();
                                }
                                loadCustomerInfo();
                                loadOrder();
                                loadHistory();
                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                            }
                        }).show(getFragmentManager(), "ProgressSyncDialog");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Loads the customer's recent orders from the resource template Get5OrderRecent. The template
     * gets two escaped values, the customer code first and the user code second, so its
     * placeholders must follow that order.
     */
    private void loadOrder() {
        // The list is cleared before the query, so a failing query leaves it empty and the section
        // below is hidden.
        listOrder.clear();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(
                    getString(R.string.Get5OrderRecent),
                    DatabaseUtils.sqlEscapeString(String.valueOf(customer.getCode())),
                    DatabaseUtils.sqlEscapeString(String.valueOf(user.getUserCode()))
            ),
                    null
            );

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String code = cursor.getString(
                        cursor.getColumnIndexOrThrow("Code")
                );
                String orderDate = cursor.getString(
                        cursor.getColumnIndexOrThrow("OrderDate")
                );

                double amount = cursor.getDouble(
                        cursor.getColumnIndexOrThrow("Amount")
                );


                String SKU = cursor.getString(
                        cursor.getColumnIndexOrThrow("SKU")
                );

                String isSync = cursor.getString(
                        cursor.getColumnIndexOrThrow("IsSync")
                );
                String shipDate = cursor.getString(
                        cursor.getColumnIndexOrThrow("ShipDate")
                );
                String note = cursor.getString(
                        cursor.getColumnIndexOrThrow("Note")
                );
                // Reads the same Amount column again, this time as a String, so amount and
                // detailAmount hold one value in two types.
                String detailAmount = cursor.getString(
                        cursor.getColumnIndexOrThrow("Amount")
                );

                String origAmt = cursor.getString(
                        cursor.getColumnIndexOrThrow("OrigAmt")
                );
                String lineDisc = cursor.getString(
                        cursor.getColumnIndexOrThrow("LineDisc")
                );
                String groupDisc = cursor.getString(
                        cursor.getColumnIndexOrThrow("GroupDisc")
                );

                String docDisc = cursor.getString(
                        cursor.getColumnIndexOrThrow("DocDisc")
                );
                // The arguments follow the Order constructor's parameter order, not the order the
                // columns were read in, so keep their positions when editing.
                Order order = new Order(
                        code,
                        orderDate,
                        shipDate,
                        SKU,
                        amount,
                        detailAmount,
                        lineDisc,
                        origAmt,
                        note,
                        isSync,
                        groupDisc,
                        docDisc
                );
                listOrder.add(order);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // Empty and size <= 0 mean the same here; an empty result hides the whole recent-orders
        // section.
        if (listOrder.size() <= 0) {
            view5OrderRecent.setVisibility(View.GONE);
        } else {
            view5OrderRecent.setVisibility(View.VISIBLE);
            // A new adapter is built on each load with a listener that opens the tapped order
            // through the host's onOrderDetailSelected1.
            recentOrderRecycleviewAdapter = new RecentOrderRecycleviewAdapter(getActivity(),
                    listOrder, new OrderInterface() {
                @Override
                public void onOrderSelected(Order order) {
                    ((MainActivity) getActivity()).onOrderDetailSelected1(order);
                }
            });

            recyclerViewOrder.setAdapter(recentOrderRecycleviewAdapter);
        }
    }

    /**
     * Finds this customer's five most-bought products for the current cycle. The cycle number
     * comes from the SI_Cycle row whose FromDate to ToDate range contains today; if no row
     * matches, the subquery gives NULL, the equality fails and no rows come back. Free items and
     * products of type 'B' are left out. Rows are grouped by product and unit, so one product sold
     * in two units appears as two entries.
     */
    private void loadHistory() {
        listHistory.clear();
        try {
            database.beginTransactionNonExclusive();
            String sql = "SELECT  odt.ProductCode as Code,p.Name as Name,SUM(odt.Qty) as Qty,odt.Unit as Unit FROM OrderDetail odt \n" +
                    " INNER JOIN Product p ON p.Code = odt.ProductCode " +
                    " INNER JOIN [Order] od " +
                    " ON odt.OrderCode = od.Code " +
                    "AND od.CycleNbr = (SELECT Cycle " +
                    "FROM SI_Cycle " +
                    " WHERE ? BETWEEN strftime('%Y-%m-%d',FromDate) AND strftime('%Y-%m-%d',ToDate )) " +
                    "\n" +
                    " AND  ProductType <> 'B' AND odt.FreeItem = '0' AND od.CustCode = ?" +
                    " AND od.Salesman = ?" +
                    " GROUP BY odt.ProductCode,odt.Unit ORDER BY SUM(odt.Qty) DESC limit 5";

            // The three values bind to the question marks in order: current day, customer code,
            // then salesman code. They are passed as parameters, so no escaping is needed as it is
            // in the template-based loaders.
            Cursor cursor = database.rawQuery(sql,
                    new String[]{
                            String.valueOf(Utils.getCurrentDay()),
                            String.valueOf(customer.getCode()),
                            String.valueOf(user.getUserCode())
                    }
            );

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String code = cursor.getString(
                        cursor.getColumnIndexOrThrow("Code")
                );
                String name = cursor.getString(
                        cursor.getColumnIndexOrThrow("Name")
                );
                String unit = cursor.getString(
                        cursor.getColumnIndexOrThrow("Unit")
                );

                // The summed quantity is read with getInt, so any fractional part of the sum is
                // dropped.
                int number = cursor.getInt(
                        cursor.getColumnIndexOrThrow("Qty")
                );

                HistorySale historySale = new HistorySale(
                        code,
                        name,
                        number,
                        unit
                );
                listHistory.add(historySale);
            }
            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // Hides the best-bought section when there are no rows; otherwise it attaches a new
        // adapter over the shared listHistory.
        if (listHistory.size() <= 0) {
            view5ItemBestBuy.setVisibility(View.GONE);
        } else {
            view5ItemBestBuy.setVisibility(View.VISIBLE);
            historyOrderRecycleviewAdapter = new HistoryOrderRecycleviewAdapter(getActivity(),
                    listHistory);
            recyclerViewHistory.setAdapter(historyOrderRecycleviewAdapter);
        }
    }

    /**
     * Reads every HistoryDisplayTracking row for the customer, with no limit or ordering, into
     * listHistoryDisplayTracking for the display-tracking section.
     */
    private void loadHistoryDisplayTracking() {
        listHistoryDisplayTracking.clear();
        try {
            database.beginTransactionNonExclusive();
            String sql = "SELECT * FROM HistoryDisplayTracking" +
                    " WHERE CustCode = ?";

            Cursor cursor = database.rawQuery(sql,
                    new String[]{String.valueOf(customer.getCode())}
            );

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String displayCode = cursor.getString(
                        cursor.getColumnIndexOrThrow("DisplayCode")
                );
                String displayDescr = cursor.getString(
                        cursor.getColumnIndexOrThrow("DisplayDescr")
                );
                String displayBreakCode = cursor.getString(
                        cursor.getColumnIndexOrThrow("DisplayBreakCode")
                );
                String custCode = cursor.getString(
                        cursor.getColumnIndexOrThrow("CustCode")
                );
                String result = cursor.getString(
                        cursor.getColumnIndexOrThrow("Result")
                );
                HistoryDisplayTracking displayTracking = new HistoryDisplayTracking(
                        displayCode,
                        displayDescr,
                        displayBreakCode,
                        custCode,
                        result
                );
                listHistoryDisplayTracking.add(displayTracking);
            }
            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // An empty result, including one caused by a caught exception, hides the display-tracking
        // section.
        if (listHistoryDisplayTracking.isEmpty()) {
            viewCttb.setVisibility(View.GONE);
        } else {
            viewCttb.setVisibility(View.VISIBLE);
            cttbRecycleviewAdapter = new HistoryDisplayTrackingRecycleviewAdapter(getActivity(),
                    listHistoryDisplayTracking);
            recyclerViewCttb.setAdapter(cttbRecycleviewAdapter);
        }
    }

    /**
     * Reads every HistoryAccumulate row for the customer, with no limit or ordering, and fills the
     * accumulation section the same way the display-tracking loader does.
     */
    private void loadHistoryAccumulate() {
        listHistoryAccumulate.clear();
        try {
            database.beginTransactionNonExclusive();
            String sql = "SELECT * FROM HistoryAccumulate" +
                    " WHERE CustCode = ?";

            Cursor cursor = database.rawQuery(sql,
                    new String[]{String.valueOf(customer.getCode())}
            );

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String displayCode = cursor.getString(
                        cursor.getColumnIndexOrThrow("DisplayCode")
                );
                String displayDescr = cursor.getString(
                        cursor.getColumnIndexOrThrow("DisplayDescr")
                );
                String displayBreakCode = cursor.getString(
                        cursor.getColumnIndexOrThrow("DisplayBreakCode")
                );
                String custCode = cursor.getString(
                        cursor.getColumnIndexOrThrow("CustCode")
                );
                String schemaNbr = cursor.getString(
                        cursor.getColumnIndexOrThrow("SchemaNbr")
                );
                // The quantity and amount columns are all read with getInt, so each value is held
                // as a whole number.
                int qtyAccumulated = cursor.getInt(
                        cursor.getColumnIndexOrThrow("QtyAccumulated")
                );
                int totalAmt = cursor.getInt(
                        cursor.getColumnIndexOrThrow("TotalAmt")
                );
                int totalQty = cursor.getInt(
                        cursor.getColumnIndexOrThrow("TotalQty")
                );
                int remain = cursor.getInt(
                        cursor.getColumnIndexOrThrow("Remain")
                );
                // True only when the stored value is exactly 1; 0, 2 or a NULL (read as 0) all
                // give false.
                boolean isAmount = Integer.valueOf(cursor.getInt(
                        cursor.getColumnIndexOrThrow("IsAmount"))) == 1;
                // The argument order follows the HistoryAccumulate constructor, not the read
                // order, so keep the positions when editing.
                HistoryAccumulate accumulate = new HistoryAccumulate(
                        displayCode,
                        custCode,
                        qtyAccumulated,
                        remain,
                        totalAmt,
                        totalQty,
                        displayBreakCode,
                        displayDescr,
                        schemaNbr,
                        isAmount
                );
                listHistoryAccumulate.add(accumulate);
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
            cttlRecycleviewAdapter = new HistoryAccumulateRecycleviewAdapter(getActivity(),
                    listHistoryAccumulate);
            recyclerViewCttl.setAdapter(cttlRecycleviewAdapter);
        }
    }

    /**
     * Writes the customer header and the labels for the three previous months, wrapping across the
     * year boundary. With Utils.getMonth() giving "2": 2-1=1 gives month 1, 2-2=0 gives month 12,
     * and 2-3=-1 gives month 11. With "3": 3-3=0 gives month 12, and 3-1 and 3-2 give months 2 and
     * 1.
     */
    private void setData() {
        // The header combines the customer code and name with " - " between them.
        txtCustName.setText(customer.getCode() + " - " + customer.getCustName());
        // Double.parseDouble means Utils.getMonth() must return a numeric string, or this throws
        // NumberFormatException and stops onCreateView.
        double currentMonth = Double.parseDouble(Utils.getMonth()) - 1;
        int currentMonthInt = (Double.valueOf(currentMonth)).intValue();
        if (currentMonth == 0) {
            txtLabelCurrent.setText("Tháng 12");
        } else {
            txtLabelCurrent.setText("Tháng " + currentMonthInt);
        }

        double currentMonth1 = Double.parseDouble(Utils.getMonth()) - 2;
        int currentMonthInt1 = (Double.valueOf(currentMonth1)).intValue();
        if (currentMonth1 == 0) {
            txtLabelCurrent1.setText("Tháng 12");
        } else if (currentMonth1 == -1) {
            txtLabelCurrent1.setText("Tháng 11");
        } else {
            txtLabelCurrent1.setText("Tháng " + currentMonthInt1);
        }

        double currentMonth2 = Double.parseDouble(Utils.getMonth()) - 3;
        int currentMonthInt2 = (Double.valueOf(currentMonth2)).intValue();
        if (currentMonth2 == 0) {
            txtLabelCurrent2.setText("Tháng 12");
        } else if (currentMonth2 == -1) {
            txtLabelCurrent2.setText("Tháng 11");
        } else if (currentMonth2 == -2) {
            txtLabelCurrent2.setText("Tháng 10");
        } else {
            txtLabelCurrent2.setText("Tháng " + currentMonthInt2);
        }

        // The customer's description fills the class text view.
        txtCustClass.setText(customer.getDescription());
    }

    /**
     * Binds every view used by the loaders and setData, opens the database, creates the four
     * lists, and gives each RecyclerView a vertical LinearLayoutManager.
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


        // The loaders depend on this handle, which is why initView runs before them in
        // onCreateView.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        txtCustName = view.findViewById(R.id.txt_cust_name);
        imgCheckin = view.findViewById(R.id.img_checkin);
        // The check-in icon is hidden, and although it still gets this click listener, onClick
        // does nothing for its id.
        imgCheckin.setVisibility(View.GONE);
        imgMap = view.findViewById(R.id.img_map);

        recyclerViewHistory = view.findViewById(R.id.recycleview_history);
        recyclerViewOrder = view.findViewById(R.id.recycleview_order);
        recyclerViewCttb = view.findViewById(R.id.recycleview_cttb);
        recyclerViewCttl = view.findViewById(R.id.recycleview_cttl);


        imgCheckin.setOnClickListener(this);
        imgMap.setOnClickListener(this);
        // New lists are made each time the view is created, so any adapter from a previous view is
        // not tied to them.
        listHistory = new ArrayList<>();
        listOrder = new ArrayList<>();
        listHistoryDisplayTracking = new ArrayList<>();
        listHistoryAccumulate = new ArrayList<>();
        recyclerViewOrder.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewOrder.setLayoutManager(layoutManager);
        recyclerViewOrder.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so that the list scrolls together with the enclosing
        // layout instead of on its own.
        recyclerViewOrder.setNestedScrollingEnabled(false);

        recyclerViewHistory.setHasFixedSize(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewHistory.setLayoutManager(layoutManager1);
        recyclerViewHistory.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHistory.setNestedScrollingEnabled(false);

        recyclerViewCttl.setHasFixedSize(false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        layoutManager2.setAutoMeasureEnabled(true);
        recyclerViewCttl.setLayoutManager(layoutManager2);
        recyclerViewCttl.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCttl.setNestedScrollingEnabled(false);

        recyclerViewCttb.setHasFixedSize(false);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        layoutManager3.setAutoMeasureEnabled(true);
        recyclerViewCttb.setLayoutManager(layoutManager3);
        recyclerViewCttb.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCttb.setNestedScrollingEnabled(false);
    }

    /**
     * Only the map icon is handled: it asks the host activity to show the customer's shop
     * position, and any other id falls through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_map:
                ((MainActivity) getActivity()).onPosionShopSelected(customer);
                break;
        }
    }

    /**
     * Hides six of the host's menu items on this screen; findItem returns null for an id the
     * inflated menu lacks, so the host menu must contain all six.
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
