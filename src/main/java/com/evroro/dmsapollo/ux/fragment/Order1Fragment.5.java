package com.evroro.dmsapollo.ux.fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.entities.PromotionQty;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that applies quantity promotions to a product being ordered, turning qualifying
 * quantities into line discounts or free-gift lines.
 */
public class Order1Fragment extends Fragment {


    private SQLiteDatabase database;

    private List<PromotionQty> promotionQtyList;

    private List<PromotionQty> freeItemList;

    public List<Product> listC;


    /**
     * Applies one promotion (PromoID, PromoSeqID) to a product ordered at qty base units.
     * Promotion rows are read first, then worked through in query order; each row that fires
     * reduces qty by the units it consumed, so later rows only see what is left. DiscType "P"
     * stops after the first discount applied, and "Q" stops after the first row whether or not it
     * fired.
     */
    private void CheckQty(Product product, String PromoID,
                          String PromoSeqID, int qty, String qtybox, String qtyodd,
                          double pricePerPack, String ApplyFor, String DiscType, String ProductCodeProduce) {

        try {
            int cursorCount = 0;
            // The list is a shared field, so it is cleared to keep rows from an earlier call out
            // of this evaluation.
            promotionQtyList.clear();
            // Check qty promotion

            if (ProductCodeProduce.equalsIgnoreCase("CP")
                    || ProductCodeProduce.equalsIgnoreCase("TP")
                    || ProductCodeProduce.equalsIgnoreCase("PP")) {
                Cursor cursor = null;
                try {
                    database.beginTransactionNonExclusive();
                    // The product code is supplied twice, followed by the promotion IDs. Their
                    // order has to match the placeholders in the string resource.
                    cursor = database
                            .rawQuery(
                                    String.format(getString(R.string.GetQtyPromtionGroup),
                                            "'" + product.getCode() + "'",
                                            "'" + product.getCode() + "'",
                                            "'" + PromoID + "'",
                                            "'" + PromoSeqID + "'"), null);

                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        cursorCount++;
                        PromotionQty promotionQty = new PromotionQty();
                        promotionQty.setCnvtFact(cursor.getInt(cursor
                                .getColumnIndexOrThrow("CnvtFact")));
                        promotionQty.setFromUnit(cursor.getString(cursor
                                .getColumnIndexOrThrow("FromUnit")));
                        promotionQty.setToUnit(cursor.getString(cursor
                                .getColumnIndexOrThrow("ToUnit")));
                        promotionQty.setDiscAmt(cursor.getDouble(cursor
                                .getColumnIndexOrThrow("DiscAmt")));
                        promotionQty.setBreakAmt(cursor.getDouble(cursor
                                .getColumnIndexOrThrow("BreakAmt")));
                        promotionQty.setBreakQty(cursor.getInt(cursor
                                .getColumnIndexOrThrow("BreakQty")));
                        promotionQty.setPoUnit(cursor.getString(cursor
                                .getColumnIndexOrThrow("Unit")));
                        promotionQty.setDiscID(PromoID);
                        promotionQty.setDiscSeqID(PromoSeqID);
                        promotionQty.setLineref(cursor.getString(cursor
                                .getColumnIndexOrThrow("LineRef")));
                        promotionQtyList.add(promotionQty);
                    }
                    database.setTransactionSuccessful();
                    cursor.close();

                } catch (Exception e) {

                    // A failed query only shows a toast. Rows added before the failure stay in the
                    // list and are still evaluated below.
                    Toast.makeText(getActivity(), e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs on both paths so the transaction is always closed. Without
                    // setTransactionSuccessful it ends without committing.
                    database.endTransaction();
                }

            } else {
                // ApplyFor "S" uses the same-product query. "A" and any other value use the
                // all-products query.
                if (ApplyFor.equalsIgnoreCase("S")) {
                    Cursor cursor = null;
                    try {
                        database.beginTransactionNonExclusive();
                        cursor = database.rawQuery(
                                String.format(
                                        getString(R.string.GetQtyPromotionForSame),
                                        "'" + product.getCode() + "'",
                                        "'" + product.getCode() + "'",
                                        "'" + PromoID + "'",
                                        "'" + PromoSeqID + "'"), null);
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            cursorCount++;
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setCnvtFact(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setPoUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Unit_Buy")));
                            promotionQty.setFromUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setDescr(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Descr")));
                            promotionQty.setDiscAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("DiscAmt")));
                            promotionQty.setBreakAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("BreakAmt")));
                            promotionQty.setBreakQty(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("BreakQty")));
                            promotionQty.setBundleOrItem(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleOrItem")));
                            promotionQty.setBundleAmt(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleAmt")));
                            promotionQty.setBundleQty(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleQty")));
                            promotionQty.setDiscID(PromoID);
                            promotionQty.setDiscSeqID(PromoSeqID);
                            promotionQty.setLineref(cursor.getString(cursor
                                    .getColumnIndexOrThrow("LineRef")));
                            promotionQtyList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor.close();
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }

                } else if (ApplyFor.equalsIgnoreCase("A")) {
                    Cursor cursor = null;
                    try {
                        database.beginTransactionNonExclusive();
                        cursor = database
                                .rawQuery(
                                        String.format(
                                                getString(R.string.GetQtyPromotionForAll),
                                                "'" + product.getCode() + "'",
                                                "'" + product.getCode() + "'",
                                                "'" + PromoID + "'",
                                                "'" + PromoSeqID + "'"), null);
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            cursorCount++;
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setCnvtFact(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setPoUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Unit_Buy")));
                            promotionQty.setFromUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setDescr(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Descr")));
                            promotionQty.setDiscAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("DiscAmt")));
                            promotionQty.setBreakAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("BreakAmt")));
                            promotionQty.setBreakQty(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("BreakQty")));
                            promotionQty.setBundleOrItem(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleOrItem")));
                            promotionQty.setBundleAmt(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleAmt")));
                            promotionQty.setBundleQty(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleQty")));
                            promotionQty.setDiscID(PromoID);
                            promotionQty.setDiscSeqID(PromoSeqID);
                            promotionQty.setLineref(cursor.getString(cursor
                                    .getColumnIndexOrThrow("LineRef")));
                            promotionQtyList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor.close();
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                } else {
                    Cursor cursor = null;
                    try {
                        database.beginTransactionNonExclusive();
                        cursor = database
                                .rawQuery(
                                        String.format(
                                                getString(R.string.GetQtyPromotionForAll),
                                                "'" + product.getCode() + "'",
                                                "'" + product.getCode() + "'",
                                                "'" + PromoID + "'",
                                                "'" + PromoSeqID + "'"), null);
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            cursorCount++;
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setCnvtFact(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setPoUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Unit_Buy")));
                            promotionQty.setFromUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setDescr(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Descr")));
                            promotionQty.setDiscAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("DiscAmt")));
                            promotionQty.setBreakAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("BreakAmt")));
                            promotionQty.setBreakQty(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("BreakQty")));
                            promotionQty.setBundleOrItem(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleOrItem")));
                            promotionQty.setBundleAmt(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleAmt")));
                            promotionQty.setBundleQty(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleQty")));
                            promotionQty.setDiscID(PromoID);
                            promotionQty.setDiscSeqID(PromoSeqID);
                            promotionQty.setLineref(cursor.getString(cursor
                                    .getColumnIndexOrThrow("LineRef")));
                            promotionQtyList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor.close();
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
            // cursorCount equals the number of rows read; with none, the method does nothing.
            if (cursorCount > 0) {
                int giftQty = 0;
                int qtyGift = 0;
                for (PromotionQty promotion : promotionQtyList) {
                    int Patch = 0;
                    // Patch is the break quantity in base units. When the ordering unit equals
                    // FromUnit, the break is multiplied by the conversion factor. Example:
                    // BreakQty 2, CnvtFact 12 gives Patch 24; otherwise Patch stays 2.
                    if (promotion.getPoUnit().equalsIgnoreCase(promotion.getFromUnit()))
                        Patch = promotion.getBreakQty() * promotion.getCnvtFact();
                    else
                        Patch = promotion.getBreakQty();

                    // Integer division, so only whole multiples of the break count. Example: qty
                    // 50, Patch 24 gives promoTime 2. A Patch of zero throws ArithmeticException,
                    // which the outer catch rethrows.
                    int promoTime = qty / Patch;
                    if (promoTime > 0) {
                        // check promontion discount amount
                        if (promotion.getDiscAmt() > 0) {

                            if (ApplyFor.equalsIgnoreCase("C")) {
                                if (DiscType.equalsIgnoreCase("A")) {

                                    // qtybox and qtyodd must be integer strings. Otherwise
                                    // NumberFormatException leaves the method through the outer
                                    // rethrow.
                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack, "true",
                                            promotion.getLineref(),
                                            promotion.getDescr(), (promoTime
                                                    * promotion.getDiscAmt()), 0.00,
                                            "one");

                                } else {

                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack,
                                            "true",
                                            promotion.getLineref(),
                                            promotion.getDescr(),
                                            ((qty * pricePerPack) * promotion.getDiscAmt()) / 100.00,
                                            promotion.getDiscAmt(), "one");
                                }
                            } else {
                                if (DiscType.equalsIgnoreCase("A")) {
                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack, "true",

                                            promotion.getLineref(),
                                            promotion.getDescr(), (promoTime
                                                    * promotion.getDiscAmt()), 0.00,
                                            "one");
                                } else {
                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack, "true",
                                            promotion.getLineref(),
                                            promotion.getDescr(),
                                            ((qty * pricePerPack) * promotion.getDiscAmt()) / 100,
                                            promotion.getDiscAmt(), "one");
                                }
                            }
                            // if disctype !=P
                            if (!DiscType.equalsIgnoreCase("P")) {
                                // Amount-type discounts consume exactly promoTime full breaks.
                                // Example: qty 50, Patch 24, promoTime 2 leaves 2 units for the
                                // next row.
                                int NewQty = qty - (promoTime * Patch);
                                qty = NewQty;

                            } else {
                                // A percentage discount covers the whole qty, so no later row is
                                // evaluated.
                                return;
                            }
                        } else {//If Type Gift
                            // The shared gift list is cleared per promotion row, so each row
                            // yields only its own gifts.
                            freeItemList.clear();
                            if (ApplyFor.equalsIgnoreCase("S")) {
                                Cursor cursor1 = null;
                                try {
                                    database.beginTransactionNonExclusive();
                                    // The same-product gift query also takes the product code,
                                    // after the line reference and promotion IDs.
                                    cursor1 = database.rawQuery(String.format(
                                            getString(R.string.GetFreeItemForSame),
                                            "'" + promotion.getLineref()
                                                    + "'",

                                            "'" + PromoID + "'", "'"
                                                    + PromoSeqID + "'", "'"
                                                    + product.getCode() + "'"),
                                            null);

                                    for (int i = 0; i < cursor1.getCount(); i++) {
                                        cursor1.moveToPosition(i);

                                        PromotionQty pro = new PromotionQty();
                                        pro.setQty(cursor1.getInt(cursor1
                                                .getColumnIndexOrThrow("Qty")));
                                        pro.setType(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("Type")));
                                        pro.setNameProduct(cursor1
                                                .getString(cursor1
                                                        .getColumnIndexOrThrow("Name")));
                                        pro.setCnvtFact(cursor1.getInt(cursor1
                                                .getColumnIndexOrThrow("CnvtFact")));
                                        pro.setFromUnit(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("FromUnit")));
                                        pro.setToUnit(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("ToUnit")));
                                        pro.setGiftUnit(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("Unit")));
                                        pro.setUnit1(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("Unit1")));
                                        pro.setGiftProduct(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("ProductCode")));

                                        pro.setDiscID(PromoID);
                                        pro.setDiscSeqID(PromoSeqID);

                                        pro.setLineref(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("LineRef")));
                                        freeItemList.add(pro);
                                    }
                                    database.setTransactionSuccessful();
                                    cursor1.close();

                                } catch (Exception e) {

                                    Toast.makeText(getActivity(), e.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                } finally {
                                    database.endTransaction();
                                }
                            } else {
                                if (ApplyFor.equalsIgnoreCase("A")) {
                                    Cursor cursor1 = null;
                                    try {
                                        database.beginTransactionNonExclusive();
                                        cursor1 = database.rawQuery(
                                                String.format(
                                                        getString(R.string.GetFreeItemForAll),
                                                        "'"
                                                                + promotion
                                                                .getLineref() + "'",
                                                        "'" + PromoID + "'",
                                                        "'" + PromoSeqID + "'"), null);

                                        for (int i = 0; i < cursor1.getCount(); i++) {
                                            cursor1.moveToPosition(i);

                                            PromotionQty pro = new PromotionQty();
                                            pro.setQty(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("Qty")));
                                            pro.setType(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Type")));
                                            pro.setNameProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Name")));
                                            pro.setBottleCode(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("BottleCode")));
                                            pro.setCnvtFact(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("CnvtFact")));
                                            pro.setFromUnit(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("FromUnit")));
                                            pro.setToUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("ToUnit")));
                                            pro.setGiftUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit")));

                                            pro.setUnit1(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit1")));
                                            pro.setGiftProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("ProductCode")));

                                            pro.setDiscID(PromoID);
                                            pro.setDiscSeqID(PromoSeqID);

                                            pro.setLineref(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("LineRef")));

                                            freeItemList.add(pro);
                                        }
                                        database.setTransactionSuccessful();
                                        cursor1.close();

                                    } catch (Exception e) {

                                        Toast.makeText(getActivity(),
                                                e.getMessage(), Toast.LENGTH_SHORT)
                                                .show();
                                    } finally {
                                        database.endTransaction();
                                    }
                                } else {
                                    // This branch also reads OnlyOneOrder, which the "A" branch
                                    // does not.
                                    Cursor cursor1 = null;
                                    try {
                                        database.beginTransactionNonExclusive();
                                        cursor1 = database.rawQuery(
                                                String.format(
                                                        getString(R.string.GetFreeItemForAll),
                                                        "'"
                                                                + promotion
                                                                .getLineref() + "'",
                                                        "'" + PromoID + "'",
                                                        "'" + PromoSeqID + "'"), null);

                                        for (int i = 0; i < cursor1.getCount(); i++) {
                                            cursor1.moveToPosition(i);

                                            PromotionQty pro = new PromotionQty();
                                            pro.setQty(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("Qty")));
                                            pro.setType(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Type")));
                                            pro.setNameProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Name")));
                                            pro.setBottleCode(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("BottleCode")));
                                            pro.setCnvtFact(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("CnvtFact")));
                                            pro.setFromUnit(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("FromUnit")));
                                            pro.setToUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("ToUnit")));
                                            pro.setGiftUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit")));

                                            pro.setUnit1(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit1")));
                                            pro.setGiftProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("ProductCode")));

                                            pro.setDiscID(PromoID);
                                            pro.setDiscSeqID(PromoSeqID);

                                            pro.setLineref(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("LineRef")));
                                            pro.setOnlyOneOrder(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("OnlyOneOrder")));
                                            freeItemList.add(pro);
                                        }
                                        database.setTransactionSuccessful();
                                        cursor1.close();

                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(),
                                                e.getMessage(), Toast.LENGTH_SHORT)
                                                .show();
                                    } finally {
                                        database.endTransaction();
                                    }
                                }
                            }

                            // listC is replaced for every gift row that fires, so it only holds
                            // the options of the current promotion row.
                            listC = new ArrayList<Product>();

                            // With no gift rows the method does not touch qty, so later rows see
                            // the same quantity.
                            if (freeItemList.size() > 0) {
                                for (PromotionQty promotionQty : freeItemList) {

                                    Product newProduct = new Product();
                                    newProduct
                                            .setCode(promotionQty.getGiftProduct());
                                    newProduct.setName(promotionQty
                                            .getNameProduct());
                                    newProduct.setCnvtFact(promotionQty
                                            .getCnvtFact());
                                    newProduct.setType(promotionQty.getType());
                                    newProduct.setBottleCode(promotionQty
                                            .getBottleCode());
                                    // The gift line records the buying product's code, which ties
                                    // it back to the product that earned it.
                                    newProduct.setProductGroup(product.getCode());
                                    newProduct.setDfltStkUnit(promotionQty.getUnit1());
                                    newProduct.setTotalQty(String.valueOf(promotionQty.getQty()));
                                    // Gift quantity is converted to base units the same way Patch
                                    // is. Example: Qty 1 in FromUnit with CnvtFact 12 gives
                                    // giftQty 12.
                                    if (promotionQty.getGiftUnit().equalsIgnoreCase(
                                            promotionQty.getFromUnit()))
                                        giftQty = promotionQty.getQty()
                                                * promotionQty.getCnvtFact();
                                    else
                                        giftQty = promotionQty.getQty();
                                    // Gifts scale with the number of times the break was reached.
                                    // Example: promoTime 2, giftQty 12 gives qtyGift 24.
                                    qtyGift = promoTime * giftQty;
                                    // The base-unit gift is split into whole packs and leftover
                                    // units. Example: qtyGift 30, CnvtFact 12 gives stock 2 and
                                    // odd 6. A CnvtFact of zero throws ArithmeticException.
                                    int stock = qtyGift / promotionQty.getCnvtFact();
                                    int odd = qtyGift % promotionQty.getCnvtFact();
                                    newProduct.setStock(String.valueOf(stock));
                                    newProduct.setSuggest(String.valueOf(odd));
                                    newProduct.setLineRef(promotionQty
                                            .getLineref());
                                    newProduct.setDiscID(promotionQty.getDiscID());
                                    newProduct.setDiscSeqId(promotionQty
                                            .getDiscSeqID());
                                    newProduct.setQtyGift(qtyGift);
                                    // For ApplyFor "C" with several gift options, the gifts are
                                    // only collected here for a later choice. A single option, or
                                    // any other ApplyFor, is applied to the order at once.
                                    if (ApplyFor.equalsIgnoreCase("C") && freeItemList.size() > 1) {
                                        listC.add(newProduct);
                                    } else {
                                        updateFreeItem1(newProduct, stock, odd,
                                                promotionQty, product.getCode(), product.getCode());
                                        // The gift is registered twice: once as a free item, and
                                        // once through GetBottleCode1 with the same stock and odd
                                        // split.
                                        GetBottleCode1(newProduct.getCode(),product.getCode(),stock,odd,product.getCode(),newProduct.getCnvtFact(),stock,odd,qtyGift);
                                    }

                                }
                                // Collected "C" options are published as one PromotionC entry in
                                // the global holder. It carries the buying product's price and
                                // box/odd quantities, and no line discount yet.
                                if (ApplyFor.equalsIgnoreCase("C") && freeItemList.size() > 1) {
                                    PromotionC promotionC = new PromotionC();
                                    promotionC.setCode(product.getCode());
                                    promotionC.setName(product.getName());

                                    promotionC.setListProductPromotion(listC);
                                    promotionC.setProductSelected("");
                                    promotionC.setPrice(pricePerPack);
                                    promotionC.setBox(qtybox);
                                    promotionC.setOdd(qtyodd);
                                    promotionC.setCnvtFact(product.getCnvtFact());
                                    promotionC.setLineDisc(0.00);
                                    promotionC.setLineDiscPercent(0.00);
                                    promotionC.setType("L");
                                    GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                }

                                // Reduce the remaining quantity by what the last gift line consumed
                                int NewQty = qty - (Patch * qtyGift / giftQty);

                                qty = NewQty;
                            }
                        }

                    } else {
                        // remove out of promontionglobal
                        updateIsPromotion(product, "false");
                    }

                    // Quantity-type promotions apply only the first row, even when that row did
                    // not fire.
                    if (DiscType.equalsIgnoreCase("Q")) {
                        return;
                    }

                }
            }


        } catch (Throwable t) {
            // Any Throwable, including arithmetic and parse errors, reaches the caller unchanged.
            throw t;
        }
    }


}
