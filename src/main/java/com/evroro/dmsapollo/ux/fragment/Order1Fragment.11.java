package com.evroro.dmsapollo.ux.fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import java.util.List;

public class Order1Fragment extends Fragment {

    public static String cpnyCode;
    public static String custCode;
    public static String sessionNbr;


    private Customer customer;
    private User user;

    private SQLiteDatabase database;
    private ProgressDialog progressDialog;


    /**
     * Writes one OrderDetail row per item of the first cart in the shared shopping list and lowers
     * stock for each. All rows share one transaction, so if anything throws (a non-numeric
     * quantity, say), every row and stock change is rolled back.
     */
    private void insertOrderDetail(String orderCode) {
        // rn numbers every cart line, "B" lines included, so row codes stay consecutive across
        // both kinds.
        int rn = 1;
        String rowNbr = "";
        int result = 0;
        try {
            // The helpers called inside the loop open nested transactions. If one of them ends
            // without being marked successful, Android marks this outer transaction failed too.
            database.beginTransactionNonExclusive();
            // Only the first CartItem in the list is read; an empty shopping list throws here and
            // is caught below.
            List<CartItemDetail> cartItems = ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList();
            for (CartItemDetail cartItem : cartItems) {
                if (!cartItem.getProductType().equalsIgnoreCase("B")) {
                    // Quantity in base units is boxes times units per box plus loose units. For
                    // example, 2 boxes × 12 + 3 = 27.
                    int qty = Integer.parseInt(cartItem.getQtyBox()) * Integer.parseInt(cartItem.getUnitRate()) + Integer.parseInt(cartItem.getQtyOdd());
                    ContentValues contentOrderDetail = new ContentValues();
                    // line number, zero-padded to five digits
                    if (rn >= 10000) {
                        rowNbr = "" + rn;
                    } else if (rn >= 1000) {
                        rowNbr = "0" + rn;
                    } else if (rn >= 100) {
                        rowNbr = "00" + rn;
                    } else if (rn >= 10) {
                        rowNbr = "000" + rn;
                    } else {
                        rowNbr = "0000" + rn;
                    }
                    contentOrderDetail.put("Code", rowNbr);
                    contentOrderDetail.put("OrderCode", orderCode);
                    contentOrderDetail.put("CpnyCode", cpnyCode);
                    contentOrderDetail.put("ProductCode", cartItem.getProductCode());
                    contentOrderDetail.put("ProductType", cartItem.getProductType());
                    contentOrderDetail.put("ParentProductCode", "");
                    contentOrderDetail.put("Qty", qty);
                    contentOrderDetail.put("QtyCS", cartItem.getQtyBox());
                    contentOrderDetail.put("QtyEA", cartItem.getQtyOdd());
                    contentOrderDetail.put("Unit", cartItem.getUnit());
                    contentOrderDetail.put("UnitRate", cartItem.getUnitRate());
                    contentOrderDetail.put("UnitMullDiv", "M");
                    contentOrderDetail.put("Price", cartItem.getPriceVAT());
                    contentOrderDetail.put("PriceManual", cartItem.getPriceVAT());
                    contentOrderDetail.put("TxbAmt", cartItem.getTxbAmt());
                    contentOrderDetail.put("TaxAmt", cartItem.getTaxAmt());
                    contentOrderDetail.put("OrigAmt", cartItem.getOrigAmt());
                    contentOrderDetail.put("FreeItem", cartItem.getFreeItem());
                    contentOrderDetail.put("TaxID", getTaxCateCode(cartItem.getProductCode()));
                    contentOrderDetail.put("SiteCode", getSiteCode());
                    contentOrderDetail.put("WhseLoc", cartItem.getWhseLoc());
                    contentOrderDetail.put("DiscID", cartItem.getDiscID());
                    contentOrderDetail.put("DiscSeq", cartItem.getDiscSeq());
                    contentOrderDetail.put("LineDisc", cartItem.getLineDisc());
                    contentOrderDetail.put("LineDiscManualAuto", cartItem.getLineDisc());
                    contentOrderDetail.put("LineDiscPercent", cartItem.getLineDiscPercent());
                    contentOrderDetail.put("LineDiscManual", cartItem.getLineDiscManual());
                    contentOrderDetail.put("LineDiscPercentManual", cartItem.getLineDiscPercentManual());
                    contentOrderDetail.put("GroupDiscID", cartItem.getGroupDiscID() == null ? "" : cartItem.getGroupDiscID());
                    contentOrderDetail.put("GroupDiscSeq", cartItem.getGroupDiscSeq() == null ? "" : cartItem.getGroupDiscSeq());
                    contentOrderDetail.put("GroupDisc", cartItem.getGroupDisc() == null ? "0" : cartItem.getGroupDisc());
                    contentOrderDetail.put("GroupDiscManual", cartItem.getGroupDisc() == null ? "0" : cartItem.getGroupDisc());
                    contentOrderDetail.put("GroupDiscPercent", cartItem.getGroupDiscPercent() == null ? "0" : cartItem.getGroupDiscPercent());
                    contentOrderDetail.put("DocDiscID", cartItem.getDocDiscID() == null ? "" : cartItem.getDocDiscID());
                    contentOrderDetail.put("DocDiscSeq", cartItem.getDocDiscSeqID() == null ? "" : cartItem.getDocDiscSeqID());
                    contentOrderDetail.put("DocDisc", cartItem.getDocDisc() == null ? "0" : cartItem.getDocDisc());
                    contentOrderDetail.put("DocDiscPercent", cartItem.getDocDiscPercent() == null ? "0" : cartItem.getDocDiscPercent());
                    contentOrderDetail.put("Status", "N");
                    contentOrderDetail.put("Note", "");
                    contentOrderDetail.put("isPromotion", cartItem.getIsPromotion());
                    contentOrderDetail.put("BottleCode", cartItem.getBottleCode());
                    contentOrderDetail.put("PalletCode", "");
                    // Amount is the original amount less both line discounts. For example, 100000
                    // − 5000 − 0 gives 95000.
                    double origAmt = cartItem.getOrigAmt() - Double.parseDouble(cartItem.getLineDisc()) - Double.parseDouble(cartItem.getLineDiscManual());
                    contentOrderDetail.put("Amount", origAmt);
                    long rowIdOrderDetail = database.insert("OrderDetail", null, contentOrderDetail);
                    // A failed insert does not stop the loop. The row is not counted, so checkout
                    // is skipped at the end.
                    if (rowIdOrderDetail == -1) {
                        progressDialog.cancel();
                        MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                    } else {
                        result++;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + rowIdOrderDetail);

                        // update inventory
                        updateItemSite(cartItem.getProductCode(), qty);
                    }
                } else {
                    // "B" lines are stored without prices or discounts
                    int qty = Integer.parseInt(cartItem.getQtyBox()) * Integer.parseInt(cartItem.getUnitRate()) + Integer.parseInt(cartItem.getQtyOdd());
                    ContentValues contentOrderDetail = new ContentValues();
                    if (rn >= 10000) {
                        rowNbr = "" + rn;
                    } else if (rn >= 1000) {
                        rowNbr = "0" + rn;
                    } else if (rn >= 100) {
                        rowNbr = "00" + rn;
                    } else if (rn >= 10) {
                        rowNbr = "000" + rn;
                    } else {
                        rowNbr = "0000" + rn;
                    }
                    contentOrderDetail.put("Code", rowNbr);
                    contentOrderDetail.put("OrderCode", orderCode);
                    contentOrderDetail.put("CpnyCode", cpnyCode);
                    contentOrderDetail.put("ProductCode", cartItem.getProductCode());
                    contentOrderDetail.put("ProductType", cartItem.getProductType());
                    contentOrderDetail.put("ParentProductCode", cartItem.getParentProductCode());
                    contentOrderDetail.put("Qty", qty);
                    contentOrderDetail.put("QtyCS", cartItem.getQtyBox());
                    contentOrderDetail.put("QtyEA", cartItem.getQtyOdd());
                    contentOrderDetail.put("Unit", cartItem.getUnit());
                    contentOrderDetail.put("UnitRate", cartItem.getUnitRate());
                    contentOrderDetail.put("UnitMullDiv", "M");
                    contentOrderDetail.put("Price", 0);
                    contentOrderDetail.put("PriceManual", 0);
                    contentOrderDetail.put("TxbAmt", 0);
                    contentOrderDetail.put("TaxAmt", 0);
                    contentOrderDetail.put("OrigAmt", 0);
                    contentOrderDetail.put("Amount", 0);
                    contentOrderDetail.put("FreeItem", "0");
                    contentOrderDetail.put("TaxID", getTaxCateCode(cartItem.getProductCode()));
                    contentOrderDetail.put("SiteCode", getSiteCode());
                    contentOrderDetail.put("WhseLoc", cartItem.getWhseLoc());
                    contentOrderDetail.put("DiscID", "");
                    contentOrderDetail.put("DiscSeq", "");
                    contentOrderDetail.put("LineDisc", 0);
                    contentOrderDetail.put("LineDiscPercent", 0);
                    contentOrderDetail.put("LineDiscManual", 0);
                    contentOrderDetail.put("LineDiscPercentManual", 0);
                    contentOrderDetail.put("LineDiscManualAuto", 0);
                    contentOrderDetail.put("GroupDiscID", "");
                    contentOrderDetail.put("GroupDiscSeq", "");
                    contentOrderDetail.put("GroupDisc", 0);
                    contentOrderDetail.put("GroupDiscManual", 0);
                    contentOrderDetail.put("GroupDiscPercent", 0);
                    contentOrderDetail.put("DocDiscID", "");
                    contentOrderDetail.put("DocDiscSeq", "");
                    contentOrderDetail.put("DocDisc", 0);
                    contentOrderDetail.put("DocDiscPercent", 0);
                    contentOrderDetail.put("Status", "N");
                    contentOrderDetail.put("Note", "");
                    contentOrderDetail.put("isPromotion", "false");
                    contentOrderDetail.put("BottleCode", "");
                    contentOrderDetail.put("PalletCode", "");
                    long rowIdOrderDetail = database.insert("[OrderDetail]", null, contentOrderDetail);
                    if (rowIdOrderDetail == -1) {
                        progressDialog.cancel();
                        MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                    } else {
                        result++;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + rowIdOrderDetail);
                        // update inventory
                        updateItemSite(cartItem.getProductCode(), qty);
                    }
                }
                rn++;
            }
            // This is reached only if no exception was thrown; otherwise endTransaction rolls
            // everything back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        progressDialog.cancel();
        // Checkout runs only when every cart line produced a row. This rereads the list size from
        // the shared holder.
        if (result == ((CartItem) GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)).getList().size()) {
            checkOut();
        }


    }

    /**
     * Uses the last position stored in GlobaDataHolder for the check-out record.
     */
    private void checkOut() {
        insertCheckOut(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy);
    }

    /**
     * Records a "CO" LocationTracking row. Only when it is stored does it reset the saved visit
     * session and clear the shared cart, discount and promotion lists.
     */
    private void insertCheckOut(double lat, double lng, double accuracy) {
        ContentValues contentCheck = null;
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            contentCheck = new ContentValues();
            contentCheck.put("CpnyCode", cpnyCode);
            contentCheck.put("UserCode", user.getUserCode());
            contentCheck.put("CustCode", custCode);
            contentCheck.put("Type", "CO");
            contentCheck.put("SessionNbr", sessionNbr);
            contentCheck.put("SessionTime", Utils.getDay());
            contentCheck.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
            contentCheck.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            contentCheck.put("Lat", lat);
            contentCheck.put("Lng", lng);
            contentCheck.put("Accuracy", accuracy);
            contentCheck.put("Note", "");
            // Stored unsynced, so the row is left for a later sync step.
            contentCheck.put("IsSync", "false");
            long rowIdCheckout = database.insert("LocationTracking", null, contentCheck);
            if (rowIdCheckout != -1) {
                result++;
                Log.i("kqua", "Newly inserted LocationTracking row id: " + rowIdCheckout);
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Session data and lists are cleared before checkNextStep, so the next screen starts with
        // an empty cart.
        if (result > 0) {
            SaveData saveData = new SaveData();
            saveData.setLastActivity("");
            saveData.setSessionNbr("");
            saveData.setCuscode("");
            saveData.setName("");
            saveData.setCpnyCode("");
            saveData.setCustClassCode("");
            SettingsMy.setSaveData(saveData);

            GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();
            GlobaDataHolder1.getGlobaDataHolder().getA().clear();
            GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().clear();
            GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();

            ((MainActivity) getActivity()).checkNextStep(customer, "");
            // Gift rows are removed only after a successful check-out. Nothing is left to delete
            // if check-out failed.
            deleteGift();
        }
    }


    /**
     * Returns true when at least one Configurations row enables IsVanSale with VarBoolean 'true'.
     * It returns false when there is none or the query fails.
     */
    public boolean isCheckVanSale() {
        int check = 0;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("SELECT * FROM Configurations WHERE Code = 'IsVanSale' AND VarBoolean = 'true'", null);
            // Counts rows one by one; any count above zero means true.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                check = check + 1;
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        return check > 0;
    }

    // Xóa sản phẩm khuyến mãi khi tạo đơn xong
    private void deleteGift() {
        try {
            database.beginTransactionNonExclusive();
            // Null where-clause and arguments remove every ProductGift row, not only this
            // customer's.
            database.delete("ProductGift", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Looks up the customer's SiteCode with the GetSiteCode string resource. If several rows
     * match, the last one wins; with no match, or on error, it returns "".
     */
    private String getSiteCode() {
        String code = "";
        try {
            database.beginTransactionNonExclusive();
            // The customer code is escaped and quoted by quote() before being formatted into the
            // query text.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetSiteCode), quote(custCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    /**
     * Finds the SI_Cycle whose date range covers today. Dates are compared as 'YYYY-MM-DD' text,
     * which orders the same as the dates themselves. It returns "" when no cycle covers today, and
     * the last match when ranges overlap.
     */
    private String getOrderNbr() {
        String code = "";

        try {
            database.beginTransactionNonExclusive();
            String sql = "SELECT Cycle from SI_Cycle where strftime('%Y-%m-%d',fromDate) <= '" + Utils.getCurrentDay() + "' and strftime('%Y-%m-%d',ToDate) >= '" + Utils.getCurrentDay() + "';";
            Cursor cursor = database.rawQuery(sql, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("Cycle"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    /**
     * Tax category code for a product, from the GetTaxCateCode resource query. It returns "" when
     * nothing matches and is called once per cart line.
     */
    private String getTaxCateCode(String productCode) {
        String code = "";

        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetTaxCateCode), quote(productCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    /**
     * Deletes detail rows belonging to the order found by getOrder(). If no order matches, the key
     * is "", so only rows with an empty OrderCode are removed.
     */
    private void deleteOrderDetail() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OrderDetail", "OrderCode = ?", new String[]{String.valueOf(getOrder())});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Order code for the current customer, salesman and company. With several matches the last row
     * read is used, and "" when there is none.
     */
    private String getOrder() {
        String code = "";
        try {
            database.beginTransactionNonExclusive();
            // All three values pass through quote(), so quotes inside them cannot end the SQL
            // literal.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOrder), quote(custCode), quote(user.getUserCode()), quote(cpnyCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    // xoa order
    private void deleteOrder() {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            long row = database.delete("[Order]", "CpnyCode = ? AND Salesman = ? AND CustCode = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(user.getUserCode()), String.valueOf(custCode)});
            // delete() returns the number of rows removed, never -1, so result becomes 1 even when
            // nothing matched.
            if (row != -1) {
                result++;
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Always true here, so total() runs after every call.
        if (result >= 0) {
            total();
        }

    }


    /**
     * Sets QtyAvail to the value read minus qty. No floor is applied, so stock can go negative.
     * With no ItemSite row, the read value is 0, so 5 sold gives −5 on any existing row.
     */
    private void updateItemSite(String productCode, int qty) {
        int qtyAvail = 0;
        try {
            database.beginTransactionNonExclusive();
            // The read filters by product and company.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetProductItemSite), quote(productCode), quote(cpnyCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                qtyAvail = cursor.getInt(cursor.getColumnIndexOrThrow("QtyAvail"));
            }
            cursor.close();


            ContentValues content = new ContentValues();
            content.put("QtyAvail", qtyAvail - qty);
            // The update filters by ProductCode alone, so every ItemSite row with that code, in
            // any company, receives the new value.
            long row = database.update("ItemSite", content, "ProductCode = ?", new String[]{String.valueOf(productCode)});
            Log.i("kqua", "Update ItemSite row id: " + row);
            // This nested transaction commits only together with the outer one opened by
            // insertOrderDetail.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Wraps the value in single quotes and doubles any quotes inside it. A null value becomes the
     * text 'null', not SQL NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
