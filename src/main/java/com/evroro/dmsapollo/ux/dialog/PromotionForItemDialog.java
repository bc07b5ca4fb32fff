/*
 * Shows, as a full-screen dialog, the promotions that apply to one product for a given company and
 * customer, split into money discounts and gift-item promotions. newInstance stores the product,
 * company and customer codes in fields. onCreateView then binds views and opens the database in
 * initData, runs getPromotion and wires the close button, in that order. getPromotion reads the
 * customer's class and runs one union query over nine discount classes. Rows with a nonzero
 * discount amount go to one list; for each other row a second query loads its gift items. Each
 * list feeds its own RecyclerView and adapter.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.DiscSeq_DiscCpny;
import com.evroro.dmsapollo.entities.PromotionQty;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.PromotionForDiscRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.PromotionForItemRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * State is shared through instance fields filled by newInstance and initData. getPromotion reads
 * the lists, views and database handle, which stay null until initData has run, so initData must
 * always come first.
 */
public class PromotionForItemDialog extends DialogFragment {
    /**
     * viewSale wraps the money-discount section fed from listSales1; viewSales1 wraps the
     * gift-item section fed from list, despite the similar names.
     */
    private View viewSale,viewSales1;
    /**
     * Gift-promotion rows that ended up with at least one gift item attached through setList;
     * shown by recyclerViewPromotion.
     */
    private List<DiscSeq_DiscCpny> list;
    /**
     * listSale holds every row of the main discount query in query order; listSales1 keeps only
     * the rows whose DiscAmt text is not "0.0".
     */
    private List<DiscSeq_DiscCpny> listSale,listSales1;
    /**
     * recyclerViewPromotion shows the gift rows in list, recyclerViewPromotion1 shows the discount
     * rows in listSales1.
     */
    private RecyclerView recyclerViewPromotion,recyclerViewPromotion1;
    /**
     * Both adapters are created only when their list has rows, so either may stay null for the
     * life of the dialog.
     */
    private PromotionForItemRecycleviewAdapter adapter;
    private PromotionForDiscRecycleviewAdapter adapter1;
    private List<CartItemDetail> listPromotion;
    /**
     * txtDescrQty1 is the heading over the gift section; getPromotion rewrites it for each gift
     * row, so the last such row decides its text.
     */
    private TextView txtDescrQty,txtDescrQty1;
    private ImageView imgClose;


    /**
     * Product code bound as the product parameter of every branch of the discount query and of the
     * same-item gift query.
     */
    private String code = "";

    /**
     * Handle shared by every query in getPromotion; each query runs inside its own begin/end
     * transaction pair on it.
     */
    private SQLiteDatabase database;
    private Object sql;

    /**
     * Company code matched against DiscCpny.CpnyCode in every branch and against Customer.CpnyCode
     * when reading the class.
     */
    private String cpnyCode = "";
    private String custCode = "";
    private String custClassCode = "";
    /**
     * Replaced by a fresh list for each gift row, so every row handed to setList owns its own gift
     * list.
     */
    private List<PromotionQty> freeItemList;


    /**
     * Copies the four codes straight into fields and attaches an empty Bundle as arguments, so the
     * values live only on this instance.
     */
    public static PromotionForItemDialog newInstance(String code, String cpnyCode, String custCode, String custClassCode) {
        Bundle args = new Bundle();
        PromotionForItemDialog fragment = new PromotionForItemDialog();
        // setArguments is called while the fragment is still new, before it is attached, as
        // Fragment requires.
        fragment.setArguments(args);
        fragment.code = code;
        fragment.cpnyCode = cpnyCode;
        fragment.custCode = custCode;
        fragment.custClassCode = custClassCode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built; STYLE_NO_TITLE drops the
        // title bar and the custom theme supplies the rest of the look.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown as a plain embedded fragment, so the layout
        // changes below are skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (window != null) {
                // Resizing is done in onStart because the window exists and has been added by
                // then. Setting MATCH_PARENT on both axes makes the dialog fill the screen instead
                // of wrapping its content.
                window.setLayout(width, height);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; DialogFragment puts the
        // returned view into the dialog itself.
        View view = inflater.inflate(R.layout.dialog_promotion_for_item, container, false);
        // Assumes the dialog and its window already exist, which holds when the fragment is shown
        // through DialogFragment.show.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        // The order matters: initData creates the lists, finds the views and opens the database,
        // and getPromotion relies on all three. eventClose needs imgClose, which initData finds.
        initData(view);
        setData();
        getPromotion();
        eventClose();
        return view;
    }

    private void eventClose() {
        // OnSingleClickListener routes the click to onSingleClick; dismiss closes and removes the
        // dialog fragment.
        imgClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills the discount and gift sections for the product in code. A failing query only raises a
     * Toast with the exception message, and the method carries on with whatever rows were read
     * before the failure.
     */
    private void getPromotion() {

        try {
            // The lists are cleared so a second call does not append to rows from an earlier one;
            // list, the gift list, is not cleared here.
            listSale.clear();
            listSales1.clear();

            database.beginTransactionNonExclusive();
            // The customer's class is kept in the Addr2 column
            String classId = "";
            // Looks the class up by customer and company code. The loop below keeps the value from
            // the last row read. With no matching customer, classId stays empty and the TI, TP and
            // TB branches match only rows whose classID is also empty.
            String sq1 = "SELECT Addr2 FROM Customer WHERE Code = ? AND CpnyCode = ?";
            Cursor cursor1 = database.rawQuery(sq1, new String[]{String.valueOf(custCode), String.valueOf(cpnyCode)});
            for (int i = 0; i < cursor1.getCount(); i++) {
                cursor1.moveToPosition(i);
                classId = cursor1.getString(cursor1.getColumnIndexOrThrow("Addr2"));
            }

            // All active discounts of this company that apply to the product, its group, the customer or the customer's class
            String sql1 = "SELECT * FROM (\n" +
                    "SELECT db.DiscID,db.BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,di.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscItem di ON di.DiscID = db.DiscID AND di.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ?\n" +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND di.ProductCode = ? AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'II'\n" +
                    "UNION ALL \n" +
                    "SELECT db.DiscID,db.BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,dic.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? INNER JOIN DiscItemClass dic ON dic.DiscID = db.DiscID AND dic.DiscSeqID = db.DiscSeqID\n" +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'PP'\n" +
                    "AND dic.ProductGroup = \n" +
                    "(SELECT pg1.Code FROM Product p INNER JOIN ProductGroup pg ON p.ProductGroup = pg.ID INNER JOIN ProductGroup pg1 ON pg1.ID = pg.ParentCode WHERE p.Code = ?) \n" +
                    "union all\n" +
                    "SELECT db.DiscID,db.BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,di.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscItem di ON di.DiscID = db.DiscID AND di.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? INNER JOIN DiscCust dc on dc.DiscID = db.DiscID AND dc.DiscSeqID = db.DiscSeqID\n" +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND di.ProductCode = ? AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'CI'\n" +
                    "and custid = ?\n" +
                    "UNION ALL \n" +
                    "SELECT db.DiscID,db.BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,dic.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? INNER JOIN DiscItemClass dic ON dic.DiscID = db.DiscID AND dic.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscCust dc on dc.DiscID = db.DiscID AND dc.DiscSeqID = db.DiscSeqID\n" +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'CP'\n" +
                    "AND dic.ProductGroup = \n" +
                    "(SELECT pg1.Code FROM Product p INNER JOIN ProductGroup pg ON p.ProductGroup = pg.ID INNER JOIN ProductGroup pg1 ON pg1.ID = pg.ParentCode WHERE p.Code = ?) " +
                    "and custid = ?\n" +
                    "UNION ALL \n" +
                    "SELECT db.DiscID,di.BundleQty * db.BreakQty as BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,di.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscItem di ON di.DiscID = db.DiscID AND di.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? INNER JOIN DiscCust dc on dc.DiscID = db.DiscID AND dc.DiscSeqID = db.DiscSeqID\n" +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND di.ProductCode = ? AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'CB' and custid = ?\n" +
                    "UNION ALL \n" +
                    "SELECT db.DiscID,db.BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,di.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscItem di ON di.DiscID = db.DiscID AND di.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscCustClass dcc ON dcc.DiscID = db.DiscID AND dcc.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? " +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND di.ProductCode = ? AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'TI' and classID = ?\n" +
                    "UNION ALL \n" +
                    "SELECT db.DiscID,db.BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,dic.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscCustClass dcc ON dcc.DiscID = db.DiscID AND dcc.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscItemClass dic ON dic.DiscID = db.DiscID AND dic.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? " +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'TP' and classID = ?\n" +
                    "AND dic.ProductGroup = \n" +
                    "(SELECT pg1.Code FROM Product p INNER JOIN ProductGroup pg ON p.ProductGroup = pg.ID INNER JOIN ProductGroup pg1 ON pg1.ID = pg.ParentCode WHERE p.Code = ?) " +
                    "UNION ALL \n" +
                    "SELECT db.DiscID,di.BundleQty * db.BreakQty as BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,di.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscCustClass dcc ON dcc.DiscID = db.DiscID AND dcc.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscItem di ON di.DiscID = db.DiscID AND di.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? " +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND di.ProductCode = ? AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'TB' and classID = ?\n" +
                    "UNION ALL \n" +
                    "SELECT db.DiscID,di.BundleQty * db.BreakQty as BreakQty,ds.BreakBy,ds.DiscFor,db.DiscSeqID,db.BreakAmt,db.DiscAmt,ds.ProAplForItem,di.Unit,db.LineRef,dct.ID,dct.DiscClass FROM DiscBreak db\n" +
                    "INNER JOIN DiscSeq ds ON ds.DiscID = db.DiscID AND ds.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN DiscItem di ON di.DiscID = db.DiscID AND di.DiscSeqID = db.DiscSeqID\n" +
                    "INNER JOIN Discount dct ON dct.DiscID = db.DiscID \n" +
                    "INNER JOIN DiscCpny dcy ON dcy.DiscID = ds.DiscID AND dcy.DiscSeqID = ds.DiscSeqID and dcy.CpnyCode = ? " +
                    "WHERE ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) AND di.ProductCode = ? AND ds.Active = 'true'\n" +
                    "and dct.DiscClass = 'BB')a ORDER BY a.ID ASC, LineRef desc";
            // String.valueOf turns a null field into the text "null" rather than passing null to
            // rawQuery, whose bind arguments must not be null.
            String cpny = String.valueOf(cpnyCode);
            // The date is compared as text against STRFTIME('%Y-%m-%d', ...) of StartDate and
            // EndDate. It only matches when getCurrentDay returns the same year-month-day layout.
            // Both ends are inclusive through BETWEEN.
            String today = String.valueOf(Utils.getCurrentDay());
            String product = String.valueOf(code);
            String cust = String.valueOf(custCode);
            String custClass = String.valueOf(classId);
            // Thirty-three values, one for each question mark in order, grouped by branch. II, PP
            // and BB take company, date and product. CI, CP and CB add the customer. TI and TB add
            // the customer class after the product. In TP the class comes before the product,
            // because its classID test sits ahead of the product-group subquery in the SQL text.
            // Swapping the order in any group shifts every later value into the wrong slot.
            String[] args1 = new String[]{
                    cpny, today, product,
                    cpny, today, product,
                    cpny, today, product, cust,
                    cpny, today, product, cust,
                    cpny, today, product, cust,
                    cpny, today, product, custClass,
                    cpny, today, custClass, product,
                    cpny, today, product, custClass,
                    cpny, today, product
            };
            // Rows come back ordered by Discount.ID ascending and then LineRef descending.
            // listSale keeps that order, and so do both sections built from it.
            Cursor cursor = database.rawQuery(sql1, args1);
            // CB, TB and BB rows carry BundleQty times BreakQty under the BreakQty name. For
            // example, a bundle of 2 with a break of 3 arrives here as 6.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscSeq_DiscCpny discSeq_discCpny = new DiscSeq_DiscCpny();
                // Every column is read as a string, so numbers arrive in SQLite's text form, for
                // example a REAL zero as "0.0". The discount test below depends on that text.
                discSeq_discCpny.setBreakQty(cursor.getString(cursor.getColumnIndexOrThrow("BreakQty")));
                discSeq_discCpny.setBreakBy(cursor.getString(cursor.getColumnIndexOrThrow("BreakBy")));
                discSeq_discCpny.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                discSeq_discCpny.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                discSeq_discCpny.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                discSeq_discCpny.setBreakAmt(cursor.getString(cursor.getColumnIndexOrThrow("BreakAmt")));
                discSeq_discCpny.setDiscAmt(cursor.getString(cursor.getColumnIndexOrThrow("DiscAmt")));
                discSeq_discCpny.setProAplForItem(cursor.getString(cursor.getColumnIndexOrThrow("ProAplForItem")));
                discSeq_discCpny.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                discSeq_discCpny.setLineRef(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                discSeq_discCpny.setDiscClass(cursor.getString(cursor.getColumnIndexOrThrow("DiscClass")));
                listSale.add(discSeq_discCpny);
            }
            // The transaction is marked successful only after every row has been copied. An
            // exception skips this, and the finally block then ends the transaction without
            // success.
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Sorts each row by DiscAmt. A row whose text is anything but "0.0", ignoring case, is a
        // money discount. Only the exact "0.0" marks a gift row, so a value stored as "0" counts
        // as a discount.
        for (DiscSeq_DiscCpny discSeqDiscCpny : listSale) {
            // viewSale is reset to GONE on every pass and set VISIBLE only for a discount row, so
            // after the loop its state follows the last row. The check after the loop sets it
            // VISIBLE again whenever listSales1 has rows.
            viewSale.setVisibility(View.GONE);
            if (!discSeqDiscCpny.getDiscAmt().equalsIgnoreCase("0.0")) {
                listSales1.add(discSeqDiscCpny);
                viewSale.setVisibility(View.VISIBLE);
            } else {
                freeItemList = new ArrayList<>();
                // ProAplForItem picks the gift query. "S" uses GetFreeItemForSame, which also
                // takes the product code. "A" and every other value use GetFreeItemForAll with the
                // line, discount and sequence IDs only.
                if (discSeqDiscCpny.getProAplForItem().equalsIgnoreCase("S")) {
                    txtDescrQty1.setText("Khuyến mãi tặng hàng");
                    try {
                        database.beginTransactionNonExclusive();
                        // The string resource is a format template. Each value is wrapped in
                        // single quotes so it lands in the SQL text as a string literal, in the
                        // order LineRef, DiscID, DiscSeqID, product code.
                        String freeItemSql = String.format(getString(R.string.GetFreeItemForSame), "'" + discSeqDiscCpny.getLineRef() + "'", "'" + discSeqDiscCpny.getDiscID() + "'", "'" + discSeqDiscCpny.getDiscSeqID() + "'", "'" + code + "'");
                        Cursor cursor2 = database.rawQuery(freeItemSql, null);
                        for (int i = 0; i < cursor2.getCount(); i++) {
                            cursor2.moveToPosition(i);
                            PromotionQty promotionQty = new PromotionQty();
                            // Each result row becomes one gift: its quantity, name, conversion
                            // factor and units, and the gift product code. DiscID and DiscSeqID
                            // are copied from the parent row instead of read from the cursor.
                            promotionQty.setQty(cursor2.getInt(cursor2.getColumnIndexOrThrow("Qty")));
                            promotionQty.setNameProduct(cursor2.getString(cursor2.getColumnIndexOrThrow("Name")));
                            promotionQty.setCnvtFact(cursor2.getInt(cursor2.getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setFromUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setGiftUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("Unit")));
                            promotionQty.setGiftProduct(cursor2.getString(cursor2.getColumnIndexOrThrow("ProductCode")));
                            promotionQty.setDiscID(discSeqDiscCpny.getDiscID());
                            promotionQty.setDiscSeqID(discSeqDiscCpny.getDiscSeqID());
                            promotionQty.setLineref(cursor2.getString(cursor2.getColumnIndexOrThrow("LineRef")));
                            freeItemList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor2.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                } else if (discSeqDiscCpny.getProAplForItem().equalsIgnoreCase("A")) {
                    // Same heading as the "S" case. The query differs only in dropping the product
                    // code, so gifts are not limited to rows for this product.
                    txtDescrQty1.setText("Khuyến mãi tặng hàng");
                    try {
                        database.beginTransactionNonExclusive();
                        String freeItemSql = String.format(getString(R.string.GetFreeItemForAll), "'" + discSeqDiscCpny.getLineRef() + "'", "'" + discSeqDiscCpny.getDiscID() + "'", "'" + discSeqDiscCpny.getDiscSeqID() + "'");
                        Cursor cursor2 = database.rawQuery(freeItemSql, null);
                        for (int i = 0; i < cursor2.getCount(); i++) {
                            cursor2.moveToPosition(i);
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setQty(cursor2.getInt(cursor2.getColumnIndexOrThrow("Qty")));
                            promotionQty.setNameProduct(cursor2.getString(cursor2.getColumnIndexOrThrow("Name")));
                            promotionQty.setCnvtFact(cursor2.getInt(cursor2.getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setFromUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setGiftUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("Unit")));
                            promotionQty.setGiftProduct(cursor2.getString(cursor2.getColumnIndexOrThrow("ProductCode")));
                            promotionQty.setDiscID(discSeqDiscCpny.getDiscID());
                            promotionQty.setDiscSeqID(discSeqDiscCpny.getDiscSeqID());
                            promotionQty.setLineref(cursor2.getString(cursor2.getColumnIndexOrThrow("LineRef")));
                            freeItemList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor2.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                } else {
                    // Any ProAplForItem other than "S" or "A" falls here. The heading adds a line
                    // asking the user to pick one of the listed products, while the same
                    // GetFreeItemForAll query runs.
                    txtDescrQty1.setText("Khuyến mãi tặng hàng : Chọn 1 trong những sản phẩm dưới đây");
                    try {
                        database.beginTransactionNonExclusive();
                        String freeItemSql = String.format(getString(R.string.GetFreeItemForAll), "'" + discSeqDiscCpny.getLineRef() + "'", "'" + discSeqDiscCpny.getDiscID() + "'", "'" + discSeqDiscCpny.getDiscSeqID() + "'");
                        Cursor cursor2 = database.rawQuery(freeItemSql, null);
                        for (int i = 0; i < cursor2.getCount(); i++) {
                            cursor2.moveToPosition(i);
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setQty(cursor2.getInt(cursor2.getColumnIndexOrThrow("Qty")));
                            promotionQty.setNameProduct(cursor2.getString(cursor2.getColumnIndexOrThrow("Name")));
                            promotionQty.setCnvtFact(cursor2.getInt(cursor2.getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setFromUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setGiftUnit(cursor2.getString(cursor2.getColumnIndexOrThrow("Unit")));
                            promotionQty.setGiftProduct(cursor2.getString(cursor2.getColumnIndexOrThrow("ProductCode")));
                            promotionQty.setDiscID(discSeqDiscCpny.getDiscID());
                            promotionQty.setDiscSeqID(discSeqDiscCpny.getDiscSeqID());
                            promotionQty.setLineref(cursor2.getString(cursor2.getColumnIndexOrThrow("LineRef")));
                            freeItemList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor2.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                }
                // A gift row whose query returned no items, or failed, is left out of list and so
                // never shown.
                if(freeItemList.size() > 0) {
                    discSeqDiscCpny.setList(freeItemList);
                    list.add(discSeqDiscCpny);
                }
            }
        }
        // The gift section is shown with a new adapter over list, or hidden outright when no gift
        // row survived.
        if (list.size() > 0) {
            viewSales1.setVisibility(View.VISIBLE);
            adapter = new PromotionForItemRecycleviewAdapter(getActivity(), list);
            recyclerViewPromotion.setAdapter(adapter);
        }else
        {
            viewSales1.setVisibility(View.GONE);
        }
        // There is no else branch. With no discount rows, viewSale keeps the state the loop last
        // gave it, or its layout default when listSale was empty.
        if (listSales1.size() > 0 ) {
            viewSale.setVisibility(View.VISIBLE);
            adapter1 = new PromotionForDiscRecycleviewAdapter(getActivity(), listSales1);
            recyclerViewPromotion1.setAdapter(adapter1);
        }
    }

    /**
     * Must run before getPromotion. It creates the three lists that method fills, finds every view
     * it touches, and obtains the database handle from Database.initDatabase.
     */
    private void initData(View view) {
        viewSale = view.findViewById(R.id.view_sale);
        viewSales1 = view.findViewById(R.id.view_sale1);
        list = new ArrayList<>();
        listSale = new ArrayList<>();
        listSales1 = new ArrayList<>();

        txtDescrQty = view.findViewById(R.id.txt_descr_qty);
        txtDescrQty1 = view.findViewById(R.id.txt_descr_qty1);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        recyclerViewPromotion = (RecyclerView) view.findViewById(R.id.recycleview_promotion);
        // Fixed size is turned off because each list's height depends on how many promotions were
        // found.
        recyclerViewPromotion.setHasFixedSize(false);
        // Each list uses its own vertical, non-reversed LinearLayoutManager. A layout manager can
        // be attached to only one RecyclerView, so the two cannot share one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // Auto-measure lets the list size itself to its rows inside the dialog's layout.
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewPromotion.setLayoutManager(linearLayoutManager);
        recyclerViewPromotion.setItemAnimator(new DefaultItemAnimator());

        // The discount list is set up the same way as the gift list above, with its own layout
        // manager and item animator.
        recyclerViewPromotion1 = (RecyclerView) view.findViewById(R.id.recycleview_promotion1);
        recyclerViewPromotion1.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        linearLayoutManager1.setAutoMeasureEnabled(true);
        recyclerViewPromotion1.setLayoutManager(linearLayoutManager1);
        recyclerViewPromotion1.setItemAnimator(new DefaultItemAnimator());
        listPromotion = new ArrayList<>();
        imgClose = view.findViewById(R.id.img_close);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setData() {
    }

}
