package com.evroro.dmsapollo.ux.fragment;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.DiscSeqs;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PromotionCInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.PromotionCDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order entry screen that edits the shared cart, sets the delivery date, shows the totals and
 * opens the promotion dialog. The company, customer, class and code fields are static, so every
 * instance shares them, and they must be set before any query or cart update runs.
 */
public class Order1Fragment extends Fragment {
    private SQLiteDatabase database;
    public static String cpnyCode;
    public static String custCode;
    public static String code;
    public static String custClassCode;
    private Customer customer;
    private Button btnNext;
    public ImageView pickDate;
    private TextInputLayout dateWrapper;
    private TextInputLayout noteInput;
    private TextView txtTotal, txtSum, txtWarnDate, txtSub;
    public List<DiscSeqs> listDoc;
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    /**
     * Adds, updates or removes a cart line for a product under its parent productCode. When both
     * qtyBox and qtyOdd are 0, the matching line is removed instead of being written as zero.
     */
    public void updateItem1(Product product, String productCode, int qtyBox, int qtyOdd, int qtyTotal, double amount, double unitPrice) {
        HashMap<CartItem, CartItemDetail> map = GlobaDataHolder.getGlobaDataHolder().indexItem3(product.getCode(), productCode);

        if (map.size() > 0) {
            // Only the first matching cart line is updated
            Map.Entry<CartItem, CartItemDetail> entry = map.entrySet().iterator().next();
            // Only the matched detail is dropped. The CartItem stays in the shopping list even
            // when its list ends up empty.
            if (qtyBox == 0 && qtyOdd == 0) {
                entry.getKey().getList().remove(entry.getValue());
                return;
            } else {
                if (entry.getValue() != null) {
                    // The existing quantities are parsed and written back unchanged, so qtyBox,
                    // qtyOdd and qtyTotal from the caller are not applied here. Only the amount
                    // and the promotion and discount fields are overwritten. A non-numeric stored
                    // quantity throws NumberFormatException.
                    entry.getValue().setQtyBox(String.valueOf(Integer.parseInt(entry.getValue().getQtyBox())));
                    entry.getValue().setQtyOdd(String.valueOf(Integer.parseInt(entry.getValue().getQtyOdd())));
                    entry.getValue().setQty(String.valueOf(Integer.parseInt(entry.getValue().getQty())));
                    entry.getValue().setTotal(amount);
                    // These fields are reset so that any earlier promotion or discount tied to
                    // this line no longer applies to it.
                    entry.getValue().setIsPromotion("false");
                    entry.getValue().setLineFor("");
                    entry.getValue().setLineref("");
                    entry.getValue().setLineDisc("0");
                    entry.getValue().setLineDiscManual("0");
                    entry.getValue().setLineDiscPercentManual("0");
                    entry.getValue().setLineDiscPercent("0");
                    entry.getValue().setTypePromotion("");
                } else {
                    // This path is reached when a cart item matches but has no detail value. A
                    // fresh detail is appended to that item's list.
                    CartItemDetail detail = new CartItemDetail();
                    detail.setProductCode(product.getCode());
                    detail.setCpnyCode(cpnyCode);
                    detail.setParentProductCode(productCode);
                    detail.setQtyBox(String.valueOf(qtyBox));
                    detail.setQtyOdd(String.valueOf(qtyOdd));
                    detail.setName(product.getName());
                    detail.setQty(String.valueOf(qtyTotal));
                    detail.setTotal(amount);
                    detail.setUnit(product.getDfltStkUnit());
                    detail.setUnitRate(String.valueOf(product.getCnvtFact()));
                    detail.setVAT(String.valueOf(product.getVat()));
                    detail.setPriceVAT(String.valueOf(unitPrice));
                    // getWhseloc runs a database query on every new line.
                    detail.setWhseLoc(getWhseloc());
                    detail.setProductType("B");
                    detail.setBottleCode("");
                    detail.setFreeItem("0");
                    detail.setLineref("");
                    detail.setLineFor("");
                    detail.setIsPromotion("false");
                    detail.setLineDisc("0");
                    detail.setLineDiscManual("0");
                    detail.setLineDiscPercent("0");
                    detail.setLineDiscPercentManual("0");
                    detail.setTypePromotion("");
                    detail.setDiscID(product.getDiscID());
                    detail.setDiscSeq(product.getDiscSeqId());
                    detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                    entry.getKey().getList().add(detail);
                }
            }
        } else {
            // No cart item matched, so a new CartItem with one detail is created and appended to
            // the global shopping list. customer must be non-null here.
            List<CartItemDetail> itemDetails = new ArrayList<>();
            CartItemDetail detail = new CartItemDetail();
            detail.setProductCode(product.getCode());
            detail.setCpnyCode(cpnyCode);
            detail.setParentProductCode(productCode);
            detail.setQtyBox(String.valueOf(qtyBox));
            detail.setQtyOdd(String.valueOf(qtyOdd));
            detail.setTotal(amount);
            detail.setUnit(product.getDfltStkUnit());
            detail.setQty(String.valueOf(qtyTotal));
            detail.setUnitRate(String.valueOf(product.getCnvtFact()));
            detail.setProductType("B");
            detail.setWhseLoc(getWhseloc());
            detail.setFreeItem("0");
            detail.setLineref("");
            detail.setLineFor("");
            detail.setIsPromotion("false");
            detail.setLineDisc("0");
            detail.setLineDiscManual("0");
            detail.setLineDiscPercent("0");
            detail.setLineDiscPercentManual("0");
            detail.setTypePromotion("");
            detail.setPriceVAT(String.valueOf(unitPrice));
            detail.setName(product.getName());
            detail.setBottleCode("");
            detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
            detail.setVAT(String.valueOf(product.getVat()));
            itemDetails.add(detail);
            detail.setDiscID(product.getDiscID());
            detail.setDiscSeq(product.getDiscSeqId());
            CartItem item = new CartItem();
            item.setCpnyCode(cpnyCode);
            item.setCustCode(customer.getCode());
            // The total quantity is expressed in odd units. For example, with a conversion factor
            // of 24, 2 boxes and 5 odd units give 24*2+5 = 53.
            item.setTotalQty(String.valueOf(product.getCnvtFact() * qtyBox + qtyOdd));
            item.setSalesman(customer.getSalesman());
            item.setList(itemDetails);
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(item);
        }
    }

    /**
     * Returns the warehouse location for custCode. If several rows match, the last row wins, and
     * no rows gives "". On failure a toast is shown and "" is returned.
     */
    private String getWhseloc() {
        String WhseLoc = "";
        try {
            // The transaction is always ended in finally. A cursor opened before an exception is
            // not closed on that path.
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetWhseloc), "?"), new String[]{String.valueOf(custCode)});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                WhseLoc = cursor.getString(cursor.getColumnIndexOrThrow("CodeLoc"));
            }
            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        return WhseLoc;
    }

    /**
     * Pre-fills the delivery date with the next day and wires the picker.
     */
    private void setDate() {
        dateWrapper.getEditText().setText(Utils.GetNextDay());
        pickDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(
                        getActivity(),
                        R.style.MyDialogTheme,
                        onDateSetListener,
                        year, month, day);
                dialog.show();

            }
        });
        onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                EditText editText = dateWrapper.getEditText();
                if (editText != null) {
                    // DatePicker months are 0-based, hence the +1. The result has no zero padding,
                    // for example 2024-3-5, so it has a different shape from the prefilled value
                    // if that one is padded.
                    editText.setText(year + "-" + (month + 1) + "-" + day);
                }
            }
        };
    }

    /**
     * Loads the document-level discounts ('D' type) that are active, in date for today, and apply
     * either to this customer directly or to its customer class, limited to cpnyCode. Rows present
     * in both branches are collapsed by DiscID and DiscSeqID and ordered by ID.
     */
    public void getDocummentDisc() {
        listDoc = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            String query = "SELECT * FROM (  " +
                    "SELECT ds.DiscID,ds.DiscSeqID,ds.ID,ds.Breakby,ds.DiscFor " +
                    " FROM Discount d  INNER JOIN DiscSeq ds " +
                    " ON ds.DiscID = d.DiscID AND ? " +
                    " BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) " +
                    "INNER JOIN DiscCust dc  " +
                    "ON dc.DiscID = ds.DiscID AND dc.DiscSeqID = ds.DiscSeqID AND dc.CustID =? " +
                    "INNER JOIN DiscCpny dcy  ON dcy.DiscID = dc.DiscID AND dcy.DiscSeqID = dc.DiscSeqID " +
                    " WHERE d.DiscType = 'D' AND ds.Active = 'true' AND ds.Status = 'A' " +
                    "AND dcy.CpnyCode = ?" +
                    " UNION ALL  " +
                    "SELECT ds.DiscID,ds.DiscSeqID,ds.ID,ds.Breakby,ds.DiscFor\n " +
                    "FROM Discount d  INNER JOIN DiscSeq ds " +
                    " ON ds.DiscID = d.DiscID AND ? " +
                    " BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) " +
                    "INNER JOIN DiscCustClass dc  " +
                    "ON dc.DiscID = ds.DiscID AND dc.DiscSeqID = ds.DiscSeqID AND dc.ClassID =? " +
                    "INNER JOIN DiscCpny dcy  ON dcy.DiscID = dc.DiscID AND dcy.DiscSeqID = dc.DiscSeqID " +
                    " WHERE d.DiscType = 'D' AND ds.Active = 'true' AND ds.Status = 'A' " +
                    "AND dcy.CpnyCode = ?" +
                    " ) AS a " +
                    " group by a.discID,a.DiscSeqID ORDER BY a.ID ASC";
            // The argument order must match the six ? placeholders: date, customer, company for
            // the first branch, then date, class, company for the second.
            String[] args = new String[]{
                    String.valueOf(Utils.getCurrentDay()), String.valueOf(custCode), String.valueOf(cpnyCode),
                    String.valueOf(Utils.getCurrentDay()), String.valueOf(custClassCode), String.valueOf(cpnyCode)};
            // An exception leaves listDoc holding whatever rows were read so far. It may be empty
            // but is never null.
            Cursor cursor = database.rawQuery(query, args);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscSeqs dics = new DiscSeqs();
                dics.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                dics.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                dics.setBreakBy(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                dics.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                listDoc.add(dics);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sums amounts over the first cart of GlobaDataHolder1 and shows the subtotal, total discount
     * and payable total. getA() must be non-empty.
     */
    private void setData() {
        double txbAmt = 0;
        double taxAmt = 0;
        double origAmt = 0;
        double total = 0;
        double lineDisc = 0;
        double groupDisc = 0;
        double docDisc = 0;
        double lineDiscManual = 0;

        for (CartItemDetail detail : GlobaDataHolder1.getGlobaDataHolder().getA().get(0).getList()) {
            // Only 'I' lines contribute original amount and discounts. A null group or document
            // discount is stored back as "0" so that later parsing does not fail.
            if (detail.getProductType().equalsIgnoreCase("I")) {
                taxAmt += detail.getTaxAmt();
                txbAmt += detail.getTxbAmt();
                origAmt += detail.getOrigAmt();
                lineDisc += Double.parseDouble(detail.getLineDisc());
                lineDiscManual += Double.parseDouble(detail.getLineDiscManual());
                if (detail.getGroupDisc() == null) detail.setGroupDisc("0");
                if (detail.getDocDisc() == null) detail.setDocDisc("0");
                docDisc += Double.parseDouble(detail.getDocDisc());
                groupDisc += Double.parseDouble(detail.getGroupDisc());
                int qty = Integer.parseInt(detail.getQty());
            } else if (detail.getProductType().equalsIgnoreCase("B")) {
                total += 0;
                lineDisc += 0;
                lineDiscManual += 0;
                groupDisc += 0;
                docDisc += 0;
            }
            // total accumulates for every line but is not displayed. The payable amount is origAmt
            // minus all the discounts. For example, 1,000,000 with 50,000 line discount and 20,000
            // document discount shows 930,000 đ.
            total += detail.getTotal();
        }
        txtSum.setText((Utils.formatCurrency1(origAmt)) + " đ");
        if (lineDisc == 0 && lineDiscManual == 0 && groupDisc == 0 && docDisc == 0) {
            txtSub.setText("0 đ");
        } else {
            txtSub.setText((Utils.formatCurrency1(lineDisc + lineDiscManual + groupDisc + docDisc)) + " đ");
        }
        txtTotal.setText((Utils.formatCurrency1(origAmt - lineDisc - lineDiscManual - groupDisc - docDisc)) + " đ");
    }

    /**
     * Handles reselecting a bottom-bar tab while this screen is open. getActivity() must be a
     * MainActivity. Navigation NPEs, such as after detach, are logged and ignored.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int id) {
                switch (id) {
                    case R.id.action_home:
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
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_sync:
                        ProgressSyncDialog.newInstance(new SyncInterface() {
                            @Override
                            public void onSyncSuccess() {
                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                            }

                            @Override
                            public void onSyncFail() {
                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                            }
                        }).show(getParentFragmentManager(), "ProgressSyncDialog");
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Next requires a non-empty first cart, a delivery date and GPS turned on, in that order,
     * before promotions are shown. The shopping list must contain at least one item, or get(0)
     * throws.
     */
    private void event() {
        btnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().size() > 0) {
                    if (dateWrapper.getEditText().getText().toString().equalsIgnoreCase("")) {
                        txtWarnDate.setVisibility(View.VISIBLE);
                    } else {
                        txtWarnDate.setVisibility(View.GONE);
                        if (Utils.onOffGps(getActivity())) {
                            showPromotionGroup();
                        } else {
                            Utils.showDialogErrorGPS(getActivity());
                        }
                    }
                } else {
                    MsgUtils.showToast(getActivity(), 1, "Đơn hàng trống", MsgUtils.ToastLength.SHORT);
                }
            }
        });
    }
    
    /**
     * Collects the group ('G') promotions. The dialog is shown only when the first one offers
     * products. Otherwise the flow goes straight to shipping (van sale) or to the distance check.
     */
    public void showPromotionGroup() {
        final List<PromotionC> promoList = new ArrayList<>();
        for (PromotionC h : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (h.getType().equalsIgnoreCase("G")) {
                promoList.add(h);
            }
        }
        if (promoList.size() > 0 && promoList.get(0).getListProductPromotion().size() > 0) {
            PromotionCDialog.newInstance(promoList, new PromotionCInterface() {
                @Override
                public void onProductSelected(int position, String code, String DiscID, String DiscSeqID, String LineRef) {
                    for (PromotionC h : promoList) {
                        // The same position index is applied to every promotion's product list, so
                        // each list must have more than position entries.
                        if (h.getType().equalsIgnoreCase("G") && h.getListProductPromotion().get(position).getDiscID().equalsIgnoreCase(DiscID)
                                && h.getListProductPromotion().get(position).getDiscSeqId().equalsIgnoreCase(DiscSeqID) && h.getListProductPromotion().get(position).getLineRef().equalsIgnoreCase(LineRef)) {
                            String codeItem = h.getListProductPromotion().get(position).getCode();
                            update1(codeItem, DiscID, DiscSeqID, LineRef);

                        }
                    }
                }

                @Override
                public void onSaveProduct() {
                    // count tallies the promotions whose selected product was found. Only the
                    // first match per promotion is taken, because of the break. The flow continues
                    // only when every group promotion has a selection.
                    int count = 0;
                    for (PromotionC h : promoList) {
                        for (Product promoProduct : h.getListProductPromotion()) {
                            if (promoProduct.getCode().equalsIgnoreCase(h.getProductSelected()) && h.getType().equalsIgnoreCase("G")) {
                                count++;
                                Product product = new Product();
                                product.setLineRef(promoProduct.getLineRef());
                                product.setCode(h.getCode());
                                product.setCnvtFact(h.getCnvtFact());
                                // Stock and suggestion are parsed as integers, so non-numeric
                                // values throw here.
                                updateFreeItem2(promoProduct, Integer.parseInt(promoProduct.getStock()), Integer.parseInt(promoProduct.getSuggest()), promoProduct.getLineRef(), "", "", promoProduct.getDiscID(), promoProduct.getDiscSeqId(), promoProduct.getCode());
                                GetBottleCode1(promoProduct.getCode(), promoProduct.getCode(), Integer.parseInt(promoProduct.getStock()), Integer.parseInt(promoProduct.getSuggest()), h.getCode(), promoProduct.getCnvtFact(), Integer.parseInt(promoProduct.getStock()), Integer.parseInt(promoProduct.getSuggest()), promoProduct.getQtyGift());
                                break;
                            }
                        }
                    }
                    if (count == promoList.size()) {
                        if (isCheckVanSale()) {
                            ((MainActivity) getActivity()).onShipSelected(customer, noteInput.getEditText().getText().toString(), dateWrapper.getEditText().getText().toString());
                            deleteGift();
                        } else {
                            getLocationCheckDistance();
                        }
                    }
                }
            }, "G").show(getParentFragmentManager(), "PromotionCDialog");
        } else {
            if (isCheckVanSale()) {
                ((MainActivity) getActivity()).onShipSelected(customer, noteInput.getEditText().getText().toString(), dateWrapper.getEditText().getText().toString());
                deleteGift();
            } else {
                getLocationCheckDistance();
            }
        }
    }
}
