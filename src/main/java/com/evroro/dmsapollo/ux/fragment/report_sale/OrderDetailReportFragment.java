/*
 * Shows one saved sales order read-only: header figures come from the CartItem handed in, and line
 * rows come from the local SQLite database and are split across three RecyclerViews. newInstance
 * keeps the order in a field and as JSON in the arguments; onCreate restores it from there when
 * needed, and onCreateView binds views, fills the totals, then loads the lines. Orders whose
 * IsSync is not "true" get edit and delete actions. Edit copies the paid lines into the global
 * cart and hands off to MainActivity. Delete runs a chain of table deletes, puts the stock back
 * into ItemSite and shows a success dialog. The field list holds every loaded row and is read
 * again by both actions, so loadOrderDetail must have run before either is used.
 */
package com.evroro.dmsapollo.ux.fragment.report_sale;

import android.content.ContentValues;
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

import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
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

public class OrderDetailReportFragment extends Fragment {

    /**
     * Adapter for list1, the paid item lines shown in recyclerViewOrderDetail.
     */
    private OrderRecycleviewAdapter adapter;
    /**
     * Adapters for the merged rows: adapter1 shows list2 in the section under viewBottle, and
     * adapter2 shows list3 in the section under viewGift.
     */
    private ReportOrderDetailRecycleviewAdapter1 adapter1;
    private ReportOrderDetailRecycleviewAdapter1 adapter2;
    /**
     * list holds every row in query order; list1 holds paid lines of type "I"; list2 holds merged
     * "B" lines; list3 holds merged lines of all other kinds. All four are created in initView.
     */
    private List<CartItemDetail> list, list1, list2, list3;
    private RecyclerView recyclerViewOrderDetail,recyclerViewOrderDetail1,recyclerViewOrderDetail2;
    private CartItem cartItem;
    /**
     * Opened in initView and shared by the detail query, the delete chain and the stock update.
     */
    private SQLiteDatabase database;
    private TextView txtNote, txtShipDate, txtSum, txtSub, txtTotal;
    private User user;
    /**
     * Section containers, set to GONE when their list ends up empty.
     */
    private View viewBottle, viewGift;

    public static OrderDetailReportFragment newInstance(CartItem cartItem) {
        OrderDetailReportFragment fragment = new OrderDetailReportFragment();
        Bundle args = new Bundle();
        // cartItem is set here and kept in the argument bundle, from which a recreated fragment
        // takes it back.
        args.putString("cartItem", Utils.getGsonParser().toJson(cartItem));
        fragment.setArguments(args);
        // Setting the field as well lets onCreate skip the JSON parse for a freshly built
        // instance.
        fragment.cartItem = cartItem;
        return fragment;
    }

    /**
     * The framework needs this empty constructor to recreate the fragment; the order then comes
     * back through the arguments.
     */
    public OrderDetailReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu is not invoked, so the edit and delete actions
        // would never be set up.
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        // After recreation the field is null, so the order is rebuilt from the JSON stored by
        // newInstance.
        if (cartItem == null) {
            cartItem = Utils.getGsonParser().fromJson(getArguments().getString("cartItem"), CartItem.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail_report, container, false);

        ((MainActivity) getActivity()).txtTitle.setText("Chi tiết đơn hàng");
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

        // Order matters: initView creates the lists, the views and the database handle that
        // setData and loadOrderDetail use.
        initView(view);
        setData();
        loadOrderDetail();
        
        return view;
    }

    private void setData() {
        // A ship date that fails to convert only leaves that text view unchanged; the other fields
        // are still filled.
        try {
            txtShipDate.setText(Utils.convertDateString3(cartItem.getShipDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtNote.setText(cartItem.getNote());
        // The discount shown is the sum of line, group and document discounts, e.g. "1000" + "500"
        // + "0" gives 1500.0 before formatting. A null or non-numeric string throws here, and
        // nothing in this method catches it.
        txtSub.setText(Utils.formatCurrency1(
                Double.parseDouble(cartItem.getLineDisc()) +
                        Double.parseDouble(cartItem.getGroupDisc()) +
                        Double.parseDouble(cartItem.getDocDisc())) + " đ");
        txtSum.setText(Utils.formatCurrency1(Double.parseDouble(cartItem.getOrigAmt())) + " đ");
        txtTotal.setText(Utils.formatCurrency1(Double.parseDouble(cartItem.getAmount())) + " đ");
    }

    private void loadOrderDetail() {
        // Clearing first means the lists hold only this load's rows, even if the method runs again
        // on the same lists.
        list.clear();
        list1.clear();
        list2.clear();
        list3.clear();
        try {
            database.beginTransactionNonExclusive();
            // The query text is a string resource filled by String.format with the user code and
            // order code, each wrapped in single quotes as SQL literals.
            String query = String.format(getString(R.string.GetOrderDetailReport),
                    "\'" + user.getUserCode() + "\'",
                    "\'" + cartItem.getCode() + "\'");
            Cursor cursor = database.rawQuery(query, null);
            // Rows are visited by absolute position, so every row of the result is read exactly
            // once.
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
                // Cnvtfact and UnitRate are both taken from the UnitRate column.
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
                item.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
                item.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
                item.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                item.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                item.setAddr1(cursor.getString(cursor.getColumnIndexOrThrow("Addr1")));
                item.setAddr2(cursor.getString(cursor.getColumnIndexOrThrow("Addr2")));
                item.setCustName(cursor.getString(cursor.getColumnIndexOrThrow("CustName")));
                // The line total is recomputed as quantity times price rather than taken from
                // Amount, e.g. Qty "3" and Price "12000" give 36000.0.
                item.setTotal(
                        Double.parseDouble(item.getQty()) *
                                Double.parseDouble(item.getPriceVAT()));
                item.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));

                // VAT is forced to "0" for every row loaded here.
                item.setVAT("0");

                list.add(item);

            }
            database.setTransactionSuccessful();
            cursor.close();


        } catch (Exception sqle) {
            Log.d("project", sqle.getMessage());
        } finally {
            database.endTransaction();
        }


        for (CartItemDetail cartItemDetail : list) {

            // FreeItem may arrive as "true" or "false"; it is turned into "1" or "0" because this
            // method, the edit action and updateItemSite all compare against "0". Other values are
            // left as they are.
            if(cartItemDetail.getFreeItem().equalsIgnoreCase("false")){
                cartItemDetail.setFreeItem("0");
            }else if(cartItemDetail.getFreeItem().equalsIgnoreCase("true")){
                cartItemDetail.setFreeItem("1");
            }

            // Only paid lines of type "I" go straight to list1; every other row goes through
            // updateProductGift_Bottle, e.g. a free "I" line (FreeItem "1") ends up in list3.
            if (cartItemDetail.getFreeItem().equalsIgnoreCase("0") && cartItemDetail.getProductType().equalsIgnoreCase("I")) {
                list1.add(cartItemDetail);
            } else if (cartItemDetail.getProductType().equalsIgnoreCase("B")) {
                updateProductGift_Bottle(cartItemDetail);
            } else {
                updateProductGift_Bottle(cartItemDetail);
            }
        }

        adapter = new OrderRecycleviewAdapter(getActivity(), list1, null);
        recyclerViewOrderDetail.setAdapter(adapter);


        // Each extra section is shown and given an adapter only when it has rows.
        if (list2.size() > 0) {
            viewBottle.setVisibility(View.VISIBLE);
            adapter1 = new ReportOrderDetailRecycleviewAdapter1(getActivity(), list2);
            recyclerViewOrderDetail1.setAdapter(adapter1);
        } else {
            viewBottle.setVisibility(View.GONE);
        }

        if (list3.size() > 0) {
            viewGift.setVisibility(View.VISIBLE);
            adapter2 = new ReportOrderDetailRecycleviewAdapter1(getActivity(), list3);
            recyclerViewOrderDetail2.setAdapter(adapter2);
        }else {
            viewGift.setVisibility(View.GONE);
        }

    }

    // Bottles ("B") go to list2, other items to list3; lines with the same product code are summed
    private void updateProductGift_Bottle(CartItemDetail cartItemDetail) {
        if (!cartItemDetail.getProductType().equalsIgnoreCase("B")) {
            // Every entry already in list3 with the same code (case-insensitive) gets this line's
            // quantity and total added, and a new entry is made only when none matched. Qty is
            // stored as String.valueOf of a double, so "2" plus "3" becomes "5.0".
            if (list3.size() > 0) {
                int size = 0;
                for (CartItemDetail item : list3) {
                    if (item.getProductCode().equalsIgnoreCase(cartItemDetail.getProductCode())) {
                        size = size + 1;
                        item.setQty(String.valueOf(Double.parseDouble(item.getQty()) + Double.parseDouble(cartItemDetail.getQty())));
                        item.setTotal(item.getTotal() + cartItemDetail.getTotal());
                    }
                }
                if (size == 0) {
                    // The entries are new objects carrying a subset of fields, so merging never
                    // changes the rows in list, whose quantities updateItemSite later reads.
                    CartItemDetail item = new CartItemDetail();
                    item.setProductCode(cartItemDetail.getProductCode());
                    item.setName(cartItemDetail.getName());
                    item.setQty(cartItemDetail.getQty());
                    item.setTotal(cartItemDetail.getTotal());
                    item.setUnit(cartItemDetail.getUnit());
                    item.setCnvtfact(cartItemDetail.getCnvtfact());
                    list3.add(item);
                }
            } else {
                CartItemDetail item = new CartItemDetail();
                item.setProductCode(cartItemDetail.getProductCode());
                item.setName(cartItemDetail.getName());
                item.setQty(cartItemDetail.getQty());
                item.setTotal(cartItemDetail.getTotal());
                item.setUnit(cartItemDetail.getUnit());
                list3.add(item);
            }
        } else {
            if (cartItemDetail.getProductType().equalsIgnoreCase("B")) {
                // Same merge as for list3, applied to bottle lines in list2.
                if (list2.size() > 0) {
                    int size = 0;
                    for (CartItemDetail item : list2) {
                        if (item.getProductCode().equalsIgnoreCase(cartItemDetail.getProductCode())) {
                            size = size + 1;
                            item.setQty(String.valueOf(Double.parseDouble(item.getQty()) + Double.parseDouble(cartItemDetail.getQty())));
                            item.setTotal(item.getTotal() + cartItemDetail.getTotal());
                        }
                    }
                    if (size == 0) {
                        CartItemDetail item = new CartItemDetail();
                        item.setProductCode(cartItemDetail.getProductCode());
                        item.setName(cartItemDetail.getName());
                        item.setQty(cartItemDetail.getQty());
                        item.setTotal(cartItemDetail.getTotal());
                        item.setUnit(cartItemDetail.getUnit());
                        list2.add(item);
                    }
                } else {
                    // The first bottle entry also carries the parent product code and an empty
                    // company code; entries made later at the merge step do not.
                    CartItemDetail item = new CartItemDetail();
                    item.setProductCode(cartItemDetail.getProductCode());
                    item.setCpnyCode("");
                    item.setParentProductCode(cartItemDetail.getParentProductCode());
                    item.setName(cartItemDetail.getName());
                    item.setQty(cartItemDetail.getQty());
                    item.setTotal(cartItemDetail.getTotal());
                    item.setUnit(cartItemDetail.getUnit());
                    list2.add(item);
                }
            }
        }
    }

    private void initView(View view) {
        viewBottle = view.findViewById(R.id.view_bottle);
        viewGift =view.findViewById(R.id.view_gift);
        txtNote = (TextView) view.findViewById(R.id.txt_note);
        txtShipDate = (TextView) view.findViewById(R.id.txt_ship_date);
        txtSum = (TextView) view.findViewById(R.id.txt_sum);
        txtSub = (TextView) view.findViewById(R.id.txt_sub);
        txtTotal = (TextView) view.findViewById(R.id.txt_total);

        // The lists and the database handle are created here, so initView must run before
        // loadOrderDetail.
        list = new ArrayList<>();
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        list3 = new ArrayList<>();
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        recyclerViewOrderDetail = (RecyclerView) view.findViewById(R.id.recycleview_order);
        // The three RecyclerViews get the same setup: a vertical linear layout with auto-measure,
        // the default animator and nested scrolling disabled.
        recyclerViewOrderDetail.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        llm.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail.setLayoutManager(llm);
        recyclerViewOrderDetail.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail.setNestedScrollingEnabled(false);

        recyclerViewOrderDetail1 = (RecyclerView) view.findViewById(R.id.recycleview_order_bottle);
        recyclerViewOrderDetail1.setHasFixedSize(false);
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        llm1.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail1.setLayoutManager(llm1);
        recyclerViewOrderDetail1.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail1.setNestedScrollingEnabled(false);

        recyclerViewOrderDetail2 = (RecyclerView) view.findViewById(R.id.recycleview_order_gift);
        recyclerViewOrderDetail2.setHasFixedSize(false);
        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        llm2.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail2.setLayoutManager(llm2);
        recyclerViewOrderDetail2.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail2.setNestedScrollingEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // These activity-wide actions do not apply to an order detail, so they are hidden.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);

        // A synced order shows only the synced marker and cannot be edited or deleted; a null
        // IsSync would throw here.
        if (cartItem.getIsSync().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_synced).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
        } else {
            menu.findItem(R.id.action_synced).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(true);
            menu.findItem(R.id.action_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // This local list shadows the field list2 and holds the original row objects
                    // from list that pass the same paid "I" filter used for list1.
                    List<CartItemDetail> list2 = new ArrayList<>();
                    for (CartItemDetail cartItemDetail : list) {
                        if (cartItemDetail.getFreeItem().equalsIgnoreCase("0") && cartItemDetail.getProductType().equalsIgnoreCase("I")) {
                            list2.add(cartItemDetail);
                        }
                    }
                    cartItem.setList(list2);
                    // The order, carrying only its paid lines, is put into the global cart that
                    // the edit flow works from.
                    GlobaDataHolder1.getGlobaDataHolder().getCart().add(cartItem);

                    // Customer fields come from the order header and from the first detail row; an
                    // order with no loaded lines makes list.get(0) throw.
                    Customer customer = new Customer();
                    customer.setCode(cartItem.getCustCode());
                    customer.setCpnyCode(cartItem.getCpnyCode());
                    customer.setCustClassCode(list.get(0).getCustClassCode());
                    customer.setChannel(list.get(0).getChannel());
                    customer.setAddr1(list.get(0).getAddr1());
                    customer.setAddr2(list.get(0).getAddr2());
                    customer.setCustName(list.get(0).getCustName());

                    ((MainActivity) getActivity()).onOrderEditSelected(customer, cartItem.getCode());

                    return true;
                }
            });

            menu.findItem(R.id.action_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Only the yes option acts; the other callbacks are left empty.
                    PopupInterface dialogListener = new PopupInterface() {
                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void yesOption() {
                            deleteOrderDetail(cartItem.getCode());
                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }
                    };
                    // Nothing is deleted until the user confirms in this dialog.
                    YesNoDialog.newInstance("Xóa đơn hàng", "Bạn có chắc chắn muốn xóa đơn hàng này không", dialogListener, "Đồng ý", "Hủy bỏ").show(getFragmentManager(), "YesNoDialog");


                    return true;
                }
            });
        }
    }

    /**
     * First step of the delete chain: detail rows by OrderCode, then detail rows by OrderFull,
     * then the order by Code, then orders by OrderFull, then the stock update. Each step runs in
     * its own transaction and then calls the next.
     */
    private void deleteOrderDetail(String code) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // result becomes 1 when delete returns anything other than -1, and stays 0 when an
            // exception is caught.
            result = database.delete("[OrderDetail]", "OrderCode = ?", new String[]{String.valueOf(code)}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception sqle) {
            Toast.makeText(getActivity(), sqle.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // result is only ever 0 or 1, so this test passes either way and the chain goes on whether
        // or not this delete threw.
        if (result >= 0) {
            deleteOrderDetailFull(code);
        }
    }

    private void deleteOrderDetailFull(String code) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // Same pattern, matching detail rows whose OrderFull column equals the order code.
            result = database.delete("[OrderDetail]", "OrderFull = ?", new String[]{String.valueOf(code)}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception sqle) {
            Toast.makeText(getActivity(), sqle.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (result >= 0) {
            deleteOrder(code);
        }
    }

    private void deleteOrder(String code) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // Removes the order header row whose Code is the order code.
            result = database.delete("[Order]", "Code = ?", new String[]{String.valueOf(code)}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception sqle) {
            Toast.makeText(getActivity(), sqle.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (result >= 0) {
            deleteOrderFull(code);
        }
    }

    private void deleteOrderFull(String code) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // Last delete step; it removes any Order rows whose OrderFull equals the order code
            // before the stock update runs.
            result = database.delete("[Order]", "OrderFull = ?", new String[]{String.valueOf(code)}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception sqle) {
            Toast.makeText(getActivity(), sqle.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (result >= 0) {
            updateItemSite();
        }
    }

    // Returns the quantities of the deleted order's paid lines to ItemSite stock
    private void updateItemSite() {
        try {
            database.beginTransactionNonExclusive();
            // Declared outside the loop, so a line whose product has no ItemSite row is added to
            // the value kept from the previous line, or to 0 for the first line.
            int qtyAvail = 0;
            for (CartItemDetail detail : list) {
                // Only paid lines (FreeItem "0" after the normalization in loadOrderDetail) give
                // their quantity back to stock.
                if (detail.getFreeItem().equalsIgnoreCase("0")) {
                    long resultUpdate = 0;
                    String query = String.format(getString(R.string.GetProductItemSite),
                            "\'" + detail.getProductCode() + "\'",
                            "\'" + detail.getCpnyCode() + "\'");
                    Cursor cursor = database.rawQuery(query, null);
                    // When the query returns several rows, the QtyAvail of the last row read is
                    // used.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        qtyAvail = cursor.getInt(cursor.getColumnIndexOrThrow("QtyAvail"));
                    }
                    cursor.close();
                    // Stock is raised by the line's quantity, e.g. QtyAvail 40 and Qty "5" give
                    // 45.
                    int newQtyAvail = Integer.parseInt(detail.getQty()) + qtyAvail;
                    ContentValues cv = new ContentValues();
                    cv.put("QtyAvail",newQtyAvail);
                    // The update matches on ProductCode and CpnyCode, so only the ItemSite row of
                    // this line's company gets the new value.
                    resultUpdate = database.update("ItemSite", cv, "ProductCode = ? AND CpnyCode = ?", new String[]{String.valueOf(detail.getProductCode()), String.valueOf(detail.getCpnyCode())});
                    // update returns the number of rows changed, and that count is what gets
                    // logged.
                    Log.i("kqua", "Update ItemSite row id: " + resultUpdate);
                }
            }
            // All stock changes share one transaction, so an exception on any line skips this call
            // and none of the updates are committed.
            database.setTransactionSuccessful();
        } catch (Exception sqle) {
            Toast.makeText(getActivity(), sqle.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // The success dialog is shown from finally, so it appears whether or not the stock
            // update failed.
            database.endTransaction();

            PopupInterface dialogListener = new PopupInterface() {
                @Override
                public void successDialog() {
                    // Closing the success dialog leaves this screen through the activity's back
                    // handling.
                    getActivity().onBackPressed();
                }

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void warnDialog() {

                }
            };
            SuccessDialog.newInstance("Xóa thành công", dialogListener).show(getFragmentManager(), "SuccessDialog");
        }


    }
}
