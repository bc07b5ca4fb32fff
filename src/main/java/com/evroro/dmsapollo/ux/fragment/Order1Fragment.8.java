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

public class Order1Fragment extends Fragment {

    private SQLiteDatabase database;
    private List<PromotionQty> freeItemList;

    private List<PromotionQty> promotionQtyList;
    public List<Product> listC1;

    /**
     * Applies the amount-based promotion discID/discSeqID to product. It loads the promotion tiers
     * for that product, then walks them in query order. A tier the amount reaches gives a line
     * discount. A tier it does not reach looks up free items for that tier.
     */
    private void CheckAmount(Product product, double amount, String discID, String discSeqID, int count, String box, String odd, double price, String cnvrt, String promotionType, String type) {
        try{
            // The list is shared fragment state, so it is emptied first. Only tiers loaded by this
            // call are then walked.
            promotionQtyList.clear();
            int count1 = 0;
        Cursor cursor = null;
        // type is checked before promotionType. For CP, TP and PP the group query is always used,
        // whatever promotionType holds.
        if (type.equalsIgnoreCase("CP") || type.equalsIgnoreCase("TP")
                || type.equalsIgnoreCase("PP")) {
            try {
                // Each read runs inside a non-exclusive transaction. endTransaction in finally
                // always closes it, and without setTransactionSuccessful it rolls back.
                database.beginTransactionNonExclusive();
                // String.format only puts "?" placeholders into the stored SQL. The real values
                // are bound by rawQuery, so the order of the args array must match the placeholder
                // order in the resource string.
                cursor = database.rawQuery(String.format(getString(R.string.GetAmountPromtionGroup), "?", "?", "?"),
                        new String[]{product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                  promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                // A failed query is only shown as a toast. The walk below then runs on whatever
                // rows were added before the failure.
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {
                database.endTransaction();
            }
        } else if (promotionType.equalsIgnoreCase("S")) {
            try {
                database.beginTransactionNonExclusive();
                // Product code is bound twice here, matching the four placeholders of this query.
                cursor = database.rawQuery(String.format(getString(R.string.GetAmountPromotion1), "?"
                        , "?", "?", "?"), new String[]{product.getCode(), product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                  promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                    promotionQty.setPoUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit_Buy")));
                    promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                    promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                    promotionQty.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                    promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setBundleOrItem(cursor.getString(cursor.getColumnIndexOrThrow("BundleOrItem")));
                    promotionQty.setBundleAmt(cursor.getString(cursor.getColumnIndexOrThrow("BundleAmt")));
                    promotionQty.setBundleQty(cursor.getString(cursor.getColumnIndexOrThrow("BundleQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {
                database.endTransaction();
            }

        } else if (promotionType.equalsIgnoreCase("A")) {
            try {
                database.beginTransactionNonExclusive();
                cursor = database.rawQuery(String.format(getString(R.string.GetAmountPromotion), "?"
                        , "?", "?", "?"), new String[]{product.getCode(), product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                    promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                    promotionQty.setPoUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit_Buy")));
                    promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                    promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                    promotionQty.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                    promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setBundleOrItem(cursor.getString(cursor.getColumnIndexOrThrow("BundleOrItem")));
                    promotionQty.setBundleAmt(cursor.getString(cursor.getColumnIndexOrThrow("BundleAmt")));
                    promotionQty.setBundleQty(cursor.getString(cursor.getColumnIndexOrThrow("BundleQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {

                database.endTransaction();
            }

        } else {
            try {
                database.beginTransactionNonExclusive();
                cursor = database.rawQuery(String.format(getString(R.string.GetQtyPromotionForAll), "?"
                        , "?", "?", "?"), new String[]{product.getCode(), product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                    promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                    promotionQty.setPoUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit_Buy")));
                    promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                    promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                    promotionQty.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                    promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setBundleOrItem(cursor.getString(cursor.getColumnIndexOrThrow("BundleOrItem")));
                    promotionQty.setBundleAmt(cursor.getString(cursor.getColumnIndexOrThrow("BundleAmt")));
                    promotionQty.setBundleQty(cursor.getString(cursor.getColumnIndexOrThrow("BundleQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {
                database.endTransaction();
            }

        }
        // count1 counts loaded rows. With no rows, nothing is updated and the method ends.
        if (count1 > 0) {
            double total = 0, percent = 0;
            double qty = 0;
            double qtyGift = 0;
            int count2 = 0;
                    for (PromotionQty promotionQty : promotionQtyList) {
                // A tier is reached when amount is at least BreakAmt. For example, 250 / 100 = 2.5
                // reaches it, and 80 / 100 = 0.8 does not.
                if (amount / promotionQty.getBreakAmt() >= 1) {
                    if (cnvrt.equalsIgnoreCase("A")) {
                        // With cnvrt "A" the discount is fixed per whole break. For example,
                        // amount 250, BreakAmt 100 and DiscAmt 10 give qty 2 and total 20.
                        qty = Math.floor(amount / promotionQty.getBreakAmt());
                        total = promotionQty.getDiscAmt() * qty;
                    } else {
                        // Any other cnvrt treats DiscAmt as a percent of the whole amount. For
                        // example, 250 at 5 gives 12.5. qty is not set on this path.
                        percent = promotionQty.getDiscAmt();
                        total = (amount * percent) / 100;
                    }
                    // box and odd must be integer strings, or parseInt throws
                    // NumberFormatException.
                    updateItem(product, Integer.parseInt(box), Integer.parseInt(odd)
                            , price, "true", promotionQty.getLineref(),promotionQty.getDescr(), total, percent, "both");
                    // With cnvrt "P", only the first reached tier applies, and later tiers are
                    // never looked at.
                    if (cnvrt.equalsIgnoreCase("P")) {
                        return;
                    }
                    // The amount used by this tier is removed before the next tier is tested. For
                    // example, 250 - 2 * 100 leaves 50 for the next tier.
                    amount = amount - (promotionQty.getBreakAmt() * qty);

                } else {
                    // The tier is not reached. The product is marked as not promoted, and the free
                    // items of this tier replace any loaded for an earlier tier.
                    updateIsPromotion(product, "false");
                    freeItemList.clear();
                    if (promotionType.equalsIgnoreCase("S")) {
                        try {
                            database.beginTransactionNonExclusive();
                            cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForSame), "?", "?"
                                    , "?", "?"), new String[]{promotionQty.getLineref(), discID, discSeqID, product.getCode()});
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                PromotionQty promotionQty1 = new PromotionQty();
                                promotionQty1.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                                promotionQty1.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                                promotionQty1.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                                promotionQty1.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                                promotionQty1.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                                promotionQty1.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                                promotionQty1.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                                promotionQty1.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                                promotionQty1.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                                promotionQty1.setDiscID(discID);
                                promotionQty1.setDiscSeqID(discSeqID);
                                promotionQty1.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                                freeItemList.add(promotionQty1);
                            }
                            database.setTransactionSuccessful();
                            cursor.close();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finally {
                            database.endTransaction();
                        }

                    } else if (promotionType.equalsIgnoreCase("A")) {
                        try {
                            database.beginTransactionNonExclusive();
                            cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForAll), "?", "?"
                                    , "?"), new String[]{promotionQty.getLineref(), discID, discSeqID});
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                PromotionQty promotionQty1 = new PromotionQty();
                                promotionQty1.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                                promotionQty1.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                                promotionQty1.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                                promotionQty1.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                                promotionQty1.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                                promotionQty1.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                                promotionQty1.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                                promotionQty1.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                                promotionQty1.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                                promotionQty1.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                                promotionQty1.setDiscID(discID);
                                promotionQty1.setDiscSeqID(discSeqID);
                                promotionQty1.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                                freeItemList.add(promotionQty1);
                            }
                            database.setTransactionSuccessful();
                            cursor.close();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finally {
                            database.endTransaction();
                        }

                    } else {
                        try {
                            database.beginTransactionNonExclusive();
                            cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForAll), "?", "?"
                                    , "?"), new String[]{promotionQty.getLineref(), discID, discSeqID});
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                PromotionQty promotionQty1 = new PromotionQty();
                                promotionQty1.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                                promotionQty1.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                                promotionQty1.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                                promotionQty1.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                                promotionQty1.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                                promotionQty1.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                                promotionQty1.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                                promotionQty1.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                                promotionQty1.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                                promotionQty1.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                                promotionQty1.setDiscID(discID);
                                promotionQty1.setDiscSeqID(discSeqID);
                                promotionQty1.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                                freeItemList.add(promotionQty1);
                            }
                            database.setTransactionSuccessful();
                            cursor.close();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finally {
                            database.endTransaction();
                        }
                    }
                            // listC1 is replaced for every unreached tier, so it only ever holds
                            // gifts of the current tier.
                            listC1 = new ArrayList<>();
                    if (freeItemList.size() > 0) {
                        for (PromotionQty promotionQty1 : freeItemList) {
                            Product productC = new Product();
                            productC.setCode(promotionQty1.getGiftProduct());
                            productC.setName(promotionQty1.getNameProduct());
                            productC.setCnvtFact(promotionQty1.getCnvtFact());
                            productC.setType(promotionQty1.getType());
                            productC.setBottleCode(promotionQty1.getBottleCode());
                            // The gift row records the ordered product's code as its product
                            // group.
                            productC.setProductGroup(product.getCode());
                            productC.setDfltStkUnit(promotionQty1.getUnit1());
                            productC.setTotalQty(String.valueOf(promotionQty1.getQty()));
                            // gift quantity expressed in the smallest unit
                            if (promotionQty1.getGiftUnit().equalsIgnoreCase(promotionQty1.getFromUnit())) {
                                // For example, qty 2 with CnvtFact 12 gives 24 smallest units.
                                // Otherwise Qty is taken as already being in that unit.
                                qtyGift = promotionQty1.getQty() * promotionQty1.getCnvtFact();
                            } else {
                                qtyGift = promotionQty1.getQty();
                            }
                            // Gift units are scaled by the number of whole breaks in the remaining
                            // amount. For example, 3 breaks times 24 gives 72.
                            double qtyPromotion = (Math.floor(amount / promotionQty.getBreakAmt()) * qtyGift);
                            // The fraction is dropped. For example, 72.9 becomes 72.
                            int qtyGift1 = Double.valueOf(qtyPromotion).intValue();
                            count2 = 0;
                            // The gift quantity is split into whole packs and leftover units. For
                            // example, 30 with CnvtFact 12 gives stock 2 and suggest 6. A CnvtFact
                            // of 0 throws ArithmeticException here.
                            int stock = qtyGift1 / promotionQty1.getCnvtFact();
                            int suggest = qtyGift1 % promotionQty1.getCnvtFact();
                            productC.setStock(String.valueOf(stock));
                            productC.setSuggest(String.valueOf(suggest));
                            productC.setLineRef(promotionQty1.getLineref());
                            productC.setDiscID(promotionQty1.getDiscID());
                            productC.setDiscSeqId(promotionQty1.getDiscSeqID());
                            productC.setQtyGift(qtyGift1);
                            // For promotionType "C" with more than one possible gift, the gifts
                            // are only collected for a later choice. In every other case, each
                            // gift is applied at once.
                            if (promotionType.equalsIgnoreCase("C") && freeItemList.size()>1) {
                                listC1.add(productC);
                            } else {
                                // The ordered product's code is passed for both product arguments.
                                updateFreeItem1(productC, stock, suggest, promotionQty1, product.getCode(), product.getCode());
                                GetBottleCode1(productC.getCode(), product.getCode(), stock, suggest, product.getCode(), productC.getCnvtFact(), stock, suggest, qtyGift1);
                            }
                        }
                        // All gift choices of this tier go into one PromotionC entry in the global
                        // holder. It carries the current line discount, box, odd and price. Its
                        // selected product starts empty.
                        if (promotionType.equalsIgnoreCase("C") && freeItemList.size()>1) {
                            PromotionC promotionC = new PromotionC();
                            promotionC.setCode(product.getCode());
                            promotionC.setName(product.getName());
                            promotionC.setListProductPromotion(listC1);
                            promotionC.setProductSelected("");
                            promotionC.setPrice(price);
                            promotionC.setType("L");
                            promotionC.setBox(box);
                            promotionC.setOdd(odd);
                            promotionC.setCnvtFact(product.getCnvtFact());
                            promotionC.setLineDisc(total);
                            promotionC.setLineDiscPercent(percent);
                            // The entry is added, not replaced, so each call that reaches here
                            // adds one more entry to the shared list.
                            GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                        }


                        // count2 is set to 0 for each gift above, so the amount is reduced by 0 /
                        // qtyGift here.
                        amount = amount - ((count2 * promotionQty.getBreakAmt()) / qtyGift);
                    } else {
                        // For "C" with no free items, the line is still updated using the last
                        // computed total and percent.
                        if (promotionType.equalsIgnoreCase("C")) {
                            updateItem(product, Integer.parseInt(box), Integer.parseInt(odd)
                                    , price, "true", promotionQty.getLineref(),promotionQty.getDescr(), total, percent, "both");

                        }
                        // qty still holds the value from the last reached tier, or 0 if none was
                        // reached, so the amount drops only by breaks already counted.
                        amount = amount - (promotionQty.getBreakAmt() * qty);
                    }


                }

            }
        }
        }
        catch (Throwable undeclared$) {
            // Any error from the body, checked or not, is passed on through rethrow$.
            throw rethrow$(undeclared$);
        }
    }
}
