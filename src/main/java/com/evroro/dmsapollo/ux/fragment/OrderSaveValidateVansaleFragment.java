/*
 * Runs the confirmation step of a van-sale order. It shows the active customer, today's date and
 * the lines of the first cart in the global cart holder, along with their summed gross, discount
 * and net amounts. Pressing save starts a chain of calls in a fixed order: deleteOrderDetail,
 * deleteOrder, total, saveOrder, insertOrderDetail. Each step removes the rows stored under
 * orderCode, recomputes totals from the cart, writes new Order and OrderDetail rows, then clears
 * the cart and opens the salesman order list. Every step shares the database handle and progress
 * dialog that initView creates, so initView must run before any of them.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.evroro.dmsapollo.interfaces.CartProductInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.OrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

/**
 * Needs a MainActivity host, because every lifecycle and click path casts getActivity() to it to
 * reach its toolbar, bottom bar and navigation methods.
 */
public class OrderSaveValidateVansaleFragment extends Fragment {

    /**
     * Shown when saveOrder starts and cancelled when any insert fails or when insertOrderDetail
     * finishes, so it spans both insert phases.
     */
    private ProgressDialog progressDialog;
    private TextInputLayout dateWrapper, noteInput;
    private TextView txtCode, txtName, txtAddress, txtWarnDate, txtSum, txtSub, txtTotal;
    private Button btnNext;
    /**
     * Opened once in initView and used by every read and write here; each helper wraps its own
     * work in a non-exclusive transaction on this handle.
     */
    private SQLiteDatabase database;
    public ImageView pickDate;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * Serves as the key for the deletes, the Code of each new Order row and the OrderCode of each
     * new OrderDetail row, so old and new data stay under one code.
     */
    private String orderCode = "";
    private RecyclerView recycleviewProduct;
    private OrderRecycleviewAdapter adapter;
    private View viewBottle, viewGift;


    public OrderSaveValidateVansaleFragment() {
        // Required empty public constructor
    }

    /**
     * The order code is kept in the orderCode field and in the arguments bundle, so it is
     * restored when the fragment is recreated.
     */
    public static com.evroro.dmsapollo.ux.fragment.OrderSaveValidateVansaleFragment newInstance(String order) {
        com.evroro.dmsapollo.ux.fragment.OrderSaveValidateVansaleFragment fragment = new com.evroro.dmsapollo.ux.fragment.OrderSaveValidateVansaleFragment();
        Bundle args = new Bundle();
        // Set on the field as well as in the bundle; onCreate later reads the bundle with this
        // value as the default, so the two agree.
        fragment.orderCode = order;
        args.putString("orderCode", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The fallback is the current field value, so a bundle without the key leaves what
            // newInstance stored.
            orderCode = getArguments().getString("orderCode", orderCode);
        }
        // Without this, onPrepareOptionsMenu is not called and the toolbar items it hides would
        // stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order1, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Xác nhận");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // The back area on the host toolbar returns to the van-sale order screen instead of
            // popping this fragment.
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onOrderVanSaleSelected();
            }
        });

        setTab();

        // initView must come before setDate, event and getCart, because they use the views,
        // adapter target and database handle it assigns.
        initView(rootView);

        setDate();

        event();

        getCart();

        return rootView;
    }

    /**
     * Binds the first cart's lines to the adapter, with an empty delete callback, so rows cannot
     * be removed here. It then sums amounts for display. Lines of type "I" add origAmt, and their
     * string discounts are parsed with Double.parseDouble, so a non-numeric value throws. Type "B"
     * lines add nothing to the money sums. Example: two "I" lines with origAmt 100000 and 50000,
     * lineDisc "5000" and "0", and lineDiscManual "0" and "2000" give a sum of 150000, a discount
     * of 7000 and a total of 143000.
     */
    private void getCart() {
        adapter = new OrderRecycleviewAdapter(getActivity(), GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList(), new CartProductInterface() {
            @Override
            public void onDeleteSelected(CartItemDetail cartItemDetail) {

            }
        });
        recycleviewProduct.setAdapter(adapter);

        double origAmt = 0;
        Double orginSum = 0.0;
        Double lineDisc = 0.0;
        Double lineDiscManual = 0.0;
        int qtyBottle = 0;
        int qtyItem = 0;
        int amt = 0;
        double total = 0.0;
        for (CartItemDetail item : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
            if (item.getProductType().equalsIgnoreCase("I")) {
                amt = (int) item.getTaxAmt();
                Double tax = item.getTxbAmt();
                orginSum = orginSum + item.getOrigAmt();
                lineDisc = lineDisc + Double.parseDouble(item.getLineDisc());
                lineDiscManual = lineDiscManual + Double.parseDouble(item.getLineDiscManual());
                qtyItem += Integer.parseInt(item.getQty());
            } else if (item.getProductType().equalsIgnoreCase("B")) {
                orginSum += 0;
                lineDisc = lineDisc + 0;
                lineDiscManual = lineDiscManual + 0;
                qtyBottle += 0;
            }
            total = item.getTotal();

        }

        // Gross before any discount, formatted with Utils.formatCurrency1 and followed by the
        // currency sign.
        txtSum.setText(Utils.formatCurrency1(orginSum) + " đ");

        // When both discount sums are exactly zero, the literal "0 đ" is shown instead of a
        // formatted zero.
        if (lineDisc == 0 && lineDiscManual == 0) {
            txtSub.setText("0 đ");
        } else {
            txtSub.setText(Utils.formatCurrency1(lineDisc + lineDiscManual) + " đ");
        }

        // The net amount here uses the same formula saveOrder later stores as the Order row's
        // Amount, so screen and database match.
        txtTotal.setText(Utils.formatCurrency1(orginSum - lineDisc - lineDiscManual - 0.0) + " đ");
    }

    /**
     * Fills the date field with the current day; the save button only goes on while this field is
     * non-empty.
     */
    private void setDate() {
        dateWrapper.getEditText().setText(Utils.getCurrentDayVN());
    }

    /**
     * Sets a reselect listener on the host's bottom bar, although onCreateView hides that bar.
     * Most tabs call a MainActivity navigation method and catch NullPointerException, which the
     * cast call throws when getActivity() is null. The sync tab opens ProgressSyncDialog and shows
     * a toast for success or failure.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_notification:
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_home:
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_sync:
                        // The sync callbacks only show a toast; neither reloads this screen's cart
                        // or totals.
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
                }
            }
        });
    }

    /**
     * Guards the save chain. An empty first cart gives a toast and nothing is written. An empty
     * date field shows the warning text. Otherwise the warning is hidden and deleteOrderDetail
     * starts the delete-then-insert sequence.
     */
    private void event() {

        btnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks only the first cart's line list, the same list getCart displayed and
                // insertOrderDetail later counts against.
                if (GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList().size() > 0) {
                    if (dateWrapper.getEditText().getText().toString().equalsIgnoreCase("")) {
                        txtWarnDate.setVisibility(View.VISIBLE);
                    } else {
                        txtWarnDate.setVisibility(View.GONE);
                        deleteOrderDetail();
                    }
                } else {
                    MsgUtils.showToast(getActivity(), 1, "Đơn hàng trống", MsgUtils.ToastLength.SHORT);
                }
            }
        });
    }

    /**
     * Removes every OrderDetail row under orderCode before new ones are inserted, so a re-save
     * does not duplicate lines. SQLiteDatabase.delete returns a count of rows, so query becomes 1
     * once delete returns, and stays 0 if it throws. Both values pass the later query >= 0 check,
     * so deleteOrder follows in either case.
     */
    private void deleteOrderDetail() {
        int query = 0;
        try {
            database.beginTransactionNonExclusive();
            long rows = database.delete("OrderDetail", "OrderCode = ?", new String[]{String.valueOf(orderCode)});
            query = rows != -1 ? 1 : 0;
            database.setTransactionSuccessful();


        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; after a
            // caught exception the delete is rolled back.
            database.endTransaction();
        }

        if (query >= 0) {
            deleteOrder(orderCode);
        }

    }

    /**
     * Same pattern for the header row. The table name is bracketed because Order is an SQL
     * keyword, and rows are matched on Code rather than OrderCode. Control always passes on to
     * total().
     */
    private void deleteOrder(String orderCode) {
        int query = 0;
        try {
            database.beginTransactionNonExclusive();
            long rows = database.delete("[Order]", "Code = ?", new String[]{String.valueOf(orderCode)});
            query = rows != -1 ? 1 : 0;
            database.setTransactionSuccessful();


        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (query >= 0) {
            total();
        }

    }

    /**
     * Recomputes the totals that saveOrder stores, from the first cart only. "I" lines add their
     * quantity, parsed as a float, plus their tax, taxable, original and discount amounts. "B"
     * lines add only their parsed integer quantity to qtyBottle. Every line's getTotal is added to
     * total. Example: an "I" line with qty "3" and a "B" line with qty "2" give totalQty 3.0 and
     * qtyBottle 2. docDisc stays 0.0.
     */
    private void total() {

        float totalQty = 0;
        double orginSum = 0.0, txbSum = 0.0, taxSum = 0.0;
        int qtyBottle = 0;

        double total = 0.0;

        double lineDiscSum = 0, lineDiscManualSum = 0;

        double docDisc = 0.0;

        for (CartItemDetail item : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
            if (item.getProductType().equalsIgnoreCase("I")) {
                totalQty += Float.parseFloat(item.getQty());
                taxSum += item.getTaxAmt();
                txbSum += item.getTxbAmt();
                orginSum += item.getOrigAmt();
                lineDiscSum += Double.parseDouble(item.getLineDisc());
                lineDiscManualSum += Double.parseDouble(item.getLineDiscManual());
            } else if (item.getProductType().equalsIgnoreCase("B")) {
                // Integer.parseInt here throws on a decimal or empty quantity, whereas the "I"
                // branch parses with Float.parseFloat.
                qtyBottle += Integer.parseInt(item.getQty());
                taxSum += 0;
                txbSum += 0;
                orginSum += 0;
                lineDiscSum += 0;
                lineDiscManualSum += 0;
            }

            total += item.getTotal();
            item.getVAT().equalsIgnoreCase("");
        }
        saveOrder(totalQty, qtyBottle, total, docDisc, txbSum, taxSum, orginSum, lineDiscSum, lineDiscManualSum);
    }

    /**
     * Inserts one Order row for each CartItem in the global cart. Every row shares orderCode and
     * the same totals computed by total(); only CpnyCode differs per cart. A failed insert returns
     * -1, so it cancels the dialog and shows a toast, but the loop goes on and the transaction is
     * still committed. insertOrderDetail runs only when at least one row was inserted.
     */
    private void saveOrder(float totalQty, int qtyBottle, double total, double docDisc, double txbSum, double taxSum, double orginSum, double lineDiscSum, double lineDiscManualSum) {
        progressDialog.show();
        int query = 0;
        try {
            database.beginTransactionNonExclusive();
            for (CartItem cartItem : GlobaDataHolder1.getGlobaDataHolder().getCart()) {

                ContentValues values = new ContentValues();
                values.put("Code", orderCode);
                values.put("CpnyCode", cartItem.getCpnyCode());
                values.put("BackOrderCode", "");
                values.put("TranType", "IN");
                values.put("Type", "B");
                values.put("CustCode", SettingsMy.getActiveUser().getCustomerCode());
                values.put("TotalQty", totalQty);
                values.put("TotalQtyBottle", qtyBottle);
                values.put("TxbAmt", txbSum);
                values.put("TaxAmt", taxSum);
                values.put("OrigAmt", orginSum);
                // Net amount: the original sum minus automatic and manual line discounts. Example:
                // 150000 − 5000 − 2000 = 143000.
                values.put("Amount", (orginSum - lineDiscSum - lineDiscManualSum - 0.0));
                values.put("DocDiscID", 0);
                values.put("DocDiscSeq", 0);
                values.put("DocDiscPercent", 0);
                values.put("DocDisc", 0);
                values.put("DocDiscPercentManual", 0);
                values.put("DocDiscManual", 0);
                values.put("GroupDisc", 0);
                // LineDisc and TotalDisc both hold the combined automatic and manual discount,
                // since every document and group discount field is stored as 0.
                values.put("LineDisc", lineDiscSum + lineDiscManualSum);
                values.put("TotalDisc", lineDiscSum + lineDiscManualSum);
                // All three dates come from Utils.getDay1() at save time; the date shown in
                // dateWrapper is only checked for non-emptiness and is never written.
                values.put("OrderDate", Utils.getDay1());
                values.put("BillDate", Utils.getDay1());
                values.put("ShipDate", Utils.getDay1());
                values.put("Salesman", SettingsMy.getActiveUser().getUserCode());
                values.put("ShipmanCode", "");
                values.put("ShippingFee", 0);
                values.put("Cashier", "");
                values.put("Status", "N");
                values.put("Note", noteInput.getEditText().getText().toString());
                // getOrderNbr and getSiteCode each begin their own transaction while this one is
                // open. On Android these nest, and if a nested transaction ends without being
                // marked successful, the outer one rolls back.
                values.put("CycleNbr", getOrderNbr());
                values.put("ContractCode", "");
                values.put("ReasonCode", "");
                values.put("SiteCode", getSiteCode());
                // SQLiteDatabase.insert catches SQL errors and returns -1 instead of throwing,
                // which is why the result is checked here.
                long rows = database.insert("[Order]", null, values);
                if (rows != -1) {
                    query++;
                    Log.i("kqua", "Newly inserted Order row id: " + rows);
                } else {
                    progressDialog.cancel();
                    MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (query > 0) {
            insertOrderDetail(orderCode);
        }

    }

    /**
     * Writes one OrderDetail row per cart line. A running index restarts at 1 for each cart and is
     * zero-padded to five digits as the line Code: 7 becomes "00007", 42 becomes "00042", and
     * 12345 stays "12345". Only after the transaction ends does the count of successful inserts
     * decide whether the cart is cleared and the order list opened.
     */
    private void insertOrderDetail(String orderCode1) {
        int query = 0;
        try {
            database.beginTransactionNonExclusive();
            for (CartItem cartItemDetails : GlobaDataHolder1.getGlobaDataHolder().getCart()) {
                int index = 1;
                for (CartItemDetail detail : cartItemDetails.getList()) {
                    String productType = detail.getProductType();
                    String code = "";
                    if (productType.equalsIgnoreCase("I")) {
                        if (index >= 10000) {
                            code = "";
                            code = code + index;
                        } else if (index >= 1000) {
                            code = "";
                            code = code + "0" + index;
                        } else if (index >= 100) {
                            code = "";
                            code = code + "00" + index;
                        } else if (index >= 10) {
                            code = "";
                            code = code + "000" + index;
                        } else {
                            code = "";
                            code = code + "0000" + index;
                        }

                        // Converts boxes to base units: qtyBox × unitRate + qtyOdd. For example, 2
                        // boxes at rate 24 plus 5 loose gives 53. Any non-integer string throws,
                        // which skips setTransactionSuccessful and rolls back every detail row.
                        int qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());

                        ContentValues values = new ContentValues();
                        values.put("Code", code);
                        values.put("OrderCode", orderCode1);
                        values.put("CpnyCode", SettingsMy.getActiveUser().getCpnyCode());
                        values.put("ProductCode", detail.getProductCode());
                        values.put("ProductType", detail.getProductType());
                        values.put("ParentProductCode", "");
                        values.put("Qty", qty);
                        values.put("QtyCS", detail.getQtyBox());
                        values.put("QtyEA", detail.getQtyOdd());
                        values.put("Unit", detail.getUnit());
                        values.put("UnitRate", detail.getUnitRate());
                        values.put("UnitMullDiv", "M");
                        // Price and PriceManual both take the VAT-inclusive price, and TaxID is
                        // looked up per product by getTaxCateCode, which runs a nested
                        // transaction.
                        values.put("Price", detail.getPriceVAT());
                        values.put("PriceManual", detail.getPriceVAT());
                        values.put("TxbAmt", detail.getTxbAmt());
                        values.put("TaxAmt", detail.getTaxAmt());
                        values.put("OrigAmt", detail.getOrigAmt());
                        values.put("FreeItem", detail.getFreeItem());
                        values.put("TaxID", getTaxCateCode(detail.getProductCode()));
                        values.put("SiteCode", getSiteCode());
                        values.put("WhseLoc", detail.getWhseLoc());
                        values.put("DiscID", detail.getDiscID());
                        values.put("DiscSeq", detail.getDiscSeq());
                        values.put("LineDisc", detail.getLineDisc());
                        values.put("LineDiscPercent", detail.getLineDiscPercent());
                        values.put("LineDiscManual", detail.getLineDiscManual());
                        values.put("LineDiscPercentManual", detail.getLineDiscPercentManual());
                        values.put("GroupDiscID", 0);
                        values.put("GroupDiscSeq", 0);
                        values.put("GroupDisc", 0);
                        values.put("GroupDiscManual", 0);
                        values.put("GroupDiscPercent", 0);
                        values.put("Status", "N");
                        values.put("Note", "");
                        values.put("isPromotion", detail.getIsPromotion());
                        values.put("BottleCode", detail.getBottleCode());
                        values.put("PalletCode", "");
                        // The line's net amount, using the same formula as the header's Amount:
                        // origAmt minus both line discounts.
                        values.put("Amount", detail.getOrigAmt() - Double.parseDouble(detail.getLineDisc()) - Double.parseDouble(detail.getLineDiscManual()) - 0.0);
                        long rows = database.insert("OrderDetail", null, values);
                        if (rows != -1) {
                            query++;
                            Log.i("kqua", "Newly inserted OrderDetail row id: " + rows);
                        } else {
                            progressDialog.cancel();
                            MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                        }

                    } else {
                        // Any type other than "I", including "B", takes this branch. It uses the
                        // same Code padding and quantity formula, but keeps the ParentProductCode
                        // link, forces every money and discount field to 0 and sets isPromotion to
                        // "false".
                        if (index >= 10000) {
                            code = "";
                            code = code + index;
                        } else if (index >= 1000) {
                            code = "";
                            code = code + "0" + index;
                        } else if (index >= 100) {
                            code = "";
                            code = code + "00" + index;
                        } else if (index >= 10) {
                            code = "";
                            code = code + "000" + index;
                        } else {
                            code = "";
                            code = code + "0000" + index;
                        }

                        int qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());


                        ContentValues values = new ContentValues();
                        values.put("Code", code);
                        values.put("OrderCode", orderCode1);
                        values.put("CpnyCode", SettingsMy.getActiveUser().getCpnyCode());
                        values.put("ProductCode", detail.getProductCode());
                        values.put("ProductType", detail.getProductType());
                        values.put("ParentProductCode", detail.getParentProductCode());
                        values.put("Qty", qty);
                        values.put("QtyCS", detail.getQtyBox());
                        values.put("QtyEA", detail.getQtyOdd());
                        values.put("Unit", detail.getUnit());
                        values.put("UnitRate", detail.getUnitRate());
                        values.put("UnitMullDiv", "M");
                        values.put("Price", 0);
                        values.put("PriceManual", 0);
                        values.put("TxbAmt", 0);
                        values.put("TaxAmt", 0);
                        values.put("OrigAmt", 0);
                        values.put("Amount", 0);
                        values.put("FreeItem", "0");
                        values.put("TaxID", getTaxCateCode(detail.getProductCode()));
                        values.put("SiteCode", getSiteCode());
                        values.put("WhseLoc", detail.getWhseLoc());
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
                        // The bracketed name refers to the same OrderDetail table as the
                        // unbracketed insert above; SQLite treats brackets as identifier quotes.
                        long rows = database.insert("[OrderDetail]", null, values);
                        if (rows != -1) {
                            query++;
                            Log.i("kqua", "Newly inserted OrderDetail row id: " + rows);
                        } else {
                            progressDialog.cancel();
                            MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                        }

                    }
                    index++;
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The dialog is cancelled here on every path, including when a single insert failure
        // already cancelled it.
        progressDialog.cancel();

        int total = query;
        // query counts inserted rows from every cart but is compared with the first cart's line
        // count. On a match the global cart is emptied before navigating, so the next order starts
        // empty; otherwise the user stays on this screen.
        if (total == GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList().size()) {
            GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
            ((MainActivity) getActivity()).onListOrderSalesmanSelected();
        }
    }

    /**
     * Fills the GetSiteCode string resource with the active customer code as a quoted SQL literal.
     * Single quotes are doubled, so O'Hara becomes 'O''Hara'. When several rows match, the last
     * one's SiteCode wins, and no rows gives "". A caught exception shows a long toast and still
     * marks the transaction successful.
     */
    private String getSiteCode() {
        String siteCode = "";
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetSiteCode), "'" + String.valueOf(SettingsMy.getActiveUser().getCustomerCode()).replace("'", "''") + "'"), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                siteCode = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return siteCode;
    }

    /**
     * Finds the SI_Cycle row whose fromDate–ToDate range contains today. Both sides are compared
     * as text in strftime's yyyy-MM-dd form, which orders correctly only when Utils.getDay1()
     * returns that same form. The last matching row's Cycle wins, and no match gives "".
     */
    private String getOrderNbr() {
        String cycle = "";
        try {
            database.beginTransactionNonExclusive();
            String s = "SELECT Cycle from SI_Cycle where strftime('%Y-%m-%d',fromDate) <= '" + Utils.getDay1() + "' and strftime('%Y-%m-%d',ToDate) >= '" + Utils.getDay1() + "';";
            Cursor cursor = database.rawQuery(s, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                cycle = cursor.getString(cursor.getColumnIndexOrThrow("Cycle"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            // Unlike getSiteCode, this catch does not mark the transaction successful. When called
            // inside saveOrder's open transaction, that outer transaction then rolls back.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }

        return cycle;
    }

    /**
     * Same lookup pattern as getSiteCode, using the GetTaxCateCode resource and the product code
     * as a doubled-quote literal, and reading the Code column. A product with no match yields "",
     * which is stored as the line's TaxID.
     */
    private String getTaxCateCode(String ProductCode) {
        String taxCode = "";
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetTaxCateCode), "'" + String.valueOf(ProductCode).replace("'", "''") + "'"), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                taxCode = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }

        return taxCode;
    }

    /**
     * Binds views, hides the bottle, gift and date-warning sections, creates the progress dialog
     * and opens dmsapollo.db through Database.initDatabase. Customer code and name come from the
     * active user, and the address is left blank.
     */
    private void initView(View rootView) {
        viewGift = rootView.findViewById(R.id.view_gift);
        viewBottle = rootView.findViewById(R.id.view_bottle);
        viewBottle.setVisibility(View.GONE);
        viewGift.setVisibility(View.GONE);
        txtWarnDate = rootView.findViewById(R.id.txt_warn_date);
        txtWarnDate.setVisibility(View.GONE);
        txtSum = rootView.findViewById(R.id.txt_sum);
        txtSub = rootView.findViewById(R.id.txt_sub);
        txtTotal = rootView.findViewById(R.id.txt_total);
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        btnNext = rootView.findViewById(R.id.btn_save_next);
        txtCode = rootView.findViewById(R.id.txt_code);
        txtName = rootView.findViewById(R.id.txt_name);
        txtAddress = rootView.findViewById(R.id.txt_address);
        pickDate = rootView.findViewById(R.id.pick_date);
        dateWrapper = rootView.findViewById(R.id.date_wrapper);
        noteInput = rootView.findViewById(R.id.note_input);
        recycleviewProduct = rootView.findViewById(R.id.recycleview_product);
        // The list grows with its content and leaves scrolling to its parent, because nested
        // scrolling is turned off below.
        recycleviewProduct.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManagerTaget = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) layoutManagerTaget).setAutoMeasureEnabled(true);
        recycleviewProduct.setLayoutManager(layoutManagerTaget);
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
        recycleviewProduct.setNestedScrollingEnabled(false);
        txtCode.setText(SettingsMy.getActiveUser().getCustomerCode());
        txtName.setText(SettingsMy.getActiveUser().getName());
        txtAddress.setText("");

    }

    /**
     * Hides six toolbar actions the host menu provides. findItem returns null for an id missing
     * from the menu, so each of these ids must exist there or setVisible throws.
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
