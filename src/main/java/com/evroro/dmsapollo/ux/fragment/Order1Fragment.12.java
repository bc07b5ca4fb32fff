package com.evroro.dmsapollo.ux.fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.AR_CustomerHistory;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.OM_DiscSeq_Opt;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.ProductGift;
import com.evroro.dmsapollo.entities.PromotionQty;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the first order step. It shows the customer header and the product, gift and bottle
 * lists, and checks the selected promotions against the customer's purchase history. The methods
 * run as a chain: updateProductGift → createSelectedPromotionDialog, getProductGiftAfterSelect →
 * getTypeOfCust → checkTypeOfPromotions → showRecycleView/setData.
 */
public class Order1Fragment extends Fragment {

    /**
     * These static fields are shared by every instance and are overwritten each time initView
     * runs.
     */
    public static String custCode;
    public static String sessionNbr;
    public static String cpnyCode;
    public static String name;
    public static String custClassCode;
    public static List<ProductGift> listSale;

    private ProgressDialog progressDialog;
    private SQLiteDatabase database;
    private Customer customer;

    private TextInputLayout dateWrapper;
    private TextInputLayout noteInput;

    private RecyclerView recycleviewProduct;
    private RecyclerView recyclerViewProductGift;

    private List<Product> listBottle;
    private List<CartItemDetail> listPurchase;
    private List<CartItemDetail> listGift;

    private List<PromotionQty> promotionQtyList;
    private List<PromotionQty> freeItemList;
    private List<CartItemDetail> listBottle1;
    private RecyclerView recyclerViewProductBottle;
    private List<Integer> lstTypeOfCust;
    private List<ProductGift> lstSelectProductGift;

    private View viewGift;
    private View viewBottle;
    private TextView txtWarnDate;

    private TextView txtSum;
    private TextView txtSub;
    private TextView txtTotal;


    public ImageView pickDate;
    private SaveData saveData;
    private Button btnNext;

    public TextView txtCode;
    public TextView txtName;
    public TextView txtAddress;


    /**
     * Precondition: saveData and customer must already be assigned, because both are read at the
     * end without a null check.
     */
    private void initView(View view) {
        promotionQtyList = new ArrayList<>();
        freeItemList = new ArrayList<>();
        listSale = new ArrayList<>();

        listBottle = new ArrayList<>();
        listPurchase = new ArrayList<>();
        listGift = new ArrayList<>();
        listBottle1 = new ArrayList<>();
        lstTypeOfCust = new ArrayList<>();
        lstSelectProductGift = new ArrayList<>();

        viewGift = view.findViewById(R.id.view_gift);
        viewBottle = view.findViewById(R.id.view_bottle);
        txtWarnDate = view.findViewById(R.id.txt_warn_date);
        // The date warning starts hidden.
        txtWarnDate.setVisibility(View.GONE);

        txtSum = view.findViewById(R.id.txt_sum);
        txtSub = view.findViewById(R.id.txt_sub);
        txtTotal = view.findViewById(R.id.txt_total);

        progressDialog = Utils.generateProgressDialog(getActivity(), false);
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        btnNext = view.findViewById(R.id.btn_save_next);
        txtCode = view.findViewById(R.id.txt_code);
        txtName = view.findViewById(R.id.txt_name);
        txtAddress = view.findViewById(R.id.txt_address);

        pickDate = view.findViewById(R.id.pick_date);
        dateWrapper = view.findViewById(R.id.date_wrapper);
        noteInput = view.findViewById(R.id.note_input);

        recycleviewProduct = view.findViewById(R.id.recycleview_product);
        // Nested scrolling is turned off so the list scrolls with its parent instead of on its
        // own. The same applies to the gift and bottle lists below.
        recycleviewProduct.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(true);
        recycleviewProduct.setLayoutManager(mLayoutManager);
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
        recycleviewProduct.setNestedScrollingEnabled(false);

        recyclerViewProductGift = view.findViewById(R.id.recycleview_product_gift);
        recyclerViewProductGift.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManagerGift = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(true);
        recyclerViewProductGift.setLayoutManager(mLayoutManagerGift);
        recyclerViewProductGift.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProductGift.setNestedScrollingEnabled(false);

        recyclerViewProductBottle = view.findViewById(R.id.recycleview_product_bottle);
        recyclerViewProductBottle.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManagerBottle = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(true);
        recyclerViewProductBottle.setLayoutManager(mLayoutManagerBottle);
        recyclerViewProductBottle.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProductBottle.setNestedScrollingEnabled(false);


        custCode = this.saveData.getCuscode();
        sessionNbr = this.saveData.getSessionNbr();
        cpnyCode = this.saveData.getCpnyCode();
        name = this.saveData.getName();
        custClassCode = this.saveData.getCustClassCode();

        txtCode.setText(customer.getCode());
        txtName.setText(customer.getCustName());
        // Both address parts are joined with ", ", even when one of them is empty.
        txtAddress.setText(customer.getAddr1() + ", " + customer.getAddr2());

    }

    /**
     * Rebuilds the ProductGift table from the promotions of the current cart. The table is cleared
     * and refilled inside one transaction, so a failure leaves the previous rows in place.
     */
    private void updateProductGift() {
        try {
            List<ProductGift> list = new ArrayList<>();
            database.beginTransactionNonExclusive();

            for (CartItemDetail detail : GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList()) {
                // Only free items qualify, plus non-free items whose product type is "B". The
                // comparison is case-insensitive.
                if (detail.getFreeItem().equalsIgnoreCase("1") ||
                        (detail.getFreeItem().equalsIgnoreCase("0") && detail.getProductType().equalsIgnoreCase("B"))) {
                    // The query template is filled with the parent product code, DiscID and
                    // DiscSeq, in that order.
                    Cursor cursor = database.rawQuery(String.format(getString(R.string.GetProductGiftForUpdate), detail.getParentProductCode(), detail.getDiscID(), detail.getDiscSeq()), null);
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        ProductGift productGift = new ProductGift();
                        productGift.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                        productGift.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                        productGift.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                        productGift.setDiscClass(cursor.getString(cursor.getColumnIndexOrThrow("DiscClass")));
                        productGift.setDiscType(cursor.getString(cursor.getColumnIndexOrThrow("DiscType")));
                        productGift.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                        productGift.setBreakby(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                        productGift.setProAplForItem(cursor.getString(cursor.getColumnIndexOrThrow("ProAplForItem")));
                        list.add(productGift);
                    }
                    cursor.close();
                }
            }
            // Every row is deleted before the insert, so the table ends up holding exactly the
            // collected list, duplicates included.
            database.delete("ProductGift", null, null);
            for (ProductGift productGift : list) {
                ContentValues values = new ContentValues();
                values.put("Code", productGift.getCode());
                values.put("DiscID", productGift.getDiscID());
                values.put("DiscSeqID", productGift.getDiscSeqID());
                values.put("DiscClass", productGift.getDiscClass());
                values.put("DiscType", productGift.getDiscType());
                values.put("Breakby", productGift.getBreakby());
                values.put("ProAplForItem", productGift.getProAplForItem());
                values.put("DiscFor", productGift.getDiscFor());
                database.insert("ProductGift", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            // This runs in finally, so the promotion dialog opens even if the rebuild failed and
            // was rolled back.
            createSelectedPromotionDialog();
        }

    }


    /**
     * Loads the gifts the user kept into lstSelectProductGift. It then removes free cart items
     * whose promotion no longer has a matching gift.
     */
    private void getProductGiftAfterSelect() {
        try {
            database.beginTransactionNonExclusive();
            String query = String.format("SELECT * FROM ProductGift");
            Cursor cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ProductGift pg = new ProductGift();
                pg.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                pg.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                pg.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                pg.setDiscClass(cursor.getString(cursor.getColumnIndexOrThrow("DiscClass")));
                pg.setDiscType(cursor.getString(cursor.getColumnIndexOrThrow("DiscType")));
                pg.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                pg.setBreakby(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                pg.setProAplForItem(cursor.getString(cursor.getColumnIndexOrThrow("ProAplForItem")));
                // Rows are appended to the existing list, which is only emptied in initView.
                lstSelectProductGift.add(pg);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // The cleanup below runs after the transaction has ended and also runs when the read
            // failed. Its deletes therefore commit one by one.
            database.endTransaction();
            // Drop free items whose promotion is no longer among the selected gifts
            List<CartItemDetail> cartItemDetails = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
            for (int i = 0; i < cartItemDetails.size(); i++) {
                CartItemDetail detail = cartItemDetails.get(i);
                if (detail.getFreeItem().equalsIgnoreCase("1")) {
                    boolean isDeleted = false;
                    // A free item is kept only when a selected gift has the same DiscID and the
                    // same DiscSeq, ignoring case.
                    for (ProductGift filter : lstSelectProductGift) {
                        if (detail.getDiscID().equalsIgnoreCase(filter.getDiscID()) &&
                                detail.getDiscSeq().equalsIgnoreCase(filter.getDiscSeqID())) {
                            isDeleted = true;
                            break;
                        }
                    }
                    if (!isDeleted) {
                        // Items are removed by index from the shared cart list, which shifts every
                        // later item down by one.
                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().remove(i);
                        // The ProductGift row of the removed promotion is deleted as well.
                        database.delete("ProductGift", "DiscSeqID = ? AND DiscID = ?",
                                new String[]{String.valueOf(detail.getDiscSeq()), String.valueOf(detail.getDiscID())});
                        // This restarts the scan from the first item. The loop increment turns -1
                        // into 0, so no shifted item is skipped.
                        i = -1;
                    }
                }
            }
            getTypeOfCust();
        }
    }

    /**
     * Classifies the customer for each selected gift by using that gift's purchase history. The
     * result goes into lstTypeOfCust at the same position as the gift in lstSelectProductGift.
     */
    private void getTypeOfCust() {
        try {

            database.beginTransactionNonExclusive();

            for (ProductGift pg : lstSelectProductGift) {
                // A fresh history object is created for each gift. If the query returns several
                // rows, the last row's values are the ones kept.
                AR_CustomerHistory customerHistory = new AR_CustomerHistory();
                Cursor cursor = database.rawQuery(String.format(getString(R.string.CheckNewCust), customer.getCode(), pg.getCode()), null);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    customerHistory.setYear(cursor.getString(cursor.getColumnIndexOrThrow("Year")));
                    customerHistory.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                    customerHistory.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                    customerHistory.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                    customerHistory.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                    customerHistory.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                    customerHistory.setOne(cursor.getString(cursor.getColumnIndexOrThrow("One")));
                    customerHistory.setTwo(cursor.getString(cursor.getColumnIndexOrThrow("Two")));
                    customerHistory.setThree(cursor.getString(cursor.getColumnIndexOrThrow("Three")));
                    customerHistory.setFour(cursor.getString(cursor.getColumnIndexOrThrow("Four")));
                    customerHistory.setFive(cursor.getString(cursor.getColumnIndexOrThrow("Five")));
                    customerHistory.setSix(cursor.getString(cursor.getColumnIndexOrThrow("Six")));
                    customerHistory.setSeven(cursor.getString(cursor.getColumnIndexOrThrow("Seven")));
                    customerHistory.setEight(cursor.getString(cursor.getColumnIndexOrThrow("Eight")));
                    customerHistory.setNine(cursor.getString(cursor.getColumnIndexOrThrow("Nine")));
                    customerHistory.setTen(cursor.getString(cursor.getColumnIndexOrThrow("Ten")));
                    customerHistory.setEleven(cursor.getString(cursor.getColumnIndexOrThrow("Eleven")));
                    customerHistory.setTwelve(cursor.getString(cursor.getColumnIndexOrThrow("Twelve")));
                    customerHistory.setTotal(cursor.getString(cursor.getColumnIndexOrThrow("Total")));
                }
                cursor.close();

                // m1, m2: the two previous months, v1: the current month
                String m1, m2;
                m1 = m2 = "0";
                String v1;
                v1 = "0";

                // Without a history row, getOne() is null and m1, m2 and v1 all stay "0", which
                // leads to type 1.
                if (customerHistory.getOne() != null) {
                    // The month number picks the columns. For example, in month 5, m1 = Three, m2
                    // = Four and v1 = Five. In January there are no earlier columns, so m1 and m2
                    // stay "0".
                    switch (Integer.parseInt(Utils.getMonth())) {
                        case 1:
                            v1 = customerHistory.getOne();
                            break;
                        case 2:
                            m1 = customerHistory.getOne();
                            v1 = customerHistory.getTwo();
                            break;
                        case 3:
                            m1 = customerHistory.getOne();
                            m2 = customerHistory.getTwo();
                            v1 = customerHistory.getThree();
                            break;
                        case 4:
                            m1 = customerHistory.getTwo();
                            m2 = customerHistory.getThree();
                            v1 = customerHistory.getFour();
                            break;
                        case 5:
                            m1 = customerHistory.getThree();
                            m2 = customerHistory.getFour();
                            v1 = customerHistory.getFive();
                            break;
                        case 6:
                            m1 = customerHistory.getFour();
                            m2 = customerHistory.getFive();
                            v1 = customerHistory.getSix();
                            break;
                        case 7:
                            m1 = customerHistory.getFive();
                            m2 = customerHistory.getSix();
                            v1 = customerHistory.getSeven();
                            break;
                        case 8:
                            m1 = customerHistory.getSix();
                            m2 = customerHistory.getSeven();
                            v1 = customerHistory.getEight();
                            break;
                        case 9:
                            m1 = customerHistory.getSeven();
                            m2 = customerHistory.getEight();
                            v1 = customerHistory.getNine();
                            break;
                        case 10:
                            m1 = customerHistory.getEight();
                            m2 = customerHistory.getNine();
                            v1 = customerHistory.getTen();
                            break;
                        case 11:
                            m1 = customerHistory.getNine();
                            m2 = customerHistory.getTen();
                            v1 = customerHistory.getEleven();
                            break;
                        case 12:
                            m1 = customerHistory.getTen();
                            m2 = customerHistory.getEleven();
                            v1 = customerHistory.getTwelve();
                            break;
                    }
                }

                // Spaces are stripped before parsing. Input that cannot be parsed throws. The
                // catch then skips the remaining gifts, and finally still calls
                // checkTypeOfPromotions.
                float foo_m1 = Float.parseFloat(m1.replace(" ", ""));
                float foo_m2 = Float.parseFloat(m2.replace(" ", ""));
                float foo_v1 = Float.parseFloat(v1.replace(" ", ""));

                int type;
                // Exact comparison with zero: any non-zero amount this month, even a fraction,
                // gives type 0.
                if (foo_v1 == 0) {
                    if (foo_m1 != 0 || foo_m2 != 0) {
                        type = 2; // nothing this month, something in the previous two
                    } else {
                        type = 1; // nothing in the last three months
                    }
                } else {
                    type = 0; // bought this month
                }


                lstTypeOfCust.add(type);


            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            checkTypeOfPromotions();
        }
    }

    /**
     * Applies each gift's promotion options according to the customer type at the same index. Only
     * types 1 and 2 are examined.
     */
    private void checkTypeOfPromotions() {
        try {
            database.beginTransactionNonExclusive();

            for (int i = 0; i < lstTypeOfCust.size(); i++) {
                if (lstTypeOfCust.get(i) == 1 || lstTypeOfCust.get(i) == 2) {
                    OM_DiscSeq_Opt discSeq_opt = new OM_DiscSeq_Opt();
                    // The query template is filled with DiscID and then DiscSeqID of the gift at
                    // the same index.
                    Cursor cursorDiscSeqOpt = database.rawQuery(String.format(
                            getString(R.string.GetDiscSeqOptInfo),
                            lstSelectProductGift.get(i).getDiscID(),
                            lstSelectProductGift.get(i).getDiscSeqID()), null);

                    // If several option rows are returned, the last one wins. If none are
                    // returned, the fields keep the values set by the OM_DiscSeq_Opt constructor.
                    for (int j = 0; j < cursorDiscSeqOpt.getCount(); j++) {
                        cursorDiscSeqOpt.moveToPosition(j);
                        discSeq_opt.setDiscID(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("DiscID")));
                        discSeq_opt.setDiscSeqID(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("DiscSeqID")));
                        discSeq_opt.setSchemaNbr(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("SchemaNbr")));
                        discSeq_opt.setNewCust(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("NewCust")));
                        discSeq_opt.setFirstOrder(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("FirstOrder")));
                        discSeq_opt.setOnlyOneOrder(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("OnlyOneOrder")));
                        discSeq_opt.setNotRunWith(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("NotRunWith")));
                    }

                    boolean foo;

                    if (lstTypeOfCust.get(i) == 0) {
                        if (discSeq_opt.getNewCust().equalsIgnoreCase("1") || discSeq_opt.getFirstOrder().equalsIgnoreCase("1")) {
                            foo = removePromotionsFromArr(i);
                        } else foo = false;
                    } else if (lstTypeOfCust.get(i) == 1) {
                        // For type 1, the promotion is dropped when NewCust is "0" and FirstOrder
                        // is "1".
                        if (discSeq_opt.getNewCust().equalsIgnoreCase("0") && discSeq_opt.getFirstOrder().equalsIgnoreCase("1")) {
                            foo = removePromotionsFromArr(i);
                        } else foo = false;
                    } else {
                        // For type 2, the promotion is dropped when NewCust is "1" and FirstOrder
                        // is "0".
                        if (discSeq_opt.getNewCust().equalsIgnoreCase("1") && discSeq_opt.getFirstOrder().equalsIgnoreCase("0")) {
                            foo = removePromotionsFromArr(i);
                        } else foo = false;
                    }

                    // Jump to next loop and ignore following code
                    if (foo) continue;

                    // With OnlyOneOrder set, each free item of this gift is split into whole boxes
                    // and leftover units.
                    if (discSeq_opt.getOnlyOneOrder().equalsIgnoreCase("1")) {
                        List<CartItemDetail> list = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
                        for (int j = 0; j < list.size(); j++) {
                            CartItemDetail cartItemDetail = list.get(j);
                            if (cartItemDetail.getFreeItem().equalsIgnoreCase("1") && cartItemDetail.getProductCode().equalsIgnoreCase(lstSelectProductGift.get(i).getCode())) {
                                // Integer division, for example QtyAvail 25 with Cnvtfact 12 gives
                                // qtyBox 2 and qtyOdd 1. A Cnvtfact of 0 throws
                                // ArithmeticException, which lands in the catch.
                                int qtyBox = Integer.parseInt(cartItemDetail.getQtyAvail()) / Integer.parseInt(cartItemDetail.getCnvtfact());
                                int qtyOdd = Integer.parseInt(cartItemDetail.getQtyAvail()) - (Integer.parseInt(cartItemDetail.getCnvtfact()) * qtyBox);
                                list.get(j).setQtyBox(String.valueOf(qtyBox));
                                list.get(j).setQtyOdd(String.valueOf(qtyOdd));
                            }
                        }

                    }
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            // This runs in finally, so the lists and totals are refreshed even when the checks
            // stopped on an error.
            showRecycleView();
            setData(); //Update new details
        }
    }


    /**
     * Removes the gift at index from lstSelectProductGift and deletes every ProductGift row with
     * its code. It then removes the first free cart item with that product code. Returns true only
     * if such a cart item was found. lstTypeOfCust is left unchanged.
     */
    private boolean removePromotionsFromArr(int index) {

        ProductGift removedGift = lstSelectProductGift.remove(index);
        // The delete matches on Code alone, so rows for other DiscID/DiscSeqID pairs with the same
        // code are removed too.
        database.delete("ProductGift", "Code = ?", new String[]{String.valueOf(removedGift.getCode())});
        List<CartItemDetail> list2 = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
        for (int index1 = 0; index1 < list2.size(); index1++) {
            CartItemDetail cartItemDetail1 = list2.get(index1);
            if (cartItemDetail1.getFreeItem().equalsIgnoreCase("1") && cartItemDetail1.getProductCode().equalsIgnoreCase(removedGift.getCode())) {
                list2.remove(index1);
                GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().remove(index1);
                // Only the first matching free item is handled before returning.
                return true;
            }
        }
        return false;

    }

}
