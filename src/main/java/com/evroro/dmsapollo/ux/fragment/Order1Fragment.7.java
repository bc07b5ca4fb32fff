package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Order1Fragment extends Fragment {
    private SQLiteDatabase database;
    /**
     * Static field, so it is shared by all instances. It is stamped on every new line and cart
     * item, and it is null until assigned.
     */
    public  static String cpnyCode=null;
    private Customer customer;
    private User user;


    /**
     * Looks up the product's tax rate as a whole percent. If several rows match, the last one read
     * wins. With no row, or on any error (shown as a toast), it returns 0, so the price is then
     * treated as having no tax.
     */
    private int getTaxRate(String ProductId) {
        int TaxRate = 0;
        try {
            // The read runs inside a non-exclusive transaction that is always ended in the finally
            // block, whether or not the query succeeds.
            database.beginTransactionNonExclusive();
            Cursor c = database.rawQuery(String.format(getString(R.string.GetTaxRate), DatabaseUtils.sqlEscapeString(String.valueOf(ProductId))), null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                TaxRate = c.getInt(c.getColumnIndexOrThrow("TaxRate"));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        return TaxRate;
    }


    /**
     * Adds, updates or removes the cart line for one product. A box and odd quantity of zero means
     * "remove" for an existing line, and "do nothing" when the product is not in the cart.
     */
    public void updateItem2(Product product, int boxQty, int oddQty, double lineAmt, String IsPromotion, String lineref, String descr, double linedisc, double linediscpercent, String typepromotion) {
        HashMap<CartItem, CartItemDetail> tmp = GlobaDataHolder.getGlobaDataHolder().indexItem(product.getCode());
        if (tmp.size() > 0) {
            Iterator<Map.Entry<CartItem, CartItemDetail>> it = tmp.entrySet().iterator();
            // Only the first matching entry is used, even if the product appears under several
            // cart items.
            Map.Entry<CartItem, CartItemDetail> next = it.next();
            if (boxQty == 0 && oddQty == 0)

            {

                // Drops this detail from its parent cart item's list. The parent CartItem itself
                // stays in the shopping list.
                next.getKey().getList().remove(next.getValue());
                return;
            } else if (next.getValue() != null) {
                next.getValue().setProductType("I");
                next.getValue().setQtyBox(String.valueOf(boxQty));
                next.getValue().setQtyOdd(String.valueOf(oddQty));
                // Qty uses the product's current conversion factor. The tax base on the next line
                // uses the UnitRate already stored on the line.
                next.getValue().setQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
                int BaseQty = Integer.parseInt(next.getValue().getQtyBox()) * Integer.parseInt(next.getValue().getUnitRate()) + Integer.parseInt(next.getValue().getQtyOdd());
                // When updating, the tax split uses the stored PriceVAT, not lineAmt. Total, two
                // lines below, uses lineAmt.
                int TaxRate = (int) getTaxRate(next.getValue().getProductCode());
                // Price includes VAT: split the line into taxable amount and tax
                double Netnetprice = BaseQty * Double.parseDouble(next.getValue().getPriceVAT()) * 100 / (100 + TaxRate);
                // Only the net amount is rounded. Tax takes the remainder, so net plus tax equals
                // the gross BaseQty * PriceVAT. For example, 10 units at 11.00 with a 10% rate
                // give net 1100/110 = 100.00 and tax 10.00.
                Netnetprice = Utils.roundTo(Netnetprice, 2);
                double tax = BaseQty * Double.parseDouble(next.getValue().getPriceVAT()) - Netnetprice;
                next.getValue().setTaxAmt(tax);
                next.getValue().setTxbAmt(Netnetprice);
                next.getValue().setOrigAmt(tax + Netnetprice);
                next.getValue().setIsPromotion(IsPromotion);
                next.getValue().setTotal((Integer.parseInt(next.getValue().getQty()) * lineAmt));
                next.getValue().setIsPromotion(IsPromotion);
                next.getValue().setLineFor(product.getCode());
                next.getValue().setLineref(lineref);
                // The incoming discount is added to the discount already on the line, so repeated
                // updates accumulate rather than replace it.
                next.getValue().setLineDisc(String.valueOf(Double.parseDouble(next.getValue().getLineDisc()) + linedisc));

                // Adding 0 only re-parses and re-formats the stored manual discount. It throws if
                // that value is not numeric.
                next.getValue().setLineDiscManual(String.valueOf(Double.parseDouble(next.getValue().getLineDiscManual()) + 0));
                next.getValue().setDescr(descr);
                next.getValue().setQtyAvail("");
                next.getValue().setLineDiscPercent(String.valueOf(linediscpercent));
                next.getValue().setLineDiscPercentManual(String.valueOf(linediscpercent));
                next.getValue().setTypePromotion(typepromotion);
                // Amount is gross minus both discount totals. It must be computed after LineDisc
                // and LineDiscManual are set above.
                next.getValue().setAmount((next.getValue().getOrigAmt() - Double.parseDouble(next.getValue().getLineDisc())) - Double.parseDouble(next.getValue().getLineDiscManual()));
                return;
            } else {
                // The product was indexed but has no detail yet, so a new line is appended to the
                // existing cart item instead of creating a new cart item.
                CartItemDetail detail = new CartItemDetail();
                detail.setProductCode(product.getCode());
                detail.setCpnyCode(cpnyCode);
                detail.setParentProductCode("");

                detail.setQtyAvail("");
                detail.setQtyBox(String.valueOf(boxQty));
                detail.setQtyOdd(String.valueOf(oddQty));
                detail.setName(product.getName());
                detail.setQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
                detail.setTotal(Integer.parseInt(detail.getQty()) * lineAmt);
                detail.setUnit(product.getDfltStkUnit());
                detail.setUnitRate(String.valueOf(product.getCnvtFact()));
                detail.setVAT(String.valueOf(product.getVat()));
                detail.setPriceVAT(String.valueOf(lineAmt));
                detail.setWhseLoc(getWhseloc());
                detail.setProductType(product.getType());
                detail.setBottleCode(product.getBottleCode());
                detail.setFreeItem("0");
                detail.setIsPromotion(IsPromotion);
                detail.setDiscID(product.getDiscID());
                detail.setDiscSeq(product.getDiscSeqId());
                detail.setLineref(lineref);
                detail.setLineFor("");
                detail.setDescr(descr);
                detail.setLineDisc(String.valueOf(linedisc));
                detail.setLineDiscManual("0");
                detail.setLineDiscPercent(String.valueOf(linediscpercent));
                detail.setLineDiscPercentManual(String.valueOf(linediscpercent));
                detail.setTypePromotion(typepromotion);
                detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                int BaseQty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                int TaxRate = (int) getTaxRate(detail.getProductCode());
                // Same tax split as the update path, with lineAmt as the VAT-inclusive unit price.
                double Netnetprice = BaseQty * Double.parseDouble(detail.getPriceVAT()) * 100 / (100 + TaxRate);
                Netnetprice = Utils.roundTo(Netnetprice, 2);
                double tax = BaseQty * Double.parseDouble(detail.getPriceVAT()) - Netnetprice;
                detail.setTaxAmt(tax);
                detail.setTxbAmt(Netnetprice);
                detail.setOrigAmt(tax + Netnetprice);
                detail.setAmount((detail.getOrigAmt() - Double.parseDouble(detail.getLineDisc())) - Double.parseDouble(detail.getLineDiscManual()));
                next.getKey().getList().add(detail);
            }
        } else {
            // The product is not in the cart and the quantity is zero, so nothing is added.
            if (boxQty == 0 && oddQty == 0)
                return;
            List<CartItemDetail> shopping = new ArrayList<>();
            CartItemDetail detail = new CartItemDetail();
            detail.setProductCode(product.getCode());
            detail.setCpnyCode(cpnyCode);
            detail.setParentProductCode("");
            detail.setQtyAvail("");
            detail.setQtyBox(String.valueOf(boxQty));
            detail.setQtyOdd(String.valueOf(oddQty));
            detail.setQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
            detail.setTotal(Integer.parseInt(detail.getQty()) * lineAmt);
            detail.setUnit(product.getDfltStkUnit());
            detail.setUnitRate(String.valueOf(product.getCnvtFact()));
            detail.setProductType(product.getType());

            detail.setWhseLoc(getWhseloc());
            detail.setPriceVAT(String.valueOf(lineAmt));
            detail.setName(product.getName());
            detail.setFreeItem("0");
            detail.setIsPromotion(IsPromotion);
            detail.setDiscID(product.getDiscID());
            detail.setDiscSeq(product.getDiscSeqId());
            detail.setLineref(lineref);
            detail.setLineFor("");
            detail.setDescr(descr);
            detail.setLineDisc(String.valueOf(linedisc));
            detail.setLineDiscManual("0");
            detail.setLineDiscPercent(String.valueOf(linediscpercent));
            detail.setLineDiscPercentManual(String.valueOf(linediscpercent));
            detail.setTypePromotion(typepromotion);
            detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
            detail.setVAT(String.valueOf(product.getVat()));
            detail.setBottleCode(product.getBottleCode());
            // BaseQty is boxes times units per box plus odd units. For example, 2 boxes of 12 plus
            // 3 odd units gives 27.
            int BaseQty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
            int TaxRate = (int) getTaxRate(detail.getProductCode());
            double Netnetprice = BaseQty * Double.parseDouble(detail.getPriceVAT()) * 100 / (100 + TaxRate);
            Netnetprice = Utils.roundTo(Netnetprice, 2);
            double tax = BaseQty * Double.parseDouble(detail.getPriceVAT()) - Netnetprice;
            detail.setTaxAmt(tax);
            detail.setTxbAmt(Netnetprice);
            detail.setOrigAmt(tax + Netnetprice);
            detail.setAmount((detail.getOrigAmt() - Double.parseDouble(detail.getLineDisc())) - Double.parseDouble(detail.getLineDiscManual()));
            shopping.add(detail);
            // A new cart item starts with this single line, so its TotalQty equals that line's
            // quantity. The customer and user fields must be set before this point.
            CartItem partner = new CartItem();
            partner.setCpnyCode(cpnyCode);
            partner.setCustCode(customer.getCode());
            partner.setTotalQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
            partner.setSalesman(user.getUserCode());
            partner.setList(shopping);
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(partner);
        }

    }

}
