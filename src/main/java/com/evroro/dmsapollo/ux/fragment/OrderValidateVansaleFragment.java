/*
 * Shows a confirmation screen for the first cart in the shared GlobaDataHolder1 cart list, with
 * its subtotal, discount and net total, and saves the order to the local SQLite database when the
 * save button is pressed. onCreateView sets up the host activity's toolbar and bottom bar, binds
 * the views and opens the database in initView, then fills the date, wires the button and shows
 * the cart lines. Saving runs event → total → saveOrder → insertOrderDetail: first one Order row
 * per cart, then one OrderDetail row per cart line, both under the same order code. The lookup
 * helpers getSiteCode, getOrderNbr and getTaxCateCode open their own transactions, which nest
 * inside the insert transaction that is already open. When every line is saved, the cart holder is
 * cleared and the host activity switches to its order list.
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
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.CartProductInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.OrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

public class OrderValidateVansaleFragment extends Fragment {
    /**
     * Opened in initView and shared by every insert and lookup below, so initView must run before
     * any of them.
     */
    private SQLiteDatabase database;
    /**
     * Shown at the start of saveOrder and cancelled when an insert fails or detail saving ends, so
     * the spinner covers the whole two-stage save.
     */
    private ProgressDialog progressDialog;
    private Button btnNext;
    private TextView txtCode,txtName,txtAddress,txtWarnDate;
    public ImageView pickDate;
    private TextInputLayout dateWrapper,noteInput;
    private RecyclerView recycleviewProduct;
    private OrderRecycleviewAdapter adapter;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private TextView txtSub,txtTotal,txtSum;
    /**
     * Read once in onCreate. It supplies the order code prefix, the customer code for the Order
     * row and the site lookup, and the header text.
     */
    private User user;
    private View viewGift, viewBottle;
    /**
     * The argument bundle is always empty; all data comes from the global cart holder and the
     * active user.
     */
    public static OrderValidateVansaleFragment newInstance() {
        OrderValidateVansaleFragment fragment = new OrderValidateVansaleFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener placed on layout_back replaces any earlier one on the shared activity view,
        // so back navigation from this screen always returns to the van-sale order screen.
        View rootView = inflater.inflate(R.layout.fragment_order1, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Xác nhận");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onOrderVanSaleSelected();
            }
        });

        // Order matters: initView assigns the views and the database that setDate, event and
        // getCart use, so calling any of them first would hit null fields.
        setTab();
        initView(rootView);
        setDate();
        event();
        getCart();
        return rootView;
    }

    /**
     * Precondition: the holder must contain at least one cart, because get(0) throws on an empty
     * list. Only the first cart's lines are shown and summed here, while saving walks every cart.
     * The delete callback does nothing, so lines cannot be removed from this screen.
     */
    private void getCart() {
        adapter = new OrderRecycleviewAdapter(getActivity(), GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList(), new CartProductInterface() {
            @Override
            public void onDeleteSelected(CartItemDetail cartItemDetail) {

            }
        });
        recycleviewProduct.setAdapter(adapter);
        // The three totals come only from lines of type "I". For example, lines with OrigAmt
        // 100000 and 50000, LineDisc "5000" and "0", and LineDiscManual "2000" and "0" give a sum
        // of 150000, a discount of 7000 and a total of 143000.
        double totalOrigAmt = 0, totalDisc = 0, totalIssueAmt = 0;
        for (CartItemDetail c : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
            // The discount fields are strings parsed with Double.parseDouble, so a non-numeric
            // value throws NumberFormatException and the screen fails to build.
            if (c.getProductType().equalsIgnoreCase("I")) {
                totalOrigAmt = totalOrigAmt + c.getOrigAmt();
                totalDisc = totalDisc + Double.parseDouble(c.getLineDisc());
                totalIssueAmt = totalIssueAmt + Double.parseDouble(c.getLineDiscManual());
            } else {
                // Lines of type "B" add nothing to the money totals. Any other type is skipped in
                // the same way.
                if (c.getProductType().equalsIgnoreCase("B")) {
                    totalOrigAmt = totalOrigAmt + 0;
                    totalDisc = totalDisc + 0;
                    totalIssueAmt = totalIssueAmt + 0;
                }
            }
        }

        txtSum.setText(Utils.formatCurrency1(totalOrigAmt) +" đ");
        // When both discount sums are zero the text is the literal "0 đ" and skips the formatter.
        // Otherwise the formatted sum of both discount kinds is shown.
        txtSub.setText(totalDisc == 0 && totalIssueAmt == 0 ? "0 đ" : Utils.formatCurrency1((totalDisc + totalIssueAmt)) +" đ");
        // Net total is the original amount minus both discount kinds, the same formula saveOrder
        // stores in the Order Amount column.
        txtTotal.setText(Utils.formatCurrency1((totalOrigAmt - totalDisc - totalIssueAmt - 0)) +" đ");

    }

    /**
     * Fills the date field with today's date so the empty-date warning in event only shows if the
     * user clears the field.
     */
    private void setDate() {
        String date = Utils.getCurrentDayVN();
        dateWrapper.getEditText().setText(date);

    }

    /**
     * Reselect events on the activity's bottom bar lead to the map, home, account or notification
     * screen, or start a sync. The NullPointerException catches cover the case where the fragment
     * is no longer attached and getActivity returns null.
     */
    private void setTab() {
        //Setup tabbar cho fragment
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_location:
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_home:
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();

                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_notification:
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    // Opens the sync progress dialog. Its callbacks only show a toast for the
                    // outcome and do not refresh this screen.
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
                        }).show(getFragmentManager(), "ProgressSyncDialog");
                        break;
                }
            }
        });
    }
    /**
     * The save button checks the cart and the date before starting total, so no database work
     * begins for an empty cart or a blank date.
     */
    private void event(){
        btnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only the first cart's line count is checked, matching what getCart displays.
                if(GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList().size()>0){
                    // The date text is only checked for being empty. Its value is not saved;
                    // saveOrder writes the date from Utils.getDay1 instead.
                    if(dateWrapper.getEditText().getText().toString().equalsIgnoreCase("")){
                        txtWarnDate.setVisibility(View.VISIBLE);
                    }else{
                        txtWarnDate.setVisibility(View.GONE);
                        total();
                    }
                }else{
                    MsgUtils.showToast(getActivity(), 1, "Đơn hàng trống", MsgUtils.ToastLength.SHORT);
                }
            }
        });


    }
    /**
     * Builds the order header totals from the first cart's lines and passes them to saveOrder. A
     * non-numeric quantity or discount string throws here, before any row is written.
     */
    private void total(){
        float totGrossQty=0;
        int totGrossQtyB=0;
        double totAmt=0, totTax=0, totDoc=0,totTaxBase=0,totOrig=0,lineDisc=0,lineDiscMan=0;
        for(CartItemDetail c:GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
            // Quantity for "I" lines is parsed as a float, but for "B" lines as an int. A "B"
            // quantity such as "1.5" therefore throws NumberFormatException while "1.5" on an "I"
            // line is accepted.
            if (c.getProductType().equalsIgnoreCase("I")) {
                totGrossQty = totGrossQty + Float.parseFloat(c.getQty());
                totTax = totTax + c.getTaxAmt();
                totTaxBase = totTaxBase + c.getTxbAmt();
                totOrig = totOrig + c.getOrigAmt();
                lineDisc = lineDisc + Double.parseDouble(c.getLineDisc());
                lineDiscMan = lineDiscMan + Double.parseDouble(c.getLineDiscManual());

            } else if (c.getProductType().equalsIgnoreCase("B")) {
                totGrossQtyB = totGrossQtyB + Integer.parseInt(c.getQty());
                totTax = totTax + 0;
                totTaxBase = totTaxBase + 0;
                totOrig = totOrig + 0;
                lineDisc = lineDisc + 0;
                lineDiscMan = lineDiscMan + 0;
            }
            // totAmt adds the line total for every line, whatever its product type, unlike the
            // other sums that count only "I" lines.
            totAmt = totAmt +c.getTotal();
            c.getVAT().equalsIgnoreCase("");
        }

        // totOrig, lineDisc and lineDiscMan arrive in saveOrder as inventoryAmt, lineDiscInventory
        // and lineDiscVolume. totDoc is still 0 here.
        saveOrder(totGrossQty,totGrossQtyB, totAmt, totDoc,totTaxBase,totTax,totOrig,lineDisc,lineDiscMan);
    }
    /**
     * Writes one Order row per cart in the holder. Each row gets the same header totals, which
     * were computed from the first cart only, and the same order code. Detail rows are written
     * only when at least one Order insert returned a row id.
     */
    private void saveOrder(float totGrossQty,int totGrossQtyB, double totAmt, double totDoc, double totTaxBase, double totTax,double inventoryAmt,double lineDiscInventory,double lineDiscVolume){
        progressDialog.show();
        int result=0;
        // The order code is the user code, an underscore and Utils.getDayNBR, so it is the same
        // for every cart in this save and becomes the OrderCode of every detail row.
        String number= user.getUserCode()+"_"+ Utils.getDayNBR();
        long id=0;
        try{
            // getOrderNbr and getSiteCode start nested transactions while this one is open. If a
            // nested one ends without setTransactionSuccessful, Android marks the outer
            // transaction as failed and its inserts are rolled back at endTransaction.
            database.beginTransactionNonExclusive();
            // The loop goes over every cart, not only the first, taking company code and salesman
            // from each cart.
            for(CartItem c:GlobaDataHolder1.getGlobaDataHolder().getCart()){
                ContentValues values=new ContentValues();
                values.put("Code",number);
                values.put("CpnyCode",c.getCpnyCode());
                values.put("BackOrderCode","");
                values.put("TranType","IN");
                values.put("Type","B");
                values.put("CustCode",user.getCustomerCode());
                values.put("TotalQty",totGrossQty);
                values.put("TotalQtyBottle",totGrossQtyB);
                values.put("TxbAmt",totTaxBase);
                values.put("TaxAmt",totTax);
                values.put("OrigAmt",inventoryAmt);
                // Net amount equals the original amount minus both line discount sums. For
                // example, 250000 − 10000 − 5000 gives 235000. The document-level discount columns
                // below are all 0.
                values.put("Amount",(inventoryAmt-lineDiscInventory-lineDiscVolume-0));
                values.put("DocDiscID",0);
                values.put("DocDiscSeq",0);
                values.put("DocDiscPercent",0);
                values.put("DocDisc",0);
                values.put("DocDiscPercentManual",0);
                values.put("DocDiscManual",0);
                values.put("GroupDisc",0);
                // LineDisc and TotalDisc hold the same value, because no document or group
                // discount is applied here.
                values.put("LineDisc",(lineDiscInventory+lineDiscVolume));
                values.put("TotalDisc",(lineDiscInventory+lineDiscVolume));
                values.put("OrderDate",Utils.getDay1());
                values.put("BillDate",Utils.getDay1());
                values.put("ShipDate",Utils.getDay1());
                values.put("Salesman",c.getSalesman());
                values.put("ShipmanCode","");
                values.put("ShippingFee",0);
                values.put("Cashier","");
                values.put("Status","N");
                values.put("Note",noteInput.getEditText().getText().toString());
                // The cycle is looked up again for each cart. If no cycle range covers today, an
                // empty string is stored.
                values.put("CycleNbr",getOrderNbr());
                values.put("ContractCode","");
                values.put("ReasonCode","");
                values.put("SiteCode",getSiteCode());
                // The table name is in brackets because Order is an SQL keyword. insert returns −1
                // on failure instead of throwing.
                id=database.insert("[Order]",null,values);
                // A failed insert cancels the spinner and shows a toast, but the loop keeps going
                // and the transaction is still marked successful, so any rows that did insert are
                // committed.
                if (id != -1) {
                    result++;
                    Log.i("kqua", "Newly inserted Order row id: " + id);
                } else {
                    progressDialog.cancel();
                    MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);

                }
            }
            // Reached only if no exception was thrown in the loop. An exception skips this line,
            // so endTransaction rolls back every Order row of this save.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Error in between database transaction
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }finally {
            // Always runs, so the transaction opened above is closed even after an exception.
            database.endTransaction();

        }

        // result counts Order rows that got a row id, so one success across all carts is enough to
        // go on to the detail rows.
        if(result>0){
            insertOrderDetail(number);
        }
    }
    /**
     * Writes one OrderDetail row per line of every cart in a separate transaction from the Order
     * rows. Lines of type "I" carry their prices, taxes and discounts. Every other type is stored
     * with zero money fields and keeps its parent product code.
     */
    private void insertOrderDetail(String number) {
        int result=0;
        long id=0;
        try{
            // Each detail row calls getTaxCateCode and getSiteCode, which nest their own
            // transactions inside this one, so a failure in either can roll back all detail rows.
            database.beginTransactionNonExclusive();
            for(CartItem o: GlobaDataHolder1.getGlobaDataHolder().getCart()){
                // Line numbering restarts for each cart item
                int lineRef=1;
                for(CartItemDetail c:o.getList()){
                    int qty=0;
                    if(c.getProductType().equalsIgnoreCase("I")) {
                         // Base quantity is boxes times unit rate plus odd units. For example,
                         // QtyBox "2", UnitRate "12" and QtyOdd "3" give 27. Any non-integer
                         // string throws and ends the transaction without success.
                         qty = (Integer.parseInt(c.getQtyBox()) * Integer.parseInt(c.getUnitRate())) + Integer.parseInt(c.getQtyOdd());
                        ContentValues values=new ContentValues();
                        String code="0000";
                        // Pads lineRef to five digits: 7 becomes "00007", 42 becomes "00042", 1234
                        // becomes "01234", and 12345 or more is used as is.
                        if(lineRef>=10000){
                            code=lineRef+"";}
                        else if(lineRef>=1000){
                            code="0"+lineRef;
                        }else if(lineRef>=100){
                            code="00"+lineRef;
                        }else if(lineRef>=10){
                            code="000"+lineRef;
                        }else {
                            code="0000"+lineRef;
                        }
                        values.put("Code",code);
                        values.put("OrderCode",number);
                        values.put("CpnyCode",c.getCpnyCode());
                        values.put("ProductCode",c.getProductCode());
                        values.put("ProductType",c.getProductType());
                        values.put("ParentProductCode", "");
                        values.put("Qty",qty);
                        values.put("QtyCS",c.getQtyBox());
                        values.put("QtyEA",c.getQtyOdd());
                        values.put("Unit",c.getUnit());
                        values.put("UnitRate",c.getUnitRate());
                        values.put("UnitMullDiv","M");
                        // Both Price and PriceManual take the VAT-inclusive price, so no manual
                        // price override is stored.
                        values.put("Price",c.getPriceVAT());
                        values.put("PriceManual",c.getPriceVAT());
                        values.put("TxbAmt",c.getTxbAmt());
                        values.put("TaxAmt",c.getTaxAmt());
                        values.put("OrigAmt",c.getOrigAmt());
                        values.put("FreeItem",c.getFreeItem());
                        values.put("TaxID",getTaxCateCode(c.getProductCode()));
                        values.put("SiteCode",getSiteCode());
                        values.put("WhseLoc", c.getWhseLoc());
                        values.put("DiscID",c.getDiscID());
                        values.put("DiscSeq",c.getDiscSeq());
                        values.put("LineDisc",c.getLineDisc());
                        values.put("LineDiscPercent",c.getLineDiscPercent());
                        values.put("LineDiscManual",c.getLineDiscManual());
                        values.put("LineDiscPercentManual",c.getLineDiscPercentManual());
                        values.put("GroupDiscID",0);
                        values.put("GroupDiscSeq",0);
                        values.put("GroupDisc",0);
                        values.put("GroupDiscManual",0);
                        values.put("GroupDiscPercent",0);
                        values.put("Status","N");
                        values.put("Note","");
                        values.put("isPromotion",c.getIsPromotion());
                        values.put("BottleCode",c.getBottleCode());
                        values.put("PalletCode","");
                        // Line net amount uses the same formula as the header and the screen
                        // total. For example, OrigAmt 80000 with LineDisc "4000" and
                        // LineDiscManual "1000" gives 75000.
                        values.put("Amount",(c.getOrigAmt() - Double.parseDouble(c.getLineDisc()) - Double.parseDouble(c.getLineDiscManual()) - 0));
                        id=database.insert("OrderDetail",null,values);
                        if (id != -1) {
                            result++;
                            Log.i("kqua", "Newly inserted OrderDetail row id: " + id);
                        } else {
                            progressDialog.cancel();
                            MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);

                        }

                    }else{
                        // Non-"I" lines use the same quantity formula and padded code as "I"
                        // lines, but every price, tax and discount field below is 0 and FreeItem
                        // is "0".
                        qty = (Integer.parseInt(c.getQtyBox()) * Integer.parseInt(c.getUnitRate())) + Integer.parseInt(c.getQtyOdd());

                        ContentValues values=new ContentValues();
                        String code="0000";
                        if(lineRef>=10000){
                            code=lineRef+"";}
                        else if(lineRef>=1000){
                            code="0"+lineRef;
                        }else if(lineRef>=100){
                            code="00"+lineRef;
                        }else if(lineRef>=10){
                            code="000"+lineRef;
                        }else {
                            code="0000"+lineRef;
                        }
                        values.put("Code",code);
                        values.put("OrderCode",number);
                        values.put("CpnyCode",c.getCpnyCode());
                        values.put("ProductCode",c.getProductCode());
                        values.put("ProductType",c.getProductType());
                        values.put("ParentProductCode", c.getParentProductCode());
                        values.put("Qty",qty);
                        values.put("QtyCS",c.getQtyBox());
                        values.put("QtyEA",c.getQtyOdd());
                        values.put("Unit",c.getUnit());
                        values.put("UnitRate",c.getUnitRate());
                        values.put("UnitMullDiv","M");
                        values.put("Price",0);
                        values.put("PriceManual",0);
                        values.put("TxbAmt",0);
                        values.put("TaxAmt",0);
                        values.put("OrigAmt",0);
                        values.put("Amount",0);
                        values.put("FreeItem","0");
                        values.put("TaxID",getTaxCateCode(c.getProductCode()));
                        values.put("SiteCode",getSiteCode());
                        values.put("WhseLoc", c.getWhseLoc());
                        values.put("DiscID","");
                        values.put("DiscSeq","");
                        values.put("LineDisc",0);
                        values.put("LineDiscPercent",0);
                        values.put("LineDiscManual",0);
                        values.put("LineDiscPercentManual",0);
                        values.put("GroupDiscID",0);
                        values.put("GroupDiscSeq",0);
                        values.put("GroupDisc",0);
                        values.put("GroupDiscManual",0);
                        values.put("GroupDiscPercent",0);
                        values.put("Status","N");
                        values.put("Note","");
                        values.put("isPromotion","false");
                        values.put("BottleCode","");
                        values.put("PalletCode","");
                        // Same table as the "I" branch; the bracketed and plain spellings name the
                        // same table in SQLite.
                        id=database.insert("[OrderDetail]",null,values);
                        if (id != -1) {
                            result++;
                            Log.i("kqua", "Newly inserted OrderDetail row id: " + id);
                        } else {
                            progressDialog.cancel();
                            MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);

                        }
                    }
                    lineRef++;
                }
            }
            // As in saveOrder, a single insert that returns −1 does not stop the commit of the
            // other detail rows.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Error in between database transaction
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();

        }

        // Cancelled here as well as on failures, so the spinner is closed whatever the outcome.
        progressDialog.cancel();
        // Success is judged by comparing inserted detail lines with the line count of all
        // CartItems. When they match, the whole cart holder is cleared before moving to the
        // order list.
        int expected=0;
        for(CartItem o: GlobaDataHolder1.getGlobaDataHolder().getCart()){
            expected+=o.getList().size();
        }
        // If even one detail row is missing, the cart is kept and the screen stays open. The Order
        // rows already committed are not removed.
        if(result==expected){
            GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
            ((MainActivity) getActivity()).onListOrderSalesmanSelected();

        }
    }
    /**
     * Looks up the site code for the active user's customer using the SQL text in the GetSiteCode
     * string resource, with the code bound as a parameter. If there are several rows, the last one
     * wins; with no rows it returns an empty string.
     */
    private String getSiteCode()
    {
        String siteCode="";
        int count=0;
        try{
            // Runs as a nested transaction when called from saveOrder or insertOrderDetail.
            database.beginTransactionNonExclusive();
            Cursor cursor=database.rawQuery(String.format(getString(R.string.GetSiteCode),"?") ,new String[]{String.valueOf(user.getCustomerCode())});
            // Reads every row by position and overwrites siteCode each time, so only the final
            // row's value remains.
            while (count < cursor.getCount()) {
                // move cursor to next row
                cursor.moveToPosition(count);
                siteCode=cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
                count++;
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            // Unlike the other lookups, this marks the nested transaction successful even after an
            // exception. A failed site lookup then returns an empty string without causing the
            // outer insert transaction to roll back.
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();

        }
        return siteCode;
    }
    /**
     * Returns the cycle whose from and to dates include today, comparing Utils.getDay1 as text
     * against the dates formatted as year-month-day. If several cycles match, the last row is
     * used; if none match, it returns an empty string.
     */
    private String getOrderNbr()
    {
        String orderNbr="";
        int count=0;
        try{
            database.beginTransactionNonExclusive();
            // Today's date is joined into the SQL text rather than bound as a parameter, and the
            // same value is used for both bounds.
            String s = "SELECT Cycle from SI_Cycle where strftime('%Y-%m-%d',fromDate) <= '"+ Utils.getDay1()+"' and strftime('%Y-%m-%d',ToDate) >= '"+Utils.getDay1()+"';";
            Cursor cursor=database.rawQuery(s ,null);
            while (count < cursor.getCount()) {
                cursor.moveToPosition(count);
                orderNbr=cursor.getString(cursor.getColumnIndexOrThrow("Cycle"));
                count++;
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch(Exception e){
            // The catch does not call setTransactionSuccessful. An exception here therefore makes
            // the enclosing Order insert transaction roll back at its endTransaction.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }finally {
            database.endTransaction();

        }
        return orderNbr;
    }
    /**
     * Looks up the tax category code for one product through the GetTaxCateCode string resource,
     * with the product code bound as a parameter. It returns the last matching row's Code, or an
     * empty string when there is none.
     */
    private String getTaxCateCode(String productCode)
    {
        String taxCateCode="";
        int count=0;
        try{
            database.beginTransactionNonExclusive();
            // The cursor is closed only on the normal path; if an exception is thrown before
            // close, the cursor is left open.
            Cursor cursor=database.rawQuery(String.format(getString(R.string.GetTaxCateCode),"?") ,new String[]{String.valueOf(productCode)});
            while (count < cursor.getCount()) {
                // move cursor to next row
                cursor.moveToPosition(count);
                taxCateCode=cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                count++;
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }finally {
            database.endTransaction();

        }
        return taxCateCode;
    }
    /**
     * Binds every view and opens the database, so it must run before setDate, event and getCart.
     * The gift and bottle sections and the date warning start hidden.
     */
    private void initView(View rootView) {
        viewGift= rootView.findViewById(R.id.view_gift);
        viewBottle= rootView.findViewById(R.id.view_bottle);
        viewBottle.setVisibility(View.GONE);
        viewGift.setVisibility(View.GONE);
        txtWarnDate = (TextView) rootView.findViewById(R.id.txt_warn_date);
        txtWarnDate.setVisibility(View.GONE);
        txtSum=(TextView) rootView.findViewById(R.id.txt_sum);
        txtSub=(TextView) rootView.findViewById(R.id.txt_sub);
        txtTotal=(TextView) rootView.findViewById(R.id.txt_total);
        progressDialog= Utils.generateProgressDialog(getActivity(),false);
        // Every fragment instance opens its own handle through Database.initDatabase with the
        // dmsapollo.db file name.
        database= Database.initDatabase(getContext(),"dmsapollo.db");
        btnNext=(Button) rootView.findViewById(R.id.btn_save_next);
        txtCode=(TextView) rootView.findViewById(R.id.txt_code);
        txtName=(TextView) rootView.findViewById(R.id.txt_name);
        txtAddress=(TextView) rootView.findViewById(R.id.txt_address);
        pickDate=(ImageView) rootView.findViewById(R.id.pick_date);
        dateWrapper=(TextInputLayout) rootView.findViewById(R.id.date_wrapper);
        noteInput=(TextInputLayout) rootView.findViewById(R.id.note_input);
        recycleviewProduct=(RecyclerView) rootView.findViewById(R.id.recycleview_product);
        // Auto-measure, nested scrolling turned off and a variable size let the list grow to its
        // full height inside the scrolling layout instead of scrolling on its own.
        recycleviewProduct.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recycleviewProduct.setLayoutManager(manager);
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
        recycleviewProduct.setNestedScrollingEnabled(false);
        // The header shows the active user's customer code and name. The address is always blank
        // on this screen.
        txtCode.setText(user.getCustomerCode());
        txtName.setText(user.getName());
        txtAddress.setText("");
    }




    /**
     * Hides six items of the activity's options menu while this screen is shown. It runs only
     * because onCreate calls setHasOptionsMenu(true).
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
