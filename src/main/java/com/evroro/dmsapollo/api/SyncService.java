/*
 * Pushes pending rows from the local SQLite database to a server as a chain of stages, one data
 * kind per stage. StartSync runs the first stage. Each stage reads its pending rows into a list
 * and posts them as one JSON body through the shared Volley queue. When the response's Success
 * reads "true", the stage flags those rows as synced and calls the next stage; an empty list goes
 * straight to the next stage. The order is orders, order details, location tracking, outlet
 * pictures, display details, display tracking, POSM tracking, count stock, no-order visits, and
 * last the image files. An error response, a Success other than "true", or a null user with rows
 * pending ends the pass at that stage, and caught exceptions are written to the Log table through
 * insertLoc.
 */
package com.evroro.dmsapollo.api;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.DisplayDetail;
import com.evroro.dmsapollo.entities.DisplayTracking;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OM_NoOrder;
import com.evroro.dmsapollo.entities.OutletCountStock;
import com.evroro.dmsapollo.entities.OutletPicsTracking;
import com.evroro.dmsapollo.entities.POSMTracking;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although this extends Service, onBind returns null and no lifecycle callback here starts any
 * work. A sync pass runs only when code holding an instance built with the three-argument
 * constructor calls StartSync. All stages share the database, activity and user fields, along with
 * the lists below that carry rows from each read step to its upload and flag steps.
 */
public class SyncService extends Service {
    /**
     * Serves as the Context for string resources, the app version text, the content resolver used
     * for images and the error Toast. StartSync casts it to MainActivity, so passing any other
     * Activity type makes that call throw ClassCastException.
     */
    Activity activity;
    /**
     * Holds the no-order visits read by getOMNoOrder. The upload listener keeps a reference to
     * this same object and later flags the rows it contains.
     */
    public List<OM_NoOrder> listOmNoOrders;
    /**
     * Filled by getOrder and passed by reference to uploadOrder. The success listener then flags
     * exactly the rows this list holds when the response arrives.
     */
    private List<CartItem> listOrder;
    /**
     * Filled by getOrderDetail. Its contents drive both the order-detail payload and the later
     * updateIsSyncOrderDetail calls.
     */
    private List<CartItemDetail> listOrderDetail;
    /**
     * Static, so every instance shares it. Each constructor call replaces it with a new list, and
     * each location read clears it. A second pass started before the first pass's response arrives
     * therefore changes which rows the pending listener flags.
     */
    public static List<LocationTracking> list;
    /**
     * Static like the other tracking lists. getOutlet clears and refills it, and UploadOutlet and
     * updateIsSyncOutlet read the same object afterwards.
     */
    public static List<OutletPicsTracking> outletPicsTrackingList;
    public static List<DisplayTracking> displayTrackingList;
    public static List<POSMTracking> posmTrackingList;
    /**
     * Static list of count-stock rows. It is cleared at the start of getCountStock and refilled
     * from the GetCountStockToUpload query.
     */
    public static List<OutletCountStock> outletCountStockList;
    /**
     * Captured once at construction. The location, outlet, display tracking, POSM, count stock,
     * no-order and image stages read this field. The order, order detail and display detail stages
     * ask SettingsMy.getActiveUser() again each time, so those stages can run under a different
     * user than the one given here.
     */
    private final User user;
    /**
     * The value passed to the constructor is replaced by initData, so all queries and updates go
     * to the database that Database.initDatabase opens.
     */
    private SQLiteDatabase database;

    /**
     * The fields must be assigned before initData runs, because initData opens the database
     * through activity. Swapping these steps would hand a null context to Database.initDatabase.
     */
    public SyncService(Activity activity, SQLiteDatabase database, User user) {
        this.activity = activity;
        this.database = database;
        this.user = user;
        initData();
    }

    /**
     * Creates empty lists for every stage and rebinds the static lists. Any rows an earlier
     * instance loaded into those static lists are dropped here.
     */
    private void initData() {
        listOrder = new ArrayList<>();
        listOrderDetail = new ArrayList<>();
        listOmNoOrders = new ArrayList<>();
        outletCountStockList = new ArrayList<>();
        outletPicsTrackingList = new ArrayList();
        displayTrackingList = new ArrayList<>();
        posmTrackingList = new ArrayList<>();
        list = new ArrayList<>();
        // Overwrites the database argument the constructor just stored. Every method after this
        // point works on the database named "dmsapollo.db" that this call opens.
        database = Database.initDatabase(activity, "dmsapollo.db");
    }

    /**
     * Starts only the first stage and returns before any upload completes. Every later stage is
     * reached from a Volley response listener or from the stage before it. If requestAllPermission
     * returns false, nothing is read or sent in this call.
     */
    public void StartSync() {
        if (((MainActivity) activity).requestAllPermission()) {
            getOrder();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    //Get Order to upload to server
    private void getOrder() {
        try {
            // get all data from sqlite
            listOrder.clear();
            // The read runs inside a non-exclusive transaction. setTransactionSuccessful is
            // reached only if every row loads, and the finally block always ends the transaction.
            database.beginTransactionNonExclusive();
            // Which orders count as pending is decided by the SQL text in the GetOrderToUpload
            // string resource, not by this code. Each row is walked by position from 0 to
            // getCount() - 1.
            Cursor cursor = database.rawQuery(activity.getString(R.string.GetOrderToUpload), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItem item = new CartItem();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent
                // from the query result. The catch below then logs the error and returns, so no
                // orders are uploaded and no later stage runs in this pass.
                item.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                item.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                item.setBackOrderCode(cursor.getString(cursor.getColumnIndexOrThrow("BackOrderCode")));
                item.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                item.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                item.setReasonCode(cursor.getString(cursor.getColumnIndexOrThrow("ReasonCode")));
                item.setContractCode(cursor.getString(cursor.getColumnIndexOrThrow("ContractCode")));
                item.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
                item.setCycleNbr(cursor.getString(cursor.getColumnIndexOrThrow("CycleNbr")));
                item.setCashier(cursor.getString(cursor.getColumnIndexOrThrow("Cashier")));
                item.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                item.setSalesman(cursor.getString(cursor.getColumnIndexOrThrow("Salesman")));
                item.setReturnDate(cursor.getString(cursor.getColumnIndexOrThrow("ReturnDate")));
                item.setBillDate(cursor.getString(cursor.getColumnIndexOrThrow("BillDate")));
                item.setShipDate(cursor.getString(cursor.getColumnIndexOrThrow("ShipDate")));
                item.setOrderDate(cursor.getString(cursor.getColumnIndexOrThrow("OrderDate")));
                item.setDocDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscSeq")));
                item.setDocDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscID")));
                item.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
                item.setDocdiscManual(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscManual")));
                item.setDocdiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercentManual")));
                item.setDocDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercent")));
                item.setShippingFee(cursor.getString(cursor.getColumnIndexOrThrow("ShippingFee")));
                item.setOrigAmt(cursor.getString(cursor.getColumnIndexOrThrow("OrigAmt")));
                item.setTxbAmt(cursor.getString(cursor.getColumnIndexOrThrow("TxbAmt")));
                item.setTaxAmt(cursor.getString(cursor.getColumnIndexOrThrow("TaxAmt")));
                item.setAmount(cursor.getString(cursor.getColumnIndexOrThrow("Amount")));
                item.setTotalQty(cursor.getString(cursor.getColumnIndexOrThrow("TotalQty")));
                item.setTotalQtyBottle(cursor.getString(cursor.getColumnIndexOrThrow("TotalQtyBottle")));
                item.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                item.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                item.setTranType(cursor.getString(cursor.getColumnIndexOrThrow("TranType")));
                item.setSiteCode(cursor.getString(cursor.getColumnIndexOrThrow("SiteCode")));
                item.setTotalDisc(cursor.getString(cursor.getColumnIndexOrThrow("TotalDisc")));
                // Each row becomes one CartItem. All columns here, including the amounts, are read
                // as strings and sent on in that form.
                listOrder.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            // This catch returns before uploadOrder, so a read failure ends the whole pass. Most
            // later read steps do not behave this way: they keep going with the rows read before
            // the failure.
            String logType = "getOrder";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
            return;
        } finally {
            database.endTransaction();
        }
        // Reached only when the read finished without an exception. The list passed here is the
        // listOrder field itself, not a copy.
        uploadOrder(listOrder);
    }

    //=====UPLOAD ORDER to SERVER=======
    private void uploadOrder(List<CartItem> list) {
        // An empty list skips the network call and moves straight to the order-detail stage. With
        // rows present, the chain continues only from the success listener below.
        if (!list.isEmpty()) {
            // The user is fetched again here rather than taken from the user field. If it is null,
            // nothing is sent, no listener is registered, and the pass ends at this stage.
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    // Every stage sends CreatedScreen as "android_" followed by Utils.getVersion,
                    // plus the user's code, next to its list of rows.
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());
                    JSONArray listOrder = new JSONArray();
                    for (CartItem item : list)
                    {
                        JSONObject order = new JSONObject();
                        order.put("Code", item.getCode());
                        order.put("CpnyCode", item.getCpnyCode());
                        // CodeRef, BackOrderCode, INBatNbr and CountPrint are always sent as empty
                        // strings. The BackOrderCode value read from the database is not used in
                        // this payload.
                        order.put("CodeRef", "");
                        order.put("BackOrderCode", "");
                        order.put("INBatNbr", "");
                        order.put("CountPrint", "");
                        order.put("TranType", item.getTranType());
                        order.put("Type", item.getType());
                        order.put("CustCode", item.getCustCode());
                        order.put("TotalQty", item.getTotalQty());
                        order.put("TotalQtyBottle", item.getTotalQtyBottle());
                        // TotalValue and ShippingFee are always sent as 0, whatever values were
                        // loaded from the row.
                        order.put("TotalValue", 0);
                        order.put("TotalDisc", item.getTotalDisc());
                        order.put("Amount", item.getAmount());
                        order.put("TaxAmt", item.getTaxAmt());
                        order.put("TxbAmt", item.getTxbAmt());
                        order.put("OrigAmt", item.getOrigAmt());
                        order.put("Amount", item.getAmount());
                        order.put("ShippingFee", 0);
                        order.put("DocDiscPercent", item.getDocDiscPercent());
                        order.put("DocDiscPercentManual", item.getDocdiscPercentManual());
                        order.put("DocDiscManual", item.getDocdiscManual());
                        order.put("DocDisc", item.getDocDisc());
                        order.put("GroupDisc", item.getGroupDisc());
                        order.put("LineDisc", item.getLineDisc());
                        order.put("OrderDate", item.getOrderDate());
                        order.put("ShipDate", item.getShipDate());
                        // BillDate and ReturnDate carry the current Utils.getDay() value at upload
                        // time, not the dates stored with the order.
                        order.put("BillDate", Utils.getDay());
                        order.put("ReturnDate", Utils.getDay());
                        order.put("Salesman", item.getSalesman());
                        order.put("Shipman", "");
                        order.put("Cashier", item.getCashier());
                        order.put("Status", item.getStatus());
                        order.put("UserAddressID", "");
                        order.put("Note", item.getNote());
                        // A null SiteCode is replaced by an empty string. This matters because
                        // org.json's put with a null value removes the key, so the payload would
                        // otherwise have no SiteCode entry at all.
                        if (item.getSiteCode() == null) {
                            order.put("SiteCode", "");
                        } else {
                            order.put("SiteCode", item.getSiteCode());
                        }
                        order.put("PaymentMethodCode", "");
                        order.put("ShippingCpnyCode", "");
                        order.put("CycleNbr", item.getCycleNbr());
                        order.put("ContractCode", item.getContractCode());
                        order.put("ReasonCode", item.getReasonCode());

                        listOrder.put(order);
                    }
                    jsonSendObject.put("listOrder", listOrder);
                } catch (Exception ex) {
                    String logType = "uploadOrder";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                // With no format arguments, String.format returns the endpoint text unchanged,
                // unless that text itself contains % sequences.
                String url = String.format(EndPoints.UPLOAD_ORDER);
                // Volley runs this callback after the POST completes, which is after uploadOrder
                // has already returned. org.json's getString converts a JSON boolean true to
                // "true", so both true and "True" pass the check. An absent Success key throws, is
                // logged, and ends the pass.
                Response.Listener<JSONObject> uploadOrderListener = response -> {
                    try {
                        String kq = response.getString("Success");
                        if (kq.equalsIgnoreCase("true")) {
                            // Only on success are the orders flagged. updateIsSyncOrder then
                            // starts the order-detail stage from its finally block.
                            updateIsSyncOrder(list);
                        }
                    } catch (Exception ex) {
                        String logType = "uploadOrder";
                        String description = Utils.getShortExceptionInfo(ex);
                        insertLoc(logType, description);
                    }
                };
                // A network or HTTP error is logged through Utils.getShortVolleyError, and no
                // later stage runs in this pass. The orders stay unflagged and are picked up again
                // on the next StartSync.
                Response.ErrorListener uploadOrderErrorListener = error -> {
                    String logType = "uploadOrder";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                // The body is posted through the JsonRequest class with the user's access token.
                // The image stage is the only one that builds its request without passing a token.
                JsonRequest jsonReq = new JsonRequest(Request.Method.POST, url, jsonSendObject, uploadOrderListener, uploadOrderErrorListener, null, user.getAccessToken());
                jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                // Caching is turned off so that every pass really sends its POST. All stages add
                // their requests to the queue under the same "product_requests" tag.
                jsonReq.setShouldCache(false);

                MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
            }
        } else {
            getOrderDetail();
        }
    }

    /**
     * Flags each uploaded detail row, matched by Code, inside one transaction. The next stage is
     * called from finally, so the chain continues even when an update throws. In that case the
     * transaction rolls back and those rows are sent again on the next pass.
     */
    private void updateIsSyncOrderDetail(List<CartItemDetail> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                // String.valueOf turns a null code into the text "null". The update then matches
                // only a row whose Code holds that exact text.
                database.update("OrderDetail", cv, "Code = ?",
                        new String[]{String.valueOf(list.get(i).getCode())});
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncOrderDetail";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            getDataLocationTracking();
        }
    }

    /**
     * Works like updateIsSyncOrderDetail but on the order table, and it hands control to
     * getOrderDetail from finally whether or not the updates succeed.
     */
    private void updateIsSyncOrder(List<CartItem> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                // The table name is written in square brackets because ORDER is an SQL keyword,
                // and SQLite accepts brackets for quoting identifiers.
                database.update("[Order]", cv, "Code = ?",
                        new String[]{String.valueOf(list.get(i).getCode())});
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncOrder";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            getOrderDetail();
        }
    }


    // ==================== Get Order Detail to upload ========================
    private void getOrderDetail() {
        // Unlike getOrder, this catch does not return, and the upload call sits in finally. A read
        // error therefore still uploads the rows finished before it. For example, a failure on the
        // third row uploads the first two.
        try {
            // get all data from sqlite
            listOrderDetail.clear();
            database.beginTransactionNonExclusive();
            // Which details are pending is decided by the GetOrderDetail string resource. The loop
            // maps every column by name onto a CartItemDetail.
            Cursor cursor = database.rawQuery(activity.getString(R.string.GetOrderDetail), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItemDetail item = new CartItemDetail();
                item.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                item.setGroupDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscPercent")));
                item.setDocDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercent")));
                item.setGroupDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscManual")));
                item.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
                item.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
                // The DocDiscSeq column is stored through setDocDiscSeqID, and uploadOrderDetail
                // sends it back under the DocDiscSeq key.
                item.setDocDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscSeq")));
                item.setGroupDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscSeq")));
                item.setDocDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscID")));
                item.setGroupDiscID(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscID")));
                item.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                item.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
                item.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                item.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                item.setDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeq")));
                item.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                item.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
                item.setSiteCode(cursor.getString(cursor.getColumnIndexOrThrow("SiteCode")));
                item.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
                // Amount, OrigAmt, TaxAmt and TxbAmt are read with getDouble, so they go out as
                // JSON numbers. The other values stay strings.
                item.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                item.setTaxID(cursor.getString(cursor.getColumnIndexOrThrow("TaxID")));
                item.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
                item.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
                item.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
                item.setPriceManual(cursor.getString(cursor.getColumnIndexOrThrow("PriceManual")));
                item.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
                // The column is spelled UnitMullDiv, and the upload uses the same spelling for its
                // key. A rename has to change both places together.
                item.setUnitMuldiv(cursor.getString(cursor.getColumnIndexOrThrow("UnitMullDiv")));
                item.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                item.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                // QtyCS is stored as the box quantity and QtyEA as the odd quantity.
                // uploadOrderDetail maps them back to QtyCS and QtyEA.
                item.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
                item.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
                item.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                item.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
                item.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
                item.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                item.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                item.setOrderCode(cursor.getString(cursor.getColumnIndexOrThrow("OrderCode")));
                item.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                item.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                item.setPalletCode(cursor.getString(cursor.getColumnIndexOrThrow("PalletCode")));
                item.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                listOrderDetail.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getOrderDetail";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            uploadOrderDetail(listOrderDetail);
        }
    }

    //=====UPLOAD ORDER DETAIL to SERVER=======
    private void uploadOrderDetail(List<CartItemDetail> list) {
        // Same control flow as uploadOrder. Empty goes to location tracking, a null active user
        // ends the pass, and success flags the rows and continues.
        if (!list.isEmpty()) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());
                    JSONArray listOrderDetail = new JSONArray();

                    for (CartItemDetail item : list)
                    {
                        JSONObject orderDetail = new JSONObject();
                        orderDetail.put("Code", item.getCode());
                        orderDetail.put("OrderCode", item.getOrderCode());
                        orderDetail.put("CpnyCode", item.getCpnyCode());
                        orderDetail.put("ProductCode", item.getProductCode());
                        orderDetail.put("ProductType", item.getProductType());
                        orderDetail.put("ParentProductCode", item.getParentProductCode());
                        orderDetail.put("Qty", item.getQty());
                        // The box and odd quantities are sent back under the column names they
                        // were read from, QtyCS and QtyEA.
                        orderDetail.put("QtyCS", item.getQtyBox());
                        orderDetail.put("QtyEA", item.getQtyOdd());
                        orderDetail.put("Unit", item.getUnit());
                        orderDetail.put("UnitRate", item.getUnitRate());
                        orderDetail.put("UnitMullDiv", item.getUnitMuldiv());
                        orderDetail.put("Price", item.getPrice());
                        orderDetail.put("PriceManual", item.getPriceManual());
                        orderDetail.put("TaxAmt", item.getTaxAmt());
                        orderDetail.put("TxbAmt", item.getTxbAmt());
                        orderDetail.put("OrigAmt", item.getOrigAmt());
                        orderDetail.put("Amount", item.getAmount());
                        orderDetail.put("FreeItem", item.getFreeItem());
                        orderDetail.put("TaxID", item.getTaxID());
                        if (item.getSiteCode() == null) {
                            orderDetail.put("SiteCode", "");
                        } else {
                            orderDetail.put("SiteCode", item.getSiteCode());
                        }
                        orderDetail.put("WhseLoc", item.getWhseLoc());
                        orderDetail.put("DiscID", item.getDiscID());
                        orderDetail.put("DiscSeq", item.getDiscSeq());
                        orderDetail.put("LineDisc", item.getLineDisc());
                        orderDetail.put("LineDiscPercent", item.getLineDiscPercent());
                        orderDetail.put("LineDiscManual", item.getLineDiscManual());
                        // LineDiscManualAuto is sent with the LineDisc value, so it always matches
                        // the LineDisc field sent just above it.
                        orderDetail.put("LineDiscManualAuto", item.getLineDisc());
                        orderDetail.put("LineDiscPercentManual", item.getLineDiscPercentManual());
                        orderDetail.put("GroupDiscID", item.getGroupDiscID());
                        orderDetail.put("GroupDisc", item.getGroupDisc());
                        orderDetail.put("GroupDiscSeq", item.getGroupDiscSeq());
                        orderDetail.put("GroupDiscManual", item.getGroupDiscManual());
                        orderDetail.put("GroupDiscPercent", item.getGroupDiscPercent());
                        // GroupDiscPercentManual takes the GroupDiscPercent value, and further
                        // down DocDiscManual takes the DocDisc value. The separate manual values
                        // are not read from the row for these two keys.
                        orderDetail.put("GroupDiscPercentManual", item.getGroupDiscPercent());
                        orderDetail.put("Note", item.getNote());
                        orderDetail.put("DocDisc", item.getDocDisc());
                        orderDetail.put("DocDiscManual", item.getDocDisc());
                        orderDetail.put("DocDiscPercent", item.getDocDiscPercent());
                        orderDetail.put("DocDiscID", item.getDocDiscID());
                        orderDetail.put("DocDiscSeq", item.getDocDiscSeqID());
                        orderDetail.put("BottleCode", item.getBottleCode());
                        orderDetail.put("PalletCode", item.getPalletCode());
                        orderDetail.put("Status", item.getStatus());

                        listOrderDetail.put(orderDetail);
                    }

                    jsonSendObject.put("listOrderDetail", listOrderDetail);
                } catch (Exception ex) {
                    String logType = "uploadOrderDetail";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = String.format(EndPoints.UPLOAD_ORDER_DETAIL);
                Response.Listener<JSONObject> uploadSyncListener = response -> {
                    try {
                        String kq = response.getString("Success");
                        if (kq.equalsIgnoreCase("true")) {
                            // The same list object used to build the body is passed on here, so
                            // the rows flagged are the ones held in listOrderDetail when the
                            // response arrives.
                            updateIsSyncOrderDetail(list);
                        }
                    } catch (Exception e) {
                        String logType = "uploadOrderDetail";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                Response.ErrorListener uploadSyncErrorListener = error -> {
                    String logType = "uploadOrderDetail";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest jsonReq = new JsonRequest(Request.Method.POST, url, jsonSendObject, uploadSyncListener, uploadSyncErrorListener, null, user.getAccessToken());
                jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonReq.setShouldCache(false);

                MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
            }
        } else {
            getDataLocationTracking();
        }
    }

    /**
     * Loads location rows with an exclusive transaction. The catch only logs, so syncLocation runs
     * with whatever rows were read before any failure.
     */
    private void getDataLocationTracking() {
        try {
            LocationTracking item;
            list.clear();
            database.beginTransaction();
            // The GetLocationTracking resource decides which rows are read. Each row is turned
            // into a LocationTracking through its constructor rather than through setters.
            Cursor cursor = database.rawQuery(activity.getString(R.string.GetLocationTracking), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String Type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                String SessionNbr = cursor.getString(cursor.getColumnIndexOrThrow("SessionNbr"));
                String SessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String BatteryPercent = cursor.getString(cursor.getColumnIndexOrThrow("BatteryPercent"));
                String NetworkStatus = cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus"));
                // The coordinates and accuracy are read with getDouble and boxed into Double
                // objects before they are passed to the constructor.
                Double Lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                Double Lng = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
                Double Accuracy = cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy"));

                String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                // The ID column is read and stored, but the later update matches rows by user,
                // customer, company and session time, not by this ID.
                long ID = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
                item = new LocationTracking(CpnyCode, UserCode, CustCode, Type, SessionNbr, SessionTime, BatteryPercent, NetworkStatus, Lat, Lng, Accuracy, Note, ID);
                list.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getDataLocationTracking";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }
        // Called outside the try block, after the transaction has ended, with the static list
        // field.
        syncLocation(list);
    }

    private void syncLocation(List<LocationTracking> list) {
        // Only entries whose isSync() is false are added to the payload. If the list is non-empty
        // but every entry reports true, a request is still sent with an empty ListPLTracking
        // array.
        if (!list.isEmpty()) {
            if (user != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonObject.put("UserCode", user.getUserCode());

                    JSONArray listLoc = new JSONArray();
                    for (LocationTracking locationTracking : list)
                    {
                        if (!locationTracking.isSync()) {
                            JSONObject loc = new JSONObject();
                            loc.put("CpnyCode", locationTracking.getCpnyCode());
                            // The stored UserCode is sent as SalesmanCode, and SessionTime fills
                            // both VisitDate and CheckTime.
                            loc.put("SalesmanCode", locationTracking.getUserCode());
                            loc.put("CustomerCode", locationTracking.getCustCode());
                            loc.put("VisitDate", locationTracking.getSessionTime());
                            loc.put("Type", locationTracking.getType());
                            loc.put("CheckTime", locationTracking.getSessionTime());
                            loc.put("BatteryPercent", locationTracking.getBatteryPercent());
                            loc.put("NetworkStatus", locationTracking.getNetworkStatus());
                            loc.put("Lat", locationTracking.getLat());
                            loc.put("Lng", locationTracking.getLng());
                            loc.put("Accuracy", locationTracking.getAccuracy());
                            loc.put("Note", locationTracking.getNote());
                            listLoc.put(loc);
                        }
                        // The array is put into the body on each pass of the loop. Since it is the
                        // same JSONArray object every time, the body ends up holding the full
                        // array.
                        jsonObject.put("ListPLTracking", listLoc);
                    }
                } catch (Exception ex) {
                    String logType = "syncLocation";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = String.format(EndPoints.INSERT_TABLE_LOCATION_TRACKING);
                Response.Listener<JSONObject> listener = response -> {
                    try {
                        String kq = response.getString("Success");
                        if (kq.equalsIgnoreCase("true")) {

                            // On success, updateLocation flags the sent entries and then starts
                            // the outlet stage.
                            updateLocation(list);
                        }
                    } catch (Exception e) {
                        String logType = "syncLocation";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                // An error response is logged under syncLocation and ends the pass. The rows stay
                // unflagged for the next StartSync.
                Response.ErrorListener errorListener = error -> {
                    String logType = "syncLocation";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonObject, listener, errorListener, null, user.getAccessToken());
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            getOutlet();
        }
    }

    /**
     * Rows are matched on four columns, UserCode, CustCode, CpnyCode and SessionTime, because no
     * single key is used here. Entries already reporting isSync() true are skipped, matching what
     * syncLocation left out of the payload.
     */
    private void updateLocation(List<LocationTracking> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isSync()) {
                    ContentValues cv = new ContentValues();
                    cv.put("IsSync", "true");
                    database.update("LocationTracking", cv,
                            "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                            new String[]{
                                    String.valueOf(list.get(i).getUserCode()),
                                    String.valueOf(list.get(i).getCustCode()),
                                    String.valueOf(list.get(i).getCpnyCode()),
                                    String.valueOf(list.get(i).getSessionTime())
                            });
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateLocation";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            // From finally, so the outlet stage starts even if flagging failed and rolled back.
            getOutlet();
        }
    }

    /**
     * Reads pending outlet picture rows. The catch only logs, and UploadOutlet runs afterwards
     * with whatever rows were loaded.
     */
    private void getOutlet() {
        try {
            // get all data from sqlite
            outletPicsTrackingList.clear();
            database.beginTransaction();
            // The SQL comes from the GetOutlet string resource. String.format with no arguments
            // returns that text unchanged unless it contains % sequences.
            Cursor cursor = database.rawQuery(String.format(activity.getString(R.string.GetOutlet)), null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String cpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                String typeOfShootID = cursor.getString(cursor.getColumnIndexOrThrow("TypeOfShootID"));
                String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
                String sessiontime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String isClose = cursor.getString(cursor.getColumnIndexOrThrow("IsClose"));
                String reasonCode = cursor.getString(cursor.getColumnIndexOrThrow("ReasonCode"));
                OutletPicsTracking item = new OutletPicsTracking(cpnyCode, userCode, custCode, visitDate, typeOfShootID, imageName, sessiontime, note, isClose, reasonCode);
                outletPicsTrackingList.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getOutlet";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }
        // The static outletPicsTrackingList is passed on. Its ImageName values are also how
        // updateIsSyncOutlet finds the rows later.
        UploadOutlet(outletPicsTrackingList);
    }

    /**
     * Sends only the picture metadata. The image files themselves go later, in uploadImageBase64,
     * which selects rows by IsSyncImage instead of IsSync.
     */
    private void UploadOutlet(List<OutletPicsTracking> list) {
        if (!list.isEmpty()) {
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());

                    JSONArray locationOutlet = new JSONArray();
                    for (OutletPicsTracking locationTracking : list)
                    {
                        JSONObject loc = new JSONObject();
                        loc.put("CpnyCode", locationTracking.getCpnyCode());
                        // The stored UserCode is sent as SalesmanCode and SessionTime as
                        // CaptureTime. Status is always "N", whatever was stored.
                        loc.put("SalesmanCode", locationTracking.getUserCode());
                        loc.put("CustomerCode", locationTracking.getCustCode());
                        loc.put("VisitDate", locationTracking.getVisitDate());
                        loc.put("TypeOfShoot", locationTracking.getTypeOfShootID());
                        loc.put("Image", locationTracking.getImageName());
                        loc.put("CaptureTime", locationTracking.getSessionTime());
                        loc.put("Note", locationTracking.getNote());
                        loc.put("Status", "N");
                        loc.put("IsClose", locationTracking.getIsClose());
                        loc.put("ReasonCode", locationTracking.getReasonCode());
                        locationOutlet.put(loc);

                        // Re-put on each pass of the loop. It is the same array object every time,
                        // so the final body holds all entries.
                        jsonSendObject.put("ListPOPTracking", locationOutlet);
                    }
                } catch (Exception ex) {
                    String logType = "UploadOutlet";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = EndPoints.INSERT_TABLE_OUTLETTRACKING;
                Response.Listener<JSONObject> listener = response -> {
                    try {
                        String value = response.getString("Success");
                        if (value.equalsIgnoreCase("true")) {
                            // On success, rows are flagged by image name, and updateIsSyncOutlet
                            // then moves on to display details.
                            updateIsSyncOutlet(list);
                        }
                    } catch (Exception e) {
                        String logType = "UploadOutlet";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                Response.ErrorListener errorListener = error -> {
                    String logType = "UploadOutlet";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonSendObject, listener, errorListener, null, user.getAccessToken());
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            getDisplayDetail();
        }
    }

    /**
     * Sets only IsSync, matching rows by ImageName. IsSyncImage stays "false", so
     * getImageUploadInfo still picks these pictures up for the file upload at the end of the pass.
     */
    private void updateIsSyncOutlet(List<OutletPicsTracking> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                database.update("OutletPicsTracking", cv, "ImageName = ?",
                        new String[]{String.valueOf(list.get(i).getImageName())});
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncOutlet";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            // Called from finally, so display details are processed even if this update rolled
            // back.
            getDisplayDetail();
        }
    }

    /**
     * Last stage of the chain. It gathers the unsent image names from four tables, finds each
     * file, sends it base64-encoded, and on Success flags the rows of the images sent. From
     * Android Q on, files are found as content Uris. Before Q, they are found as plain files.
     */
    private void uploadImageBase64() {
        // Builds a list of name and customer pairs from four tables. The check below runs only if
        // that list is null.
        List<JSONObject> listImage = getImageUploadInfo();
        if (listImage == null) {
            String des = "No Image";
            insertLoc("updateLocation", des);
            return;
        }

        // The image folder path for the pre-Q branch. The file path below adds another "/", so the
        // joined path contains a double slash.
        String FolderImages = ImageUtils.getFolderImages(false) + "/";

        List<File> lstFiles = new ArrayList<>();
        List<Uri> lstUri = new ArrayList<>();
        List<String> imageNotExistList = new ArrayList<>();

        // First pass over the list: each name is resolved to a Uri or a File. Names that resolve
        // to neither are collected in imageNotExistList.
        for (int i = 0; i < listImage.size(); i++) {
            String fileName = "";
            try {
                fileName = listImage.get(i).getString("ImageName");
            } catch (JSONException e) {
                // A JSONException here is rethrown unchecked and is not caught in this method. It
                // propagates to whichever listener or finally block called uploadImageBase64.
                throw new RuntimeException(e);
            }

            // The SDK check is made per entry. On a given device, only one of lstUri and lstFiles
            // is ever filled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uriFile = ImageUtils.getUriFromFile(fileName, activity);
                if (uriFile != null) {
                    lstUri.add(uriFile);
                } else {
                    imageNotExistList.add(fileName);
                }

            } else {
                File file = new File(FolderImages + "/" + fileName);
                if (file.exists()) {
                    lstFiles.add(file);
                } else {
                    // The fallback folder is tried for this file alone; an image in neither
                    // folder is dropped below, like a missing Uri.
                    file = new File(Environment.getExternalStorageDirectory() + "/ApolloDMSFIT/Images" + "/" + fileName);
                    if (file.exists()) {
                        lstFiles.add(file);
                    } else {
                        imageNotExistList.add(fileName);
                    }
                }
            }
        }

        // Drop entries whose image could not be found, so the remaining entries line up with lstUri
        // or lstFiles
        if (!imageNotExistList.isEmpty()) {
            // Each name not found removes the first listImage entry with that name, compared
            // case-insensitively. Example: names a, b and c with b not found leave lstUri as the
            // Uris of a and c, and listImage as a and c, so index 0 pairs a with its Uri and index
            // 1 pairs c with its Uri.
            for (String s : imageNotExistList) {
                for (int i = 0; i < listImage.size(); i++) {
                    try {
                        if (s.equalsIgnoreCase(listImage.get(i).getString("ImageName"))) {
                            listImage.remove(i);
                            break;
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        // If no image could be located, no request is sent. Those rows keep their "false" flags
        // and are tried again on the next pass.
        if (lstFiles.isEmpty() && lstUri.isEmpty()) {
            return;
        }

        JSONObject jsonSendObject = new JSONObject();
        try {
            jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
            // Unlike the earlier stages, which check user before building a body, this stage reads
            // the user field directly.
            jsonSendObject.put("UserCode", user.getUserCode());

            JSONArray listImageInfo = new JSONArray();
            // Second pass: each remaining entry is decoded and base64-encoded by ImageUtils. The
            // index i picks both the name from listImage and the Uri or File from the matching
            // list.
            for (int i = 0; i < listImage.size(); i++) {
                String name = listImage.get(i).getString("ImageName");
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmapfile;
                String encodedimage;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, the bitmap is decoded through ImageDecoder from a content
                    // Uri via the activity's content resolver.
                    bitmapfile = ImageDecoder.decodeBitmap(ImageDecoder.createSource(activity.getContentResolver(), lstUri.get(i)));
                    encodedimage = ImageUtils.convertImageToBase64(bitmapfile);
                } else {
                    // A pre-Q decode reads the file found above, in whichever folder, paired by
                    // index like lstUri.
                    bitmapfile = BitmapFactory.decodeFile(lstFiles.get(i).getPath(), options);
                    encodedimage = ImageUtils.convertImageToBase64(bitmapfile);
                }

                JSONObject imgInfo = new JSONObject();
                imgInfo.put("Base64", encodedimage);
                imgInfo.put("ImageName", name);
                imgInfo.put("CustCode", listImage.get(i).getString("CustCode"));
                listImageInfo.put(imgInfo);
            }
            jsonSendObject.put("ListImageInfo", listImageInfo);
        } catch (Exception ex) {
            String logType = "uploadImageBase64";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
            return;
        }

        String url = EndPoints.UPLOAD_IMAGE_BASE64;
        Response.Listener<JSONObject> uploadCustomerImageLis = response -> {
            try {
                String value = response.getString("Success");
                if (value.equalsIgnoreCase("true")) {
                    // Receives the filtered listImage, so only the names actually sent get
                    // flagged. Images not found keep their pending flags.
                    updateIsSyncImageTable(listImage);
                }
            } catch (Exception e) {
                String logType = "uploadImageBase64";
                String description = Utils.getShortExceptionInfo(e);
                insertLoc(logType, description);
            }
        };
        Response.ErrorListener errorListener = error -> {
            String logType = "uploadImageBase64";
            String description = Utils.getShortVolleyError(error);
            insertLoc(logType, description);
        };
        // This request uses the five-argument JsonRequest constructor, so no access token is
        // passed to it. Nothing after this stage calls another stage.
        JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonSendObject, uploadCustomerImageLis, errorListener);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "product_requests");
    }

    /**
     * Collects pending images from four tables in one transaction, in a fixed order: outlet
     * pictures, POSM, display tracking, then customer images. The list is created before the try
     * block, so a failure returns whatever entries were gathered up to that point rather than
     * null.
     */
    private List<JSONObject> getImageUploadInfo() {
        List<JSONObject> listImage = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            // OutletPicsTracking, POSMTracking and DisplayTracking select on IsSyncImage =
            // 'false'. That flag is separate from the IsSync flag their own metadata stages set.
            Cursor cursorOutlet = database.rawQuery("SELECT * FROM OutletPicsTracking WHERE IsSyncImage = 'false'", null);
            for (int i = 0; i < cursorOutlet.getCount(); i++) {
                cursorOutlet.moveToPosition(i);
                String imageNameOutlet = cursorOutlet.getString(cursorOutlet.getColumnIndexOrThrow("ImageName"));
                String customerOutlet = cursorOutlet.getString(cursorOutlet.getColumnIndexOrThrow("CustCode"));
                JSONObject imageNameOutletObject = new JSONObject();
                imageNameOutletObject.put("ImageName", imageNameOutlet);
                imageNameOutletObject.put("CustCode", customerOutlet);
                listImage.add(imageNameOutletObject);
            }

            Cursor cursorPOSM = database.rawQuery("SELECT * FROM POSMTracking WHERE IsSyncImage = 'false'", null);
            for (int i = 0; i < cursorPOSM.getCount(); i++) {
                cursorPOSM.moveToPosition(i);
                String imageNamePOSM = cursorPOSM.getString(cursorPOSM.getColumnIndexOrThrow("ImageName"));
                String customerPOSM = cursorPOSM.getString(cursorPOSM.getColumnIndexOrThrow("CustCode"));
                JSONObject imageNamePOSMObject = new JSONObject();
                imageNamePOSMObject.put("ImageName", imageNamePOSM);
                imageNamePOSMObject.put("CustCode", customerPOSM);
                listImage.add(imageNamePOSMObject);
            }

            Cursor cursorDisplayTracking = database.rawQuery("SELECT * FROM DisplayTracking WHERE IsSyncImage = 'false'", null);
            for (int i = 0; i < cursorDisplayTracking.getCount(); i++) {
                cursorDisplayTracking.moveToPosition(i);
                String imageDisplayTracking = cursorDisplayTracking.getString(cursorDisplayTracking.getColumnIndexOrThrow("ImageName"));
                String customerDisplayTracking = cursorDisplayTracking.getString(cursorDisplayTracking.getColumnIndexOrThrow("CustCode"));
                JSONObject imageNameOutletObject = new JSONObject();
                imageNameOutletObject.put("ImageName", imageDisplayTracking);
                imageNameOutletObject.put("CustCode", customerDisplayTracking);
                listImage.add(imageNameOutletObject);
            }

            // CustomerImage selects on IsSync and uses the columns Image and CustomerCode. These
            // are stored under the same ImageName and CustCode keys as the other tables, so later
            // code treats all four sources alike.
            Cursor cursorCustomerImage = database.rawQuery("SELECT * FROM CustomerImage WHERE IsSync = 'false'", null);
            for (int i = 0; i < cursorCustomerImage.getCount(); i++) {
                cursorCustomerImage.moveToPosition(i);
                String imageCustomerImage = cursorCustomerImage.getString(cursorCustomerImage.getColumnIndexOrThrow("Image"));
                String customercursorCustomerImage = cursorCustomerImage.getString(cursorCustomerImage.getColumnIndexOrThrow("CustomerCode"));
                JSONObject imageNameOutletObject = new JSONObject();
                imageNameOutletObject.put("ImageName", imageCustomerImage);
                imageNameOutletObject.put("CustCode", customercursorCustomerImage);
                listImage.add(imageNameOutletObject);
            }

            cursorCustomerImage.close();
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "getImageUploadInfo";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }
        return listImage;
    }

    /**
     * Sets the flag on the rows of the images sent, by name, in all four tables. Rows added after
     * getImageUploadInfo ran, and images that were not found, wait for the next pass. It does not
     * continue the chain: this is the end of a pass.
     */
    private void updateIsSyncImageTable(List<JSONObject> listImage) {
        try {
            database.beginTransactionNonExclusive();

            // The two ContentValues are built once, outside the loop, because every matched row
            // receives the same value.
            ContentValues syncedImage = new ContentValues();
            syncedImage.put("IsSyncImage", "true");
            ContentValues synced = new ContentValues();
            synced.put("IsSync", "true");
            for (JSONObject image : listImage) {
                // If getString throws, the catch below runs before setTransactionSuccessful. The
                // transaction then ends without being marked successful, and every update made in
                // this call is undone.
                String[] name = new String[]{image.getString("ImageName")};
                database.update("OutletPicsTracking", syncedImage, "ImageName = ?", name);
                database.update("POSMTracking", syncedImage, "ImageName = ?", name);
                database.update("DisplayTracking", syncedImage, "ImageName = ?", name);
                // CustomerImage rows are matched on the Image column and get IsSync rather than
                // IsSyncImage, in line with how getImageUploadInfo selects them.
                database.update("CustomerImage", synced, "Image = ?", name);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncImageTable";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Unlike the other stages, the list here is a local variable rather than a field. Only the
     * upload call and its listener hold it.
     */
    private void getDisplayDetail() {
        List<DisplayDetail> listDisplayDetail;
        listDisplayDetail = new ArrayList<>();
        try {
            // get all data from sqlite

            database.beginTransactionNonExclusive();
            // The GetDisplayDetail string resource decides which rows are read. The catch only
            // logs, and the upload below runs with any rows loaded before a failure.
            Cursor cursor = database.rawQuery(activity.getString(R.string.GetDisplayDetail), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DisplayDetail item = new DisplayDetail();
                item.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                item.setDisplayBreakCode(cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode")));
                item.setDisplayCode(cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode")));
                item.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                item.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                listDisplayDetail.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getDisplayDetail";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }
        uploadDisplayDetail(listDisplayDetail);
    }

    //=====UPLOAD DisplayDetail to SERVER=======
    private void uploadDisplayDetail(List<DisplayDetail> list) {
        if (!list.isEmpty()) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());

                    JSONArray listDisplayPromoCusts = new JSONArray();
                    for (DisplayDetail item : list)
                    {
                        JSONObject displayPromoCust = new JSONObject();
                        displayPromoCust.put("DisplayCode", item.getDisplayCode());
                        displayPromoCust.put("DisplayBreakCode", item.getDisplayBreakCode());
                        displayPromoCust.put("CustCode", item.getCustCode());
                        displayPromoCust.put("Status", item.getStatus());
                        displayPromoCust.put("CpnyCode", item.getCpnyCode());
                        listDisplayPromoCusts.put(displayPromoCust);
                    }

                    jsonSendObject.put("ListDisplayCust", listDisplayPromoCusts);
                } catch (Exception ex) {
                    String logType = "uploadDisplayDetail";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = String.format(EndPoints.UPLOAD_DISPLAYDETAIL);
                Response.Listener<JSONObject> uploadSyncListener = response -> {
                    try {
                        String kq = response.getString("Success");
                        if (kq.equalsIgnoreCase("true")) {
                            // No list is passed here, because updateIsSyncDisplayDetail flags the
                            // whole table rather than the rows that were sent.
                            updateIsSyncDisplayDetail();
                        }
                    } catch (Exception e) {
                        String logType = "uploadDisplayDetail";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                Response.ErrorListener uploadSyncErrorListener = error -> {
                    String logType = "uploadDisplayDetail";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest jsonReq = new JsonRequest(Request.Method.POST, url, jsonSendObject, uploadSyncListener, uploadSyncErrorListener, null, user.getAccessToken());
                jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonReq.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
            }
        } else {
            getDisplayImage();
        }
    }

    private void updateIsSyncDisplayDetail() {
        try {
            database.beginTransactionNonExclusive();
            ContentValues cv = new ContentValues();
            cv.put("IsSync", "true");
            // With a null where clause, every DisplayDetail row is set to IsSync "true". That
            // includes rows added after getDisplayDetail ran.
            database.update("DisplayDetail", cv, null, null);

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncDisplayDetail";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            // From finally, so display tracking runs whether or not the update succeeded.
            getDisplayImage();
        }
    }

    /**
     * Reads display tracking rows with an exclusive transaction into the static
     * displayTrackingList. The catch only logs, and the upload runs afterwards.
     */
    private void getDisplayImage() {
        try {
            displayTrackingList.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(activity.getString(R.string.GetDisplayTracking), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String cpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                String displayCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode"));
                String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
                String sessiontime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String displayBreakCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                // The constructor takes its arguments in a different order from the column reads
                // above (displayCode, qty, note, imageName, sessiontime, status, visitDate,
                // displayBreakCode). Any change has to follow the constructor's order.
                DisplayTracking item = new DisplayTracking(cpnyCode, userCode, custCode, displayCode, qty, note, imageName, sessiontime, status, visitDate, displayBreakCode);
                displayTrackingList.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getDisplayImage";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }
        UploadDisplayTracking(displayTrackingList);
    }

    private void UploadDisplayTracking(List<DisplayTracking> list) {
        if (!list.isEmpty()) {
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());
                    JSONArray listDisplayTracking = new JSONArray();
                    for (DisplayTracking locationTracking : list)
                    {
                        JSONObject loc = new JSONObject();
                        loc.put("CpnyCode", locationTracking.getCpnyCode());
                        loc.put("SalesmanCode", locationTracking.getUserCode());
                        loc.put("CustomerCode", locationTracking.getCustCode());
                        loc.put("VisitDate", locationTracking.getVisitDate());
                        loc.put("DisplayCode", locationTracking.getDisplayCode());
                        loc.put("Image", locationTracking.getImageName());
                        // Mark is always 0 and Status always "N". Stored statuses are not sent in
                        // this payload.
                        loc.put("Mark", 0);
                        loc.put("CaptureTime", locationTracking.getSessionTime());
                        loc.put("Note", locationTracking.getNote());
                        loc.put("DisplayBreakCode", locationTracking.getDisplayBreakCode());
                        loc.put("Status", "N");
                        loc.put("Qty", locationTracking.getQty());
                        listDisplayTracking.put(loc);
                        jsonSendObject.put("ListDisplayTracking", listDisplayTracking);
                    }
                    // Writes the whole JSON body to logcat under the tag kquaaa before it is sent.
                    Log.d("kquaaa", jsonSendObject.toString());
                } catch (Exception ex) {
                    // Errors while building this body are logged under the type getDisplayImage.
                    // Response errors below use UploadDisplayTracking, so log searches need both
                    // names.
                    String logType = "getDisplayImage";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = String.format(EndPoints.INSERT_TABLE_DISPLAYTRACKING);
                Response.Listener<JSONObject> listener = response -> {
                    try {
                        String value = response.getString("Success");
                        if (value.equalsIgnoreCase("true")) {
                            updateIsSyncOutletDisplayTracking(list);
                        }
                    } catch (Exception e) {
                        String logType = "UploadDisplayTracking";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                Response.ErrorListener errorListener = error -> {
                    String logType = "UploadDisplayTracking";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonSendObject, listener, errorListener, null, user.getAccessToken());
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            getPOSMTracking();
        }
    }

    /**
     * Matches rows by ImageName and sets only IsSync. IsSyncImage stays "false", so the file
     * upload at the end of the pass still picks these images up.
     */
    private void updateIsSyncOutletDisplayTracking(List<DisplayTracking> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                database.update("DisplayTracking", cv, "ImageName = ?",
                        new String[]{String.valueOf(list.get(i).getImageName())});
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncOutletDisplayTracking";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            getPOSMTracking();
        }
    }

    /**
     * Reads pending POSM rows with an exclusive transaction. The catch only logs, and
     * UploadMTracking runs afterwards with the rows loaded.
     */
    private void getPOSMTracking() {
        try {
            posmTrackingList.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(String.format(activity.getString(R.string.GetPOSMTracking)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String cpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                String productCode = cursor.getString(cursor.getColumnIndexOrThrow("ProductCode"));
                String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
                String sessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                String position = cursor.getString(cursor.getColumnIndexOrThrow("Position"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                // The constructor takes its arguments as productCode, qty, imageName, sessionTime,
                // position, description, status, visitDate, which is not the order of the column
                // reads above.
                POSMTracking item = new POSMTracking(cpnyCode, userCode, custCode, productCode, qty, imageName, sessionTime, position, description, status, visitDate);
                posmTrackingList.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getPOSMTracking";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }
        UploadMTracking(posmTrackingList);
    }

    /**
     * Empty skips to the count-stock stage. On success, rows are flagged by image name and the
     * chain moves on to count stock.
     */
    private void UploadMTracking(List<POSMTracking> list) {
        if (!list.isEmpty()) {
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());
                    JSONArray listPOSSMTracking = new JSONArray();
                    for (POSMTracking locationTracking : list)
                    {
                        JSONObject loc = new JSONObject();
                        loc.put("CpnyCode", locationTracking.getCpnyCode());
                        loc.put("SalesmanCode", locationTracking.getUserCode());
                        loc.put("CustomerCode", locationTracking.getCustCode());
                        loc.put("VisitDate", locationTracking.getVisitDate());
                        loc.put("ProductCode", locationTracking.getProductCode());
                        loc.put("Image", locationTracking.getImageName());
                        loc.put("CaptureTime", locationTracking.getSessionTime());
                        loc.put("Position", locationTracking.getPosition());
                        loc.put("Description", locationTracking.getDescription());
                        // Status is always sent as "N", and the stored session time goes out as
                        // CaptureTime.
                        loc.put("Status", "N");
                        loc.put("Qty", locationTracking.getQty());
                        listPOSSMTracking.put(loc);
                        jsonSendObject.put("ListPOSMTracking", listPOSSMTracking);
                    }
                } catch (Exception ex) {
                    // Every failure in this stage, whether building, parsing or a network error,
                    // is logged under the type updateIsSyncOutletDisplayTracking.
                    String logType = "updateIsSyncOutletDisplayTracking";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = String.format(EndPoints.INSERT_TABLE_POSMTRACKING);
                Response.Listener<JSONObject> listener = response -> {
                    try {
                        String value = response.getString("Success");
                        if (value.equalsIgnoreCase("true")) {
                            updateIsSyncOutletPOSMTracking(list);
                        }
                    } catch (Exception e) {
                        String logType = "updateIsSyncOutletDisplayTracking";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                Response.ErrorListener errorListener = error -> {
                    String logType = "updateIsSyncOutletDisplayTracking";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonSendObject, listener, errorListener, null, user.getAccessToken());
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            getCountStock();
        }
    }

    /**
     * Sets IsSync on POSMTracking rows matched by ImageName, then calls getCountStock from
     * finally.
     */
    private void updateIsSyncOutletPOSMTracking(List<POSMTracking> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                database.update("POSMTracking", cv, "ImageName = ?",
                        new String[]{String.valueOf(list.get(i).getImageName())});
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncOutletPOSMTracking";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            getCountStock();
        }
    }

    /**
     * Reads count-stock rows from the GetCountStockToUpload resource. The catch only logs, and the
     * upload below always runs.
     */
    private void getCountStock() {
        try {
            outletCountStockList.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(activity.getString(R.string.GetCountStockToUpload), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String cpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String productCode = cursor.getString(cursor.getColumnIndexOrThrow("ProductCode"));
                String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                String qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                // The constructor takes custCode before userCode, the reverse of the order the
                // columns are read in.
                OutletCountStock item = new OutletCountStock(cpnyCode, custCode, userCode, productCode, qty, note, status, visitDate);
                outletCountStockList.add(item);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getCountStock";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
        }

        UploadOuletCountStock(outletCountStockList);
    }

    private void UploadOuletCountStock(List<OutletCountStock> list) {
        if (!list.isEmpty()) {
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());
                    JSONArray listOCS = new JSONArray();
                    for (OutletCountStock locationTracking : list)
                    {
                        JSONObject loc = new JSONObject();
                        loc.put("CpnyCode", locationTracking.getCpnyCode());
                        loc.put("SalesmanCode", locationTracking.getUserCode());
                        loc.put("CustomerCode", locationTracking.getCustCode());
                        loc.put("ProductCode", locationTracking.getProductCode());
                        loc.put("VisitDate", locationTracking.getVisitDate());
                        loc.put("Qty", locationTracking.getQty());
                        // Note is always sent as an empty string. The stored note that was read
                        // into the entity is not used here.
                        loc.put("Note", "");
                        loc.put("Status", locationTracking.getStatus());
                        listOCS.put(loc);
                        jsonSendObject.put("ListOCS", listOCS);
                    }
                } catch (Exception ex) {
                    String logType = "UploadOuletCountStock";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = String.format(EndPoints.INSERT_OUTLET_COUNT_STOCK);
                Response.Listener<JSONObject> listener = response -> {
                    try {
                        String value = response.getString("Success");
                        if (value.equalsIgnoreCase("true")) {
                            // On success, startUpdateIssyncOuletCountStock flags the rows and then
                            // starts the no-order stage.
                            startUpdateIssyncOuletCountStock(list);
                        }
                    } catch (Exception e) {
                        String logType = "UploadOuletCountStock";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                Response.ErrorListener errorListener = error -> {
                    String logType = "UploadOuletCountStock";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonSendObject, listener, errorListener, null, user.getAccessToken());
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            getOMNoOrder();
        }
    }

    /**
     * Matches only on CustCode, so each update flags every count-stock row of that customer,
     * including rows that were not in the sent list. Example: two products sent for customer C1
     * run the same C1 update twice, and both times it flags all of C1's rows.
     */
    private void startUpdateIssyncOuletCountStock(List<OutletCountStock> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                database.update("OutletCountStock", cv, "CustCode = ?",
                        new String[]{String.valueOf(list.get(i).getCustCode())});
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "startUpdateIssyncOuletCountStock";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            // From finally, so the no-order stage starts even if flagging rolled back.
            getOMNoOrder();
        }

    }

    /**
     * The upload call sits in finally, so it runs even when the read throws, using whatever rows
     * were loaded before the failure.
     */
    private void getOMNoOrder() {
        OM_NoOrder om;
        listOmNoOrders.clear();
        try {
            // get all data from sqlite
            database.beginTransactionNonExclusive();
            // The GetOM_NoOrder string resource decides which visits are pending.
            Cursor cursor = database.rawQuery(activity.getString(R.string.GetOM_NoOrder), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                om = new OM_NoOrder();
                om.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                om.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                om.setSalesmanCode(cursor.getString(cursor.getColumnIndexOrThrow("SalesmanCode")));
                om.setCustomerCode(cursor.getString(cursor.getColumnIndexOrThrow("CustomerCode")));
                om.setVisitDate(cursor.getString(cursor.getColumnIndexOrThrow("VisitDate")));
                om.setReasonCode(cursor.getString(cursor.getColumnIndexOrThrow("ReasonCode")));
                om.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                listOmNoOrders.add(om);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            String logType = "getOMNoOrder";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            uploadOMNoOrder(listOmNoOrders);
        }
    }

    //=====UPLOAD OMNO Order to SERVER========
    private void uploadOMNoOrder(List<OM_NoOrder> list) {
        if (!list.isEmpty()) {
            if (user != null) {
                JSONObject jsonSendObject = new JSONObject();
                try {
                    jsonSendObject.put("CreatedScreen", "android_" + Utils.getVersion(activity));
                    jsonSendObject.put("UserCode", user.getUserCode());
                    JSONObject jsonTime = new JSONObject();
                    JSONArray listNoOrder = new JSONArray();
                    for (OM_NoOrder item : list)
                    {
                        JSONObject noOrder = new JSONObject();
                        noOrder.put("CpnyCode", item.getCpnyCode());
                        noOrder.put("SalesmanCode", item.getSalesmanCode());
                        noOrder.put("CustomerCode", item.getCustomerCode());
                        noOrder.put("VisitDate", item.getVisitDate());
                        noOrder.put("Note", item.getNote());
                        noOrder.put("ReasonCode", item.getReasonCode());
                        noOrder.put("Status", item.getStatus());
                        listNoOrder.put(noOrder);
                    }
                    jsonSendObject.put("listOM_NoOrder", listNoOrder);
                } catch (JSONException ex) {
                    String logType = "uploadOMNoOrder";
                    String description = Utils.getShortExceptionInfo(ex);
                    insertLoc(logType, description);
                    return;
                }
                String url = String.format(EndPoints.UPLOAD_OM_NOORDER);
                //Response Listener
                Response.Listener<JSONObject> uploadNoOrderListener = response -> {
                    try {
                        String kq = response.getString("Success");
                        if (kq.equalsIgnoreCase("true")) {
                            // On success, the visits are flagged by updateIsSyncNoOrder, which
                            // then starts the image stage.
                            updateIsSyncNoOrder(list);
                        }
                    } catch (JSONException e) {
                        String logType = "uploadOMNoOrder";
                        String description = Utils.getShortExceptionInfo(e);
                        insertLoc(logType, description);
                    }
                };
                //Error Listener
                Response.ErrorListener uploadNoOrderErrorListener = error -> {
                    String logType = "uploadOMNoOrder";
                    String description = Utils.getShortVolleyError(error);
                    insertLoc(logType, description);
                };
                JsonRequest jsonReq = new JsonRequest(Request.Method.POST, url, jsonSendObject, uploadNoOrderListener, uploadNoOrderErrorListener, null, user.getAccessToken());
                jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonReq.setShouldCache(false);
                // Adding request to request queue
                MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
            }
        } else {
            uploadImageBase64();
        }
    }

    /**
     * Matches rows by company, salesman, customer and the VisitDate that was read and sent, so a
     * visit of an earlier day is flagged too.
     */
    private void updateIsSyncNoOrder(List<OM_NoOrder> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                String condition = "CpnyCode = ? AND SalesmanCode = ? AND CustomerCode = ? AND "
                        + "VisitDate = ?";
                String[] conditionArgs = new String[]{
                        String.valueOf(list.get(i).getCpnyCode()),
                        String.valueOf(list.get(i).getSalesmanCode()),
                        String.valueOf(list.get(i).getCustomerCode()),
                        String.valueOf(list.get(i).getVisitDate())
                };
                // Each sent visit updates the OMNoOrder rows that match all four values. A null
                // value becomes the text "null" through String.valueOf.
                database.update("OMNoOrder", cv, condition, conditionArgs);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            String logType = "updateIsSyncNoOrder";
            String description = Utils.getShortExceptionInfo(ex);
            insertLoc(logType, description);
        } finally {
            database.endTransaction();
            // The image stage is started from finally, so it runs even if flagging the no-order
            // rows fails.
            uploadImageBase64();
        }
    }

    //======INSERT LOG information ================
    private void insertLoc(String logType, String des) {
        String LogTime = Utils.getDay();
        try {
            database.beginTransactionNonExclusive();
            ContentValues cv = new ContentValues();
            cv.put("CustCode", "");
            cv.put("LogType", logType);
            cv.put("Descr", des);
            cv.put("LogTime", LogTime);
            cv.put("IMEINbr", "");
            cv.put("IsSync", "true");
            database.insert("Log", null, cv);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            // If writing the log row itself fails, the error message is shown as a short Toast
            // through the activity instead of being recorded.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Always ends this method's transaction, so the nesting depth returns to what the
            // caller had opened.
            database.endTransaction();
        }
    }
}
