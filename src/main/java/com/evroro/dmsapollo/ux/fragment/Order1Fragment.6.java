package com.evroro.dmsapollo.ux.fragment;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionQty;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Order1Fragment extends Fragment {

    private User user;
    private Customer customer;
    /**
     * This is static, so every instance and every new line shares the same company code. It has to
     * be set before any line is built.
     */
    public static String cpnyCode;

    public void updateIsPromotion(Product product, String isPromotion){

        // Only the first entry the map yields is touched, because of the break. With more than one
        // entry, HashMap iteration order decides which detail changes.
        HashMap<CartItem,CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem(product.getCode());
        // An empty map means the product is not in the cart, so nothing is changed.
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                if(val.getValue()!=null){
                    CartItemDetail detail=val.getValue();
                    detail.setIsPromotion(isPromotion);
                }
                break; // thoát vòng lặp sau khi kiểm tra
            }
        }
    }



    public void updateFreeItem1(Product product, int qtyBox, int qtyOdd, PromotionQty promotionQty, String lineref, String mainProductCode) {

        // The lookup is keyed by both product code and product group, unlike the code-only lookup
        // used for normal lines.
        HashMap<CartItem,CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem2(product.getCode(), product.getProductGroup());
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                // Zero boxes and zero odd units mean removal. The matched detail is taken out of
                // its cart item's list instead of being stored with a zero quantity.
                if(qtyBox==0&&qtyOdd==0){
                    val.getKey().getList().remove(val.getValue());
                    break;
                }
                else {

                    CartItemDetail cartItemDetail=new CartItemDetail();
                    cartItemDetail.setProductCode(product.getCode());
                    cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                    // The free line points back to the main product and to the line it is granted
                    // for. This keeps it tied to the order line that earned it.
                    cartItemDetail.setParentProductCode(mainProductCode);
                    cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                    cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                    cartItemDetail.setName(product.getName());
                    // The quantity in base units is boxes times the conversion factor plus odd
                    // units. For example, 2 boxes with factor 12 plus 3 odd units gives 27.
                    cartItemDetail.setQty(String.valueOf(qtyBox* product.getCnvtFact()+qtyOdd));
                    Integer.parseInt(cartItemDetail.getQty());

                    cartItemDetail.setTotal(0);
                    cartItemDetail.setUnit(product.getDfltStkUnit());
                    cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                    // A free item carries a zero VAT-inclusive price, so the tax, taxable and
                    // original amounts computed below all come out as 0.
                    cartItemDetail.setVAT("0");
                    cartItemDetail.setPriceVAT("0");
                    cartItemDetail.setQtyAvail(promotionQty.getOnlyOneOrder());
                    cartItemDetail.setWhseLoc(getWhseloc());
                    cartItemDetail.setProductType(product.getType());
                    cartItemDetail.setBottleCode(product.getBottleCode());
                    cartItemDetail.setFreeItem("1");
                    cartItemDetail.setIsPromotion("false");
                    cartItemDetail.setDiscID(promotionQty.getDiscID());
                    cartItemDetail.setDiscSeq(promotionQty.getDiscSeqID());
                    cartItemDetail.setLineref(promotionQty.getLineref());
                    cartItemDetail.setLineFor(lineref);
                    cartItemDetail.setLineDiscManual("0");
                    cartItemDetail.setLineDisc("0");
                    cartItemDetail.setLineDiscPercent("0");
                    cartItemDetail.setLineDiscPercentManual("0");
                    cartItemDetail.setTypePromotion("");
                    cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                    // This recomputes the quantity from the stored strings. It matches qty because
                    // unitRate was just set from the same conversion factor. Integer.parseInt
                    // throws NumberFormatException if any of these strings is not an integer.
                    int quantityTmp= Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                    int vat = getTaxRate(cartItemDetail.getProductCode());
                    // split the VAT-inclusive amount into taxable base and tax
                    double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                    double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                    cartItemDetail.setTaxAmt(taxAmt);
                    cartItemDetail.setTxbAmt(txAmt);
                    cartItemDetail.setOrigAmt(taxAmt + txAmt);
                    // A new free line is always appended, even if the cart item already holds a
                    // free line for this product. Only one entry is handled because of the break.
                    val.getKey().getList().add(cartItemDetail);
                    break;
                }
            }
        }
    }

    /**
     * This is the variant for group-level discounts. It records group discount ids, has no parent
     * product, and has no limit on available quantity.
     */
    public void updateFreeItem2(Product product, int qtyBox, int qtyOdd,  String lineref, String discID, String discSeqID,
                                String groupDiscID, String groupDiscSeq, String lineFor) {

        HashMap<CartItem,CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem2(product.getCode(), product.getProductGroup());
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                if(qtyBox==0&&qtyOdd==0){
                    val.getKey().getList().remove(val.getValue());
                    break;
                }
                else {

                    CartItemDetail cartItemDetail=new CartItemDetail();
                    cartItemDetail.setProductCode(product.getCode());
                    cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                    cartItemDetail.setParentProductCode("");
                    cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                    cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                    cartItemDetail.setName(product.getName());
                    cartItemDetail.setQty(String.valueOf(qtyBox* product.getCnvtFact()+qtyOdd));
                    Integer.parseInt(cartItemDetail.getQty());

                    cartItemDetail.setTotal(0);
                    cartItemDetail.setUnit(product.getDfltStkUnit());
                    cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                    cartItemDetail.setVAT("0");
                    cartItemDetail.setPriceVAT("0");
                    cartItemDetail.setWhseLoc(getWhseloc());
                    cartItemDetail.setProductType(product.getType());
                    cartItemDetail.setBottleCode(product.getBottleCode());
                    cartItemDetail.setFreeItem("1");
                    cartItemDetail.setIsPromotion("false");
                    cartItemDetail.setDiscID(discID);
                    cartItemDetail.setGroupDiscID(groupDiscID);
                    cartItemDetail.setDiscSeq(discSeqID);
                    cartItemDetail.setGroupDiscSeq(groupDiscSeq);
                    cartItemDetail.setLineref(lineref);
                    cartItemDetail.setLineFor(lineFor);
                    cartItemDetail.setLineDiscManual("0");
                    cartItemDetail.setLineDisc("0");
                    cartItemDetail.setQtyAvail("");
                    cartItemDetail.setLineDiscPercent("0");
                    cartItemDetail.setLineDiscPercentManual("0");
                    cartItemDetail.setTypePromotion("");
                    cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                    int quantityTmp= Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                    int vat = getTaxRate(cartItemDetail.getProductCode());
                    double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                    double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                    cartItemDetail.setTaxAmt(taxAmt);
                    cartItemDetail.setTxbAmt(txAmt);
                    cartItemDetail.setOrigAmt(taxAmt + txAmt);
                    val.getKey().getList().add(cartItemDetail);
                    break;
                }
            }
        }
    }


    public void updateItem(Product product, int qtyBox, int qtyOdd, double priceVAT, String isPromotion,String lineRef, String descr, double lineDisc, double lineDiscPercent, String typePro) {

        HashMap<CartItem, CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem(product.getCode());
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                if(qtyBox==0&&qtyOdd==0){
                    val.getKey().getList().remove(val.getValue());
                    break;
                }
                else {
                    if(val.getValue()!=null ){

                        // An existing line is always forced to type "I" here, while newly created
                        // lines take the product's own type.
                        val.getValue().setProductType("I");
                        val.getValue().setQtyBox(String.valueOf(qtyBox));
                        val.getValue().setQtyOdd(String.valueOf(qtyOdd));
                        val.getValue().setQty(String.valueOf(product.getCnvtFact()*qtyBox+qtyOdd));
                        // The amounts here use the price and unit rate already stored on the
                        // detail. The priceVAT argument only feeds the total below, and qty uses
                        // the product's current conversion factor.
                        int quantity = Integer.parseInt(val.getValue().getQtyBox())*Integer.parseInt(val.getValue().getUnitRate())+Integer.parseInt(val.getValue().getQtyOdd());


                        int vat = getTaxRate(val.getValue().getProductCode());
                        // Worked split with quantity 10, stored price 11000 and rate 10. The gross
                        // is 110000, so the taxable base is 110000*100/110 = 100000 and the tax is
                        // 10000. Only the base is rounded to 2 places. The tax takes the
                        // remainder, so base plus tax always equals the gross.
                        double txAmt = Utils.roundTo(quantity*Double.parseDouble(val.getValue().getPriceVAT())*100/(vat+100),2);
                        double taxAmt = quantity*Double.parseDouble(val.getValue().getPriceVAT())  - txAmt;
                        val.getValue().setTaxAmt(taxAmt);
                        val.getValue().setTxbAmt(txAmt);
                        val.getValue().setOrigAmt(taxAmt + txAmt);
                        val.getValue().setIsPromotion(isPromotion);
                        // The total uses the priceVAT argument times the stored quantity,
                        // independent of the tax split above.
                        val.getValue().setTotal(Integer.parseInt(val.getValue().getQty()) * priceVAT);
                        val.getValue().setIsPromotion(isPromotion);
                        val.getValue().setLineFor(product.getCode());
                        val.getValue().setLineref(lineRef);
                        // The line discount is added to the value already on the detail, so
                        // calling this repeatedly for the same line accumulates discounts instead
                        // of replacing them.
                        val.getValue().setLineDisc(String.valueOf(Double.parseDouble(val.getValue().getLineDisc())+lineDisc));
                        val.getValue().setLineDiscManual(String.valueOf(Double.parseDouble(val.getValue().getLineDiscManual())+0));
                        val.getValue().setDescr(descr);

                        val.getValue().setQtyAvail("");
                        val.getValue().setLineDiscPercent(String.valueOf(lineDiscPercent));
                        val.getValue().setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                        val.getValue().setTypePromotion(typePro);
                        // The net amount is the gross minus both line discounts. It must run after
                        // the discounts above have been written, because it reads them back from
                        // the detail.
                        val.getValue().setAmount(val.getValue().getOrigAmt()-Double.parseDouble(val.getValue().getLineDisc())-Double.parseDouble(val.getValue().getLineDiscManual()));
                        break; // Kết thúc vòng lặp sau khi xử lý xong
                    }
                    else{
                        CartItemDetail cartItemDetail=new CartItemDetail();
                        cartItemDetail.setProductCode(product.getCode());
                        cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                        cartItemDetail.setParentProductCode("");
                        cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                        cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                        cartItemDetail.setName(product.getName());
                        cartItemDetail.setQty(String.valueOf(product.getCnvtFact()*qtyBox+qtyOdd));
                        int quantity = Integer.parseInt(cartItemDetail.getQty());

                        cartItemDetail.setTotal(quantity * priceVAT);
                        cartItemDetail.setUnit(product.getDfltStkUnit());
                        cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                        cartItemDetail.setVAT(String.valueOf(product.getVat()));
                        cartItemDetail.setPriceVAT(String.valueOf(priceVAT));
                        cartItemDetail.setWhseLoc(getWhseloc());
                        cartItemDetail.setQtyAvail("");
                        cartItemDetail.setProductType(product.getType());
                        cartItemDetail.setBottleCode(product.getBottleCode());
                        cartItemDetail.setFreeItem("0");
                        cartItemDetail.setIsPromotion(isPromotion);
                        cartItemDetail.setDiscID(product.getDiscID());
                        cartItemDetail.setDiscSeq(product.getDiscSeqId());
                        cartItemDetail.setLineref(lineRef);
                        cartItemDetail.setLineFor("");
                        cartItemDetail.setDescr(descr);
                        cartItemDetail.setLineDiscManual("0");
                        cartItemDetail.setLineDisc(String.valueOf(lineDisc));
                        cartItemDetail.setLineDiscPercent(String.valueOf(lineDiscPercent));
                        cartItemDetail.setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                        cartItemDetail.setTypePromotion(typePro);
                        cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                        int quantityTmp= Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                        int vat = getTaxRate(cartItemDetail.getProductCode());
                        double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                        double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                        cartItemDetail.setTaxAmt(taxAmt);
                        cartItemDetail.setTxbAmt(txAmt);
                        cartItemDetail.setOrigAmt(taxAmt + txAmt);
                        cartItemDetail.setAmount(cartItemDetail.getOrigAmt()-Double.parseDouble(cartItemDetail.getLineDisc())-Double.parseDouble(cartItemDetail.getLineDiscManual()));
                        val.getKey().getList().add(cartItemDetail);
                        break;
                    }

                }
            }
        }
        else if(qtyBox!=0||qtyOdd!=0){
                List<CartItemDetail> list=new ArrayList<>();
                CartItemDetail cartItemDetail=new CartItemDetail();
                cartItemDetail.setProductCode(product.getCode());
                cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                cartItemDetail.setParentProductCode("");
                cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                cartItemDetail.setQty(String.valueOf(product.getCnvtFact()*qtyBox+qtyOdd));
                int quantity = Integer.parseInt(cartItemDetail.getQty());
                cartItemDetail.setTotal(quantity*priceVAT);
                cartItemDetail.setUnit(product.getDfltStkUnit());
                cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                cartItemDetail.setProductType(product.getType());
                cartItemDetail.setWhseLoc(getWhseloc());
                cartItemDetail.setPriceVAT(String.valueOf(priceVAT));
                cartItemDetail.setName(product.getName());
                cartItemDetail.setFreeItem("0");
                cartItemDetail.setIsPromotion(isPromotion);
                cartItemDetail.setDiscID(product.getDiscID());
                cartItemDetail.setDiscSeq(product.getDiscSeqId());
                cartItemDetail.setLineref(lineRef);
                cartItemDetail.setLineFor("");
                cartItemDetail.setDescr(descr);

                cartItemDetail.setQtyAvail("");
                cartItemDetail.setLineDiscManual("0");
                cartItemDetail.setLineDisc(String.valueOf(lineDisc));
                cartItemDetail.setLineDiscPercent(String.valueOf(lineDiscPercent));
                cartItemDetail.setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                cartItemDetail.setTypePromotion(typePro);
                cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                cartItemDetail.setVAT(String.valueOf(product.getVat()));

                cartItemDetail.setBottleCode(product.getBottleCode());

                int quantityTmp = Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                int vat = getTaxRate(cartItemDetail.getProductCode());
                double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                cartItemDetail.setTaxAmt(taxAmt);
                cartItemDetail.setTxbAmt(txAmt);
                cartItemDetail.setOrigAmt(taxAmt + txAmt);
                cartItemDetail.setAmount(cartItemDetail.getOrigAmt()-Double.parseDouble(cartItemDetail.getLineDisc())-Double.parseDouble(cartItemDetail.getLineDiscManual()));
                list.add(cartItemDetail);
                CartItem cartItem=new CartItem();
                cartItem.setCpnyCode(Order1Fragment.cpnyCode);
                // The customer and user fields must be set before this path runs, since both are
                // read here.
                cartItem.setCustCode(customer.getCode());
                int totalQty = product.getCnvtFact()*qtyBox+qtyOdd;
                cartItem.setTotalQty(String.valueOf(totalQty));
                cartItem.setSalesman(user.getUserCode());
                cartItem.setList(list);
                GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(cartItem);
        }
    }

}
