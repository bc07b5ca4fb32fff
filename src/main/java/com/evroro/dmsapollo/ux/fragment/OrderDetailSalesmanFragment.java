/*
 * Shows one saved order on a detail screen. The order header is stored both in a field and as JSON
 * in the arguments, and onCreate restores it from the JSON when the field is empty. onCreateView
 * sets up the host activity's toolbar, binds the views, fills the header totals, then reads the
 * order's lines from the local SQLite database. Lines split three ways: paid items (free flag "0",
 * type "I") go to the main list, type "B" lines are merged by product code into a bottle list, and
 * the remaining type "I" lines are merged into a gift list. While the order is not marked synced,
 * the options menu offers edit, and delete, which removes the detail rows and then the order row
 * after confirmation.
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

public class OrderDetailSalesmanFragment extends Fragment {
    /**
     * Active user read in onCreate; its user code is the first value passed to the detail query.
     */
    private User user;
    /**
     * Order header shown here; newInstance sets it directly, and onCreate rebuilds it from the
     * arguments JSON when the fragment was recreated through the no-argument constructor.
     */
    private CartItem cartItem;
    private TextView txtNote, txtShipDate, txtTotal, txtSub, txtSum;
    public OrderRecycleviewAdapter adapter;
    public ReportOrderDetailRecycleviewAdapter1 adapter1;
    public ReportOrderDetailRecycleviewAdapter1 adapter2;
    private RecyclerView recyclerViewOrderDetail;
    private RecyclerView recyclerViewOrderDetail1;
    private RecyclerView recyclerViewOrderDetail2;
    private SQLiteDatabase database;
    /**
     * list keeps every detail row as read; list1 holds paid items, list2 the merged type "B"
     * entries and list3 the merged free type "I" entries, and all four are created in initView.
     */
    private List<CartItemDetail> list;
    private List<CartItemDetail> list1;
    private List<CartItemDetail> list2;
    private List<CartItemDetail> list3;
    /**
     * The bottle and gift containers are shown only when list2 or list3 ends up with at least one
     * entry.
     */
    private View viewBottle;
    private View viewGift;
    public static OrderDetailSalesmanFragment newInstance(CartItem cartItem) {
        OrderDetailSalesmanFragment orderDetailFragment = new OrderDetailSalesmanFragment();
        Bundle savedInstanceData = new Bundle();
        // The order is also kept in the arguments Bundle, from which a recreated fragment takes it
        // back.
        savedInstanceData.putString("cartItem", Utils.getGsonParser().toJson(cartItem));
        orderDetailFragment.setArguments(savedInstanceData);
        orderDetailFragment.cartItem = cartItem;
        return orderDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        // The field is null when the system recreated the fragment, so the arguments written by
        // newInstance become the only source of the order.
        if (cartItem == null) {
            cartItem = Utils.getGsonParser().fromJson(getArguments().getString("cartItem"), CartItem.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Each of these casts requires the fragment to be hosted by MainActivity.
        View view = inflater.inflate(R.layout.fragment_order_detail_report, container, false);
        ((MainActivity) getActivity()).txtTitle.setText("Chi tiết phiếu xuất kho");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getActivity().onBackPressed();

            }
        });
        // initView must come first, because setData and loadOrderDetail use the views, lists and
        // database handle it creates.
        initView(view);
        setData();
        loadOrderDetail();
        return view;
    }

    private void setData() {
        try {
            // A date that cannot be converted is only printed as a stack trace, and the ship-date
            // field keeps whatever text it already had.
            txtShipDate.setText(Utils.convertDateString3(cartItem.getShipDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtNote.setText(cartItem.getNote());
        // The discount shown is line discount plus group discount. For example, "5000" and "2000"
        // give 7000, which is formatted and given the currency suffix. All three amounts must hold
        // numeric text, because Double.parseDouble throws on null or non-numeric input.
        txtSub.setText(Utils.formatCurrency1((Double.parseDouble(cartItem.getLineDisc()) + Double.parseDouble(cartItem.getGroupDisc()))) + " đ");
        txtSum.setText(Utils.formatCurrency1(Double.parseDouble(cartItem.getOrigAmt())) + " đ");
        txtTotal.setText(Utils.formatCurrency1(Double.parseDouble(cartItem.getAmount())) + " đ");
    }

    private void loadOrderDetail() {
        // Clearing first keeps a repeated call from stacking the same rows twice.
        list.clear();
        list1.clear();
        list2.clear();
        list3.clear();
        try {
            database.beginTransactionNonExclusive();
            // Quotes inside the values are doubled so they stay SQL literals
            Cursor c = database.rawQuery(String.format(getString(R.string.GetOrderDetailReport),
                    "'" + String.valueOf(user.getUserCode()).replace("'", "''") + "'",
                    "'" + String.valueOf(cartItem.getCode()).replace("'", "''") + "'"), null);
            // Rows are visited by index from 0 to getCount()-1. An empty result adds nothing and
            // leaves every section empty.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                CartItemDetail cartItemDetail = new CartItemDetail();
                // getColumnIndexOrThrow throws if a column is missing. The catch below ends the
                // loop there, and rows added before the failure still reach the lists.
                cartItemDetail.setProductCode(c.getString(c.getColumnIndexOrThrow("Code")));
                cartItemDetail.setParentProductCode(c.getString(c.getColumnIndexOrThrow("ParentProductCode")));
                cartItemDetail.setName(c.getString(c.getColumnIndexOrThrow("Name")));
                cartItemDetail.setQty(c.getString(c.getColumnIndexOrThrow("Qty")));
                cartItemDetail.setQtyBox(c.getString(c.getColumnIndexOrThrow("QtyCS")));
                cartItemDetail.setQtyOdd(c.getString(c.getColumnIndexOrThrow("QtyEA")));
                cartItemDetail.setAmount(c.getDouble(c.getColumnIndexOrThrow("Amount")));
                cartItemDetail.setPriceVAT(c.getString(c.getColumnIndexOrThrow("Price")));
                cartItemDetail.setProductType(c.getString(c.getColumnIndexOrThrow("ProductType")));
                cartItemDetail.setFreeItem(c.getString(c.getColumnIndexOrThrow("FreeItem")));
                cartItemDetail.setUnit(c.getString(c.getColumnIndexOrThrow("Unit")));
                cartItemDetail.setUnitRate(c.getString(c.getColumnIndexOrThrow("UnitRate")));
                // Cnvtfact is filled from the same UnitRate column as UnitRate.
                cartItemDetail.setCnvtfact(c.getString(c.getColumnIndexOrThrow("UnitRate")));
                cartItemDetail.setWhseLoc(c.getString(c.getColumnIndexOrThrow("WhseLoc")));
                cartItemDetail.setBottleCode(c.getString(c.getColumnIndexOrThrow("BottleCode")));
                cartItemDetail.setTaxAmt(c.getDouble(c.getColumnIndexOrThrow("TaxAmt")));
                cartItemDetail.setTxbAmt(c.getDouble(c.getColumnIndexOrThrow("TxbAmt")));

                cartItemDetail.setOrigAmt(c.getDouble(c.getColumnIndexOrThrow("OrigAmt")));
                cartItemDetail.setCustClassCode(c.getString(c.getColumnIndexOrThrow("CustClassCode")));
                cartItemDetail.setChannel(c.getString(c.getColumnIndexOrThrow("Channel")));
                cartItemDetail.setIsPromotion(c.getString(c.getColumnIndexOrThrow("isPromotion")));

                cartItemDetail.setLineDisc(c.getString(c.getColumnIndexOrThrow("LineDisc")));
                cartItemDetail.setLineDiscManual(c.getString(c.getColumnIndexOrThrow("LineDiscManual")));
                cartItemDetail.setLineDiscPercent(c.getString(c.getColumnIndexOrThrow("LineDiscPercent")));
                cartItemDetail.setLineDiscPercentManual(c.getString(c.getColumnIndexOrThrow("LineDiscPercentManual")));

                cartItemDetail.setAddr1(c.getString(c.getColumnIndexOrThrow("Addr1")));
                cartItemDetail.setAddr2(c.getString(c.getColumnIndexOrThrow("Addr2")));
                cartItemDetail.setCustName(c.getString(c.getColumnIndexOrThrow("CustName")));

                // Line total is quantity times price, both parsed from text. For example, "3" and
                // "12000.5" give 36001.5. VAT is always set to "0" here.
                cartItemDetail.setTotal(Double.parseDouble(cartItemDetail.getQty()) * Double.parseDouble(cartItemDetail.getPriceVAT()));
                cartItemDetail.setVAT("0");
                list.add(cartItemDetail);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            Log.d("project", ex.getMessage());
        } finally {
            // endTransaction runs even after a failure; setTransactionSuccessful is reached only
            // after the whole loop has finished.
            database.endTransaction();
        }
        for (CartItemDetail va : list) {
            // Boolean text is turned into "0" or "1", ignoring case, so that the tests below and
            // the edit handler can compare against "0". Any other value is left unchanged.
            if (va.getFreeItem().equalsIgnoreCase("false")) {
                va.setFreeItem("0");
            } else if (va.getFreeItem().equalsIgnoreCase("true")) {
                va.setFreeItem("1");
            }
            // Paid items are added to list1 one per row, without merging. Every other row is
            // passed to updateProductGift_Bottle, which chooses its list by product type.
            if (va.getFreeItem().equalsIgnoreCase("0") && va.getProductType().equalsIgnoreCase("I")) {
                list1.add(va);
            } else {
                if (va.getProductType().equalsIgnoreCase("B")) {
                    updateProductGift_Bottle(va);
                } else {
                    updateProductGift_Bottle(va);
                }
            }
        }

        // The main list always gets an adapter, even when list1 is empty.
        adapter = new OrderRecycleviewAdapter(getActivity(), list1, null);
        recyclerViewOrderDetail.setAdapter(adapter);
        // The bottle section is shown only when at least one type "B" row was merged into list2.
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
        } else {
            viewGift.setVisibility(View.GONE);
        }
    }

    /**
     * Type "I" rows go to list3 and type "B" rows to list2; rows of any other type are dropped.
     * Rows with the same product code, ignoring case, are merged by adding quantity and total. The
     * entries in list2 and list3 are new objects, so merging never changes the rows held in list.
     */
    private void updateProductGift_Bottle(CartItemDetail cartItemDetail) {
        if (cartItemDetail.getProductType().equalsIgnoreCase("I")) {
            // t counts existing entries with the same product code; zero means a new entry is
            // needed.
            int t = 0;
            if (list3.size() > 0) {
                for (CartItemDetail g : list3) {
                    if (g.getProductCode().equalsIgnoreCase(cartItemDetail.getProductCode())) {
                        t++;
                        // The summed quantity is stored back as a double's text. For example, "2"
                        // plus "1" becomes "3.0", while an entry that was never merged keeps its
                        // original text such as "2".
                        g.setQty(String.valueOf(Double.parseDouble(g.getQty()) + Double.parseDouble(cartItemDetail.getQty())));
                        g.setTotal(g.getTotal() + cartItemDetail.getTotal());
                    }
                }
                // No matching code was found, so a fresh summary entry copies the row's code,
                // name, quantity, total, unit and Cnvtfact.
                if (t == 0) {
                    CartItemDetail gift = new CartItemDetail();
                    gift.setProductCode(cartItemDetail.getProductCode());
                    gift.setName(cartItemDetail.getName());
                    gift.setQty(cartItemDetail.getQty());
                    gift.setTotal(cartItemDetail.getTotal());
                    gift.setUnit(cartItemDetail.getUnit());
                    gift.setCnvtfact(cartItemDetail.getCnvtfact());
                    list3.add(gift);
                }
            } else {
                // list3 is empty, so this row becomes its first summary entry.
                CartItemDetail gift = new CartItemDetail();
                gift.setProductCode(cartItemDetail.getProductCode());
                gift.setName(cartItemDetail.getName());
                gift.setQty(cartItemDetail.getQty());
                gift.setTotal(cartItemDetail.getTotal());
                gift.setUnit(cartItemDetail.getUnit());
                list3.add(gift);
            }
        } else {
            if (cartItemDetail.getProductType().equalsIgnoreCase("B")) {
                int t = 0;
                // Same merge as for gifts, keyed on product code and applied to the bottle list.
                if (list2.size() > 0) {
                    for (CartItemDetail g : list2) {
                        if (g.getProductCode().equalsIgnoreCase(cartItemDetail.getProductCode())) {
                            t++;
                            g.setQty(String.valueOf(Double.parseDouble(g.getQty()) + Double.parseDouble(cartItemDetail.getQty())));
                            g.setTotal(g.getTotal() + cartItemDetail.getTotal());
                        }
                    }
                    if (t == 0) {
                        CartItemDetail gift = new CartItemDetail();
                        gift.setProductCode(cartItemDetail.getProductCode());
                        gift.setName(cartItemDetail.getName());
                        gift.setQty(cartItemDetail.getQty());
                        gift.setTotal(cartItemDetail.getTotal());
                        gift.setUnit(cartItemDetail.getUnit());
                        list2.add(gift);
                    }
                } else {
                    // The first bottle entry also carries ParentProductCode and an empty CpnyCode.
                    CartItemDetail gift = new CartItemDetail();
                    gift.setProductCode(cartItemDetail.getProductCode());
                    gift.setCpnyCode("");
                    gift.setParentProductCode(cartItemDetail.getParentProductCode());
                    gift.setName(cartItemDetail.getName());
                    gift.setQty(cartItemDetail.getQty());
                    gift.setTotal(cartItemDetail.getTotal());
                    gift.setUnit(cartItemDetail.getUnit());
                    list2.add(gift);
                }
            }
        }
    }

    private void initView(View view) {
        viewBottle = view.findViewById(R.id.view_bottle);
        viewGift = view.findViewById(R.id.view_gift);
        txtNote = view.findViewById(R.id.txt_note);
        txtShipDate = view.findViewById(R.id.txt_ship_date);
        txtSum = view.findViewById(R.id.txt_sum);
        txtSub = view.findViewById(R.id.txt_sub);
        txtTotal = view.findViewById(R.id.txt_total);
        list = new ArrayList<>();
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        list3 = new ArrayList<>();
        // Opens the local database file through the project's Database helper. The handle is kept
        // for both the query and the deletes.
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        // Each RecyclerView needs its own LinearLayoutManager, because a layout manager cannot be
        // shared between RecyclerViews. Auto-measure lets each list take its content height, and
        // turning off nested scrolling makes the lists scroll with the enclosing page.
        recyclerViewOrderDetail = (RecyclerView) view.findViewById(R.id.recycleview_order);
        recyclerViewOrderDetail.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail.setLayoutManager(linearLayoutManager);
        recyclerViewOrderDetail.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail.setNestedScrollingEnabled(false);


        recyclerViewOrderDetail1 = (RecyclerView) view.findViewById(R.id.recycleview_order_bottle);
        recyclerViewOrderDetail1.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        linearLayoutManager1.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail1.setLayoutManager(linearLayoutManager1);
        recyclerViewOrderDetail1.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail1.setNestedScrollingEnabled(false);

        recyclerViewOrderDetail2 = (RecyclerView) view.findViewById(R.id.recycleview_order_gift);
        recyclerViewOrderDetail2.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        linearLayoutManager2.setAutoMeasureEnabled(true);
        recyclerViewOrderDetail2.setLayoutManager(linearLayoutManager2);
        recyclerViewOrderDetail2.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrderDetail2.setNestedScrollingEnabled(false);
    }

    /**
     * Hides the add-customer, refresh and setting actions. IsSync equal to "true", ignoring case,
     * shows only the synced marker; any other value shows edit and delete and attaches their
     * handlers.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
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
                    // Rebuilds the paid-item list from every row with the same filter used for
                    // list1, so edit starts from the paid items only.
                    List<CartItemDetail> list = new ArrayList<>();
                    for (CartItemDetail g : OrderDetailSalesmanFragment.this.list) {
                        if (g.getFreeItem().equalsIgnoreCase("0") && g.getProductType().equalsIgnoreCase("I")) {
                            list.add(g);
                        }
                    }
                    cartItem.setList(list);
                    // The order, now carrying its paid items, is added to the global cart before
                    // MainActivity opens the edit screen for this order code.
                    GlobaDataHolder1.getGlobaDataHolder().getCart().add(cartItem);
                    Customer customer = new Customer();
                    customer.setCode(cartItem.getCustCode());
                    customer.setCpnyCode(cartItem.getCpnyCode());
                    customer.setCustClassCode(OrderDetailSalesmanFragment.this.list.get(0).getCustClassCode());
                    customer.setChannel(OrderDetailSalesmanFragment.this.list.get(0).getChannel());
                    customer.setAddr1(OrderDetailSalesmanFragment.this.list.get(0).getAddr1());
                    customer.setAddr2(OrderDetailSalesmanFragment.this.list.get(0).getAddr2());
                    customer.setCustName(OrderDetailSalesmanFragment.this.list.get(0).getCustName());
                    ((MainActivity) getActivity()).onOrderEditSalesmanSelected(cartItem.getCode());
                    return true;
                }
            });
            menu.findItem(R.id.action_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Asks for confirmation first; only the yes option deletes, and the other
                    // callbacks do nothing.
                    YesNoDialog.newInstance("Xóa đơn hàng", "Bạn có chắc chắn muốn xóa đơn hàng này không",
                            new PopupInterface() {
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

                                @Override
                                public void successDialog() {

                                }
                            }, "Đồng ý", "Hủy bỏ").show(getFragmentManager(), "YesNoDialog");
                    return true;
                }
            });
        }
    }

    /**
     * Deletes every detail row whose OrderCode equals the code, passed as a bound argument, then
     * calls deleteOrder, so detail rows are removed before the order header. Each step runs in its
     * own transaction.
     */
    private void deleteOrderDetail(String code) {
        int complete = 0;
        try {
            database.beginTransactionNonExclusive();
            long rowCart = database.delete("[OrderDetail]", "OrderCode = ?", new String[]{String.valueOf(code)});
            if (rowCart != -1)
                complete = 1;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // A failed delete shows the exception message in a short toast.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (complete >= 0) {
            deleteOrder(code);
        }
    }

    private void deleteOrder(String code) {
        int complete = 0;
        try {
            database.beginTransactionNonExclusive();
            // The brackets quote the table name, which is needed because ORDER is an SQL keyword.
            long rowCart = database.delete("[Order]", "Code = ?", new String[]{String.valueOf(code)});
            if (rowCart != -1)
                complete = 1;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (complete >= 0) {
            // Pressing through the success dialog triggers successDialog, which goes back to the
            // previous screen.
            SuccessDialog.newInstance("Xóa thành công", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {
                    getActivity().onBackPressed();
                }
            }).show(getFragmentManager(), "SuccessDialog");
        }

    }
}
