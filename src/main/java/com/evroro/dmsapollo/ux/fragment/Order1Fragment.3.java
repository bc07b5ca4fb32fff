package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.DiscBreaks;
import com.evroro.dmsapollo.entities.DiscGroup;
import com.evroro.dmsapollo.entities.DiscItems;
import com.evroro.dmsapollo.entities.DiscSeqs;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.entities.PromotionQty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads and updates the first entry of the shared GlobaDataHolder shopping list and the promotion
 * and discount-group lists held there. The database field backs the discount lookups below.
 */
public class Order1Fragment extends Fragment {

    public static String cpnyCode;
    private SQLiteDatabase database;

    /**
     * Only paid lines count. FreeItem "0" excludes gifts, and type "B" lines are skipped. A unit
     * rate that is not an integer throws NumberFormatException.
     */
    private List<Product> getListProductPurchase() {
        List<Product> lis = new ArrayList<>();
        for (CartItemDetail item : ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0))
                .getList()) {
            if (item.getFreeItem().equalsIgnoreCase("0") && !item.getProductType().equalsIgnoreCase("B")) {
                Product product = new Product();
                product.setCode(item.getProductCode());
                product.setName(item.getName());
                product.setCnvtFact(Integer.parseInt(item.getUnitRate()));
                product.setDfltStkUnit(item.getUnit());
                lis.add(product);
            }
        }
        return lis;
    }

    /**
     * This is the net amount of the paid lines: original amount minus line, manual line and group
     * discounts. For example, 100 - 5 - 2 - 3 = 90. Each discount string must be numeric and
     * non-null here. getAmountProductPurchase writes "0" into the nulls, which makes this parse
     * succeed.
     */
    private double totalMoneyPurchase() {
        double total = 0.0;
        for (CartItemDetail item : ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0))
                .getList()) {
            if (item.getFreeItem().equalsIgnoreCase("0") && !item.getProductType().equalsIgnoreCase("B")) {
                total = total + item.getOrigAmt() - Double.parseDouble(item.getLineDisc())
                        - Double.parseDouble(item.getLineDiscManual()) - Double.parseDouble(item.getGroupDisc());
            }
        }
        return total;
    }

    /**
     * The query text comes from a string resource formatted with "?" so that the ids are bound as
     * arguments rather than inserted into the SQL. The transaction is only wrapped around the
     * read. If a row fails, a toast is shown and the rows read so far are still returned.
     */
    public List<DiscBreaks> getListDiscBreak(DiscSeqs seqs) {
        List<DiscBreaks> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscGroupLine),
                    "?", "?"), new String[] { String.valueOf(seqs.getDiscID()), String.valueOf(seqs.getDiscSeqID()) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscBreaks itemB = new DiscBreaks();
                itemB.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                itemB.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                itemB.setBreakQty(cursor.getString(cursor.getColumnIndexOrThrow("BreakQty")));
                itemB.setBreakAmt(cursor.getString(cursor.getColumnIndexOrThrow("BreakAmt")));
                itemB.setDiscAmt(cursor.getString(cursor.getColumnIndexOrThrow("DiscAmt")));
                itemB.setLineRef(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                list.add(itemB);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The result is null, not an empty list, when there are no breaks, so callers must check
        // for null.
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * indexItem is expected to return at most one cart line for the code, and only its first entry
     * is used. The result is 0 when the product is not in the cart.
     */
    public double getAmountProduct(Product item2) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(item2.getCode());
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                return ((CartItemDetail) entry.getValue()).getAmount();
            }
        }
        return 0.0;
    }

    /**
     * Missing discounts are written back as "0" on the stored cart line itself, not on a copy. For
     * example, an original amount of 50 with discounts 0, 0 and 4 returns 46.
     */
    public double getAmountProductPurchase(Product item2) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(item2.getCode());
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                CartItemDetail detail = (CartItemDetail) entry.getValue();
                if (detail.getLineDisc() == null) {
                    detail.setLineDisc("0");
                }
                if (detail.getLineDiscManual() == null) {
                    detail.setLineDiscManual("0");
                }
                if (detail.getGroupDisc() == null) {
                    detail.setGroupDisc("0");
                }
                return detail.getOrigAmt() - Double.parseDouble(detail.getLineDisc())
                        - Double.parseDouble(detail.getLineDiscManual()) - Double.parseDouble(detail.getGroupDisc());
            }
        }
        return 0.0;
    }

    /**
     * The stored quantity must be an integer string, or NumberFormatException is thrown.
     */
    public int getTotalQtyProductPurchase(Product item2) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(item2.getCode());
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                return Integer.parseInt(((CartItemDetail) entry.getValue()).getQty());
            }
        }
        return 0;
    }

    /**
     * The VAT-inclusive price is kept as a string on the cart line and parsed here. The result is
     * 0 when the product is not in the cart.
     */
    public double getPriceProduct(String prodID) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(prodID);
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                return Double.parseDouble(((CartItemDetail) entry.getValue()).getPriceVAT());
            }
        }
        return 0.0;
    }

    // Adds the group discount amount and percent to the cart line of the product
    public void updateGroupDisc(String productCode, double value, double discPercent, DiscBreaks itemB) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(productCode);
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                CartItemDetail detail = (CartItemDetail) entry.getValue();
                detail.setGroupDisc(String.valueOf(detail.getGroupDisc() == null ? value
                        : Double.parseDouble(detail.getGroupDisc()) + value));
                // This reads the group discount after the line above has already updated it.
                detail.setGroupDiscManual(String.valueOf(detail.getGroupDisc() != null
                        ? value + Double.parseDouble(detail.getGroupDisc()) : value));
                detail.setGroupDiscPercent(String.valueOf(detail.getGroupDiscPercent() != null
                        ? discPercent + Double.parseDouble(detail.getGroupDiscPercent()) : discPercent));
                detail.setGroupDiscID(itemB.getDiscID());
                detail.setGroupDiscSeq(itemB.getDiscSeqID());
            }
        }
    }

    // Adds the document discount amount and percent to the cart line of the product
    public void updateDocDisc(String code, double value, double discPercent, DiscBreaks itemB) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(code);
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                CartItemDetail detail = (CartItemDetail) entry.getValue();
                detail.setDocDisc(String.valueOf(detail.getDocDisc() == null ? value
                        : Double.parseDouble(detail.getDocDisc()) + value));
                detail.setDocDiscManual(String.valueOf(detail.getDocDisc() != null
                        ? value + Double.parseDouble(detail.getDocDisc()) : value));
                detail.setDocDiscPercent(String.valueOf(detail.getDocDiscPercent() != null
                        ? discPercent + Double.parseDouble(detail.getDocDiscPercent()) : discPercent));
                detail.setDocDiscID(itemB.getDiscID());
                detail.setDocDiscSeqID(itemB.getDiscSeqID());
            }
        }
    }

    /**
     * Builds a zero-priced gift line and appends it to the first cart. FreeItem "1" keeps it out
     * of getListProductPurchase and totalMoneyPurchase, so gifts never count toward their own
     * breaks.
     */
    public void addFreeItemDiscGroup(Product product, int qtyBox, int qtyOdd, PromotionQty promotionQty, String lineFor,
            String parentProductCode) {
        CartItemDetail cartItem = new CartItemDetail();
        cartItem.setProductCode(product.getCode());
        cartItem.setCpnyCode(cpnyCode);
        cartItem.setParentProductCode(parentProductCode);
        cartItem.setQtyBox(String.valueOf(qtyBox));
        cartItem.setQtyOdd(String.valueOf(qtyOdd));
        cartItem.setName(product.getName());
        // Quantity is in base units. For example, 2 boxes at a conversion factor of 12 plus 3 odd
        // units gives 27.
        cartItem.setQty(String.valueOf(qtyBox * product.getCnvtFact() + qtyOdd));
        Integer.parseInt(cartItem.getQty());
        cartItem.setTotal(0);
        cartItem.setUnit(product.getDfltStkUnit());
        cartItem.setUnitRate(String.valueOf(product.getCnvtFact()));
        cartItem.setVAT("0");
        cartItem.setPriceVAT("0");
        cartItem.setQtyAvail(promotionQty.getOnlyOneOrder());
        cartItem.setWhseLoc(getWhseloc());
        cartItem.setProductType(product.getType());
        cartItem.setBottleCode(product.getBottleCode());
        cartItem.setFreeItem("1");
        cartItem.setIsPromotion("false");
        cartItem.setDiscID(promotionQty.getDiscID());
        cartItem.setDiscSeq(promotionQty.getDiscSeqID());
        cartItem.setLineref("");
        cartItem.setLineFor(lineFor);
        cartItem.setLineDiscManual("0");
        cartItem.setLineDisc("0");
        cartItem.setLineDiscPercent("0");
        cartItem.setLineDiscPercentManual("0");
        cartItem.setTypePromotion("");
        cartItem.setGroupDiscID(promotionQty.getDiscID());
        cartItem.setGroupDiscSeq(promotionQty.getDiscSeqID());
        cartItem.setGroupDiscManual("0");
        cartItem.setGroupDisc("0");
        cartItem.setGroupDiscPercent("0");
        cartItem.setCnvtfact(String.valueOf(product.getCnvtFact()));
        cartItem.setTaxAmt(0.0);
        cartItem.setTxbAmt(0.0);
        cartItem.setOrigAmt(0.0);
        ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().add(cartItem);
    }

    /**
     * This is the same lookup as the DiscSeqs overload, keyed by the group's disc id and sequence.
     * It returns null when nothing matches.
     */
    public List<DiscBreaks> getListDiscBreak(DiscGroup group) {
        List<DiscBreaks> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscGroupLine),
                    "?", "?"), new String[] { String.valueOf(group.getDiscID()), String.valueOf(group.getDiscSeqID()) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscBreaks itemB = new DiscBreaks();
                itemB.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                itemB.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                itemB.setBreakQty(cursor.getString(cursor.getColumnIndexOrThrow("BreakQty")));
                itemB.setBreakAmt(cursor.getString(cursor.getColumnIndexOrThrow("BreakAmt")));
                itemB.setDiscAmt(cursor.getString(cursor.getColumnIndexOrThrow("DiscAmt")));
                itemB.setLineRef(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                list.add(itemB);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the group has no item rows for this product.
     */
    public List<DiscItems> getListDiscItem(DiscGroup group, String productCode) {
        List<DiscItems> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscItemGroup),
                    "?", "?", "?"), new String[] { String.valueOf(group.getDiscID()),
                    String.valueOf(group.getDiscSeqID()), String.valueOf(productCode) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscItems items = new DiscItems();
                items.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                items.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                items.setBundleQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                items.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                items.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                items.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                items.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                items.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                list.add(items);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Unlike the other lookups, this returns an empty list rather than null when nothing matches.
     * The bound values go in the order lineRef, discID, seq, and that order has to match the
     * placeholders in the GetFreeItemForAll resource string.
     */
    public List<PromotionQty> getListDiscFreeAllItem(DiscGroup group, DiscBreaks itemB) {
        List<PromotionQty> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForAll),
                    "?", "?", "?"),
                    new String[] { String.valueOf(itemB.getLineRef()), String.valueOf(group.getDiscID()),
                            String.valueOf(group.getDiscSeqID()) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                PromotionQty promotionQty = new PromotionQty();
                promotionQty.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                promotionQty.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                promotionQty.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                promotionQty.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                promotionQty.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                promotionQty.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                promotionQty.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                // The id and sequence come from the group, not from the row, so every gift carries
                // the group's keys.
                promotionQty.setDiscID(group.getDiscID());
                promotionQty.setDiscSeqID(group.getDiscSeqID());
                promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                list.add(promotionQty);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        list.size();
        return list;
    }

    /**
     * Only the Total of the last row is kept. The result is 0 when the query returns no rows or
     * throws.
     */
    public int sumItem(DiscBreaks itemB) {
        int total = 0;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetTotalQtyItem),
                    "?", "?"), new String[] { String.valueOf(itemB.getDiscID()), String.valueOf(itemB.getDiscSeqID()) });
            total = 0;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                total = cursor.getInt(cursor.getColumnIndexOrThrow("Total"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    /**
     * This runs the same query as getListDiscItem but leaves FromUnit, ToUnit and CnvtFact unset
     * on the items. Callers that need unit conversion must use getListDiscItem.
     */
    public List<DiscItems> getListDiscFreeItem(DiscGroup group, String productCode) {
        List<DiscItems> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscItemGroup),
                    "?", "?", "?"), new String[] { String.valueOf(group.getDiscID()),
                    String.valueOf(group.getDiscSeqID()), String.valueOf(productCode) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscItems items = new DiscItems();
                items.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                items.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                items.setBundleQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                items.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                items.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                list.add(items);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    // Marks the selected product on the first promotion matching code, disc id, sequence and line ref
    private void update(String code, String productSelected, String discID, String discSeqID, String lineRef) {
        for (PromotionC promotion : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (promotion.getCode().equalsIgnoreCase(code)
                    && ((Product) promotion.getListProductPromotion().get(0)).getDiscID().equalsIgnoreCase(discID)
                    && ((Product) promotion.getListProductPromotion().get(0)).getDiscSeqId().equalsIgnoreCase(discSeqID)
                    && ((Product) promotion.getListProductPromotion().get(0)).getLineRef().equalsIgnoreCase(lineRef)) {
                promotion.setProductSelected(productSelected);
                break;
            }
        }
    }

    // Marks the selected product on the first promotion matching disc id, sequence and line ref
    private void update1(String productSelected, String discID, String discSeqID, String lineRef) {
        for (PromotionC promotion : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (((Product) promotion.getListProductPromotion().get(0)).getDiscID().equalsIgnoreCase(discID)
                    && ((Product) promotion.getListProductPromotion().get(0)).getDiscSeqId().equalsIgnoreCase(discSeqID)
                    && ((Product) promotion.getListProductPromotion().get(0)).getLineRef().equalsIgnoreCase(lineRef)) {
                promotion.setProductSelected(productSelected);
                break;
            }
        }
    }

    // Accumulates the product into an existing discount group with the same id and sequence, or adds a new group
    private void updateDiscGroup(String discID, String discSeqID, Product product, int qty, double amount, String lineRef,
            String breakBy, String discClass, String proAplForItem, String discFor) {
        List<Product> list = new ArrayList<>();
        list.clear();
        list.add(product);
        // Both branches build the same new group. The branch taken only depends on whether any
        // group already exists.
        if (GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().size() > 0) {
            Iterator<DiscGroup> iterator = GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().iterator();
            while (iterator.hasNext()) {
                DiscGroup group = iterator.next();
                if (group.getDiscID().equalsIgnoreCase(discID) && group.getDiscSeqID().equalsIgnoreCase(discSeqID)) {
                    group.setAmount(group.getAmount() + amount);
                    group.setQty(group.getQty() + qty);
                    group.getList().add(product);
                    return;
                }
            }
            DiscGroup newGroup = new DiscGroup();
            newGroup.setDiscID(discID);
            newGroup.setDiscSeqID(discSeqID);
            newGroup.setAmount(amount);
            // The new group owns this one-element list, so later merges append to it.
            newGroup.setList(list);
            newGroup.setQty(qty);
            newGroup.setLineRef(lineRef);
            newGroup.setBreakby(breakBy);
            newGroup.setDiscClass(discClass);
            newGroup.setProAplForItem(proAplForItem);
            newGroup.setDiscFor(discFor);
            newGroup.setProductCode(product.getCode());
            GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().add(newGroup);
            return;
        }
        DiscGroup group = new DiscGroup();
        group.setDiscID(discID);
        group.setDiscSeqID(discSeqID);
        group.setAmount(amount);
        group.setList(list);
        group.setQty(qty);
        group.setLineRef(lineRef);
        group.setBreakby(breakBy);
        group.setDiscClass(discClass);
        group.setProAplForItem(proAplForItem);
        group.setDiscFor(discFor);
        group.setProductCode(product.getCode());
        GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().add(group);
    }
}
