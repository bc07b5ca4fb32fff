/*
 * Lists the active user's orders for the current sales cycle from the local SQLite database,
 * filters them as the user types, and deletes a chosen order after the user confirms. initView
 * builds the lists and database handle, and loadOrder fills the list and builds a new adapter
 * whose callbacks start a deletion. Deletion is a chain of private methods, each calling the next
 * after its own transaction: order lines, full-order lines, order, then full order. For status
 * "NV" the chain goes on to return stock, total the merged lines, and insert the full order and
 * its lines again. listOrdDetail and lstOrder1 carry data from loadOrderDetail to the end of that
 * chain, and the success dialog clears them and reloads.
 */
package com.evroro.dmsapollo.ux.fragment.report_sale;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.OrderSalesman;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.ReportOrderInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.ReportOrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.SuccessDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one database handle, opened in initView and shared by every query, delete and insert in
 * the class; each step begins and ends its own transaction on it.
 */
public class ListOrderFragment extends Fragment {
    private SQLiteDatabase database;
    private TextInputLayout searchInput;
    private RecyclerView recyclerViewOrder;
    /**
     * Chooses the cycle table in loadOrder: "M" in any case selects SI_Cycle, and anything else,
     * including the empty default, selects SI_WeekCycle.
     */
    private String type = "";
    private User user;
    private ReportOrderRecycleviewAdapter adapter;
    /**
     * Detail lines of the order being deleted, merged by product with the lines of its full order;
     * total and insertOrderDetail read it to rebuild the full order.
     */
    private List<CartItemDetail> listOrdDetail;
    /**
     * Product code and quantity of each line of the order being deleted, taken before any merging,
     * so updateOrderSaleman gives back only that order's own quantities.
     */
    private List<OrderSalesman> lstOrder1;

    /**
     * Orders shown in the list; loadOrder clears and refills this same object and hands it to a
     * new adapter.
     */
    private List<CartItem> list;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the type
     * comes from the arguments instead.
     */
    public ListOrderFragment() {

    }

    /**
     * The type is kept in the field and in the argument bundle, so a fragment the system rebuilds
     * from its arguments keeps the same type.
     */
    public static ListOrderFragment newInstance(String param) {

        ListOrderFragment fragment = new ListOrderFragment();
        Bundle args = new Bundle();
        args.putString("type", param);

        fragment.setArguments(args);
        fragment.type = param;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called, which is where the add-customer item is
        // hidden.
        setHasOptionsMenu(true);
        // The active user supplies the customer and user codes bound into the queries and the
        // salesman code written by saveOrder.
        this.user = SettingsMy.getActiveUser();
        if (getArguments() != null) {
            // The "" default, used when the key is absent, sends loadOrder to the week cycle
            // table.
            type = getArguments().getString("type", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_list_order, container, false);
        // initView must come first, since it creates the lists, the database handle and the
        // RecyclerView that loadOrder fills; eventSearch then relies on the adapter that loadOrder
        // sets.
        initView(view);
        loadOrder();
        eventSearch();
        return view;
    }

    private void eventSearch() {
        // Each change passes the whole current text to the adapter's filter. The adapter field is
        // read when the text changes, not when the listener is added, so after loadOrder builds a
        // new adapter the search goes to that one.
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadOrder() {
        // Cleared first so a reload after a delete or a warning does not show rows twice.
        list.clear();
        try {
            database.beginTransactionNonExclusive();

            String sql = "";
            // The two queries differ only in the cycle table. Each keeps this salesman's orders
            // whose customer is not the user's own customer code, dated from the start of the
            // cycle that contains today up to today, newest first. If no cycle row contains today,
            // the subquery yields NULL, BETWEEN is never true, and the list comes out empty.
            if (type.equalsIgnoreCase("M")) {
                sql = "SELECT od.Code,od.Status,od.OrderFull, c.Code as CustCode,od.CpnyCode, c.CustName, od.ShipDate, od.Amount,od.TxbAmt,od.TaxAmt,od.LineDisc,od.GroupDisc,od.DocDisc,od.OrigAmt,od.Note,od.OrderDate,od.IsSync \n" +
                        " FROM [Order] od\n" +
                        " INNER JOIN Customer c ON c.Code = od.CustCode\n" +
                        " WHERE od.CustCode <> ? AND od.Salesman = ? AND strftime('%Y-%m-%d',od.OrderDate) BETWEEN ( SELECT strftime('%Y-%m-%d',FromDate) AS FromDate FROM SI_Cycle WHERE ? BETWEEN strftime('%Y-%m-%d',FromDate) AND strftime('%Y-%m-%d',ToDate)) AND ? order by OrderDate DESC";
            } else {
                sql = "SELECT od.Code,od.Status,od.OrderFull, c.Code as CustCode,od.CpnyCode, c.CustName, od.ShipDate, od.Amount,od.TxbAmt,od.TaxAmt,od.LineDisc,od.GroupDisc,od.DocDisc,od.OrigAmt,od.Note,od.OrderDate,od.IsSync \n" +
                        " FROM [Order] od\n" +
                        " INNER JOIN Customer c ON c.Code = od.CustCode\n" +
                        " WHERE od.CustCode <> ? AND od.Salesman = ? AND strftime('%Y-%m-%d',od.OrderDate) BETWEEN ( SELECT strftime('%Y-%m-%d',FromDate) AS FromDate FROM SI_WeekCycle WHERE ? BETWEEN strftime('%Y-%m-%d',FromDate) AND strftime('%Y-%m-%d',ToDate)) AND ? order by OrderDate DESC";
            }
            // The four parameters bind in order: the customer code to exclude, the salesman code,
            // today for finding the cycle, and today again as the upper date bound.
            String[] args = new String[]{String.valueOf(user.getCustomerCode()), String.valueOf(user.getUserCode()),
                    String.valueOf(Utils.getCurrentDay()), String.valueOf(Utils.getCurrentDay())};
            Cursor cursor = database.rawQuery(sql, args);
            // Every column is read as a string; a missing column makes getColumnIndexOrThrow
            // throw, and the catch logs it, leaving whatever rows were already read in list.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItem obj = new CartItem();
                obj.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                obj.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                obj.setOrderFull(cursor.getString(cursor.getColumnIndexOrThrow("OrderFull")));
                obj.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                obj.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                obj.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                obj.setShipDate(cursor.getString(cursor.getColumnIndexOrThrow("ShipDate")));
                obj.setAmount(cursor.getString(cursor.getColumnIndexOrThrow("Amount")));
                obj.setTaxAmt(cursor.getString(cursor.getColumnIndexOrThrow("TaxAmt")));
                obj.setTxbAmt(cursor.getString(cursor.getColumnIndexOrThrow("TxbAmt")));
                obj.setOrigAmt(cursor.getString(cursor.getColumnIndexOrThrow("OrigAmt")));
                obj.setOrderDate(cursor.getString(cursor.getColumnIndexOrThrow("OrderDate")));
                obj.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                obj.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
                obj.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
                obj.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                obj.setIsSync(cursor.getString(cursor.getColumnIndexOrThrow("IsSync")));
                list.add(obj);

            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            // endTransaction runs on both paths, so the handle is never left inside a transaction;
            // the adapter below is built even after a failure and shows whatever rows were read.
            database.endTransaction();
        }
        // A new adapter is made on each load around the same list; its callbacks open the order
        // detail in MainActivity or start deletion.
        adapter = new ReportOrderRecycleviewAdapter(getActivity(), list, new ReportOrderInterface() {
            @Override
            public void onOrderSelected(CartItem item) {
                ((MainActivity) getActivity()).onOrderDetailSelected(item);
            }

            @Override
            public void onDelete(CartItem orderItem, String isSync) {
                // isSync is compared as the text "true" in any case; a synced order is never
                // deleted, and the warning's callback reloads the list.
                if (isSync.equalsIgnoreCase("true")) {
                    WarnDialog.newInstance("Thất bại", "Đơn hàng đã được đồng bộ, Bạn không thể xóa đơn hàng này", new PopupInterface() {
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
                            loadOrder();
                        }
                    }).show(getFragmentManager(), "WarnDialog");
                } else {
                    // Deletion starts only from yesOption; choosing no leaves the data untouched.
                    YesNoDialog.newInstance("Xóa đơn hàng", "Bạn có chắc chắn muốn xóa đơn hàng này không", new PopupInterface() {
                        @Override
                        public void yesOption() {
                            // "NV" orders take the longer path: their lines are read back and
                            // merged, and both orders are deleted and then rebuilt as one. Every
                            // other status deletes straight away, starting at the order's own
                            // lines.
                            if (orderItem.getStatus().equalsIgnoreCase("NV")) {
                                loadOrderDetail(orderItem);
                            } else {
                                deleteOrderDetailVanSale(orderItem);
                            }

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
                    }, "Đồng ý", "Hủy bỏ").show(getFragmentManager(), "YesNoDialog");

                }
            }
        });
        recyclerViewOrder.setAdapter(adapter);
    }

    /**
     * Collects the lines of this order and of its full order into listOrdDetail, merged by
     * product. It records each of this order's quantities in lstOrder1 so they can be given back
     * to stock, then starts the delete chain. The chain does not run if either read failed.
     */
    private void loadOrderDetail(CartItem item) {
        // Both lists are fields reused across deletions, so they are emptied first; otherwise
        // stale lines would be merged into the rebuilt order and returned to stock.
        lstOrder1.clear();
        listOrdDetail.clear();
        try {
            database.beginTransactionNonExclusive();
            // String.format puts the numbered parameters ?1 and ?2 into the resource query; they
            // bind to the user code and this order's code.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOrderDetailReport)
                    , "?1", "?2"), new String[]{String.valueOf(user.getUserCode()), String.valueOf(item.getCode())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItemDetail obj = new CartItemDetail();
                obj.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                obj.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                obj.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
                obj.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                obj.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                obj.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
                obj.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
                obj.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                obj.setPriceVAT(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
                obj.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
                obj.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
                obj.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                obj.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                // Cnvtfact is filled from the same UnitRate column as the unit rate.
                obj.setCnvtfact(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                obj.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
                obj.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                obj.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
                obj.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
                obj.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
                obj.setCustClassCode(cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode")));
                obj.setChannel(cursor.getString(cursor.getColumnIndexOrThrow("Channel")));
                obj.setIsPromotion(cursor.getString(cursor.getColumnIndexOrThrow("isPromotion")));
                obj.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                obj.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
                obj.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                obj.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                obj.setAddr1(cursor.getString(cursor.getColumnIndexOrThrow("Addr1")));
                obj.setAddr2(cursor.getString(cursor.getColumnIndexOrThrow("Addr2")));
                obj.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                obj.setTaxID(cursor.getString(cursor.getColumnIndexOrThrow("TaxID")));
                // Total is quantity times price, both parsed from text. For example, Qty "4" and
                // Price "12.5" give 50.0. A null or non-numeric value throws
                // NumberFormatException, which is caught below, and the delete chain is never
                // started.
                obj.setTotal(Double.parseDouble(obj.getQty()) * Double.parseDouble(obj.getPriceVAT()));
                obj.setVAT("0");

                listOrdDetail.add(obj);
                // Only this order's lines reach lstOrder1, and the full order's lines added below
                // never do, so only these quantities go back to stock.
                lstOrder1.add(new OrderSalesman(obj.getProductCode(), obj.getQty()));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
            // Returning from the catch still runs finally, so the transaction ends without being
            // marked successful and nothing is deleted.
            return;
        } finally {
            database.endTransaction();
        }

        // merge the lines of the full order into the detail list
        try {
            database.beginTransactionNonExclusive();
            // Same row shape from a second resource query, bound to the user code and the full
            // order's code from OrderFull.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOrderDetailReport1)
                    , "?1", "?2"), new String[]{String.valueOf(user.getUserCode()), String.valueOf(item.getOrderFull())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItemDetail obj = new CartItemDetail();
                obj.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                obj.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                obj.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
                obj.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                obj.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                obj.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
                obj.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
                obj.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                obj.setPriceVAT(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
                obj.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
                obj.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
                obj.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                obj.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                obj.setCnvtfact(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                obj.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
                obj.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                obj.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
                obj.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
                obj.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
                obj.setCustClassCode(cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode")));
                obj.setChannel(cursor.getString(cursor.getColumnIndexOrThrow("Channel")));
                obj.setIsPromotion(cursor.getString(cursor.getColumnIndexOrThrow("isPromotion")));
                obj.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                obj.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
                obj.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                obj.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                obj.setAddr1(cursor.getString(cursor.getColumnIndexOrThrow("Addr1")));
                obj.setAddr2(cursor.getString(cursor.getColumnIndexOrThrow("Addr2")));
                obj.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                obj.setTaxID(cursor.getString(cursor.getColumnIndexOrThrow("TaxID")));
                obj.setTotal(Double.parseDouble(obj.getQty()) * Double.parseDouble(obj.getPriceVAT()));
                obj.setVAT("0");

                // Unlike the first read, each line goes through updateOrder, so a line for a
                // product already present is summed into that line instead of being appended.
                updateOrder(obj);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
            return;
        } finally {
            database.endTransaction();
        }

        // Reached only when both reads completed; for this status the chain ends by rebuilding the
        // full order from listOrdDetail.
        deleteOrderDetailVanSale(item);
    }

    /**
     * Merges one full-order line into listOrdDetail by product code, compared case-insensitively.
     * Amounts, quantities, discounts and totals are summed into every matching line, and if none
     * matches the line is appended. Box and odd counts are recomputed from the summed quantity
     * using the incoming line's unit rate: an existing Qty "5" plus an incoming "7" with UnitRate
     * "6" gives Qty "12", QtyCS "2" and QtyEA "0".
     */
    private void updateOrder(CartItemDetail obj) {
        if (listOrdDetail.size() > 0) {
            int index = 0;
            for (CartItemDetail orderItemDetail : listOrdDetail) {
                if (orderItemDetail.getProductCode().equalsIgnoreCase(obj.getProductCode())) {
                    index = index + 1;
                    orderItemDetail.setOrderCode(obj.getOrderCode());
                    orderItemDetail.setStatus(obj.getStatus());
                    orderItemDetail.setTxbAmt(orderItemDetail.getTxbAmt() + obj.getTxbAmt());
                    orderItemDetail.setTaxAmt(orderItemDetail.getTaxAmt() + obj.getTaxAmt());
                    orderItemDetail.setOrigAmt(orderItemDetail.getOrigAmt() + obj.getOrigAmt());
                    orderItemDetail.setAmount(orderItemDetail.getAmount() + obj.getAmount());
                    // Quantities are parsed as int here, so a decimal string throws; the exception
                    // reaches loadOrderDetail's catch and stops the chain. A UnitRate of "0" makes
                    // the next two lines throw ArithmeticException, with the same effect.
                    orderItemDetail.setQty(String.valueOf(Integer.parseInt(orderItemDetail.getQty()) + Integer.parseInt(obj.getQty())));
                    orderItemDetail.setQtyBox(String.valueOf(Integer.parseInt(orderItemDetail.getQty()) / Integer.parseInt(obj.getUnitRate())));
                    orderItemDetail.setQtyOdd(String.valueOf(Integer.parseInt(orderItemDetail.getQty()) % Integer.parseInt(obj.getUnitRate())));
                    orderItemDetail.setLineDisc(String.valueOf(Double.parseDouble(orderItemDetail.getLineDisc()) + Double.parseDouble(obj.getLineDisc())));
                    orderItemDetail.setLineDiscManual(String.valueOf(Double.parseDouble(orderItemDetail.getLineDiscManual()) + Double.parseDouble(obj.getLineDiscManual())));
                    orderItemDetail.setLineDiscPercent(String.valueOf(Double.parseDouble(orderItemDetail.getLineDiscPercent()) + Double.parseDouble(obj.getLineDiscPercent())));
                    orderItemDetail.setLineDiscPercentManual(String.valueOf(Double.parseDouble(orderItemDetail.getLineDiscPercentManual()) + Double.parseDouble(obj.getLineDiscPercentManual())));
                    orderItemDetail.setTotal(orderItemDetail.getTotal() + obj.getTotal());
                }
            }
            // index counts matches only, so zero means no existing line had this product.
            if (index == 0) {
                listOrdDetail.add(obj);
            }
        } else {
            listOrdDetail.add(obj);
        }
    }

    /**
     * First link of the delete chain for every status: it removes OrderDetail rows whose OrderCode
     * is this order's code, then calls deleteOrderDetail. Each link commits in its own
     * transaction, so a failure later in the chain leaves earlier deletes in place.
     */
    private void deleteOrderDetailVanSale(CartItem item) {
        int i = 0;
        try {
            database.beginTransactionNonExclusive();
            String condition = "OrderCode = ?";
            long row = database.delete("[OrderDetail]", condition, new String[]{String.valueOf(item.getCode())});
            if (row != -1) {
                i = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure shows its message as a toast, and the transaction ends unmarked, so this
            // delete is rolled back.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (i >= 0) {
            deleteOrderDetail(item);
        }
    }

    /**
     * Removes the full order's lines.
     */
    private void deleteOrderDetail(CartItem item) {
        int i = 0;
        try {
            database.beginTransactionNonExclusive();
            String condition = "OrderCode = ?";
            // Uses OrderFull, so for any status the lines stored under the full order's code are
            // removed as well.
            long row = database.delete("[OrderDetail]", condition, new String[]{String.valueOf(item.getOrderFull())});
            if (row != -1) {
                i = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (i >= 0) {
            deleteOrderVanSale(item);
        }
    }

    /**
     * Removes the Order row with this order's own code, then calls deleteOrder.
     */
    private void deleteOrderVanSale(CartItem item) {
        int i = 0;
        try {
            database.beginTransactionNonExclusive();
            String condition = "Code = ?";
            long row = database.delete("[Order]", condition, new String[]{String.valueOf(item.getCode())});
            if (row != -1) {
                i = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (i >= 0) {
            deleteOrder(item);
        }
    }

    /**
     * Removes the Order row stored under the full order's code. For status "NV" the chain
     * continues to give stock back and rebuild that full order; for any other status it ends here
     * with a success dialog.
     */
    private void deleteOrder(CartItem item) {
        int i = 0;
        try {
            database.beginTransactionNonExclusive();
            String condition = "Code = ?";
            long row = database.delete("[Order]", condition, new String[]{String.valueOf(item.getOrderFull())});
            if (row != -1) {
                i = 1;
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (i >= 0) {
            // Compared case-insensitively, matching the branch taken in the confirm dialog's
            // yesOption.
            if (item.getStatus().equalsIgnoreCase("NV")) {
                updateOrderSaleman(item);
            } else {
                SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
                    @Override
                    public void yesOption() {

                    }

                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void successDialog() {
                        // Clearing both work lists and the adapter before loadOrder keeps the next
                        // deletion from starting with this one's lines.
                        lstOrder1.clear();
                        listOrdDetail.clear();
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        loadOrder();
                    }

                    @Override
                    public void warnDialog() {

                    }
                }).show(getFragmentManager(), "SuccessDialog");
            }

        }
    }

    /**
     * Adds each recorded quantity back to OrderSalesman inside one transaction, then calls total.
     * Qty is stored as text, so the SQL casts it to int, adds, and casts it back: a row holding
     * "10" with 3 returned becomes "13".
     */
    private void updateOrderSaleman(CartItem item) {
        int i = 0;
        try {
            database.beginTransactionNonExclusive();
            for (OrderSalesman salesman : lstOrder1) {
                // Lines whose quantity text is exactly "0" are skipped, since adding zero would
                // change nothing.
                if (!salesman.getQty().equalsIgnoreCase("0")) {
                    ContentValues values1 = new ContentValues();
                    values1.put("Qty", "cast(cast(Qty as int) - " + salesman.getQty() + " as text)");
                    // give the deleted quantity back to the salesman's stock
                    String sql = "update OrderSalesman set Qty = cast(cast(Qty as int) + ? as text) where ProductCode = ?;";
                    // The update matches on product code alone, so every OrderSalesman row with
                    // that code receives the quantity.
                    database.execSQL(sql, new Object[]{salesman.getQty(), String.valueOf(salesman.getProductCode())});
                    i = i + 1;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (i >= 0) {
            total(item);
        }
    }


    /**
     * Sums the merged lines in listOrdDetail into order totals and passes them to saveOrder. Lines
     * of ProductType "B" only add their quantity to the bottle count, while every other line adds
     * its quantity, amounts and both line discounts. Example: a line with Qty "4", OrigAmt 100 and
     * LineDisc "10", plus a "B" line with Qty "2", give totalQtyOrder 4, totalOrderBottle 2,
     * origAmtOrder 100 and totalLineDiscOrder 10.
     */
    private void total(CartItem item) {
        int totalOrderBottle = 0;
        float totalQtyOrder = 0;
        double txbAmtOrder = 0;
        double taxAmtOrder = 0;
        double origAmtOrder = 0;
        double totalLineDiscOrder = 0.0;
        double totalLineDiscManualOrder = 0.0;

        for (CartItemDetail orderItemDetail : listOrdDetail) {
            if (!orderItemDetail.getProductType().equalsIgnoreCase("B")) {
                totalQtyOrder += Float.parseFloat(orderItemDetail.getQty());
                taxAmtOrder += orderItemDetail.getTaxAmt();
                txbAmtOrder += orderItemDetail.getTxbAmt();
                origAmtOrder += orderItemDetail.getOrigAmt();
                totalLineDiscOrder += Double.parseDouble(orderItemDetail.getLineDisc());
                totalLineDiscManualOrder += Double.parseDouble(orderItemDetail.getLineDiscManual());
            } else {
                totalOrderBottle = totalOrderBottle + Integer.parseInt(orderItemDetail.getQty());
                taxAmtOrder += 0;
                txbAmtOrder += 0;
                origAmtOrder += 0;
                totalLineDiscOrder += 0;
                totalLineDiscManualOrder += 0;
            }
        }
        // totalLineDiscOrder is passed in the groupDiscOrder position, so within saveOrder
        // groupDiscOrder holds the summed line discounts.
        saveOrder(item, totalQtyOrder, totalOrderBottle, txbAmtOrder, taxAmtOrder, origAmtOrder, totalLineDiscOrder, totalLineDiscManualOrder);
    }

    /**
     * Inserts the full order again as a new Order row under OrderFull's code, with status "N",
     * today's dates from Utils.getDay1 and the totals from total. It calls insertOrderDetail only
     * when the insert returned a row id.
     */
    private void saveOrder(CartItem item, float totalQtyOrder, int totalOrderBottle, double txbAmtOrder, double taxAmtOrder, double origAmtOrder, double groupDiscOrder, double totalLineDiscManualOrder) {
        boolean b = false;
        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("Code", item.getOrderFull());
            values.put("CpnyCode", item.getCpnyCode());
            values.put("BackOrderCode", "");
            values.put("TranType", "IN");
            values.put("Type", "B");
            values.put("CustCode", item.getCustCode());
            values.put("TotalQty", totalQtyOrder);
            values.put("TotalQtyBottle", totalOrderBottle);
            values.put("TxbAmt", txbAmtOrder);
            values.put("TaxAmt", taxAmtOrder);
            values.put("OrigAmt", origAmtOrder);
            // Amount is the original amount less both discount sums: OrigAmt 1000 with line
            // discounts of 50 and manual discounts of 20 gives Amount 930, and LineDisc and
            // TotalDisc of 70 each.
            values.put("Amount", origAmtOrder - groupDiscOrder - totalLineDiscManualOrder - 0);
            values.put("DocDiscID", 0);
            values.put("DocDiscSeq", 0);
            values.put("DocDiscPercent", 0);
            values.put("DocDisc", 0);
            values.put("DocDiscPercentManual", 0);
            values.put("DocDiscManual", 0);
            values.put("GroupDisc", 0);
            values.put("LineDisc", groupDiscOrder + totalLineDiscManualOrder);
            values.put("TotalDisc", groupDiscOrder + totalLineDiscManualOrder);
            values.put("OrderDate", Utils.getDay1());
            values.put("BillDate", Utils.getDay1());
            values.put("ShipDate", item.getShipDate());
            values.put("Salesman", user.getUserCode());
            values.put("ShipmanCode", "");
            values.put("ShippingFee", 0);
            values.put("Cashier", "");
            values.put("Status", "N");
            values.put("Note", item.getNote());
            values.put("CycleNbr", item.getCycleNbr());
            values.put("ContractCode", "");
            values.put("ReasonCode", "");
            values.put("SiteCode", item.getSiteCode());
            long row = database.insert("[Order]", null, values);
            // insert reports failure by returning -1 rather than by throwing, so that case is
            // checked here and shown as a toast; the transaction is still marked successful, with
            // nothing written.
            if (row == -1) {
                MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
            } else {
                b = true;
                Log.i("kqua", "Newly inserted Order row id: " + row);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (b) {
            insertOrderDetail(item);
        }
    }

    /**
     * Writes one OrderDetail row per merged line under the full order's code, all in one
     * transaction, and counts the inserts that returned a row id.
     */
    private void insertOrderDetail(CartItem item) {
        int i = 0;
        try {
            database.beginTransactionNonExclusive();
            for (CartItemDetail orderItemDetail : listOrdDetail) {
                // Bottle lines ("B") keep their parent product code and are written with zero
                // price, amounts and discounts, and as not free.
                if (orderItemDetail.getProductType().equalsIgnoreCase("B")) {
                    // Qty is rebuilt from the box and odd counts: QtyCS "2", UnitRate "6" and
                    // QtyEA "1" give 13. For merged lines, updateOrder set these counts from the
                    // summed quantity, so the result equals that sum.
                    int qty = Integer.parseInt(orderItemDetail.getQtyBox()) * Integer.parseInt(orderItemDetail.getUnitRate()) + Integer.parseInt(orderItemDetail.getQtyOdd());
                    ContentValues values = new ContentValues();
                    values.put("Code", "0000" + 1);
                    values.put("OrderCode", item.getOrderFull());
                    values.put("CpnyCode", orderItemDetail.getCpnyCode());
                    values.put("ProductCode", orderItemDetail.getProductCode());
                    values.put("ProductType", orderItemDetail.getProductType());
                    values.put("ParentProductCode", orderItemDetail.getParentProductCode());
                    values.put("Qty", qty);
                    values.put("QtyCS", orderItemDetail.getQtyBox());
                    values.put("QtyEA", orderItemDetail.getQtyOdd());
                    values.put("Unit", orderItemDetail.getUnit());
                    values.put("UnitRate", orderItemDetail.getUnitRate());
                    values.put("UnitMullDiv", "M");
                    values.put("Price", 0);
                    values.put("PriceManual", 0);
                    values.put("TxbAmt", 0);
                    values.put("TaxAmt", 0);
                    values.put("OrigAmt", 0);
                    values.put("Amount", 0);
                    values.put("FreeItem", "0");
                    values.put("TaxID", orderItemDetail.getTaxID());
                    values.put("SiteCode", item.getSiteCode());
                    values.put("WhseLoc", orderItemDetail.getWhseLoc());
                    values.put("DiscID", "");
                    values.put("DiscSeq", "");
                    values.put("LineDisc", 0);
                    values.put("LineDiscPercent", 0);
                    values.put("LineDiscManual", 0);
                    values.put("LineDiscPercentManual", 0);
                    values.put("GroupDiscID", 0);
                    values.put("GroupDiscSeq", 0);
                    values.put("GroupDisc", 0);
                    values.put("GroupDiscManual", 0);
                    values.put("GroupDiscPercent", 0);
                    values.put("Status", "N");
                    values.put("Note", "");
                    values.put("isPromotion", "false");
                    values.put("BottleCode", "");
                    values.put("PalletCode", "");
                    long row = database.insert("[OrderDetail]", null, values);
                    if (row == -1) {
                        MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                    } else {
                        i = i + 1;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + row);
                    }
                } else {
                    // Other lines keep their prices, tax amounts, discounts, free flag and
                    // promotion flag, with no parent product.
                    int qty = Integer.parseInt(orderItemDetail.getQtyBox()) * Integer.parseInt(orderItemDetail.getUnitRate()) + Integer.parseInt(orderItemDetail.getQtyOdd());
                    ContentValues values = new ContentValues();
                    values.put("Code", "0000" + 1);
                    values.put("OrderCode", item.getOrderFull());
                    values.put("CpnyCode", orderItemDetail.getCpnyCode());
                    values.put("ProductCode", orderItemDetail.getProductCode());
                    values.put("ProductType", orderItemDetail.getProductType());
                    values.put("ParentProductCode", "");
                    values.put("Qty", qty);
                    values.put("QtyCS", orderItemDetail.getQtyBox());
                    values.put("QtyEA", orderItemDetail.getQtyOdd());
                    values.put("Unit", orderItemDetail.getUnit());
                    values.put("UnitRate", orderItemDetail.getUnitRate());
                    values.put("UnitMullDiv", "M");
                    values.put("Price", orderItemDetail.getPriceVAT());
                    values.put("PriceManual", orderItemDetail.getPriceVAT());
                    values.put("TxbAmt", orderItemDetail.getTxbAmt());
                    values.put("TaxAmt", orderItemDetail.getTaxAmt());
                    values.put("OrigAmt", orderItemDetail.getOrigAmt());
                    values.put("FreeItem", orderItemDetail.getFreeItem());
                    values.put("TaxID", orderItemDetail.getTaxID());
                    values.put("SiteCode", item.getSiteCode());
                    values.put("WhseLoc", orderItemDetail.getWhseLoc());
                    values.put("DiscID", orderItemDetail.getDiscID());
                    values.put("DiscSeq", orderItemDetail.getDiscSeq());
                    values.put("LineDisc", orderItemDetail.getLineDisc());
                    values.put("LineDiscPercent", orderItemDetail.getLineDiscPercent());
                    values.put("LineDiscManual", orderItemDetail.getLineDiscManual());
                    values.put("LineDiscPercentManual", orderItemDetail.getLineDiscPercentManual());
                    values.put("GroupDiscID", 0);
                    values.put("GroupDiscSeq", 0);
                    values.put("GroupDisc", 0);
                    values.put("GroupDiscManual", 0);
                    values.put("GroupDiscPercent", 0);
                    values.put("Status", "N");
                    values.put("Note", "");
                    values.put("isPromotion", orderItemDetail.getIsPromotion());
                    values.put("BottleCode", orderItemDetail.getBottleCode());
                    values.put("PalletCode", "");
                    // The line amount is OrigAmt less both line discounts: 500 with "30" and "10"
                    // gives 460.
                    double amount = orderItemDetail.getOrigAmt() - Double.parseDouble(orderItemDetail.getLineDisc()) - Double.parseDouble(orderItemDetail.getLineDiscManual());
                    values.put("Amount", amount);

                    long row = database.insert("OrderDetail", null, values);
                    if (row == -1) {
                        MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                    } else {
                        i = i + 1;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + row);
                    }

                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The success dialog appears only when every line was inserted; an empty listOrdDetail
        // gives a count of 0, which matches, so it appears then too. If any insert failed, no
        // dialog appears and the work lists are not cleared.
        if (i == listOrdDetail.size()) {
            SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {
                    // Same reset as the path for other statuses, run from the dialog's success
                    // callback.
                    lstOrder1.clear();
                    listOrdDetail.clear();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadOrder();
                }

                @Override
                public void warnDialog() {

                }
            }).show(getFragmentManager(), "SuccessDialog");
        }

    }

    /**
     * Creates the three lists, opens "dmsapollo.db" through Database.initDatabase and sets up a
     * vertical list; it must run before loadOrder, which uses all of these.
     */
    private void initView(View view) {
        list = new ArrayList<>();
        listOrdDetail = new ArrayList<>();
        lstOrder1 = new ArrayList<>();
        searchInput = view.findViewById(R.id.search_input);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        recyclerViewOrder = view.findViewById(R.id.recycleview_order);
        recyclerViewOrder.setHasFixedSize(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager1.setAutoMeasureEnabled(true);
        recyclerViewOrder.setLayoutManager(layoutManager1);
        recyclerViewOrder.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Hides the add-customer action while this list is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_add_customer);
        item.setVisible(false);
    }
}
