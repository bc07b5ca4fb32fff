package com.evroro.dmsapollo.ux.dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressSyncDialog extends DialogFragment {
    /**
     * Static state is shared across dialog instances and survives recreation of the fragment.
     * progress holds the last percent reached in the sync chain.
     */
    public static List<LocationTracking> list;
    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;
    private SQLiteDatabase database;
    public static int progress = 0;
    private User user;
    private List<CartItem> listOrder;


    /**
     * Each delete* method clears every row of one table in its own transaction. On failure the
     * error is shown as a toast and the table is left unchanged, because endTransaction without
     * setTransactionSuccessful rolls the delete back.
     */
    private void deleteCustomerDistance() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("CustomerDistance", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // endTransaction runs in finally so the transaction is closed even when the delete
            // throws.
            database.endTransaction();
        }
    }

    private void deleteOM_DisplaySalesman() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OM_DisplaySalesman", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteAR_CustomerHistory() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("AR_CustomerHistory", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteOM_DiscSeq_Opt() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OM_DiscSeq_Opt", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteFrequency() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Frequency", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteOrderSaleman() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OrderSalesman", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteCustomerInfo() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("CustomerInfo", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteItemSite() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("ItemSite", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteRevenueSaleman() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("RevenueSalesman", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteCustNoOrder() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("CustNoOrder", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads every pending order row into listOrder and then always calls uploadOrder, even after a
     * read failure. In that case listOrder may hold only some of the rows, or none; an empty list
     * skips the upload and advances the progress anyway.
     */
    private void getOrder() {
        try {
            // Cleared first so a repeated sync does not send the orders from an earlier run again.
            listOrder.clear();
            // The read runs inside a transaction so all rows come from one consistent snapshot.
            // The query text comes from a string resource, and the column names read below must
            // match its result set.
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(getString(R.string.GetOrderToUpload), null);

            // Each getColumnIndexOrThrow throws if the query lacks a column. That exception lands
            // in the catch below, and the orders read before it are still uploaded.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItem od = new CartItem();
                od.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                od.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                od.setBackOrderCode(cursor.getString(cursor.getColumnIndexOrThrow("BackOrderCode")));
                od.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                od.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                od.setReasonCode(cursor.getString(cursor.getColumnIndexOrThrow("ReasonCode")));
                od.setContractCode(cursor.getString(cursor.getColumnIndexOrThrow("ContractCode")));
                od.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
                od.setCycleNbr(cursor.getString(cursor.getColumnIndexOrThrow("CycleNbr")));
                od.setCashier(cursor.getString(cursor.getColumnIndexOrThrow("Cashier")));
                od.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                od.setSalesman(cursor.getString(cursor.getColumnIndexOrThrow("Salesman")));
                od.setReturnDate(cursor.getString(cursor.getColumnIndexOrThrow("ReturnDate")));
                od.setBillDate(cursor.getString(cursor.getColumnIndexOrThrow("BillDate")));
                od.setShipDate(cursor.getString(cursor.getColumnIndexOrThrow("ShipDate")));
                od.setOrderDate(cursor.getString(cursor.getColumnIndexOrThrow("OrderDate")));
                od.setDocDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscSeq")));
                od.setDocDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscID")));
                od.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
                od.setDocdiscManual(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscManual")));
                od.setDocdiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercentManual")));
                od.setDocDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercent")));
                od.setShippingFee(cursor.getString(cursor.getColumnIndexOrThrow("ShippingFee")));
                od.setOrigAmt(cursor.getString(cursor.getColumnIndexOrThrow("OrigAmt")));
                od.setTxbAmt(cursor.getString(cursor.getColumnIndexOrThrow("TxbAmt")));
                od.setTaxAmt(cursor.getString(cursor.getColumnIndexOrThrow("TaxAmt")));
                od.setAmount(cursor.getString(cursor.getColumnIndexOrThrow("Amount")));
                od.setTotalQty(cursor.getString(cursor.getColumnIndexOrThrow("TotalQty")));
                od.setTotalQtyBottle(cursor.getString(cursor.getColumnIndexOrThrow("TotalQtyBottle")));
                od.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                od.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                od.setTranType(cursor.getString(cursor.getColumnIndexOrThrow("TranType")));
                od.setSiteCode(cursor.getString(cursor.getColumnIndexOrThrow("SiteCode")));
                od.setTotalDisc(cursor.getString(cursor.getColumnIndexOrThrow("TotalDisc")));
                listOrder.add(od);
            }
            database.setTransactionSuccessful();
            // The cursor is closed only on the success path; it stays open if a column lookup
            // throws.
            cursor.close();
        } catch (final Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        uploadOrder(listOrder);
    }

    /**
     * Step that takes the sync to 4 %. An empty list skips the request and moves straight to order
     * details. A non-empty list with a null user does nothing, so the chain stops without any
     * message.
     */
    private void uploadOrder(final List<CartItem> list) {
        if(list.size() > 0){
            if (user != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("CreatedScreen",  "android_" +Utils.getVersion(getActivity()));
                    object.put("UserCode", user.getUserCode());

                    JSONArray jsonArrayOrder = new JSONArray();

                    for(CartItem item : list){
                        JSONObject ob = new JSONObject();
                        ob.put("Code", item.getCode());
                        ob.put("CpnyCode", item.getCpnyCode());
                        // These fields are always sent empty, whatever the local row holds.
                        ob.put("CodeRef", "");
                        ob.put("BackOrderCode", "");
                        ob.put("INBatNbr", "");
                        ob.put("CountPrint", "");
                        ob.put("TranType",item.getTranType());
                        ob.put("Type",item.getType());
                        ob.put("CustCode",item.getCustCode());
                        ob.put("TotalQty", item.getTotalQty());
                        ob.put("TotalQtyBottle", item.getTotalQtyBottle());
                        // TotalValue and ShippingFee are sent as 0 instead of the stored values.
                        ob.put("TotalValue", 0);
                        ob.put("TotalDisc", item.getTotalDisc());
                        ob.put("Amount", item.getAmount());
                        ob.put("TaxAmt", item.getTaxAmt());
                        ob.put("TxbAmt", item.getTxbAmt());
                        ob.put("OrigAmt", item.getOrigAmt());
                        // This put overwrites the Amount set above with the same value, so the key
                        // appears once in the payload.
                        ob.put("Amount", item.getAmount());
                        ob.put("ShippingFee", 0);
                        ob.put("DocDiscPercent", item.getDocDiscPercent());
                        ob.put("DocDiscPercentManual", item.getDocdiscPercentManual());
                        ob.put("DocDiscManual", item.getDocdiscManual());
                        ob.put("DocDisc", item.getDocDisc());
                        ob.put("GroupDisc", item.getGroupDisc());
                        ob.put("LineDisc", item.getLineDisc());
                        ob.put("OrderDate", item.getOrderDate());
                        ob.put("ShipDate", item.getShipDate());
                        // BillDate and ReturnDate carry today's value from Utils.getDay, not the
                        // stored order dates.
                        ob.put("BillDate", Utils.getDay());
                        ob.put("ReturnDate", Utils.getDay());
                        ob.put("Salesman", item.getSalesman());
                        ob.put("Shipman", "");
                        ob.put("Cashier", item.getCashier());
                        ob.put("Status", item.getStatus());
                        ob.put("UserAddressID", "");
                        ob.put("Note", item.getNote());
                        // A null site code is sent as an empty string. JSONObject.put with a null
                        // value would remove the key instead.
                        if(item.getSiteCode() == null){
                            ob.put("SiteCode", "");
                        }else {
                            ob.put("SiteCode", item.getSiteCode());
                        }
                        ob.put("PaymentMethodCode", "");
                        ob.put("ShippingCpnyCode", "");
                        ob.put("CycleNbr", item.getCycleNbr());
                        ob.put("ContractCode", item.getContractCode());
                        ob.put("ReasonCode", item.getReasonCode());
                        jsonArrayOrder.put(ob);
                    }
                    object.put("listOrder", jsonArrayOrder);
                    Log.d("kquaaa", object.toString());
                }catch (JSONException e){
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String url = String.format(EndPoints.UPLOAD_ORDER);
                JsonRequest upLoadOrder = new JsonRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server reports failure in the body through a "Success" string.
                            // Only the literal "false" counts as failure, compared without regard
                            // to case; any other value is treated as success. A missing key throws
                            // JSONException, which is only printed, so the sync stops silently.
                            if (response.getString("Success").equalsIgnoreCase("false")) {
                                String messageError = response.getString("MessageCode");
                                showDialogErrorSync("Upload Order");
                                insertLoc("FULO1", "Sai du lieu", "false");

                                MsgUtils.showToast(getActivity(), 1, messageError,
                                        MsgUtils.ToastLength.LONG);
                            }else{
                                insertLoc("SULO", "Upload Order thành công", "true");

                                // Progress is kept in the static field because the later steps
                                // reuse it. updateIsSyncOrder re-displays this value and does not
                                // change it.
                                progress = 4;
                                txtProcess.setText(String.valueOf(progress) + " %");
                                progressBar.setProgress(progress);
                                showDialog(progress);
                                // The local rows are marked synced only after the server accepts
                                // them. If this step fails, the same orders are sent again on the
                                // next sync.
                                updateIsSyncOrder(list);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showDialogErrorSync("Upload Order");
                        insertLoc("OFF", "Không thể kết nối internet", "false");
                        insertLoc("FULO", "Upload Order that bai", "false");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

                // The request is not cached, so a retry always reaches the server.
                upLoadOrder.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                upLoadOrder.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(upLoadOrder, "product_requests");
            }
        }else{
            progress = 4;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getOrderDetail();
        }
    }

    /**
     * Marks uploaded orders as synced, all in one transaction; the next step runs only if every
     * row was updated. SQLiteDatabase.update returns the number of rows changed, so it is zero,
     * not -1, when no row has the code. The -1 branch is therefore not reached for a missing code,
     * and such an order still counts toward the total.
     */
    private void updateIsSyncOrder(List<CartItem> listOrder) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for(int i = 0 ;i < listOrder.size(); i++){
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");
                long kq = database.update("[Order]", values, "Code = ?",
                        new String[]{String.valueOf(listOrder.get(i).getCode())});
                if(kq == -1){
                    insertLoc("FUDO", "Update IsSync Order that bai", "false");
                    showDialogErrorSync("Update IsSync Order");
                    break;
                }else{
                    count ++;
                    Log.i("kqua", "Newly update Order row id: " + kq);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // If an update throws, the exception is shown as a toast and count stays below the list
        // size, so the chain stops here with no error dialog. After a break the transaction is
        // still marked successful, so rows updated before the failure stay committed.
        if(count == listOrder.size()){
            insertLoc("FUDO", "Update IsSync Order thanh cong", "true");

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOrderDetail();
        }
    }

    /**
     * Mirrors updateIsSyncOrder for OrderDetail rows, matched on the detail's own Code. When every
     * row is updated, the chain moves on to location tracking.
     */
    private void updateIsSyncOrderDetail(List<CartItemDetail> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for(int i = 0 ;i < list.size(); i++){
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");
                long kq = database.update("OrderDetail", values, "Code = ?",
                        new String[]{String.valueOf(list.get(i).getCode())});
                if(kq == -1){
                    insertLoc("FUDO", "Update IsSync OrderDetail that bai", "false");
                    showDialogErrorSync("Update IsSync OrderDetail");
                    break;
                }else{
                    count ++;
                    Log.i("kqua", "Newly update OrderDetail row id: " + kq);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The chain continues only when all details were counted. A throw or a break leaves the
        // sync stopped at this step.
        if(count == list.size()){
            insertLoc("FUDO", "Update IsSync OrderDetail thanh cong", "true");

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getDataLocationTracking();
        }
    }

    /**
     * Step that takes the sync to 6 %. It follows the same pattern as uploadOrder: an empty list
     * skips straight to location tracking, and a null user stops the chain silently.
     */
    private void uploadOrderDetail(final List<CartItemDetail> list) {
        if(list.size() > 0){
            if (user != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    object.put("UserCode", user.getUserCode());

                    JSONArray jsonArrayorderDetail = new JSONArray();

                    for(CartItemDetail item : list){
                        JSONObject ob = new JSONObject();
                        ob.put("Code", item.getCode());
                        ob.put("OrderCode", item.getOrderCode());
                        ob.put("CpnyCode", item.getCpnyCode());
                        ob.put("ProductCode", item.getProductCode());
                        ob.put("ProductType", item.getProductType());
                        ob.put("ParentProductCode", item.getParentProductCode());
                        ob.put("Qty", item.getQty());
                        // The local box and odd quantities are sent as QtyCS and QtyEA.
                        ob.put("QtyCS", item.getQtyBox());
                        ob.put("QtyEA", item.getQtyOdd());
                        ob.put("Unit", item.getUnit());
                        ob.put("UnitRate", item.getUnitRate());
                        ob.put("UnitMullDiv", item.getUnitMuldiv());
                        ob.put("Price", item.getPrice());
                        ob.put("PriceManual", item.getPriceManual());
                        ob.put("TaxAmt", item.getTaxAmt());
                        ob.put("TxbAmt", item.getTxbAmt());
                        ob.put("OrigAmt", item.getOrigAmt());
                        ob.put("Amount", item.getAmount());
                        ob.put("FreeItem", item.getFreeItem());
                        ob.put("TaxID", item.getTaxID());
                        if (item.getSiteCode() == null) {
                            ob.put("SiteCode", "");
                        } else {
                            ob.put("SiteCode", item.getSiteCode());
                        }
                        ob.put("WhseLoc", item.getWhseLoc());
                        ob.put("DiscID", item.getDiscID());
                        ob.put("DiscSeq", item.getDiscSeq());
                        ob.put("LineDisc", item.getLineDisc());
                        ob.put("LineDiscPercent", item.getLineDiscPercent());
                        ob.put("LineDiscManual", item.getLineDiscManual());
                        // Several "Manual" keys take their values from the non-manual getters:
                        // LineDiscManualAuto, GroupDiscPercentManual and DocDiscManual. Any change
                        // to these mappings changes what the server receives.
                        ob.put("LineDiscManualAuto", item.getLineDisc());
                        ob.put("LineDiscPercentManual", item.getLineDiscPercentManual());
                        ob.put("GroupDiscID", item.getGroupDiscID());
                        ob.put("GroupDisc", item.getGroupDisc());
                        ob.put("GroupDiscSeq", item.getGroupDiscSeq());
                        ob.put("GroupDiscManual", item.getGroupDiscManual());
                        ob.put("GroupDiscPercent", item.getGroupDiscPercent());
                        ob.put("GroupDiscPercentManual", item.getGroupDiscPercent());
                        ob.put("Note", item.getNote());
                        ob.put("DocDisc", item.getDocDisc());
                        ob.put("DocDiscManual", item.getDocDisc());
                        ob.put("DocDiscPercent", item.getDocDiscPercent());
                        ob.put("DocDiscID", item.getDocDiscID());
                        ob.put("DocDiscSeq", item.getDocDiscSeqID());
                        ob.put("BottleCode", item.getBottleCode());
                        ob.put("PalletCode", item.getPalletCode());
                        ob.put("Status", item.getStatus());
                        jsonArrayorderDetail.put(ob);
                    }
                    object.put("listOrderDetail", jsonArrayorderDetail);
                    Log.d("kquaaa", object.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String url = String.format(EndPoints.UPLOAD_ORDER_DETAIL);
                JsonRequest upLoadOrder = new JsonRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("Success").equalsIgnoreCase("false")) {
                                String messageError = response.getString("MessageCode");
                                showDialogErrorSync("Upload OrderDetail");
                                insertLoc("FULOD", "Sai du lieu", "false");

                                MsgUtils.showToast(getActivity(), 1, messageError,
                                        MsgUtils.ToastLength.LONG);
                            }else{
                                insertLoc("SULOD", "Upload OrderDetail thành công", "true");

                                progress = 6;
                                txtProcess.setText(String.valueOf(progress) + " %");
                                progressBar.setProgress(progress);

                                showDialog(progress);
                                // Details are marked synced only after the server accepts them, as
                                // with orders.
                                updateIsSyncOrderDetail(list);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog label reads "Upload Order" here even though this request
                        // uploads order details. The log code FULOD tells the two failures apart.
                        showDialogErrorSync("Upload Order");
                        insertLoc("OFF", "Không thể kết nối internet", "false");
                        insertLoc("FULOD", "Upload OrderDetail that bai", "false");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

                upLoadOrder.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                upLoadOrder.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(upLoadOrder, "product_requests");
            }
        }else{
            progress = 6;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);

            showDialog(progress);
            getDataLocationTracking();
        }
    }

}
