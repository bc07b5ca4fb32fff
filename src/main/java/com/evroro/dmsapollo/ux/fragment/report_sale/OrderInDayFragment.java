/*
 * Lists the active salesman's orders dated today from the local SQLite database in a filterable
 * RecyclerView, and lets the user delete an order through a chain of confirmation dialogs.
 * onCreateView sets up the views and the database, fills the list with loadOrder, then attaches
 * the search filter to the adapter that loadOrder built. A delete branches on the row's sync flag
 * and status: a synced order is refused; a plain order is removed, with or without the orders and
 * lines linked to it through OrderFull; an "NV" order's lines are merged with its OrderFull
 * order's lines and written back as a new order. Each database step is a small method that runs in
 * its own transaction and, on success, calls the next step, so these calls fix the order of the
 * chain. The NV branch shares listOrdDetail and lstOrder1 across reading, deleting, updating
 * quantities and re-inserting, and a completed chain ends in a success dialog that clears them and
 * reloads.
 */
package com.evroro.dmsapollo.ux.fragment.report_sale;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.evroro.dmsapollo.ux.dialog.YesNoCancelDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * initView creates the lists, the database handle and the recycler, so any method that touches
 * them needs onCreateView to have run first.
 */
public class OrderInDayFragment extends Fragment {
    private RecyclerView recyclerViewOrder;
    private TextInputLayout searchInput;
    /**
     * Rows handed to the adapter; loadOrder clears and refills this same list and then wraps it in
     * a new adapter each time.
     */
    private List<CartItem> list;
    /**
     * Merged lines of an NV order and its OrderFull order, one entry per product code through
     * updateOrder; total and insertOrderDetail read it to build the replacement order.
     */
    private List<CartItemDetail> listOrdDetail;
    /**
     * Product code and quantity of the NV order's own lines only, not the OrderFull lines;
     * updateOrderSaleman adds these quantities back.
     */
    private List<OrderSalesman> lstOrder1;
    /**
     * Cached once in onCreate. loadOrder and the second detail query call
     * SettingsMy.getActiveUser() again, while the first detail query and saveOrder use this copy.
     */
    private User user;
    /**
     * A single handle opened in initView and shared by every method; every transaction here is
     * begun non-exclusive on it.
     */
    private SQLiteDatabase database;

    /**
     * Replaced on every loadOrder. The search watcher reads this field on each keystroke, so it
     * always filters the adapter that is current.
     */
    private ReportOrderRecycleviewAdapter adapter;

    /**
     * Attaches an empty argument bundle; this class reads no arguments from it.
     */
    public static OrderInDayFragment newInstance() {
        OrderInDayFragment fragment = new OrderInDayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setHasOptionsMenu(true) is what makes the fragment receive onPrepareOptionsMenu; the active
     * user is read here, before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
    }

    /**
     * The call order matters: initView creates the lists, database and recycler that loadOrder
     * uses, and eventSearch runs last because its watcher calls the adapter that loadOrder
     * creates.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_in_day, container, false);
        initView(view);
        loadOrder();
        eventSearch();
        return view;
    }

    /**
     * Each text change passes the whole current text to the adapter's filter. getEditText() must
     * return the edit text inside the search layout, otherwise this throws.
     */
    private void eventSearch() {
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

    /**
     * Rebuilds the screen from scratch: it clears the list, queries, fills the list, then sets a
     * new adapter whose callbacks drive the delete dialogs.
     */
    private void loadOrder() {
        list.clear();
        try {
            database.beginTransactionNonExclusive();
            // Selects the active salesman's orders for today joined to their customer, newest
            // first, and leaves out orders whose customer code equals the user's own customer
            // code. The inner join also drops orders with no matching Customer row. The date is
            // compared as strftime('%Y-%m-%d', OrderDate), so Utils.getCurrentDay() has to return
            // that same year-month-day text for any row to match.
            String tableOrder = "select od.Code,od.Status,od.OrderFull,od.SiteCode,od.CycleNbr, c.Code as CustCode,od.CpnyCode, c.CustName, od.ShipDate, od.Amount,od.TxbAmt,od.TaxAmt,od.LineDisc,od.GroupDisc,od.DocDisc,od.OrigAmt,od.Note,od.OrderDate,od.IsSync from [Order] od\n" +
                    "        inner join Customer c on c.Code = od.CustCode\n        where od.CustCode <> ? AND od.Salesman = ? and strftime('%Y-%m-%d',OrderDate) = ? order by OrderDate desc";
            // The three values are bound as selection arguments rather than formatted into the SQL
            // text.
            Cursor cursor = database.rawQuery(tableOrder, new String[]{
                    String.valueOf(SettingsMy.getActiveUser().getCustomerCode()),
                    String.valueOf(SettingsMy.getActiveUser().getUserCode()),
                    String.valueOf(Utils.getCurrentDay())});
            // Columns are looked up by name with getColumnIndexOrThrow, so a missing column
            // throws. The catch below then logs it, and list keeps only the rows read before the
            // failure.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItem cartItem = new CartItem();
                cartItem.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                cartItem.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                cartItem.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                cartItem.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                cartItem.setShipDate(cursor.getString(cursor.getColumnIndexOrThrow("ShipDate")));
                cartItem.setAmount(cursor.getString(cursor.getColumnIndexOrThrow("Amount")));
                cartItem.setTaxAmt(cursor.getString(cursor.getColumnIndexOrThrow("TaxAmt")));
                cartItem.setTxbAmt(cursor.getString(cursor.getColumnIndexOrThrow("TxbAmt")));
                cartItem.setOrigAmt(cursor.getString(cursor.getColumnIndexOrThrow("OrigAmt")));
                cartItem.setOrderDate(cursor.getString(cursor.getColumnIndexOrThrow("OrderDate")));
                cartItem.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                cartItem.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
                cartItem.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
                cartItem.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                cartItem.setIsSync(cursor.getString(cursor.getColumnIndexOrThrow("IsSync")));
                cartItem.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                cartItem.setOrderFull(cursor.getString(cursor.getColumnIndexOrThrow("OrderFull")));
                cartItem.setSiteCode(cursor.getString(cursor.getColumnIndexOrThrow("SiteCode")));
                cartItem.setCycleNbr(cursor.getString(cursor.getColumnIndexOrThrow("CycleNbr")));
                list.add(cartItem);
            }
            // Only a read happens here; the transaction just brackets the query and is committed
            // with nothing changed.
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // The adapter's callbacks open the order detail screen through the hosting MainActivity,
        // or start the delete flow; getActivity() is cast, so the host must be a MainActivity.
        adapter = new ReportOrderRecycleviewAdapter(getActivity(), list, new ReportOrderInterface() {
            @Override
            public void onOrderSelected(CartItem cartItem) {
                ((MainActivity) getActivity()).onOrderDetailSelected(cartItem);
            }

            @Override
            public void onDelete(CartItem cartItem, String isSync) {
                // Compared to "true" ignoring case. Any other value, "false" included, goes on to
                // the delete confirmation; a null isSync throws here.
                if (isSync.equalsIgnoreCase("true")) {
                    WarnDialog.newInstance("Thất bại", "Đơn hàng đã được đồng bộ, Bạn không thể xóa đơn hàng này", new PopupInterface() {
                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void warnDialog() {
                            // Dismissing the refusal reloads the list; nothing is deleted on this
                            // branch.
                            loadOrder();
                        }
                    }).show(getFragmentManager(), "WarnDialog");
                } else {
                    // First confirmation with agree and cancel buttons. Only yesOption acts; the
                    // other callbacks are empty.
                    YesNoDialog.newInstance("Xóa đơn hàng", "Bạn có chắc chắn muốn xóa đơn hàng này không", new PopupInterface() {
                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {
                            // An "NV" order (ignoring case) takes the merge-and-rebuild path in
                            // loadOrderDetail. Any other status asks a second question about the
                            // linked orders.
                            if (cartItem.getStatus().equalsIgnoreCase("NV")) {
                                loadOrderDetail(cartItem);
                            } else {
                                // "Yes" also deletes the orders and lines that point to this order
                                // through OrderFull. "No" deletes only this order and its own
                                // lines. The other two callbacks do nothing.
                                YesNoCancelDialog.newInstance("Xóa đơn hàng", "Bạn có muốn xóa đơn giao không ?", new PopupInterface() {
                                    @Override
                                    public void noOption() {
                                        deleteOrder1(cartItem, "no");
                                    }

                                    @Override
                                    public void yesOption() {
                                        deleteOrder1(cartItem, "yes");
                                    }

                                    @Override
                                    public void successDialog() {

                                    }

                                    @Override
                                    public void warnDialog() {

                                    }
                                }).show(getFragmentManager(), "YesNoCancelDialog");
                            }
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
     * Deletes this order's header first. With "yes" (ignoring case) the chain goes on to the
     * orders and lines whose OrderFull is this code, then to this order's own lines. With any
     * other value it goes straight to this order's own lines. Each step commits its own
     * transaction, so a step that throws shows a toast and stops the chain, and the rows removed
     * by earlier steps stay removed.
     */
    private void deleteOrder1(CartItem cartItem, String yesNo) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[Order]", "Code = ?", new String[]{String.valueOf(cartItem.getCode())});
            // SQLiteDatabase.delete returns the number of rows removed, zero included, so the flag
            // stays 0 only when the call throws. A code with no matching rows still moves the
            // chain on.
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            if (yesNo.equalsIgnoreCase("yes")) {
                deleteOrderVanSale1(cartItem);
            } else {
                deleteOrderDetail1(cartItem);
            }
        }
    }

    /**
     * Removes every order header whose OrderFull column holds this order's code, before the lines
     * that point to it.
     */
    private void deleteOrderVanSale1(CartItem cartItem) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[Order]", "OrderFull = ?", new String[]{String.valueOf(cartItem.getCode())});
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            deleteOrderDetailVanSale1(cartItem);
        }
    }

    /**
     * Removes the lines whose OrderFull column equals this order's code, then hands over to the
     * step that removes this order's own lines.
     */
    private void deleteOrderDetailVanSale1(CartItem cartItem) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[OrderDetail]", "OrderFull = ?", new String[]{String.valueOf(cartItem.getCode())});
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            deleteOrderDetail1(cartItem);
        }
    }

    /**
     * Last step of both non-NV chains: it removes the lines whose OrderCode is this order's code,
     * and only a step that did not throw leads to the success dialog.
     */
    private void deleteOrderDetail1(CartItem cartItem) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[OrderDetail]", "OrderCode = ?", new String[]{String.valueOf(cartItem.getCode())});
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                // Closing the dialog empties the scratch lists and the current adapter, then
                // loadOrder queries again and sets a fresh adapter.
                @Override
                public void successDialog() {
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
     * Two reads come first. The query in string resource GetOrderDetailReport, formatted with the
     * cached user's code and this order's code, fills listOrdDetail and lstOrder1. Then
     * GetOrderDetailReport1, formatted with the active user's code and this order's OrderFull
     * value, merges more lines into listOrdDetail through updateOrder. Values are formatted into
     * the SQL text, not bound, so each one goes through DatabaseUtils.sqlEscapeString, which
     * quotes it as an SQL string literal.
     */
    private void loadOrderDetail(CartItem cartItem) {
        // Both scratch lists start empty, so lines from an earlier attempt are never merged in.
        lstOrder1.clear();
        listOrdDetail.clear();
        // Either read's catch sets this to false, and so does a parse error thrown inside
        // updateOrder; then no deletion runs and no rows are removed.
        boolean readOk = true;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOrderDetailReport),
                    DatabaseUtils.sqlEscapeString(String.valueOf(user.getUserCode())),
                    DatabaseUtils.sqlEscapeString(String.valueOf(cartItem.getCode()))), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItemDetail cartItemDetail = new CartItemDetail();
                // The Code column becomes the product code; updateOrder and updateOrderSaleman
                // match on it.
                cartItemDetail.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                cartItemDetail.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                cartItemDetail.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
                cartItemDetail.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                cartItemDetail.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                // QtyCS fills the box count and QtyEA the odd-unit count; insertOrderDetail later
                // rebuilds Qty from these two and UnitRate.
                cartItemDetail.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
                cartItemDetail.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
                cartItemDetail.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                cartItemDetail.setPriceVAT(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
                cartItemDetail.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
                cartItemDetail.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
                cartItemDetail.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                cartItemDetail.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                // Cnvtfact is filled from the same UnitRate column as the unit rate.
                cartItemDetail.setCnvtfact(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                cartItemDetail.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
                cartItemDetail.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                cartItemDetail.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
                cartItemDetail.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
                cartItemDetail.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
                cartItemDetail.setCustClassCode(cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode")));
                cartItemDetail.setChannel(cursor.getString(cursor.getColumnIndexOrThrow("Channel")));
                cartItemDetail.setIsPromotion(cursor.getString(cursor.getColumnIndexOrThrow("isPromotion")));
                cartItemDetail.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                cartItemDetail.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
                cartItemDetail.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                cartItemDetail.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                cartItemDetail.setAddr1(cursor.getString(cursor.getColumnIndexOrThrow("Addr1")));
                cartItemDetail.setAddr2(cursor.getString(cursor.getColumnIndexOrThrow("Addr2")));
                cartItemDetail.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                cartItemDetail.setTaxID(cursor.getString(cursor.getColumnIndexOrThrow("TaxID")));
                // Line total is quantity times price, both parsed as doubles: Qty "3" and Price
                // "12000" give 36000.0. A null or non-numeric value throws, which ends this read
                // with readOk false.
                Double d = Double.parseDouble(cartItemDetail.getQty()) * Double.parseDouble(cartItemDetail.getPriceVAT());
                cartItemDetail.setTotal(d);
                // VAT is set to "0" on every line read here.
                cartItemDetail.setVAT("0");
                listOrdDetail.add(cartItemDetail);
                // Only the first query's lines go into lstOrder1, so only this order's quantities
                // are added back to OrderSalesman later.
                OrderSalesman cartItemDetailSalesman = new OrderSalesman(cartItemDetail.getProductCode(), cartItemDetail.getQty());
                lstOrder1.add(cartItemDetailSalesman);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            readOk = false;
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        try {
            database.beginTransactionNonExclusive();
            // Reads the OrderFull order's lines; its user code comes from SettingsMy, not from the
            // cached user field.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOrderDetailReport1),
                    DatabaseUtils.sqlEscapeString(String.valueOf(SettingsMy.getActiveUser().getUserCode())),
                    DatabaseUtils.sqlEscapeString(String.valueOf(cartItem.getOrderFull()))), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItemDetail cartItemDetail = new CartItemDetail();
                cartItemDetail.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                cartItemDetail.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                cartItemDetail.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
                cartItemDetail.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                cartItemDetail.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                cartItemDetail.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
                cartItemDetail.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
                cartItemDetail.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                cartItemDetail.setPriceVAT(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
                cartItemDetail.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
                cartItemDetail.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
                cartItemDetail.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                cartItemDetail.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                cartItemDetail.setCnvtfact(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                cartItemDetail.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
                cartItemDetail.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                cartItemDetail.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
                cartItemDetail.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
                cartItemDetail.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
                cartItemDetail.setCustClassCode(cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode")));
                cartItemDetail.setChannel(cursor.getString(cursor.getColumnIndexOrThrow("Channel")));
                cartItemDetail.setIsPromotion(cursor.getString(cursor.getColumnIndexOrThrow("isPromotion")));
                cartItemDetail.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                cartItemDetail.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
                cartItemDetail.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                cartItemDetail.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                cartItemDetail.setAddr1(cursor.getString(cursor.getColumnIndexOrThrow("Addr1")));
                cartItemDetail.setAddr2(cursor.getString(cursor.getColumnIndexOrThrow("Addr2")));
                cartItemDetail.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                cartItemDetail.setTaxID(cursor.getString(cursor.getColumnIndexOrThrow("TaxID")));
                Double d = Double.parseDouble(cartItemDetail.getQty()) * Double.parseDouble(cartItemDetail.getPriceVAT());
                cartItemDetail.setTotal(d);
                cartItemDetail.setVAT("0");
                // These rows are not appended directly: updateOrder folds each one into any line
                // that has the same product code.
                updateOrder(cartItemDetail);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            readOk = false;
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // The order of deletion runs: this order's lines, then the OrderFull lines, then this
        // order, then the OrderFull order. The rebuild follows the last step. The whole chain runs
        // in one transaction, so a failed step leaves both orders as they were.
        if (readOk) {
            // No catch here. An exception thrown outside the steps' own try blocks, such as a
            // parse error in total, skips setTransactionSuccessful, the finally ends the
            // transaction without committing, and the exception leaves this method.
            database.beginTransactionNonExclusive();
            try {
                deleteOrderDetailVanSale(cartItem);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    // Adds the line onto an existing line of the same product, or appends it when none matches.
    private void updateOrder(CartItemDetail cartItem) {
        // Every entry with the same product code, compared ignoring case, is updated, not only the
        // first; count only decides whether the line is appended.
        if (listOrdDetail.size() > 0) {
            int count = 0;
            for (CartItemDetail lstCartItem : listOrdDetail) {
                if (lstCartItem.getProductCode().equalsIgnoreCase(cartItem.getProductCode())) {
                    count++;
                    lstCartItem.setOrderCode(cartItem.getOrderCode());
                    lstCartItem.setStatus(cartItem.getStatus());
                    lstCartItem.setTxbAmt(lstCartItem.getTxbAmt() + cartItem.getTxbAmt());
                    lstCartItem.setTaxAmt(lstCartItem.getTaxAmt() + cartItem.getTaxAmt());
                    lstCartItem.setOrigAmt(lstCartItem.getOrigAmt() + cartItem.getOrigAmt());
                    lstCartItem.setAmount(lstCartItem.getAmount() + cartItem.getAmount());
                    // Quantities are summed as integers and split again by the incoming line's
                    // unit rate. Existing Qty "5" plus incoming "7" with UnitRate "6" gives Qty
                    // 12, QtyBox 2 and QtyOdd 0. A decimal quantity or a zero unit rate throws,
                    // and the caller's catch turns that into readOk = false.
                    lstCartItem.setQty(String.valueOf(Integer.parseInt(lstCartItem.getQty()) + Integer.parseInt(cartItem.getQty())));
                    lstCartItem.setQtyBox(String.valueOf((Integer.parseInt(lstCartItem.getQty()) / Integer.parseInt(cartItem.getUnitRate()))));
                    lstCartItem.setQtyOdd(String.valueOf(Integer.parseInt(lstCartItem.getQty()) % Integer.parseInt(cartItem.getUnitRate())));
                    // Discount fields are summed as doubles and stored back as text: "1000" plus
                    // "500" becomes "1500.0".
                    lstCartItem.setLineDisc(String.valueOf(Double.parseDouble(lstCartItem.getLineDisc()) + Double.parseDouble(cartItem.getLineDisc())));
                    lstCartItem.setLineDiscManual(String.valueOf(Double.parseDouble(lstCartItem.getLineDiscManual()) + Double.parseDouble(cartItem.getLineDiscManual())));
                    lstCartItem.setLineDiscPercent(String.valueOf(Double.parseDouble(lstCartItem.getLineDiscPercent()) + Double.parseDouble(cartItem.getLineDiscPercent())));
                    lstCartItem.setLineDiscPercentManual(String.valueOf(Double.parseDouble(lstCartItem.getLineDiscPercentManual()) + Double.parseDouble(cartItem.getLineDiscPercentManual())));
                    // The line total and the numeric amounts are added directly, with no parsing.
                    lstCartItem.setTotal(lstCartItem.getTotal() + cartItem.getTotal());
                }
            }
            if (count == 0) {
                listOrdDetail.add(cartItem);
            }
        } else {
            listOrdDetail.add(cartItem);
        }
    }

    /**
     * First step of the NV chain: removes the selected order's own lines, those whose OrderCode is
     * its code.
     */
    private void deleteOrderDetailVanSale(CartItem cartItem) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[OrderDetail]", "OrderCode = ?", new String[]{String.valueOf(cartItem.getCode())});
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            deleteOrderDetail(cartItem);
        }
    }

    /**
     * Removes the OrderFull order's lines; its header is deleted two steps later.
     */
    private void deleteOrderDetail(CartItem cartItem) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[OrderDetail]", "OrderCode = ?", new String[]{String.valueOf(cartItem.getOrderFull())});
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            deleteOrderVanSale(cartItem);
        }
    }

    /**
     * Removes the selected order's header, after both sets of lines are gone.
     */
    private void deleteOrderVanSale(CartItem cartItem) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[Order]", "Code = ?", new String[]{String.valueOf(cartItem.getCode())});
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            deleteOrder(cartItem);
        }
    }

    /**
     * Removes the OrderFull order's header. saveOrder later inserts a new header under this same
     * OrderFull code.
     */
    private void deleteOrder(CartItem cartItem) {
        int checkDelete = 0;
        try {
            database.beginTransactionNonExclusive();
            long count = database.delete("[Order]", "Code = ?", new String[]{String.valueOf(cartItem.getOrderFull())});
            checkDelete = count != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkDelete > 0) {
            // With status "NV" the chain goes on to the quantity update and the rebuild; any other
            // status ends with the success dialog.
            if (cartItem.getStatus().equalsIgnoreCase("NV")) {
                updateOrderSaleman(cartItem);
            } else {
                SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void yesOption() {

                    }

                    @Override
                    public void successDialog() {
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
     * For each lstOrder1 entry whose quantity is not the text "0", adds that quantity to
     * OrderSalesman.Qty on every row with the product code and stores the result back as text: Qty
     * "10" plus "3" becomes "13". The quantity and code are bound parameters, and a product with
     * no OrderSalesman row is left unchanged.
     */
    private void updateOrderSaleman(CartItem cartItem) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (OrderSalesman orderSalesman : lstOrder1) {
                if (!orderSalesman.getQty().equalsIgnoreCase("0")) {
                    count++;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Qty", "cast(cast(Qty as int) - " + orderSalesman.getQty() + " as text)");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("update OrderSalesman");
                    stringBuilder.append(" set Qty = cast(cast(Qty as int) + ? as text)");
                    stringBuilder.append(" where ProductCode = ?;");
                    database.execSQL(stringBuilder.toString(), new Object[]{orderSalesman.getQty(), String.valueOf(orderSalesman.getProductCode())});
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // count starts at 0 and only grows, so total runs whenever this method is reached, even
        // with lstOrder1 empty or after the toast for a failed update.
        if (count >= 0) {
            total(cartItem);
        }
    }

    /**
     * Sums listOrdDetail for the new header. A line with ProductType "B" (ignoring case) only adds
     * to the bottle count; every other line adds its quantity, amounts and both line discounts.
     * One non-B line with Qty "3", OrigAmt 30000, LineDisc "1000" and LineDiscManual "0", plus a B
     * line with Qty "2", gives totalQty 3, totalQtyBottle 2, origAmt 30000 and totalLineDisc 1000.
     */
    private void total(CartItem cartItem) {
        int totalQtyBottle = 0;
        double taxAmt = 0;
        double txbAmt = 0;
        double origAmt = 0;
        double totalLineDisc = 0;
        double totalLineDiscManual = 0;
        // Non-B quantities are parsed with parseFloat, while B quantities use parseInt, so a
        // decimal B quantity throws here, outside any catch.
        float totalQty = 0;
        for (CartItemDetail cartItemDetail : listOrdDetail) {
            if (!(cartItemDetail.getProductType().equalsIgnoreCase("B"))) {
                totalQty += Float.parseFloat(cartItemDetail.getQty());
                taxAmt += cartItemDetail.getTaxAmt();
                txbAmt += cartItemDetail.getTxbAmt();
                origAmt += cartItemDetail.getOrigAmt();
                totalLineDisc += Double.parseDouble(cartItemDetail.getLineDisc());
                totalLineDiscManual += Double.parseDouble(cartItemDetail.getLineDiscManual());
            } else {
                totalQtyBottle += Integer.parseInt(cartItemDetail.getQty());
                taxAmt += 0;
                txbAmt += 0;
                origAmt += 0;
                totalLineDisc += 0;
                totalLineDiscManual += 0;
            }
        }

        saveOrder(cartItem, totalQty, totalQtyBottle, txbAmt, taxAmt, origAmt, totalLineDisc, totalLineDiscManual);
    }

    /**
     * Inserts the replacement header under Code = OrderFull with Status "N". Its salesman is the
     * cached user and its dates come from Utils.getDay1(), while the customer, ship date, note,
     * cycle and site are copied from the selected row. Amount is origAmt minus both line-discount
     * totals; with the figures from total that is 30000 − 1000 − 0 = 29000, and LineDisc and
     * TotalDisc both get 1000. The document and group discounts are written as zero.
     */
    private void saveOrder(CartItem cartItem, float totalQty, int totalQtyBottle, double txbAmt, double taxAmt, double origAmt, double totalLineDisc, double totalLineDiscManual) {

        int countCheck = 0;
        try {
            database.beginTransactionNonExclusive();
            ContentValues cv = new ContentValues();
            cv.put("Code", cartItem.getOrderFull());
            cv.put("CpnyCode", cartItem.getCpnyCode());
            cv.put("BackOrderCode", "");
            cv.put("TranType", "IN");
            cv.put("Type", "B");
            cv.put("CustCode", cartItem.getCustCode());
            cv.put("TotalQty", totalQty);
            cv.put("TotalQtyBottle", totalQtyBottle);
            cv.put("TxbAmt", txbAmt);
            cv.put("TaxAmt", taxAmt);
            cv.put("OrigAmt", origAmt);
            cv.put("Amount", origAmt - totalLineDisc - totalLineDiscManual - 0);
            cv.put("DocDiscID", 0);
            cv.put("DocDiscSeq", 0);
            cv.put("DocDiscPercent", 0);
            cv.put("DocDisc", 0);
            cv.put("DocDiscPercentManual", 0);
            cv.put("DocDiscManual", 0);
            cv.put("GroupDisc", 0);
            cv.put("LineDisc", totalLineDisc + totalLineDiscManual);
            cv.put("TotalDisc", totalLineDisc + totalLineDiscManual);
            cv.put("OrderDate", Utils.getDay1());
            cv.put("BillDate", Utils.getDay1());
            cv.put("ShipDate", cartItem.getShipDate());
            cv.put("Salesman", user.getUserCode());
            cv.put("ShipmanCode", "");
            cv.put("ShippingFee", 0);
            cv.put("Cashier", "");
            cv.put("Status", "N");
            cv.put("Note", cartItem.getNote());
            cv.put("CycleNbr", cartItem.getCycleNbr());
            cv.put("ContractCode", "");
            cv.put("ReasonCode", "");
            cv.put("SiteCode", cartItem.getSiteCode());
            // insert returns -1 instead of throwing when the row cannot be written. Then a toast
            // shows, countCheck stays 0 and no lines are inserted, although the transaction is
            // still marked successful.
            long rowId = database.insert("[Order]", null, cv);
            if (rowId == -1) {
                MsgUtils.showToast(
                        getActivity(),
                        1,
                        "Tạo đơn hàng thất bại",
                        MsgUtils.ToastLength.SHORT);
            } else {
                countCheck++;
                Log.i("kqua", "Newly inserted Order row id: " + rowId);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Lines are written only after the header insert returned a row id.
        if (countCheck > 0) {
            insertOrderDetail(cartItem);
        }
    }

    /**
     * Writes one OrderDetail row per listOrdDetail entry under OrderCode = OrderFull, inside a
     * single transaction for the whole loop.
     */
    private void insertOrderDetail(CartItem cartItem) {
        int countCheck = 0;
        try {
            database.beginTransactionNonExclusive();
            for (CartItemDetail obj : listOrdDetail) {
                // B lines keep their parent product code but get zero prices, amounts and
                // discounts. Qty is rebuilt from the split: QtyBox "2" × UnitRate "6" + QtyOdd "0"
                // = 12.
                if ((obj.getProductType().equalsIgnoreCase("B"))) {
                    int sumQty = Integer.parseInt(obj.getQtyBox()) * Integer.parseInt(obj.getUnitRate()) + Integer.parseInt(obj.getQtyOdd());
                    ContentValues cv = new ContentValues();
                    cv.put("Code", "0000" + 1);
                    cv.put("OrderCode", cartItem.getOrderFull());
                    cv.put("CpnyCode", obj.getCpnyCode());
                    cv.put("ProductCode", obj.getProductCode());
                    cv.put("ProductType", obj.getProductType());
                    cv.put("ParentProductCode", obj.getParentProductCode());
                    cv.put("Qty", sumQty);
                    cv.put("QtyCS", obj.getQtyBox());
                    cv.put("QtyEA", obj.getQtyOdd());
                    cv.put("Unit", obj.getUnit());
                    cv.put("UnitRate", obj.getUnitRate());
                    cv.put("UnitMullDiv", "M");
                    cv.put("Price", 0);
                    cv.put("PriceManual", 0);
                    cv.put("TxbAmt", 0);
                    cv.put("TaxAmt", 0);
                    cv.put("OrigAmt", 0);
                    cv.put("Amount", 0);
                    cv.put("FreeItem", "0");
                    cv.put("TaxID", obj.getTaxID());
                    cv.put("SiteCode", cartItem.getSiteCode());
                    cv.put("WhseLoc", obj.getWhseLoc());
                    cv.put("DiscID", "");
                    cv.put("DiscSeq", "");
                    cv.put("LineDisc", 0);
                    cv.put("LineDiscPercent", 0);
                    cv.put("LineDiscManual", 0);
                    cv.put("LineDiscPercentManual", 0);
                    cv.put("GroupDiscID", 0);
                    cv.put("GroupDiscSeq", 0);
                    cv.put("GroupDisc", 0);
                    cv.put("GroupDiscManual", 0);
                    cv.put("GroupDiscPercent", 0);
                    cv.put("Status", "N");
                    cv.put("Note", "");
                    cv.put("isPromotion", "false");
                    cv.put("BottleCode", "");
                    cv.put("PalletCode", "");
                    long rowId = database.insert("[OrderDetail]", null, cv);
                    if (rowId == -1) {
                        MsgUtils.showToast(
                                getActivity(),
                                1,
                                "Tạo đơn hàng thất bại",
                                MsgUtils.ToastLength.SHORT);
                    } else {
                        countCheck++;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + rowId);
                    }
                } else {
                    // Other lines keep their merged prices, amounts and discounts and an empty
                    // parent product code, with Qty rebuilt the same way.
                    int sumQty = Integer.parseInt(obj.getQtyBox()) * Integer.parseInt(obj.getUnitRate()) + Integer.parseInt(obj.getQtyOdd());
                    ContentValues cv = new ContentValues();
                    cv.put("Code", "0000" + 1);
                    cv.put("OrderCode", cartItem.getOrderFull());
                    cv.put("CpnyCode", obj.getCpnyCode());
                    cv.put("ProductCode", obj.getProductCode());
                    cv.put("ProductType", obj.getProductType());
                    cv.put("ParentProductCode", "");
                    cv.put("Qty", sumQty);
                    cv.put("QtyCS", obj.getQtyBox());
                    cv.put("QtyEA", obj.getQtyOdd());
                    cv.put("Unit", obj.getUnit());
                    cv.put("UnitRate", obj.getUnitRate());
                    cv.put("UnitMullDiv", "M");
                    cv.put("Price", obj.getPriceVAT());
                    cv.put("PriceManual", obj.getPriceVAT());
                    cv.put("TxbAmt", obj.getTxbAmt());
                    cv.put("TaxAmt", obj.getTaxAmt());
                    cv.put("OrigAmt", obj.getOrigAmt());
                    cv.put("FreeItem", obj.getFreeItem());
                    cv.put("TaxID", obj.getTaxID());
                    cv.put("SiteCode", cartItem.getSiteCode());
                    cv.put("WhseLoc", obj.getWhseLoc());
                    cv.put("DiscID", obj.getDiscID());
                    cv.put("DiscSeq", obj.getDiscSeq());
                    cv.put("LineDisc", obj.getLineDisc());
                    cv.put("LineDiscPercent", obj.getLineDiscPercent());
                    cv.put("LineDiscManual", obj.getLineDiscManual());
                    cv.put("LineDiscPercentManual", obj.getLineDiscPercentManual());
                    cv.put("GroupDiscID", 0);
                    cv.put("GroupDiscSeq", 0);
                    cv.put("GroupDisc", 0);
                    cv.put("GroupDiscManual", 0);
                    cv.put("GroupDiscPercent", 0);
                    cv.put("Status", "N");
                    cv.put("Note", "");
                    cv.put("isPromotion", obj.getIsPromotion());
                    cv.put("BottleCode", obj.getBottleCode());
                    cv.put("PalletCode", "");
                    // Net line amount is OrigAmt minus both line discounts: 30000 − 1000 − 0 =
                    // 29000.
                    cv.put("Amount", obj.getOrigAmt() - Double.parseDouble(obj.getLineDisc()) - Double.parseDouble(obj.getLineDiscManual()) - 0);
                    // SQLite treats "OrderDetail" and "[OrderDetail]" as the same table; the
                    // brackets only quote the name.
                    long rowId = database.insert("OrderDetail", null, cv);
                    if (rowId == -1) {
                        MsgUtils.showToast(
                                getActivity(),
                                1,
                                "Tạo đơn hàng thất bại",
                                MsgUtils.ToastLength.SHORT);
                    } else {
                        countCheck++;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + rowId);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The dialog appears only when every line insert returned a row id. An exception part way
        // through leaves countCheck short and shows only the toast, and an empty list gives 0 ==
        // 0, so the dialog still shows.
        if (countCheck == listOrdDetail.size()) {
            SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void successDialog() {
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
     * Runs on each view creation, so the lists and the database handle are created afresh every
     * time. The vertical, non-reversed layout manager measures its own size because the recycler
     * is not fixed-size.
     */
    private void initView(View view) {
        list = new ArrayList<>();
        listOrdDetail = new ArrayList<>();
        lstOrder1 = new ArrayList<>();
        searchInput = (TextInputLayout) view.findViewById(R.id.search_input);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        recyclerViewOrder = (RecyclerView) view.findViewById(R.id.recycleview_order);
        recyclerViewOrder.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        llm.setAutoMeasureEnabled(true);
        recyclerViewOrder.setLayoutManager(llm);
        recyclerViewOrder.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Hides the add-customer action while this fragment is shown. findItem returns null when the
     * menu lacks that id, so the host menu must contain it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
    }
}
