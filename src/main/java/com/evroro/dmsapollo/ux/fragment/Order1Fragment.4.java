package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.ux.adapter.Order1RecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.OrderRecycleviewAdapter;
import java.util.Iterator;
import java.util.List;

    public class Order1Fragment extends Fragment  {
        private View viewGift;
        private  View viewBottle;
        private RecyclerView recycleviewProduct;
        private RecyclerView recyclerViewProductGift;
        private RecyclerView recyclerViewProductBottle;
        private Order1RecycleviewAdapter adapter1; // gift
        private Order1RecycleviewAdapter adapter2; // bottle
        private OrderRecycleviewAdapter adapter; // purchase
        private SQLiteDatabase database;

        private List<CartItemDetail> listPurchase;
        private List<CartItemDetail> listGift;
        /**
         * Bottle lines merged by product code. It is separate from listBottle, which holds query
         * results as Product.
         */
        private List<CartItemDetail> listBottle1;
        /**
         * Holds the rows from the last GetBottleCode or GetBottleCode1 call only. It is cleared at
         * the start of each call.
         */
        private List<Product> listBottle;
        /**
         * Static, so the value is shared by every instance of this fragment. It is copied onto
         * each new gift or bottle line.
         */
        public static String cpnyCode;


        /**
         * Builds three display lists from the first cart only. Purchased lines are items (type
         * "I") with FreeItem "0". Gifts are lines with FreeItem "1". Bottles are type "B" lines
         * with FreeItem "0". A cart list that is empty leaves all three lists empty, so only the
         * purchase list is attached and the gift and bottle sections are hidden.
         */
        private void showRecycleView() {

            // Tach Mat hang va bottle
            for(CartItemDetail item: ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList()){
                if(item.getFreeItem().equalsIgnoreCase("0")){  // ko phai hang khuyen mai , vi chi lay hang mua vao khuyen mai
                    if(item.getProductType().equalsIgnoreCase("I")){
                        listPurchase.add(item);
                    }
                }

            }

            // The passes must run in this order. Gifts are collected before bottles because the
            // bottle pass looks up the matching gift in listGift. It also needs the parent product
            // to be in listPurchase already.
            for(CartItemDetail item: ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList()){
                    if(item.getFreeItem().equalsIgnoreCase("1")){  //  hang khuyen mai
                        updateProductGift_Bottle(item);
                    }

            }

            // bottle
            for(CartItemDetail item: ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList()){
                if(item.getFreeItem().equalsIgnoreCase("0")){  // ko phai hang khuyen mai , vi chi lay hang mua vao khuyen mai
                    if(item.getProductType().equalsIgnoreCase("B")){  //  bottle
                       updateProductGift_Bottle(item);
                    }
                }

            }


            // Removing a purchased line also removes every cart line whose parent code equals its
            // product code, such as its bottles. The edit is made on the shared cart list, and
            // then this adapter is told to redraw.
            adapter = new OrderRecycleviewAdapter(getActivity(), listPurchase, item -> {
                    ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().remove(item);

                    // remove the child lines (e.g. bottles) of the removed product
                    Iterator<CartItemDetail> iterator = ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().iterator();
                    while(iterator.hasNext()){
                        // Every cart line must have a non-null parent product code, or this
                        // comparison throws in the middle of the removal.
                        if(iterator.next().getParentProductCode().equalsIgnoreCase(item.getProductCode())){
                            iterator.remove();
                        }
                    }
                    adapter.notifyDataSetChanged();

            });

            recycleviewProduct.setAdapter(adapter);



            // hang khuyen mai
            if(listGift.isEmpty()){
                viewGift.setVisibility(View.GONE);  // ko  visible
            }else{
                viewGift.setVisibility(View.VISIBLE);  // visible
                adapter1 = new Order1RecycleviewAdapter(getActivity(), listGift, item -> {
                        ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().remove(item);
                        Iterator<CartItemDetail> iterator = ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().iterator();
                        while(iterator.hasNext()){
                            if(iterator.next().getParentProductCode().equalsIgnoreCase(item.getProductCode())){
                                iterator.remove();
                            }
                        }
                        adapter1.notifyDataSetChanged();
                });

                recyclerViewProductGift.setAdapter(adapter1);

            }


            // bottle

            if(listBottle1.isEmpty()){
                viewBottle.setVisibility(View.GONE);  // ko  visible
            }else{
                viewBottle.setVisibility(View.VISIBLE);  // visible

                adapter2 = new Order1RecycleviewAdapter(getActivity(),listBottle1,
                        item -> {
                        ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().remove(item);
                        Iterator<CartItemDetail> iterator = ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().iterator();
                        while(iterator.hasNext()){
                            if(iterator.next().getParentProductCode().equalsIgnoreCase(item.getProductCode())){
                                iterator.remove();
                            }
                        }
                        adapter2.notifyDataSetChanged();
                });

                recyclerViewProductBottle.setAdapter(adapter2);

            }

        }
        /**
         * Merges one cart line into listBottle1 (type "B") or listGift (any other type), keyed by
         * product code, compared without regard to case. When the code is new, a copy is added
         * with promotion fields cleared and FreeItem set to "0". When it already exists, the
         * quantities and total are added to the existing entry. All quantity strings must parse as
         * ints, or NumberFormatException escapes to showRecycleView.
         */
        private void updateProductGift_Bottle(CartItemDetail cartItem){
            if(cartItem.getProductType().equalsIgnoreCase("B"))
            {
                CartItemDetail cartItemGift=null ;
                // tim ra gift
                for(CartItemDetail item: listGift){
                    // A bottle picks up the quantity of its gift when both hold: the gift's
                    // product code equals the bottle's parent, and the gift's bottle code equals
                    // this bottle. The parent must also appear in the purchase list.
                    if(item.getProductCode().equalsIgnoreCase(cartItem.getParentProductCode())){
                        if(item.getBottleCode().equalsIgnoreCase(cartItem.getProductCode())){
                            cartItemGift = item;
                            // find the parent product in purchase
                            for(CartItemDetail item1: listPurchase){
                                if(item1.getProductCode().equalsIgnoreCase(cartItem.getParentProductCode())){
                                    // This writes to the cart line itself, not to a copy, so the
                                    // cart keeps the raised figures. For example, gift qtyBox 2
                                    // plus bottle qtyBox 3 gives the bottle qtyBox 5. Qty and
                                    // QtyOdd are added the same way.
                                    cartItem.setQtyBox(String.valueOf(Integer.parseInt(cartItemGift.getQtyBox())+Integer.parseInt(cartItem.getQtyBox())));
                                    cartItem.setQtyOdd(String.valueOf(Integer.parseInt(cartItemGift.getQtyOdd())+Integer.parseInt(cartItem.getQtyOdd())));
                                    cartItem.setQty(String.valueOf(Integer.parseInt(cartItemGift.getQty())+Integer.parseInt(cartItem.getQty())));
                                    break;
                                }
                            }
                            // Only the first matching gift is applied.
                            break;
                        }
                    }
                }
                // bottle
                if(listBottle1.isEmpty()){

                    CartItemDetail cartItemBottle = new CartItemDetail();
                    cartItemBottle.setProductCode(cartItem.getProductCode());
                    cartItemBottle.setCpnyCode(cpnyCode);
                    cartItemBottle.setParentProductCode(cartItem.getParentProductCode());
                    cartItemBottle.setQtyBox(cartItem.getQtyBox());
                    cartItemBottle.setQtyOdd(cartItem.getQtyOdd());
                    cartItemBottle.setName(cartItem.getName());
                    cartItemBottle.setQty(cartItem.getQty());
                    cartItemBottle.setTotal(cartItem.getTotal());
                    cartItemBottle.setUnit(cartItem.getUnit());
                    cartItemBottle.setUnitRate(cartItem.getUnitRate());
                    cartItemBottle.setVAT(cartItem.getVAT());
                    cartItemBottle.setPriceVAT(cartItem.getPriceVAT());
                    // The warehouse location comes from getWhseloc(), not from the cart line.
                    cartItemBottle.setWhseLoc(getWhseloc());
                    cartItemBottle.setProductType("B");
                    cartItemBottle.setBottleCode(cartItem.getBottleCode());
                    cartItemBottle.setFreeItem("0");
                    cartItemBottle.setLineref("");
                    cartItemBottle.setLineFor("");
                    cartItemBottle.setIsPromotion("false");
                    cartItemBottle.setLineDisc("0");
                    cartItemBottle.setLineDiscManual("0");
                    cartItemBottle.setLineDiscPercent("0");// remove promotion
                    cartItemBottle.setLineDiscPercentManual("0");
                    cartItemBottle.setTypePromotion("");
                    cartItemBottle.setDiscID(cartItem.getDiscID());
                    cartItemBottle.setDiscSeq(cartItem.getDiscSeq());
                    cartItemBottle.setCnvtfact(cartItem.getCnvtfact());
                    listBottle1.add(cartItemBottle);

                }else{
                    // flag counts the entries that matched. Every matching entry is increased, and
                    // a new entry is added only when none matched.
                    int flag=0;
                    for(CartItemDetail cartItemBottle: listBottle1){
                        if(cartItemBottle.getProductCode().equalsIgnoreCase(cartItem.getProductCode()))
                        {
                            flag++;
                            int qty=Integer.parseInt(cartItemBottle.getQtyBox());
                            qty = qty + Integer.parseInt(cartItem.getQtyBox());
                            cartItemBottle.setQtyBox(String.valueOf(qty));

                            qty=Integer.parseInt(cartItemBottle.getQtyOdd());
                            qty = qty + Integer.parseInt(cartItem.getQtyOdd());
                            cartItemBottle.setQtyOdd(String.valueOf(qty));

                            qty=Integer.parseInt(cartItemBottle.getQty());
                            qty = qty + Integer.parseInt(cartItem.getQty());
                            cartItemBottle.setQty(String.valueOf(qty));

                            // Totals are doubles and are summed as is, while quantities are summed
                            // as ints stored in strings.
                            double amount=cartItemBottle.getTotal();
                            amount= amount + cartItem.getTotal();
                            cartItemBottle.setTotal(amount);
                            cartItemBottle.setIsPromotion("false");
                            cartItemBottle.setLineFor("");
                            cartItemBottle.setLineref("");
                            cartItemBottle.setLineDisc("0");
                            cartItemBottle.setLineDiscManual("0");
                            cartItemBottle.setLineDiscPercentManual("0");// remove promotion
                            cartItemBottle.setLineDiscPercent("0");// remove promotion
                            cartItemBottle.setTypePromotion("");
                        }
                    }

                    // No bottle with this code yet, so a fresh copy is added with promotion data
                    // cleared.
                    if(flag==0){
                        CartItemDetail Item = new CartItemDetail();
                        Item.setProductCode(cartItem.getProductCode());
                        Item.setCpnyCode(cpnyCode);
                        Item.setParentProductCode(cartItem.getParentProductCode());
                        Item.setQtyBox(cartItem.getQtyBox());
                        Item.setQtyOdd(cartItem.getQtyOdd());
                        Item.setName(cartItem.getName());
                        Item.setQty(cartItem.getQty());
                        Item.setTotal(cartItem.getTotal());
                        Item.setUnit(cartItem.getUnit());
                        Item.setUnitRate(cartItem.getUnitRate());
                        Item.setVAT(cartItem.getVAT());
                        Item.setPriceVAT(cartItem.getPriceVAT());
                        Item.setWhseLoc(getWhseloc());
                        Item.setProductType("B");
                        Item.setBottleCode(cartItem.getBottleCode());
                        Item.setFreeItem("0");
                        Item.setLineref("");
                        Item.setLineFor("");
                        Item.setIsPromotion("false");
                        Item.setLineDisc("0");
                        Item.setLineDiscManual("0");
                        Item.setLineDiscPercent("0");// remove promotion
                        Item.setLineDiscPercentManual("0"); // remove promotion
                        Item.setTypePromotion("");
                        Item.setDiscID(cartItem.getDiscID());
                        Item.setDiscSeq(cartItem.getDiscSeq());
                        Item.setCnvtfact(cartItem.getCnvtfact());
                        listBottle1.add(Item);
                    }


                }
                // bottle end


            }else{
                // Gift lines are stored with FreeItem "0" even though they came from FreeItem "1"
                // cart lines, and their product type is kept from the source.
                CartItemDetail cartItemGift0;
                if(listGift.isEmpty()){

                    cartItemGift0 = new CartItemDetail();
                    cartItemGift0.setProductCode(cartItem.getProductCode());
                    cartItemGift0.setCpnyCode(cpnyCode);
                    cartItemGift0.setParentProductCode(cartItem.getParentProductCode());
                    cartItemGift0.setQtyBox(cartItem.getQtyBox());
                    cartItemGift0.setQtyOdd(cartItem.getQtyOdd());
                    cartItemGift0.setName(cartItem.getName());
                    cartItemGift0.setQty(cartItem.getQty());
                    cartItemGift0.setTotal(cartItem.getTotal());
                    cartItemGift0.setUnit(cartItem.getUnit());
                    cartItemGift0.setUnitRate(cartItem.getUnitRate());
                    cartItemGift0.setVAT(cartItem.getVAT());
                    cartItemGift0.setPriceVAT(cartItem.getPriceVAT());
                    cartItemGift0.setWhseLoc(getWhseloc());
                    cartItemGift0.setProductType(cartItem.getProductType());
                    cartItemGift0.setBottleCode(cartItem.getBottleCode());
                    cartItemGift0.setFreeItem("0");
                    cartItemGift0.setLineref("");
                    cartItemGift0.setLineFor("");
                    cartItemGift0.setIsPromotion("false");
                    cartItemGift0.setLineDisc("0");
                    cartItemGift0.setLineDiscManual("0");
                    cartItemGift0.setLineDiscPercent("0");// remove promotion
                    cartItemGift0.setLineDiscPercentManual("0");
                    cartItemGift0.setDiscID(cartItem.getDiscID());
                    cartItemGift0.setDiscSeq(cartItem.getDiscSeq());
                    cartItemGift0.setTypePromotion("");
                    cartItemGift0.setCnvtfact(cartItem.getCnvtfact());
                    listGift.add(cartItemGift0);

                }else{
                    // Same merge rule as for bottles: every entry with an equal product code,
                    // compared without regard to case, is increased.
                    int flag=0;
                    for(CartItemDetail item: listGift){
                        if(item.getProductCode().equalsIgnoreCase(cartItem.getProductCode())){
                            flag++;
                            cartItemGift0=item;
                            int qty=Integer.parseInt(cartItemGift0.getQtyBox());
                            qty = qty + Integer.parseInt(cartItem.getQtyBox());
                            cartItemGift0.setQtyBox(String.valueOf(qty));

                            qty=Integer.parseInt(cartItemGift0.getQtyOdd());
                            qty = qty + Integer.parseInt(cartItem.getQtyOdd());
                            cartItemGift0.setQtyOdd(String.valueOf(qty));

                            qty=Integer.parseInt(cartItemGift0.getQty());
                            qty = qty + Integer.parseInt(cartItem.getQty());
                            cartItemGift0.setQty(String.valueOf(qty));



                            double amount=cartItemGift0.getTotal();
                            amount= amount + cartItem.getTotal();
                            cartItemGift0.setTotal(amount);

                            cartItemGift0.setIsPromotion("false");
                            cartItemGift0.setLineFor("");
                            cartItemGift0.setLineref("");
                            cartItemGift0.setLineDisc("0");
                            cartItemGift0.setLineDiscManual("0");
                            cartItemGift0.setLineDiscPercentManual("0");// remove promotion
                            cartItemGift0.setLineDiscPercent("0");// remove promotion
                            cartItemGift0.setTypePromotion("");

                        }
                    }

                    // No gift with this code yet, so a fresh copy is added.
                    if(flag==0){

                        cartItemGift0 = new CartItemDetail();
                        cartItemGift0.setProductCode(cartItem.getProductCode());
                        cartItemGift0.setCpnyCode(cpnyCode);
                        cartItemGift0.setParentProductCode(cartItem.getParentProductCode());
                        cartItemGift0.setQtyBox(cartItem.getQtyBox());
                        cartItemGift0.setQtyOdd(cartItem.getQtyOdd());
                        cartItemGift0.setName(cartItem.getName());
                        cartItemGift0.setQty(cartItem.getQty());
                        cartItemGift0.setTotal(cartItem.getTotal());
                        cartItemGift0.setUnit(cartItem.getUnit());
                        cartItemGift0.setUnitRate(cartItem.getUnitRate());
                        cartItemGift0.setVAT(cartItem.getVAT());
                        cartItemGift0.setPriceVAT(cartItem.getPriceVAT());
                        cartItemGift0.setWhseLoc(getWhseloc());
                        cartItemGift0.setProductType(cartItem.getProductType());
                        cartItemGift0.setBottleCode(cartItem.getBottleCode());
                        cartItemGift0.setFreeItem("0");
                        cartItemGift0.setLineref("");
                        cartItemGift0.setLineFor("");
                        cartItemGift0.setIsPromotion("false");
                        cartItemGift0.setLineDisc("0");
                        cartItemGift0.setLineDiscManual("0");
                        cartItemGift0.setLineDiscPercent("0");// remove promotion
                        cartItemGift0.setLineDiscPercentManual("0");
                        cartItemGift0.setDiscID(cartItem.getDiscID());
                        cartItemGift0.setDiscSeq(cartItem.getDiscSeq());
                        cartItemGift0.setTypePromotion("");
                        cartItemGift0.setCnvtfact(cartItem.getCnvtfact());
                        listGift.add(cartItemGift0);
                    }
                }
            }
        }


        /**
         * Loads the rows of the GetBottle query for the given code into listBottle, then passes
         * each row to updateItem1. listBottle is cleared first, so results from an earlier call
         * never carry over.
         */
        private void GetBottleCode(String code,String whseloc,int qtyBox,int qtyOdd,String DfltSOUnit,
                                   int cnvtfact, int overallpkgqty,int priceamt,int taxclass) {
            listBottle.clear();
            try {
                // The read runs inside a non-exclusive transaction that is always ended in
                // finally. The transaction is marked successful only when every row was read
                // without an exception.
                database.beginTransactionNonExclusive();

                // The query text from resources takes "?" in its format slot, so the code is bound
                // as a parameter rather than pasted into the SQL.
                String query = String.format(getString(R.string.GetBottle),"?");

                Cursor cursor = database.rawQuery(query, new String[]{code});

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String cpnycode1 = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                    String code1 = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    String typeProduct = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    String bottleCode = cursor.getString(cursor.getColumnIndexOrThrow("BottleCode"));
                    // A null bottle code from the database is stored as an empty string.
                    if(bottleCode==null) {
                        bottleCode="";
                    }
                    double priceSOPKG = cursor.getDouble(cursor.getColumnIndexOrThrow("PriceVAT"));
                    double priceSOBox = cursor.getDouble(cursor.getColumnIndexOrThrow("WholePriceVAT"));
                    String DfltSOUnit1 = cursor.getString(cursor.getColumnIndexOrThrow("DfltStkUnit"));
                    int cnvtfact1 = cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact"));
                    String vat = cursor.getString(cursor.getColumnIndexOrThrow("VAT"));


                    listBottle.add(new Product(cpnycode1, code1, name, typeProduct,bottleCode,
                            DfltSOUnit1, priceSOPKG,priceSOBox, cnvtfact1, vat));
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                database.endTransaction();

            }
            // Each bottle gets the caller's DfltSOUnit as its product group, an empty bottle code,
            // a price of 0.0 and the caller's conversion factor. The calls that set a field to its
            // own value change nothing.
            for (Product item : listBottle) {
                item.setCpnyCode(item.getCpnyCode());
                item.setCode(item.getCode());
                item.setName(item.getName());
                item.setType(item.getType());
                item.setProductGroup(DfltSOUnit);
                item.setBottleCode("");
                item.setDfltSOUnit(item.getDfltSOUnit());
                item.setSoPrice(0.0);
                item.setCnvtFact(cnvtfact);
                item.setVat(item.getVat());

                // The total package count is boxes times the conversion factor plus the odd units.
                // For example, 2 boxes with cnvtfact 24 plus 5 odd units gives 53.
                updateItem1(item, whseloc,qtyBox,qtyOdd,qtyBox*cnvtfact+qtyOdd,0.0,0.0);


            }

        }


        /**
         * Same as GetBottleCode, but it runs the GetBottle1 query. The size check only skips a
         * loop that would be empty anyway.
         */
        private void GetBottleCode1(String code,String whseloc,int qtyBox,int qtyOdd,String DfltSOUnit,
                                    int cnvtfact, int overallpkgqty,int priceamt,int taxclass) {
            listBottle.clear();
            try {
                database.beginTransactionNonExclusive();
                String query = String.format(getString(R.string.GetBottle1),"?");
                Cursor cursor = database.rawQuery(query, new String[]{code});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String cpnycode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                    String code1 = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    String typeProduct = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    String bottleCode = cursor.getString(cursor.getColumnIndexOrThrow("BottleCode"));
                    if(bottleCode==null) {
                        bottleCode="";
                    }
                    double priceSOPKG = cursor.getDouble(cursor.getColumnIndexOrThrow("PriceVAT"));
                    double priceSOBox = cursor.getDouble(cursor.getColumnIndexOrThrow("WholePriceVAT"));
                    String DfltSOUnit1 = cursor.getString(cursor.getColumnIndexOrThrow("DfltStkUnit"));
                    int cnvtfact1 = cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact"));
                    String vat = cursor.getString(cursor.getColumnIndexOrThrow("VAT"));


                    listBottle.add(new Product(cpnycode, code1, name, typeProduct,bottleCode,
                            DfltSOUnit1, priceSOPKG,priceSOBox, cnvtfact1, vat));
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                database.endTransaction();

            }
            if(listBottle.size()>0){
                for (Product item : listBottle) {
                    item.setCpnyCode(item.getCpnyCode());
                    item.setCode(item.getCode());
                    item.setName(item.getName());
                    item.setType(item.getType());
                    item.setProductGroup(DfltSOUnit);
                    item.setBottleCode("");
                    item.setDfltSOUnit(item.getDfltSOUnit());
                    item.setSoPrice(0.0);
                    item.setCnvtFact(cnvtfact);
                    item.setVat(item.getVat());

                    // Uses the same package count as GetBottleCode: qtyBox * cnvtfact + qtyOdd,
                    // with both prices 0.0.
                    updateItem1(item, whseloc,qtyBox,qtyOdd,qtyBox*cnvtfact+qtyOdd,0.0,0.0);

                }
            }


        }
}
