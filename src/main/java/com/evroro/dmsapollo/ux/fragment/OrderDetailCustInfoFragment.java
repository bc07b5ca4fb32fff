/*
 * Shows one saved order from the local SQLite database: its totals, its line items split into
 * three lists, and a menu action that deletes it. The order arrives through newInstance, or is
 * rebuilt from its JSON argument in onCreate. onCreateView then runs initView, setData and
 * loadOrderDetail in that order, sharing the views, the four lists and the database handle through
 * fields. loadOrderDetail reads every line of the order, puts non-free type "I" lines in their own
 * list, and merges the rest by product code into a type "B" list or a list for all other lines,
 * each shown in its own RecyclerView. For an unsynced order, delete asks for confirmation, removes
 * the lines and then the order row, and shows a success dialog that navigates back.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Order;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.OrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.ReportOrderDetailRecycleviewAdapter1;
import com.evroro.dmsapollo.ux.dialog.SuccessDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be MainActivity, because onCreateView casts getActivity() to it to reach
 * the toolbar views; any other host throws ClassCastException.
 */
public class OrderDetailCustInfoFragment extends Fragment {
    private View viewBottle, viewGift;
    private TextView txtSub, txtTotal, txtSum, txtNote, txtShipDate;
    private RecyclerView recyclerViewOrderDetail;
    private RecyclerView recyclerViewOrderDetail1;
    private RecyclerView recyclerViewOrderDetail2;
    public OrderRecycleviewAdapter adapter;
    public ReportOrderDetailRecycleviewAdapter1 adapter1;
    public ReportOrderDetailRecycleviewAdapter1 adapter2;
    private Order order;
    private User user;
    /**
     * list holds every row read for the order; list1 holds rows with FreeItem "0" and ProductType
     * "I"; list2 and list3 hold new merged rows, one per product code, built from the remaining
     * rows. list2 takes type "B" and list3 takes every other type.
     */
    private List<CartItemDetail> list, list1, list2, list3;
    /**
     * Opened in initView and used for the read in loadOrderDetail and for the deletes; each use
     * wraps its work in its own non-exclusive transaction.
     */
    private SQLiteDatabase database;

    public OrderDetailCustInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The order is kept in a field and in the arguments bundle, from which a fragment recreated by
     * the system takes it back.
     */
    public static OrderDetailCustInfoFragment newInstance(Order order) {
        OrderDetailCustInfoFragment fragment = new OrderDetailCustInfoFragment();
        Bundle args = new Bundle();
        args.putString("order", Utils.getGsonParser().toJson(order));
        fragment.setArguments(args);
        // The field is set directly as well, so onCreate can skip the JSON round trip when this
        // instance is the one that gets created.
        fragment.order = order;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        if (order == null) {
            // getArguments() is non-null only when the fragment was built through newInstance;
            // this branch runs when the field is empty, for example after the system recreates the
            // fragment.
            order = Utils.getGsonParser().fromJson(getArguments().getString("order"), Order.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has to be inflated before initView can look up the text views and
        // RecyclerViews it holds.
        View view = inflater.inflate(R.layout.fragment_order_detail_report, container, false);
        ((MainActivity) getActivity()).txtTitle.setText("Chi tiết đơn hàng");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The back arrow in the activity toolbar is rewired to this fragment so that it
                // pops back through the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
        // Order matters: initView creates the lists, the database handle and the view references
        // that setData and loadOrderDetail both read, so calling either one first would throw
        // NullPointerException.
        initView(view);
        setData();
        loadOrderDetail();
        return view;
    }

    private void setData() {
        // A ship date that Utils.convertDateString3 cannot convert only prints a stack trace, and
        // the date field keeps its layout text.
        try {
            txtShipDate.setText(Utils.convertDateString3(order.getShipDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtNote.setText(order.getNote());
        // The discount line is the sum of three order-level discounts, e.g. Linedisc "1000" +
        // GroupDisc "500" + DocDisc "0" gives 1500 before formatting. Double.parseDouble throws on
        // null or non-numeric text, and nothing here catches it.
        txtSub.setText(Utils.formatCurrency1(Double.parseDouble(order.getLinedisc()) + Double.parseDouble(order.getGroupDisc()) + Double.parseDouble(order.getDocDisc())) + " đ");
        txtSum.setText(Utils.formatCurrency1(Double.parseDouble(order.getOrigAmt())) + " đ");
        txtTotal.setText(Utils.formatCurrency1(Double.parseDouble(order.getAmount())) + " đ");
    }

    private void loadOrderDetail() {
        // Clearing first means a repeated call rebuilds the lists instead of adding duplicate
        // rows.
        list.clear();
        list1.clear();
        list2.clear();
        list3.clear();
        try {
            database.beginTransactionNonExclusive();
            // The query text from resources is filled in with the numbered placeholders "?1" and
            // "?2", which are bound to the active user's code and the order code in that order.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOrderDetailReport), "?1", "?2"), new String[]{user.getUserCode(), order.getCode()});
            // Rows are visited by position, from 0 to getCount() - 1, so each row becomes exactly
            // one CartItemDetail in list.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItemDetail item = new CartItemDetail();
                item.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                item.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                item.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                item.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
                item.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
                item.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                item.setPriceVAT(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
                item.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
                item.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
                item.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                item.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                // Cnvtfact is filled from the same UnitRate column as UnitRate, so the two fields
                // hold the same text.
                item.setCnvtfact(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                item.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
                item.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                item.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
                item.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
                item.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
                item.setCustClassCode(cursor.getString(cursor.getColumnIndexOrThrow("CustClassCode")));
                item.setChannel(cursor.getString(cursor.getColumnIndexOrThrow("Channel")));
                item.setIsPromotion(cursor.getString(cursor.getColumnIndexOrThrow("isPromotion")));
                item.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                item.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
                item.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                item.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                item.setAddr1(cursor.getString(cursor.getColumnIndexOrThrow("Addr1")));
                item.setAddr2(cursor.getString(cursor.getColumnIndexOrThrow("Addr2")));
                item.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));

                // The line total is recomputed locally rather than read from a column, e.g. Qty
                // "3" and Price "12000" give 36000.0. A null or non-numeric Qty or Price throws
                // here, and the catch below stops the loop, keeping only the rows read so far.
                item.setTotal(Double.parseDouble(item.getQty()) * Double.parseDouble(item.getPriceVAT()));
                item.setVAT("0");
                item.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                list.add(item);

            }
            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception ex) {
            // A failed query or row is only logged; the method then goes on to build the lists
            // from whatever list holds.
            Log.d("project", ex.getMessage());
        } finally {
            database.endTransaction();
        }
        // FreeItem may arrive as "true"/"false" or as "1"/"0"; it is normalised to "1"/"0" so the
        // test below only has to check "0". Any other value is left unchanged and counts as not
        // free.
        for (CartItemDetail item : list) {
            if (item.getFreeItem().equalsIgnoreCase("false")) {
                item.setFreeItem("0");
            } else if (item.getFreeItem().equalsIgnoreCase("true")) {
                item.setFreeItem("1");
            }
            // Only paid type "I" lines reach the main order list. Every other line, free or of
            // another type, goes to updateProductGift_Bottle, which chooses between list2 and
            // list3 by ProductType itself.
            if (item.getFreeItem().equalsIgnoreCase("0") && item.getProductType().equalsIgnoreCase("I")) {
                list1.add(item);
            } else {
                if (item.getProductType().equalsIgnoreCase("B")) {
                    updateProductGift_Bottle(item);
                } else {
                    updateProductGift_Bottle(item);

                }
            }
        }
        // The main adapter is always set, even with an empty list1. The other two sections are
        // hidden when their list is empty and get an adapter only when shown.
        adapter = new OrderRecycleviewAdapter(getActivity(), list1, null);
        recyclerViewOrderDetail.setAdapter(adapter);
        if (list2.size() > 0) {
            viewBottle.setVisibility(View.VISIBLE);
            adapter1 = new ReportOrderDetailRecycleviewAdapter1(getActivity(), list2);
            recyclerViewOrderDetail1.setAdapter(adapter1);
        } else
            viewBottle.setVisibility(View.GONE);
        if (list3.size() > 0) {
            viewGift.setVisibility(View.VISIBLE);
            adapter2 = new ReportOrderDetailRecycleviewAdapter1(getActivity(), list3);
            recyclerViewOrderDetail2.setAdapter(adapter2);
        } else
            viewGift.setVisibility(View.GONE);
    }

    /**
     * Folds one line into list2 if its ProductType is "B" (case-insensitive), otherwise into
     * list3, matching on product code case-insensitively. Example: two type "B" lines for the same
     * code, with Qty "2"/total 20 and Qty "3"/total 30, end as one list2 row with Qty "5.0" and
     * total 50.0; the Qty text gains ".0" because the sum is a double turned into a string.
     */
    private void updateProductGift_Bottle(CartItemDetail item) {

        if (item.getProductType().equalsIgnoreCase("B")) {
            int count = 0;
            if (list2.size() > 0) {
                for (CartItemDetail itemm : list2) {
                    if (itemm.getProductCode().equalsIgnoreCase(item.getProductCode())) {
                        ++count;
                        // The merge adds the new line's quantity and total into the row already in
                        // list2, so list2 keeps one row per product code even when the order has
                        // several lines for it.
                        double qty = Double.parseDouble(itemm.getQty()) + Double.parseDouble(item.getQty());
                        itemm.setQty(qty + "");
                        double total = itemm.getTotal() + item.getTotal();
                        itemm.setTotal(total);
                    }
                }
                if (count == 0) {
                    // Rows added to list2 and list3 are new objects that copy only a few fields,
                    // so summing into them never changes the entries in list.
                    CartItemDetail item1 = new CartItemDetail();
                    item1.setProductCode(item.getProductCode());
                    item1.setName(item.getName());
                    item1.setQty(item.getQty());
                    item1.setTotal(item.getTotal());
                    item1.setUnit(item.getUnit());
                    list2.add(item1);
                }
            } else {
                // The first row of an empty list2 also copies ParentProductCode and sets CpnyCode
                // to an empty string; rows added later through the branch above do not set those
                // two fields.
                CartItemDetail item1 = new CartItemDetail();
                item1.setProductCode(item.getProductCode());
                item1.setCpnyCode("");
                item1.setParentProductCode(item.getParentProductCode());
                item1.setName(item.getName());
                item1.setQty(item.getQty());
                item1.setTotal(item.getTotal());
                item1.setUnit(item.getUnit());
                list2.add(item1);
            }
        } else {
            int count = 0;
            if (list3.size() > 0) {
                for (CartItemDetail itemm : list3) {
                    if (itemm.getProductCode().equalsIgnoreCase(item.getProductCode())) {
                        ++count;
                        // Same merge as for list2, applied to every line whose type is not "B".
                        double qty = Double.parseDouble(itemm.getQty()) + Double.parseDouble(item.getQty());
                        itemm.setQty(qty + "");
                        double total = itemm.getTotal() + item.getTotal();
                        itemm.setTotal(total);
                    }
                }
                if (count == 0) {
                    CartItemDetail item1 = new CartItemDetail();
                    item1.setProductCode(item.getProductCode());
                    item1.setName(item.getName());
                    item1.setQty(item.getQty());
                    item1.setTotal(item.getTotal());
                    item1.setUnit(item.getUnit());
                    // Only rows added to a non-empty list3 carry Cnvtfact; the first list3 row is
                    // created without it.
                    item1.setCnvtfact(item.getCnvtfact());
                    list3.add(item1);
                }
            } else {
                CartItemDetail item1 = new CartItemDetail();
                item1.setProductCode(item.getProductCode());
                item1.setName(item.getName());
                item1.setQty(item.getQty());
                item1.setTotal(item.getTotal());
                item1.setUnit(item.getUnit());
                list3.add(item1);
            }
        }
    }

    /**
     * Last step of the delete chain: after deleteOrder it shows the success dialog, and confirming
     * that dialog calls the activity's onBackPressed so the user leaves the deleted order's
     * screen.
     */
    private void updateItemSite() {
        try {
            database.beginTransactionNonExclusive();
            for (CartItemDetail itemm : list) {
                itemm.getFreeItem().equalsIgnoreCase("0");
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // An exception here is only shown as a long toast; the success dialog below is still
            // shown.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        // Only successDialog does anything; the other PopupInterface callbacks are left empty for
        // this dialog.
        SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
            @Override
            public void successDialog() {
                getActivity().onBackPressed();
            }

            @Override
            public void noOption() {

            }

            @Override
            public void warnDialog() {

            }

            @Override
            public void yesOption() {

            }

        }).show(getFragmentManager(), "SuccessDialog");
    }

    /**
     * Besides finding views, this creates the four lists and opens the database, so it must run
     * before any method that reads them. The three RecyclerViews are set up the same way:
     * vertical, auto-measured, not fixed in size and with nested scrolling turned off.
     */
    private void initView(View view) {
        viewBottle = view.findViewById(R.id.view_bottle);
        viewGift = view.findViewById(R.id.view_gift);
        /*---INIT TEXT----*/
        txtNote = view.findViewById(R.id.txt_note);
        txtShipDate = view.findViewById(R.id.txt_ship_date);
        txtSum = view.findViewById(R.id.txt_sum);
        txtSub = view.findViewById(R.id.txt_sub);
        txtTotal = view.findViewById(R.id.txt_total);

        list = new ArrayList<>();
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        list3 = new ArrayList<>();

        // The handle comes from Database.initDatabase with the file name "dmsapollo.db" and is
        // reused for the read and both deletes.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        recyclerViewOrderDetail = view.findViewById(R.id.recycleview_order);
        recyclerViewOrderDetail.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail.setLayoutManager(layoutManager);
        recyclerViewOrderDetail.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail.setNestedScrollingEnabled(false);

        recyclerViewOrderDetail1 = view.findViewById(R.id.recycleview_order_bottle);
        recyclerViewOrderDetail1.setHasFixedSize(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager1.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail1.setLayoutManager(layoutManager1);
        recyclerViewOrderDetail1.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail1.setNestedScrollingEnabled(false);

        recyclerViewOrderDetail2 = view.findViewById(R.id.recycleview_order_gift);
        recyclerViewOrderDetail2.setHasFixedSize(false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager2.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail2.setLayoutManager(layoutManager2);
        recyclerViewOrderDetail2.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail2.setNestedScrollingEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Menu items that belong to other screens are hidden; the later ones depend on the order's
        // sync state.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);

        // The order is treated as synced only when IsSync equals "true", ignoring case. Then only
        // the synced marker is visible, and edit and delete are hidden. A null IsSync throws
        // NullPointerException here.
        if (order.getIsSync().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_synced).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
        } else {
            menu.findItem(R.id.action_synced).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(true);
            // The listener is attached each time the menu is prepared for an unsynced order,
            // replacing any earlier one on the same item.
            menu.findItem(R.id.action_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    YesNoDialog.newInstance("Xóa đơn hàng", "Bạn có chắc chắn muốn xóa đơn hàng này không", new PopupInterface() {
                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void yesOption() {
                            // Only the "yes" answer starts deletion, which runs deleteOrderDetail,
                            // then deleteOrder, then updateItemSite, in that order.
                            deleteOrderDetail(order.getCode());
                        }
                    }, "Đồng ý", "Hủy bỏ").show(getFragmentManager(), "YesNoDialog");
                    // Returning true marks the click as handled, so the activity's own
                    // onOptionsItemSelected does not also receive it.
                    return true;
                }
            });
        }
    }

    /**
     * Deletes every OrderDetail row whose OrderCode matches, inside its own transaction. The order
     * row is removed afterwards by deleteOrder in a separate transaction, so the two deletes do
     * not commit together.
     */
    private void deleteOrderDetail(String code) {

        int deleted = 0;
        try {
            database.beginTransactionNonExclusive();
            long result = database.delete("[OrderDetail]", "OrderCode = ?", new String[]{code});
            if (result != -1) {
                deleted = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // A failure shows a short toast with the exception message and the transaction ends
            // without being marked successful, which rolls back this delete.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Always true: the order header is removed even if deleting its lines failed
        if (deleted >= 0) {
            deleteOrder(code);
        }
    }

    /**
     * Deletes the Order row whose Code matches, then hands off to updateItemSite, which shows the
     * success dialog.
     */
    private void deleteOrder(String code) {
        int deleted = 0;
        try {
            database.beginTransactionNonExclusive();
            long result = database.delete("[Order]", "Code = ?", new String[]{code});
            if (result != -1) {
                deleted = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // As in deleteOrderDetail, an exception shows a toast and rolls back only this delete;
            // the line delete has already been committed.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Always true: the success dialog is shown regardless of the delete result
        if (deleted >= 0) {
            updateItemSite();
        }
    }
}
