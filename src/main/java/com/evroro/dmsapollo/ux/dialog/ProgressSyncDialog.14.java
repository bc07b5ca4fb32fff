package com.evroro.dmsapollo.ux.dialog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.GsonRequest;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.entities.Cart;
import com.evroro.dmsapollo.entities.CartDetailResponse;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OM_NoOrder;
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

/**
 * Dialog that runs the sync pipeline as a chain of callbacks. Each step either advances the shared
 * progress value and starts the next step, or logs a failure code with insertLoc and shows the
 * sync error dialog, which stops the chain. Progress checkpoints in this part are 60, 62 and 64.
 */
public class ProgressSyncDialog extends DialogFragment {

    /**
     * Static, so the percentage outlives this dialog instance and is shared by every instance.
     * Steps assign fixed checkpoints rather than incrementing, so a repeated step does not push
     * the value past its checkpoint.
     */
    public static int progress = 0;

    private RoundCornerProgressBar progressBar;
    private SQLiteDatabase database;
    private User user;
    public List<OM_NoOrder> listOmNoOrders;
    /**
     * Static and shared across instances, like progress.
     */
    public static List<LocationTracking> list;

    private TextView txtProcess;

    /**
     * GET the user's orders. A non-empty list goes to deleteOrder, which is not defined in this
     * class. An empty or null list skips the order and detail steps, sets progress to 62 and jumps
     * straight to the no-order stage.
     */
    private void loadOrder() {
        String url = String.format(EndPoints.LOAD_ORDER, user.getUserCode());
        GsonRequest<Cart> request = new GsonRequest<>(Request.Method.GET, url, null, Cart.class, new Response.Listener<Cart>() {
            @Override
            public void onResponse(Cart response) {
                // A null list and an empty list take the same path, so a response with no
                // cartItems field is treated as "nothing to download".
                if (response.getCartItems() != null && response.getCartItems().size() > 0) {
                    insertLoc("SLCL","Load Order thanh cong","true");
                    deleteOrder(response.getCartItems());
                } else {
                    progress = 62;

                    txtProcess.setText(String.valueOf(progress) + " %");
                    progressBar.setProgress(progress);
                    showDialog(progress);
                    getOMNoOrder();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is logged twice, once as a step failure and once as an OFF
                // event, before the error dialog stops the chain.
                insertLoc("FLCL","Load Cycle that bai","false");
                insertLoc("OFF","Khong the ket noi internet","false");

                showDialogErrorSync("Load Order");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Same shape as loadOrder for order details. A non-empty list goes to deletOrderDetail, which
     * is also not defined in this class. An empty list also lands on 62 and getOMNoOrder.
     */
    private void loadOrderDetail() {
        String url = String.format(EndPoints.LOAD_ORDER_DETAIL, user.getUserCode());
        GsonRequest<CartDetailResponse> request = new GsonRequest<>(Request.Method.GET, url, null, CartDetailResponse.class, new Response.Listener<CartDetailResponse>() {
            @Override
            public void onResponse(CartDetailResponse response) {
                if (response.getCartItems() != null && response.getCartItems().size() > 0) {
                    insertLoc("SLCL","Load OrderDetail thanh cong","true");
                    deletOrderDetail(response.getCartItems());
                } else {
                    progress = 62;

                    txtProcess.setText(String.valueOf(progress) + " %");
                    progressBar.setProgress(progress);
                    showDialog(progress);
                    getOMNoOrder();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLCL","Load OrderDetail that bai","false");
                insertLoc("OFF","Khong the ket noi internet","false");

                showDialogErrorSync("Load OrderDetail");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Writes downloaded orders into the local [Order] table inside one transaction. The next step,
     * loadOrderDetail, runs only when every row was inserted.
     */
    private void insertOrder(final List<CartItem> orders) {
        // Empties the shared detail list held by GlobaDataHolder before new orders arrive, so the
        // list cannot keep detail lines from a previous sync.
        if (GlobaDataHolder.getGlobaDataHolder().getListDetail().size() > 0) {
            GlobaDataHolder.getGlobaDataHolder().getListDetail().clear();
        }
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (CartItem e : orders) {
                ContentValues values = new ContentValues();
                values.put("Code", e.getCode());
                values.put("CpnyCode", e.getCpnyCode());
                values.put("BackOrderCode", e.getBackOrderCode());
                values.put("TranType", e.getTranType());
                values.put("Type", e.getType());
                values.put("CustCode", e.getCustCode());
                values.put("TotalQty", e.getTotalQty());
                values.put("TotalQtyBottle", e.getTotalQtyBottle());
                values.put("TxbAmt", e.getTxbAmt());
                values.put("TaxAmt", e.getTaxAmt());
                values.put("OrigAmt", e.getOrigAmt());
                values.put("Amount", e.getAmount());
                values.put("DocDiscManual", e.getDocdiscManual());
                values.put("ShippingFee", e.getShippingFee());
                values.put("DocDiscPercentManual", e.getDocdiscPercentManual());
                values.put("DocDiscPercent", e.getDocDiscPercent());
                values.put("DocDisc", e.getDocDisc());
                values.put("DocDiscID", e.getDocDiscID());
                values.put("DocDiscSeq", e.getDocDiscSeq());
                values.put("GroupDisc", e.getGroupDisc());
                values.put("LineDisc", e.getLineDisc());
                values.put("OrderDate", e.getOrderDate());
                values.put("ShipDate", e.getShipDate());
                values.put("BillDate", e.getBillDate());
                values.put("Salesman", e.getSalesman());
                values.put("ShipmanCode", e.getShipman());
                values.put("Cashier", e.getCashier());
                values.put("Status", e.getStatus());
                values.put("Note", e.getNote());
                values.put("CycleNbr", e.getCycleNbr());
                values.put("ContractCode", e.getContractCode());
                values.put("ReasonCode", e.getReasonCode());
                // Rows that come from the server are marked as already synced, which keeps them
                // out of any later upload of unsynced rows.
                values.put("IsSync", "true");
                values.put("SiteCode", e.getSiteCode());
                // "Order" is an SQL keyword, so the table name has to be bracketed.
                long id = database.insert("[Order]", null, values);

                // insert returns -1 on a constraint or other failure. The loop stops there, but
                // setTransactionSuccessful still runs, so the rows inserted before the failure are
                // committed. The count check below then keeps the chain from advancing.
                if (id == -1) {
                    showDialogErrorSync("Insert Order");
                    insertLoc("FIO","Insert Order thất bại","false");
                    break;
                }

                count++;
                Log.i("kqua", "Newly inserted Order row id: " + id);
            }
            // Reached only when no exception was thrown. If an exception occurs, endTransaction
            // rolls everything back and only a toast is shown.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // With an empty orders list, count (0) equals size (0), so the chain still advances to 60
        // and loads details.
        if(count==orders.size()){
            insertLoc("SIO","Insert Order thành công","true");
            progress = 60;

            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadOrderDetail();
        }

    }

    /**
     * Inserts downloaded detail lines into OrderDetail. When every insert succeeds, it sets
     * progress to 62 and moves on to getOMNoOrder. The partial-commit and empty-list behaviour is
     * the same as insertOrder.
     */
    private void insertOrderDetail(final List<CartItemDetail> details) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (CartItemDetail e : details) {
                ContentValues values = new ContentValues();
                values.put("Code", e.getCode());
                values.put("CpnyCode", e.getCpnyCode());
                values.put("OrderCode", e.getOrderCode());
                values.put("ProductCode", e.getProductCode());
                values.put("ProductType", e.getProductType());
                values.put("ParentProductCode", e.getParentProductCode());
                values.put("Qty", e.getQty());
                values.put("QtyCS", e.getQtyBox());
                values.put("QtyEA", e.getQtyOdd());
                values.put("Unit", e.getUnit());
                values.put("UnitRate", e.getUnitRate());
                values.put("UnitMullDiv", e.getUnitMuldiv());
                values.put("Price", e.getPrice());
                values.put("PriceManual", e.getPriceManual());
                // Amounts are boxed through Double.valueOf, so ContentValues stores them as REAL.
                values.put("TaxAmt", Double.valueOf(e.getTaxAmt()));
                values.put("TxbAmt", Double.valueOf(e.getTxbAmt()));
                values.put("OrigAmt", Double.valueOf(e.getOrigAmt()));
                values.put("Amount", Double.valueOf(e.getAmount()));
                // The server sends FreeItem as "true"/"false"; the local table stores 1/0
                if (e.getFreeItem().equalsIgnoreCase("false")) {
                    e.setFreeItem("0");
                } else if (e.getFreeItem().equalsIgnoreCase("true")) {
                    e.setFreeItem("1");
                }
                values.put("FreeItem", e.getFreeItem());
                // Downloaded lines are always stored as non-promotion rows.
                values.put("isPromotion", "false");
                values.put("TaxID", e.getTaxID());
                values.put("SiteCode", e.getSiteCode());
                values.put("WhseLoc", e.getWhseLoc());
                values.put("GroupDisc", e.getGroupDisc());
                values.put("GroupDiscPercent", e.getGroupDiscPercent());
                values.put("GroupDiscID", e.getGroupDiscID());
                values.put("GroupDiscSeq", e.getGroupDiscSeq());
                values.put("GroupDiscManual", e.getGroupDiscManual());
                values.put("LineDisc", e.getLineDisc());
                values.put("LineDiscManual", e.getLineDiscManual());
                values.put("LineDiscPercent", e.getLineDiscPercent());
                values.put("LineDiscPercentManual", e.getLineDiscPercentManual());
                values.put("DiscID", e.getDiscID());
                values.put("DiscSeq", e.getDiscSeq());
                values.put("Status", e.getStatus());
                values.put("Note", e.getNote());
                values.put("IsSync", "true");
                values.put("BottleCode", e.getBottleCode());
                values.put("PalletCode",e.getPalletCode());
                long id = database.insert("OrderDetail", null, values);

                if (id == -1) {
                    showDialogErrorSync("Insert OrderDetail");
                    insertLoc("FIOD","Insert OrderDetail thất bại","false");
                    break;
                }

                count++;
                Log.i("kqua", "Newly inserted OrderDetail row id: " + id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if(count==details.size()){
            insertLoc("SIOD","Insert OrderDetail thành công","true");
            progress = 62;

            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getOMNoOrder();
        }

    }

    /**
     * Reads local no-order visit records with the query stored in the GetOM_NoOrder string
     * resource. The list is cleared first, so records from a previous run are not uploaded twice.
     * If any rows come back they are uploaded. Otherwise the chain skips ahead to 64 and
     * loadOM_NoOrder.
     */
    private void getOMNoOrder() {
        listOmNoOrders.clear();
        try {
            database.beginTransactionNonExclusive();
            // The query must return the columns Note, CpnyCode, SalesmanCode, CustomerCode,
            // VisitDate, ReasonCode and Status. Otherwise getColumnIndexOrThrow throws, and the
            // list stays partly filled.
            String SQLQuery = getString(R.string.GetOM_NoOrder);
            Cursor mCursor = database.rawQuery(SQLQuery, null);
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToPosition(i);
                OM_NoOrder om = new OM_NoOrder();
                om.setNote(mCursor.getString(mCursor.getColumnIndexOrThrow("Note")));
                om.setCpnyCode(mCursor.getString(mCursor.getColumnIndexOrThrow("CpnyCode")));
                om.setSalesmanCode(mCursor.getString(mCursor.getColumnIndexOrThrow("SalesmanCode")));
                om.setCustomerCode(mCursor.getString(mCursor.getColumnIndexOrThrow("CustomerCode")));
                om.setVisitDate(mCursor.getString(mCursor.getColumnIndexOrThrow("VisitDate")));
                om.setReasonCode(mCursor.getString(mCursor.getColumnIndexOrThrow("ReasonCode")));
                om.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("Status")));
                listOmNoOrders.add(om);
            }
            database.setTransactionSuccessful();
            // The cursor is closed only on the success path. If reading a row throws, the cursor
            // stays open.
            mCursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        // After an exception, any rows read before the failure are still uploaded.
        if (listOmNoOrders.size() > 0)
            uploadOMNoOrder1(listOmNoOrders);
        else {
            progress = 64;

            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadOM_NoOrder();
        }
    }

    /**
     * POSTs the records to UPLOAD_OM_NOORDER with the user's access token. When the server answers
     * Success other than "false", the local rows are marked synced. If user is null, nothing is
     * sent and the chain stops silently. An empty list skips ahead to 64.
     */
    private void uploadOMNoOrder1(final List<OM_NoOrder> orYears) {
        if (orYears.size() > 0) {
            if (user != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // CreatedScreen carries the app version, for example "android_1.2".
                    jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonObject.put("UserCode", user.getUserCode());
                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (OM_NoOrder e : orYears) {
                        obj = new JSONObject();
                        obj.put("CpnyCode", e.getCpnyCode());
                        obj.put("SalesmanCode", e.getSalesmanCode());
                        obj.put("CustomerCode", e.getCustomerCode());
                        obj.put("VisitDate", e.getVisitDate());
                        obj.put("Note", e.getNote());
                        obj.put("ReasonCode", e.getReasonCode());
                        obj.put("Status", e.getStatus());
                        array.put(obj);
                    }

                    jsonObject.put("listOM_NoOrder", array);
                    Log.d("kquaaa", jsonObject.toString());
                } catch (JSONException e) {

                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                // String.format with no arguments still parses the string, so a literal '%' in the
                // endpoint would have to be written as "%%".
                String url = String.format(EndPoints.UPLOAD_OM_NOORDER);
                JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Throws JSONException if the response has no Success field. That
                            // exception is only printed, so neither the success path nor the error
                            // path runs and the chain stops.
                            String success = response.getString("Success");
                            if (success.equalsIgnoreCase("false")) {
                                String messageCode = response.getString("MessageCode");
                                showDialogErrorSync("Upload OM_NoOrder");
                                insertLoc("FULOMN","Sai du lieu","false");
                                MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

                            } else {

                                insertLoc("SULOMN","Upload OM_NoOrder thành công","true");
                                updateIsSyncNoOrder(orYears);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showDialogErrorSync("Upload OM_NoOrder");
                        insertLoc("OFF","Không thể kết nối internet","false");
                        insertLoc("FULOMN","Upload OM_NoOrder that bai","false");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            progress = 64;

            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadOM_NoOrder();
        }
    }

    /**
     * Identical to uploadOMNoOrder1 except that it posts to UPLOAD_OM_NOORDER1 and passes the URL
     * without String.format. In this class, getOMNoOrder calls only uploadOMNoOrder1.
     */
    private void uploadOMNoOrder(final List<OM_NoOrder> orYears) {
        if (orYears.size() > 0) {
            if (user != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonObject.put("UserCode", user.getUserCode());
                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (OM_NoOrder e : orYears) {
                        obj = new JSONObject();
                        obj.put("CpnyCode", e.getCpnyCode());
                        obj.put("SalesmanCode", e.getSalesmanCode());
                        obj.put("CustomerCode", e.getCustomerCode());
                        obj.put("VisitDate", e.getVisitDate());
                        obj.put("Note", e.getNote());
                        obj.put("ReasonCode", e.getReasonCode());
                        obj.put("Status", e.getStatus());
                        array.put(obj);
                    }

                    jsonObject.put("listOM_NoOrder", array);
                    Log.d("kquaaa", jsonObject.toString());
                } catch (JSONException e) {

                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String url = EndPoints.UPLOAD_OM_NOORDER1;
                JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            String success = response.getString("Success");
                            if (success.equalsIgnoreCase("false")) {
                                String messageCode = response.getString("MessageCode");
                                showDialogErrorSync("Upload OM_NoOrder");
                                insertLoc("FULOMN","Sai du lieu","false");
                                MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

                            } else {

                                insertLoc("SULOMN","Upload OM_NoOrder thành công","true");
                                updateIsSyncNoOrder(orYears);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showDialogErrorSync("Upload OM_NoOrder");
                        insertLoc("OFF","Không thể kết nối internet","false");
                        insertLoc("FULOMN","Upload OM_NoOrder that bai","false");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            progress = 64;

            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadOM_NoOrder();
        }
    }

    /**
     * Marks each uploaded record as IsSync = true, matched on company, salesman and customer for
     * today's date. When every update goes through, it sets progress to 64 and calls
     * loadOM_NoOrder.
     */
    private void updateIsSyncNoOrder(List<OM_NoOrder> cartItems) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < cartItems.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");
                // update returns the number of rows changed, so 0 means no row matched, and that
                // still counts as success. Only -1 takes the failure branch.
                long row = database.update("OMNoOrder", values, "CpnyCode = ?"
                        + " AND SalesmanCode = ?"
                        + " AND CustomerCode = ?"
                        + " AND strftime('%Y-%m-%d',VisitDate) = ?",
                        new String[]{String.valueOf(cartItems.get(i).getCpnyCode()),
                                String.valueOf(cartItems.get(i).getSalesmanCode()),
                                String.valueOf(cartItems.get(i).getCustomerCode()),
                                String.valueOf(Utils.getCurrentDay())});
                if (row == -1) {
                    insertLoc("FUDOMN","Update IsSync OMNoOrder that bai","false");
                    showDialogErrorSync("Update IsSync OMNoOrder");
                    break;
                }
                count++;
                Log.i("kqua", "Newly update OMNoOrder row id: " + row);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if(count==cartItems.size()){
            // The success entry reuses the failure code FUDOMN and is told apart only by its
            // "true" flag.
            insertLoc("FUDOMN","Update IsSync OMNoOrder thanh cong","true");
            progress = 64;
            progressBar.setProgress(progress);

            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadOM_NoOrder();
        }

    }

}
