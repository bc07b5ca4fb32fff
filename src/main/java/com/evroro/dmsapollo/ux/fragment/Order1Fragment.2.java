package com.evroro.dmsapollo.ux.fragment;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.DiscBreaks;
import com.evroro.dmsapollo.entities.DiscGroup;
import com.evroro.dmsapollo.entities.DiscItems;
import com.evroro.dmsapollo.entities.DiscSeqs;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.ProductGift;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.entities.PromotionQty;
import com.evroro.dmsapollo.interfaces.PromotionCInterface;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.PromotionCDialog;

import java.util.ArrayList;
import java.util.List;

public class Order1Fragment extends Fragment {

    public static List<ProductGift> listSale;
    public static String code;

    public List<DiscSeqs> listDoc;
    private List<CartItemDetail> listPurchase;
    private List<CartItemDetail> listGift;
    private List<CartItemDetail> listBottle1;

    /**
     * Rebuilds the cart from the global holders, applies line, group, bundle and document
     * promotions, then asks for the promotion choices or refreshes the product gifts.
     */
    private void getCart() {

        // Every derived list is emptied first so that calling getCart again rebuilds from scratch
        // instead of adding promotions, gifts or bottles on top of an earlier pass.
        GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();
        listPurchase.clear();
        listGift.clear();
        listBottle1.clear();

        List<CartItemDetail> listN = new ArrayList<>();

        // The shopping list is refilled from GlobaDataHolder1 on each call, so GlobaDataHolder1 is
        // the source of truth for the cart and this list is only a rebuilt copy.
        GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();

        for (CartItem c : GlobaDataHolder1.getGlobaDataHolder().getA()) {
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(c);
            listN.addAll(c.getList());
        }

        // All details of every cart item are merged into the first cart item's list. This needs at
        // least one cart item in GlobaDataHolder1, otherwise get(0) throws
        // IndexOutOfBoundsException.
        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().clear();
        for (CartItemDetail detail : listN) {
            int qty = 0;
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().add(detail);

            // With no sale promotions loaded, only bottle codes are checked for each line and no
            // line or group promotion is evaluated.
            if (listSale.size() > 0) {

                // check Bottle code
                if (detail.getBottleCode() != null) {
                    // QtyBox, QtyOdd and UnitRate are numeric strings. A null or non-numeric value
                    // makes Integer.parseInt throw NumberFormatException and stops the whole
                    // rebuild.
                    GetBottleCode(detail.getBottleCode(), detail.getProductCode(),
                            Integer.parseInt(detail.getQtyBox()),
                            Integer.parseInt(detail.getQtyOdd()),
                            detail.getProductCode(), Integer.parseInt(detail.getUnitRate()),
                            0, 0, 0);
                }

                // promotion
                for (ProductGift p : listSale) {

                    // One detail can match several ProductGift rows, for example a line rule and a
                    // group rule, and each match is evaluated separately.
                    if (p.getCode().equalsIgnoreCase(detail.getProductCode())) {

                        // This Product is a snapshot of the cart line that is handed to the
                        // promotion checks. The cart line itself is not changed here.
                        Product product = new Product();
                        product.setCode(detail.getProductCode());
                        product.setBottleCode(detail.getBottleCode());
                        product.setName(detail.getName());
                        product.setType("I");
                        product.setDfltStkUnit(detail.getUnit());
                        product.setCnvtFact(Integer.parseInt(detail.getUnitRate()));
                        product.setVat(detail.getVAT());
                        product.setTotalQty(detail.getQty());
                        product.setStock(detail.getQtyBox());
                        product.setSuggest(detail.getQtyOdd());
                        product.setPriceVAT(Double.parseDouble(detail.getPriceVAT()));

                        // check promotion line
                        if (p.getDiscType().equalsIgnoreCase("L")) {

                            if (p.getBreakby().equalsIgnoreCase("Q")) {

                                // The quantity is counted in the smallest unit, boxes times unit
                                // rate plus odd units. For example 2 boxes at 12 per box plus 3
                                // odd gives 27.
                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                                CheckQty(product, p.getDiscID(), p.getDiscSeqID(), qty,
                                        detail.getQtyBox(), detail.getQtyOdd(), Double.parseDouble(detail.getPriceVAT()),
                                        p.getProAplForItem(), p.getDiscFor(), p.getDiscClass());

                            } else {

                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                                // The line amount uses the VAT-inclusive price, for example 27
                                // units at 10.5 gives 283.5.
                                double amt = qty * Double.parseDouble(detail.getPriceVAT());

                                // ct function từng sp
                                CheckAmount(product, amt, p.getDiscID(), p.getDiscSeqID(), qty,
                                        detail.getQtyBox(), detail.getQtyOdd(), Double.parseDouble(detail.getPriceVAT()),
                                        p.getDiscFor(), p.getProAplForItem(), p.getDiscClass());
                            }
                        }

                        // check promotion group
                        else {
                            if (p.getBreakby().equalsIgnoreCase("Q")) {

                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());

                                // Quantity-based group rules pass the amount as 0, and
                                // amount-based rules below pass the quantity as 0. Only the field
                                // that matches Breakby is meaningful to updateDiscGroup.
                                updateDiscGroup(p.getDiscID(), p.getDiscSeqID(), product, qty, 0,
                                        "", p.getBreakby(), p.getDiscClass(), p.getProAplForItem(),
                                        p.getDiscFor());
                            } else {
                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                                double amt = qty * Double.parseDouble(detail.getPriceVAT());
                                updateDiscGroup(p.getDiscID(), p.getDiscSeqID(), product, 0, amt,
                                        "", p.getBreakby(), p.getDiscClass(), p.getProAplForItem(),
                                        p.getDiscFor());
                            }
                        }
                    }
                }
            } else {
                // check bottle code
                if (detail.getBottleCode() != null) {
                    GetBottleCode(detail.getBottleCode(), detail.getProductCode(),
                            Integer.parseInt(detail.getQtyBox()),
                            Integer.parseInt(detail.getQtyOdd()),
                            detail.getProductCode(), Integer.parseInt(detail.getUnitRate()),
                            0, 0, 0);
                }
            }
        }

        // promotion group
        List<DiscGroup> discGroupList = GlobaDataHolder.getGlobaDataHolder().getDiscGroupList();

        // Groups are evaluated only after every cart line has been fed into them above, so the
        // group totals cover the whole cart.
        if (discGroupList.size() > 0) {

            int total = 0;
            double totalAmt = 0;

            // Discount bundle và item
            for (DiscGroup discGroup : discGroupList) {

                // BB, CB and TB are bundle classes, where a bundle counts only when every listed
                // bundle item is present. CI, TI and II below are item classes, where the
                // quantities or amounts of the listed items are summed.
                if (discGroup.getDiscClass().equalsIgnoreCase("BB")
                        || discGroup.getDiscClass().equalsIgnoreCase("CB")
                        || discGroup.getDiscClass().equalsIgnoreCase("TB")) {

                    // This is a large starting value so that the first real bundle count always
                    // replaces it in the minimum search below.
                    total = 999999999;

                    // check level
                    int level = 0;
                    //  For bundle items

                    // find qty min
                    for (DiscItems discItems : getListDiscItem(discGroup, "B")) {
                        for (Product product : discGroup.getList()) {
                            // This gives how many whole bundles this product can supply. For
                            // example 50 units with a bundle qty of 2 and conversion factor 12
                            // gives 50 / 24 = 2. Integer division drops partial bundles.
                            int qty = Integer.parseInt(product.getTotalQty()) / (discItems.getBundleQty() * discItems.getCnvtFact());

                            // A product contributes only when it supplies at least one full
                            // bundle. The smallest count across items sets how many complete
                            // bundles the cart holds.
                            if (qty > 0 && product.getCode().equalsIgnoreCase(discItems.getProductCode())) {
                                if (qty < total)
                                    total = qty;
                                level++;
                                break;
                            }
                        }
                    }

                    // The bundle applies only when every bundle item matched. One missing or short
                    // item leaves level below the item count and skips the whole group.
                    if (level == getListDiscItem(discGroup, "B").size()) {
                        // Get List Level
                        List<DiscBreaks> listLevel = getListDiscBreak(discGroup);

                        if (listLevel != null) {
                            for (DiscBreaks breaks : listLevel) {

                                // k is how many times this break fits into the remaining bundle
                                // count, for example 7 bundles with break qty 3 gives k = 2. After
                                // the break, total is reduced by 3 * 2 so later breaks only see
                                // the leftover 1.
                                if ((total - Integer.parseInt(breaks.getBreakQty())) >= 0 && total >=
                                        Integer.parseInt(breaks.getBreakQty())) {
                                    int k = (total / Integer.parseInt(breaks.getBreakQty()));

                                    // A break with DiscAmt "0.0" skips the money discount but
                                    // still goes on to hand out its free items below.
                                    if (!breaks.getDiscAmt().equalsIgnoreCase("0.0")) {
                                        // DiscFor "A" means a fixed amount per break is split
                                        // across the bundle items. Otherwise BreakAmt is used as a
                                        // percentage of each item's price.
                                        if (discGroup.getDiscFor().equalsIgnoreCase("A")) {

                                            // bundle
                                            int sum_item = sumItem(breaks);

                                            // list items
                                            List<DiscItems> list = getListDiscItem(discGroup, "B");

                                            int discount_percent = 0;

                                            // Each item except the last gets the share of its
                                            // bundle qty in the bundle. The last item gets
                                            // whatever percentage is left, so the shares add up to
                                            // the full k * DiscAmt. For example with bundle qtys
                                            // 2, 1 and 1 (sum 4) the shares are 50, 25 and then
                                            // 100 - 75 = 25.
                                            for (int j = 0; j < list.size(); j++) {

                                                if (j == list.size() - 1) {
                                                    // cong thuc lấy phần trăm
                                                    double discount_amt = k * Double.parseDouble(breaks.getDiscAmt())
                                                            * (100 - discount_percent) / 100;
                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                    updateGroupDisc(list.get(j).getProductCode(), discount_amt, 0,
                                                            breaks);
                                                } else {
                                                    double discount_amt = ((double) list.get(j).getBundleQty() / sum_item) * 100;
                                                    double amt1 = Utils.roundTo(k * Double.parseDouble(breaks.getDiscAmt())
                                                            * discount_amt / 100, 2);
                                                    updateGroupDisc(list.get(j).getProductCode(), amt1, 0,
                                                            breaks);
                                                    discount_percent += discount_amt;
                                                }
                                            }
                                        } else {
                                            // List items bundle
                                            List<DiscItems> itemsList = getListDiscItem(discGroup, "B");

                                            for (int j = 0; j < itemsList.size(); j++) {
                                                // The discount base is k bundles times the item's
                                                // unit price times its bundle qty, and BreakAmt is
                                                // applied as a percent of that. For example k 2,
                                                // price 10 and bundle qty 3 give 60, and at 5
                                                // percent the discount is 3.00.
                                                double s = k * getPriceProduct(itemsList.get(j).getProductCode())
                                                        * itemsList.get(j).getBundleQty();
                                                double discount_amt = Utils.roundTo(s * Double.parseDouble(breaks.getBreakAmt()) / 100,
                                                        2);
                                                updateGroupDisc(itemsList.get(j).getProductCode(), discount_amt,
                                                        Double.parseDouble(breaks.getBreakAmt()), breaks);
                                            }
                                        }
                                    }

                                    // Free-item gifts are computed for every break that fits,
                                    // whether or not a money discount was applied.
                                    List<PromotionQty> promotionQtyList = getListDiscFreeAllItem(discGroup, breaks);

                                    List<Product> productList = new ArrayList<>();
                                    if (promotionQtyList.size() > 0) {
                                        for (PromotionQty p : promotionQtyList) {
                                            Product product = new Product();
                                            product.setCode(p.getGiftProduct());
                                            product.setName(p.getNameProduct());
                                            product.setCnvtFact(p.getCnvtFact());
                                            product.setType(p.getType());
                                            product.setBottleCode(p.getBottleCode());
                                            product.setDfltStkUnit(p.getUnit1());
                                            product.setTotalQty(String.valueOf(p.getQty()));

                                            int totalQty = 0;
                                            // When the gift is given in the same unit as the buy
                                            // unit, the quantity is scaled by the conversion
                                            // factor into small units. For example qty 1, k 2 and
                                            // factor 12 give 24. Otherwise qty * k is taken as
                                            // already in small units.
                                            if (p.getGiftUnit().equalsIgnoreCase(p.getFromUnit())) {
                                                totalQty = k * p.getQty() * p.getCnvtFact();
                                            } else {
                                                totalQty = k * p.getQty();
                                            }

                                            // The small-unit total is split back into boxes and
                                            // odd units, for example 27 at factor 12 gives 2 boxes
                                            // and 3 odd. A conversion factor of 0 throws
                                            // ArithmeticException here.
                                            int stk = totalQty / p.getCnvtFact();
                                            int odd = totalQty % p.getCnvtFact();

                                            product.setStock(String.valueOf(stk));
                                            product.setSuggest(String.valueOf(odd));
                                            product.setLineRef(p.getLineref());
                                            product.setDiscID(p.getDiscID());
                                            product.setDiscSeqId(p.getDiscSeqID());
                                            product.setQtyGift(totalQty);

                                            // With ProAplForItem "C" and more than one gift
                                            // option, the gifts are not added to the cart. They
                                            // are collected so the user can pick one later. With a
                                            // single option the gift is added directly.
                                            if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1)
                                                productList.add(product);
                                            else {
                                                addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                        Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                        Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                            }
                                        }

                                        // This choice entry is labelled with the quantity, unit
                                        // and name of every product in the group, one per line,
                                        // and gets type "G" with no product selected yet.
                                        if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1) {
                                            PromotionC promotionC = new PromotionC();
                                            String s1 = "";
                                            for (Product product : discGroup.getList()) {

                                                if (s1.equalsIgnoreCase("")) {
                                                    s1 = product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                            + product.getName();
                                                } else {
                                                    s1 = s1 + "\n" + product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                            + product.getName();
                                                }
                                            }
                                            promotionC.setName(s1);
                                            promotionC.setListProductPromotion(productList);
                                            promotionC.setProductSelected("");
                                            promotionC.setType("G");

                                            GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                        }
                                    }
                                    // The quantity used by this break is removed so that the next
                                    // break in listLevel only sees what is left.
                                    total = total - (Integer.parseInt(breaks.getBreakQty()) * k);
                                }
                            }
                        }
                    }
                } else {

                    // For item
                    if (discGroup.getDiscClass().equalsIgnoreCase("CI")
                            || discGroup.getDiscClass().equalsIgnoreCase("TI")
                            || discGroup.getDiscClass().equalsIgnoreCase("II")) {
                        if (discGroup.getBreakby().equalsIgnoreCase("Q")) {
                            // For item classes the quantities of the listed items are summed. When
                            // the rule's unit matches the product's default stock unit the total
                            // quantity is used, otherwise the box count (stock) is used.
                            total = 0;
                            for (DiscItems discItems : getListDiscItem(discGroup, "I")) {
                                for (Product product : discGroup.getList()) {
                                    if (product.getCode().equalsIgnoreCase(discItems.getProductCode())) {
                                        int total_qty = 0;
                                        if (discItems.getUnit().equalsIgnoreCase(product.getDfltStkUnit())) {
                                            total_qty = Integer.parseInt(product.getTotalQty());
                                        } else {
                                            total_qty = Integer.parseInt(product.getStock());
                                        }

                                        total = total + total_qty;

                                        // Only the first product in the group with a matching code
                                        // is counted for each rule item.
                                        break;
                                    }
                                }
                            }
                        } else {
                            // amount
                            totalAmt = 0;
                            for (DiscItems discItems : getListDiscItem(discGroup, "I")) {
                                for (Product product : discGroup.getList()) {
                                    if (product.getCode().equalsIgnoreCase(discItems.getProductCode())) {
                                        // For amount-based item classes the line amounts of the
                                        // listed items are summed instead of their quantities.
                                        totalAmt = totalAmt + getAmountProduct(product);
                                        break;
                                    }
                                }
                            }
                        }

                        // Get List Level
                        List<DiscBreaks> listLevel = getListDiscBreak(discGroup);

                        if (listLevel != null) {
                            if (discGroup.getBreakby().equalsIgnoreCase("Q")) {

                                for (DiscBreaks breaks : listLevel) {

                                    // This is the same break fitting as for bundles. For example a
                                    // total of 25 with break qty 10 gives k = 2, and 5 is left for
                                    // later breaks.
                                    if ((total - Integer.parseInt(breaks.getBreakQty())) >= 0 && total >=
                                            Integer.parseInt(breaks.getBreakQty())) {
                                        int k = (total / Integer.parseInt(breaks.getBreakQty()));

                                        if (!breaks.getDiscAmt().equalsIgnoreCase("0.0")) {

                                            if (discGroup.getDiscFor().equalsIgnoreCase("A")) {
                                                // The fixed amount k * DiscAmt is shared between
                                                // products in proportion to each product's value,
                                                // price times quantity, over the whole group value
                                                // s. These shares are not rounded.
                                                int break_qty = k * Integer.parseInt(breaks.getBreakQty());

                                                double s = 0;

                                                for (Product product : discGroup.getList()) {
                                                    // s sums every product in the group, including
                                                    // products that are not in the item list. Only
                                                    // products that are in the item list receive a
                                                    // share.
                                                    s = s + (product.getPriceVAT() * Double.parseDouble(product.getTotalQty()));
                                                }

                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (break_qty > 0) {

                                                                int qty1 = Integer.parseInt(product.getTotalQty());

                                                                double gia = product.getPriceVAT();

                                                                double discount_amt = (gia * qty1) / s;

                                                                discount_amt = discount_amt * (Double.parseDouble(breaks.getDiscAmt())
                                                                        * k);

                                                                updateGroupDisc(product.getCode(), discount_amt, 0,
                                                                        breaks);

                                                            }
                                                            break;
                                                        }
                                                    }
                                                }

                                            } else {

                                                // For percent discounts, the k * BreakQty units that
                                                // qualified are consumed product by product in
                                                // item-list order. Each product is discounted only
                                                // on the units it uses up.
                                                int break_qty = k * Integer.parseInt(breaks.getBreakQty());

                                                // list items
                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (break_qty > 0) {

                                                                int qty1;

                                                                if (list.get(i).getUnit().equalsIgnoreCase(product.getDfltStkUnit())) {
                                                                    qty1 = Integer.parseInt(product.getTotalQty());
                                                                } else {
                                                                    // Box counts are turned into small units here so
                                                                    // they can be compared with break_qty. The odd units
                                                                    // are left out in this branch.
                                                                    qty1 = Integer.parseInt(product.getStock()) * product.getCnvtFact();
                                                                }

                                                                // A product with fewer units than remain is
                                                                // discounted on all of its units and reduces
                                                                // break_qty. Otherwise only the remaining break_qty
                                                                // units are discounted and nothing is left for later
                                                                // items. For example with break_qty 30, items of 20
                                                                // and 15 units are discounted on 20 and then 10.
                                                                if (qty1 < break_qty) {
                                                                    double s = getPriceProduct(product.getCode());
                                                                    double discount_amt = (s * qty1 * Double.parseDouble(breaks.getBreakAmt())) / 100;
                                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    break_qty = break_qty - qty1;
                                                                } else {
                                                                    double s = getPriceProduct(product.getCode()) * break_qty;
                                                                    double discount_amt = (s * Double.parseDouble(breaks.getBreakAmt())) / 100;
                                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    break_qty = 0;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        List<PromotionQty> promotionQtyList = getListDiscFreeAllItem(discGroup, breaks);

                                        List<Product> productList = new ArrayList<>();
                                        if (promotionQtyList.size() > 0) {
                                            for (PromotionQty p : promotionQtyList) {
                                                Product product = new Product();
                                                product.setCode(p.getGiftProduct());
                                                product.setName(p.getNameProduct());
                                                product.setCnvtFact(p.getCnvtFact());
                                                product.setType(p.getType());
                                                product.setBottleCode(p.getBottleCode());
                                                product.setDfltStkUnit(p.getUnit1());
                                                product.setTotalQty(String.valueOf(p.getQty()));

                                                int totalQty = 0;
                                                if (p.getGiftUnit().equalsIgnoreCase(p.getFromUnit())) {
                                                    totalQty = k * p.getQty() * p.getCnvtFact();
                                                } else {
                                                    totalQty = k * p.getQty();
                                                }

                                                int stk = totalQty / p.getCnvtFact();
                                                int odd = totalQty % p.getCnvtFact();

                                                product.setStock(String.valueOf(stk));
                                                product.setSuggest(String.valueOf(odd));
                                                product.setLineRef(p.getLineref());
                                                product.setDiscID(p.getDiscID());
                                                product.setDiscSeqId(p.getDiscSeqID());
                                                product.setQtyGift(totalQty);

                                                if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1)
                                                    productList.add(product);
                                                else {
                                                    addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                            Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                                }
                                            }

                                            if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1) {
                                                PromotionC promotionC = new PromotionC();
                                                String s1 = "";
                                                for (Product product : discGroup.getList()) {

                                                    if (s1.equalsIgnoreCase("")) {
                                                        s1 = product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    } else {
                                                        s1 = s1 + "\n" + product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    }
                                                }
                                                promotionC.setName(s1);
                                                promotionC.setListProductPromotion(productList);
                                                promotionC.setProductSelected("");
                                                promotionC.setType("G");

                                                GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                            }
                                        }
                                        total = total - (Integer.parseInt(breaks.getBreakQty()) * k);
                                    }
                                }
                            } else {
                                for (DiscBreaks breaks : getListDiscBreak(discGroup)) {

                                    if ((totalAmt - Double.parseDouble(breaks.getBreakAmt())) >= 0 && totalAmt >=
                                            Double.parseDouble(breaks.getBreakAmt())) {

                                        // Casting to int truncates, so a total of 250 against a
                                        // break of 100 gives k = 2, and 50 is carried to the next
                                        // break.
                                        int k = (int) (totalAmt / Double.parseDouble(breaks.getBreakAmt()));

                                        if (!breaks.getDiscAmt().equalsIgnoreCase("0.0")) {
                                            if (discGroup.getDiscFor().equalsIgnoreCase("A")) {

                                                // s is the qualifying amount, k times the break
                                                // amount. It is used up product by product so that
                                                // each product's share is its portion of that
                                                // amount.
                                                double s = k * Double.parseDouble(breaks.getBreakAmt());

                                                // list items
                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                double discount_percent = 0;

                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (s > 0) {

                                                                double amountProduct = getAmountProduct(product);

                                                                // When the index reaches the last position of the
                                                                // group's product list and less than 100 percent has
                                                                // been given out, that product gets the remaining
                                                                // percentage so the shares add up to k * DiscAmt.
                                                                if (i == discGroup.getList().size() - 1 && discount_percent < 100) {
                                                                    // cong thuc lấy phần trăm
                                                                    double discount_amt = k * Double.parseDouble(breaks.getDiscAmt()) * (100 - discount_percent) / 100;
                                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt, 0,
                                                                            breaks);
                                                                } else {
                                                                    // A product worth less than what remains contributes
                                                                    // its whole amount. Otherwise it covers only the
                                                                    // remainder and s drops to 0, so later items get
                                                                    // nothing.
                                                                    if (amountProduct < s) {
                                                                        double discount_amt = (amountProduct / (k * Double.parseDouble(breaks.getBreakAmt()))) * 100;
                                                                        // cong thuc lấy phần trăm
                                                                        discount_percent += discount_amt;

                                                                        double amt1 = Utils.roundTo(k * Double.parseDouble(breaks.getDiscAmt()) * discount_amt / 100, 2);
                                                                        updateGroupDisc(product.getCode(), amt1, 0,
                                                                                breaks);
                                                                        s = s - amountProduct;
                                                                    } else {
                                                                        double discount_amt = (s / (k * Double.parseDouble(breaks.getBreakAmt()))) * 100;
                                                                        // cong thuc lấy phần trăm
                                                                        discount_percent += discount_amt;

                                                                        double amt1 = Utils.roundTo(k * Double.parseDouble(breaks.getDiscAmt()) * discount_amt / 100, 2);
                                                                        updateGroupDisc(product.getCode(), amt1, 0,
                                                                                breaks);
                                                                        s = 0;
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }

                                            } else {
                                                // percent discount
                                                double s = Double.parseDouble(breaks.getBreakAmt());

                                                // list items
                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (s > 0) {

                                                                double amountProduct = getAmountProduct(product);
                                                                double discount_amt1 = 0;

                                                                if (amountProduct < s) {
                                                                    double discount_amt = amountProduct;
                                                                    discount_amt1 = discount_amt * Double.parseDouble(breaks.getDiscAmt()) / 100;
                                                                    discount_amt1 = Utils.roundTo(discount_amt1, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt1,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    s = s - amountProduct;
                                                                } else {
                                                                    double discount_amt = s;
                                                                    discount_amt1 = discount_amt * Double.parseDouble(breaks.getDiscAmt()) / 100;
                                                                    discount_amt1 = Utils.roundTo(discount_amt1, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt1,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    s = 0;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        List<PromotionQty> promotionQtyList = getListDiscFreeAllItem(discGroup, breaks);

                                        List<Product> productList = new ArrayList<>();
                                        if (promotionQtyList.size() > 0) {
                                            for (PromotionQty p : promotionQtyList) {
                                                Product product = new Product();
                                                product.setCode(p.getGiftProduct());
                                                product.setName(p.getNameProduct());
                                                product.setCnvtFact(p.getCnvtFact());
                                                product.setType(p.getType());
                                                product.setBottleCode(p.getBottleCode());
                                                product.setDfltStkUnit(p.getUnit1());
                                                product.setTotalQty(String.valueOf(p.getQty()));

                                                int totalQty = 0;
                                                if (p.getGiftUnit().equalsIgnoreCase(p.getFromUnit())) {
                                                    totalQty = p.getQty() * k * p.getCnvtFact();
                                                } else {
                                                    totalQty = p.getQty() * k;
                                                }

                                                int stk = totalQty / p.getCnvtFact();
                                                int odd = totalQty % p.getCnvtFact();

                                                product.setStock(String.valueOf(stk));
                                                product.setSuggest(String.valueOf(odd));
                                                product.setLineRef(p.getLineref());
                                                product.setDiscID(p.getDiscID());
                                                product.setDiscSeqId(p.getDiscSeqID());
                                                product.setQtyGift(totalQty);

                                                // With ProAplForItem "C" and a single gift option,
                                                // the gift is added directly, the same as in the
                                                // non-"C" branch.
                                                if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1)
                                                    productList.add(product);
                                                else if (discGroup.getProAplForItem().equalsIgnoreCase("C")
                                                        && promotionQtyList.size() == 1) {
                                                    addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                            Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                                } else {
                                                    addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                            Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                                }
                                            }

                                            if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1) {
                                                PromotionC promotionC = new PromotionC();
                                                String s1 = "";
                                                for (Product product : discGroup.getList()) {

                                                    if (s1.equalsIgnoreCase("")) {
                                                        s1 = product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    } else {
                                                        s1 = s1 + "\n" + product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    }
                                                }
                                                promotionC.setName(s1);
                                                promotionC.setListProductPromotion(productList);
                                                promotionC.setProductSelected("");
                                                promotionC.setType("G");

                                                GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                            }
                                        }

                                        // The amount used by this break is removed so that later
                                        // breaks in the list only see the remainder.
                                        totalAmt = totalAmt - (Double.parseDouble(breaks.getBreakAmt()) * k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Discount chứng từ
        if (listDoc.size() > 0) {
            // các biến tổng;
            double s_totalGrossAmt = 0;
            // These totals drive the document-level discount. They are all taken from the first
            // cart item's list in GlobaDataHolder1.
            double s_totalLineDisc = 0;
            double s_totalLineDisc_Manual = 0;
            double s_totalDiscGroup = 0;
            int s_GrossQty = 0;

            // Tổng tất cả sản phẩm
            for (CartItemDetail detail : GlobaDataHolder1.getGlobaDataHolder().getA().get(0).getList()) {
                // Only type "I" lines add to the amounts and quantities. Type "B" lines add zero,
                // and other types are ignored.
                if (detail.getProductType().equalsIgnoreCase("I")) {

                    s_totalGrossAmt = s_totalGrossAmt + detail.getOrigAmt();

                    // tổng chiết khấu từng sản phẩm
                    s_totalLineDisc = s_totalLineDisc + (Double.parseDouble(detail.getLineDisc()));

                    // tổng chiết khấu mannual từng sản phẩm
                    s_totalLineDisc_Manual = s_totalLineDisc_Manual + (Double.parseDouble(detail.getLineDiscManual()));

                    // tổng chiết khấu nhóm từng sản phẩm
                    s_totalDiscGroup = s_totalDiscGroup + (detail.getGroupDisc() == null ? 0 : Double.parseDouble(detail.getGroupDisc()));

                    // tổng số lượng sản phẩm
                    s_GrossQty = s_GrossQty + Integer.parseInt(detail.getQty());
                } else if (detail.getProductType().equalsIgnoreCase("B")) {
                    // tổng tiền từng sản phẩm
                    s_totalGrossAmt = s_totalGrossAmt + 0;

                    // tổng chiết khấu từng sản phẩm
                    s_totalLineDisc = s_totalLineDisc + 0;

                    // tổng chiết khấu mannual từng sản phẩm
                    s_totalLineDisc_Manual = s_totalLineDisc_Manual + 0;

                    // tổng chiết khấu nhóm từng sản phẩm
                    s_totalDiscGroup = s_totalDiscGroup + 0;
                }
            }
            // tổng tiền chưa tinh tổng
            double s_totalAmt = s_totalGrossAmt - s_totalLineDisc - s_totalLineDisc_Manual - s_totalDiscGroup;

            // Document rules run in listDoc order. Each rule reduces the shared remaining quantity
            // or amount, so a later rule only sees what earlier rules left.
            for (DiscSeqs discSeqs : listDoc) {

                // Breaks are tried in list order and the first one that fits is applied, then the
                // loop breaks. Each document rule applies at most one break.
                for (DiscBreaks breaks : getListDiscBreak(discSeqs)) {

                    if (discSeqs.getBreakBy().equalsIgnoreCase("Q")) {

                        if (s_GrossQty >= Integer.parseInt(breaks.getBreakQty())) {

                            int total_qty = 0;
                            double plus_disc1 = 0;
                            double plus_disc = 0;

                            List<Product> productList = getListProductPurchase();

                            double discount_amt;
                            if (discSeqs.getDiscFor().equalsIgnoreCase("A")) {
                                // Số tiền giảm
                                plus_disc1 = Double.parseDouble(breaks.getDiscAmt());
                            } else {
                                // phần trăm giảm
                                plus_disc = Double.parseDouble(breaks.getDiscAmt());

                                // tính tổng tiền sau khi giảm giá
                                plus_disc1 = Double.parseDouble(breaks.getDiscAmt()) * s_totalAmt / 100;
                            }

                            // Each product except the last gets its quantity share of the total
                            // discount, rounded to 2 places. The last product gets what remains,
                            // so the rounded parts add up exactly. For example 100 over three
                            // equal quantities gives 33.33, 33.33 and 33.34.
                            double s = 0;
                            for (int j = 0; j < productList.size(); j++) {
                                int qty1 = getTotalQtyProductPurchase(productList.get(j));

                                // The last product takes the remainder only while the running sum
                                // is below the total. If rounding has already reached the total,
                                // it gets its normal share instead.
                                if (j == productList.size() - 1 && s < plus_disc1) {
                                    discount_amt = plus_disc1 - s;
                                    updateDocDisc(productList.get(j).getCode(), discount_amt, plus_disc,
                                            breaks);
                                } else {
                                    // The share is this product's quantity over the gross
                                    // quantity. For example 5 of 20 units with a 40 discount gives
                                    // 10.00. A gross quantity of 0 cannot get here because it
                                    // would have to meet the break quantity first.
                                    double total = (((double) qty1 / s_GrossQty) * 100) * plus_disc1 / 100;
                                    double amt1 = Utils.roundTo(total, 2);

                                    updateDocDisc(productList.get(j).getCode(), amt1, plus_disc,
                                            breaks);

                                    s = s + amt1;
                                }
                            }
                            // Only one break quantity is removed, not a multiple, no matter how
                            // far the total exceeds it.
                            total_qty = s_GrossQty - Integer.parseInt(breaks.getBreakQty());
                            s_GrossQty = total_qty;

                            break;
                        }
                    } else {
                        // tổng tiền khi thanh toán mà đủ mức khuyến mãi
                        if ((s_totalAmt - Double.parseDouble(breaks.getBreakAmt())) >= 0) {

                            double plus_disc1 = 0;
                            double plus_disc = 0;

                            // List Product Puchase
                            List<Product> productList = getListProductPurchase();

                            // discount amount
                            double discount_amt;
                            if (discSeqs.getDiscFor().equalsIgnoreCase("A")) {
                                // Số tiền giảm
                                plus_disc1 = Double.parseDouble(breaks.getDiscAmt());
                            } else {
                                // phần trăm giảm
                                plus_disc = Double.parseDouble(breaks.getDiscAmt());

                                // tính tổng tiền sau khi giảm giá
                                plus_disc1 = plus_disc * s_totalAmt / 100;
                            }

                            double s = 0;
                            for (int j = 0; j < productList.size(); j++) {

                                double amountPurchase = getAmountProductPurchase(productList.get(j));

                                if (j == productList.size() - 1 && s < plus_disc1) {
                                    discount_amt = plus_disc1 - s;
                                    updateDocDisc(productList.get(j).getCode(), discount_amt, plus_disc,
                                            breaks);
                                } else {
                                    // Each product's share is its purchase amount over the net
                                    // total. For example 500 of 2,000 with a 100 discount gives
                                    // 25.00.
                                    double amt1 = (amountPurchase / s_totalAmt) * 100;
                                    double amt2 = amt1 * plus_disc1 / 100;
                                    amt2 = Utils.roundTo(amt2, 2);

                                    updateDocDisc(productList.get(j).getCode(), amt2, plus_disc,
                                            breaks);

                                    s = s + amt2;
                                }
                            }

                            // Loại bỏ điều kiện đã đủ khuyến mãi
                            s_totalAmt = s_totalAmt - Double.parseDouble(breaks.getBreakAmt());

                            break;
                        }
                    }
                }
            }
        }

        // check promotionL
        List<PromotionC> listA = new ArrayList<>();
        // Only type "L" choice entries go to the dialog here. The type "G" entries built above
        // stay in the global list.
        for (PromotionC c : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (c.getType().equalsIgnoreCase("L")) {
                listA.add(c);
            }
        }

        if (listA.size() > 0) {
            // check list
            if (listA.get(0).getListProductPromotion().size() > 0) {
                PromotionCDialog.newInstance(listA, new PromotionCInterface() {
                    @Override
                    public void onProductSelected(int position, String code, String disc, String discSeq, String lineref) {
                        // The chosen option is matched by product code, discount ID, sequence ID
                        // and line ref at the same position. Every "L" entry that matches all of
                        // these is updated.
                        for (PromotionC c : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
                            if (c.getType().equalsIgnoreCase("L") && c.getCode().equalsIgnoreCase(code) &&
                                    c.getListProductPromotion().get(position).getDiscID().equalsIgnoreCase(disc) &&
                                    c.getListProductPromotion().get(position).getDiscSeqId().equalsIgnoreCase(discSeq) &&
                                    c.getListProductPromotion().get(position).getLineRef().equalsIgnoreCase(lineref)) {

                                String pro = c.getListProductPromotion().get(position).getCode();
                                update(code, pro, disc, discSeq, lineref);
                            }
                        }
                    }

                    @Override
                    public void onSaveProduct() {
                        int check = 0;
                        for (PromotionC c : listA) {
                            for (Product product : c.getListProductPromotion()) {
                                // For each "L" entry only the option that matches its selected
                                // product code is applied. The paid line is rewritten first, then
                                // the free item and its bottle are added.
                                if (product.getCode().equalsIgnoreCase(c.getProductSelected()) && c.getType().equalsIgnoreCase("L")) {
                                    check++;

                                    Product product1 = new Product();
                                    product1.setLineRef(product.getLineRef());
                                    product1.setCode(c.getCode());
                                    product1.setCnvtFact(c.getCnvtFact());
                                    updateItem2(product1, Integer.parseInt(c.getBox()), Integer.parseInt(c.getOdd()), c.getPrice(), "true",
                                            product1.getLineRef(), "", c.getLineDisc(), c.getLineDiscPercent(), "one");

                                    updateFreeItem2(product, Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()),
                                            product.getLineRef(), product.getDiscID(), product.getDiscSeqId(), "", "", product.getCode());

                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                            Integer.parseInt(product.getSuggest()), c.getCode(), product.getCnvtFact(),
                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), product.getQtyGift());

                                    // At most one option per entry is applied, so check counts how
                                    // many entries have a selection.
                                    break;
                                }
                            }
                        }

                        // Product gifts are refreshed only when every "L" entry has a selected
                        // option. If any entry is left unchosen, saving applies the chosen ones
                        // but does not refresh.
                        if (check == listA.size()) {
                            updateProductGift();
                        }
                    }
                }, "L").show(getParentFragmentManager(), "PromotionCDialog");
            } else {
                // With no "L" entries, or none with options, product gifts are refreshed right
                // away without asking the user.
                updateProductGift();
            }
        } else {
            updateProductGift();
        }
    }


}
