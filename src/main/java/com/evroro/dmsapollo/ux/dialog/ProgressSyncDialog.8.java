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
import com.evroro.dmsapollo.entities.DisplayDetail;
import com.evroro.dmsapollo.entities.DisplayTracking;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.POSMTracking;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that uploads the pending rows as a chain of steps. Each step starts the next one only
 * from its success path or its empty path, so any failure stops the chain at that step. The shared
 * static fields carry progress and lists between the steps.
 */
public class ProgressSyncDialog extends DialogFragment {

    private static final String PRODUCT_REQUESTS_TAG = "product_requests";
    private static final String KEY_SUCCESS = "Success";
    private static final String KEY_MESSAGE_CODE = "MessageCode";


    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    /**
     * Progress is a percentage shown in the dialog and the bar. Each step sets a fixed value (13,
     * 14, 16) once it has finished, whether it uploaded something or found nothing to send.
     */
    public static int progress;
    /**
     * These lists are static and cleared before each reload. A second dialog instance would share
     * and overwrite them while a request that holds the old list is still running.
     */
    public static List<POSMTracking> posmTrackingList;
    public static List<DisplayTracking> displayTrackingList;
    public static List<LocationTracking> list;
    private SQLiteDatabase database;
    private User user;

    /**
     * Collects the name and customer code of every image not yet synced from four tables into one
     * list of uniform JSON objects. CustomerImage uses the columns Image and CustomerCode and the
     * flag IsSync, so each is mapped onto the ImageName/CustCode keys.
     */
    private List<JSONObject> getImageUploadInfo() {
        String imageName = null;
        String custCode = null;
        List<JSONObject> imageList = new ArrayList<>();
        try {
            // Any error is swallowed by the catch below and the images read so far are still
            // returned. The transaction is then ended without being marked successful, which only
            // rolls back, because nothing here writes.
            database.beginTransactionNonExclusive();
            // Get outlet images
            Cursor cursorImage = database.rawQuery("SELECT * FROM OutletPicsTracking WHERE IsSyncImage = 'false'", null);
            // getCount and moveToPosition walk the rows in order. A table with no matching rows
            // adds nothing.
            for (int i = 0; i < cursorImage.getCount(); i++) {
                cursorImage.moveToPosition(i);
                imageName = cursorImage.getString(cursorImage.getColumnIndexOrThrow("ImageName"));
                custCode = cursorImage.getString(cursorImage.getColumnIndexOrThrow("CustCode"));
                JSONObject imgJSON = new JSONObject();
                imgJSON.put("ImageName", imageName);
                imgJSON.put("CustCode", custCode);
                imageList.add(imgJSON);
            }
            // Get Posm images
            Cursor cursorPosm = database.rawQuery("SELECT * FROM POSMTracking WHERE IsSyncImage = 'false'", null);
            for (int i = 0; i < cursorPosm.getCount(); i++) {
                cursorPosm.moveToPosition(i);
                imageName = cursorPosm.getString(cursorPosm.getColumnIndexOrThrow("ImageName"));
                custCode = cursorPosm.getString(cursorPosm.getColumnIndexOrThrow("CustCode"));
                JSONObject imgJSON = new JSONObject();
                imgJSON.put("ImageName", imageName);
                imgJSON.put("CustCode", custCode);
                imageList.add(imgJSON);
            }
            // Get Display images
            Cursor cursorDisplay = database.rawQuery("SELECT * FROM DisplayTracking WHERE IsSyncImage = 'false'", null);
            for (int i = 0; i < cursorDisplay.getCount(); i++) {
                cursorDisplay.moveToPosition(i);
                imageName = cursorDisplay.getString(cursorDisplay.getColumnIndexOrThrow("ImageName"));
                custCode = cursorDisplay.getString(cursorDisplay.getColumnIndexOrThrow("CustCode"));
                JSONObject imgJSON = new JSONObject();
                imgJSON.put("ImageName", imageName);
                imgJSON.put("CustCode", custCode);
                imageList.add(imgJSON);
            }
            // Get Customer images
            Cursor cursorCustomer = database.rawQuery("SELECT * FROM CustomerImage WHERE IsSync = 'false'", null);
            for (int i = 0; i < cursorCustomer.getCount(); i++) {
                cursorCustomer.moveToPosition(i);
                imageName = cursorCustomer.getString(cursorCustomer.getColumnIndexOrThrow("Image"));
                custCode = cursorCustomer.getString(cursorCustomer.getColumnIndexOrThrow("CustomerCode"));
                JSONObject imgJSON = new JSONObject();
                imgJSON.put("ImageName", imageName);
                imgJSON.put("CustCode", custCode);
                imageList.add(imgJSON);
            }
            // Only this cursor is closed here. The outlet, POSM and display cursors are left to be
            // released elsewhere.
            cursorCustomer.close();
            database.setTransactionSuccessful();

        } catch (Throwable ignored) {
        }
        // endTransaction sits outside the try, so it runs even after the catch. If
        // beginTransactionNonExclusive itself threw, this call has no open transaction to end.
        database.endTransaction();
        return imageList;
    }

    /**
     * First step of this part of the chain: read the display detail rows and pass them to the
     * upload. The list is empty when the query fails, and the upload then treats it as nothing to
     * send and moves on.
     */
    private void getDisplayDetail() { // Upload danh sach display
        List<DisplayDetail> displayDetailList = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            // The SQL text comes from a string resource, so the selected columns must include the
            // five names read below.
            Cursor cursor = database.rawQuery(getString(R.string.GetDisplayDetail), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DisplayDetail item = new DisplayDetail();
                item.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                item.setDisplayBreakCode(cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode")));
                item.setDisplayCode(cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode")));
                item.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                item.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                displayDetailList.add(item);
            }
            database.setTransactionSuccessful();
            // The cursor is closed only on the success path. If a read throws, it stays open.
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        uploadDisplayDetail(displayDetailList);
    }

    /**
     * An empty list skips the network call and advances to 13 %. With rows but no user, nothing
     * happens and the chain stops here without any message.
     */
    private void uploadDisplayDetail(List<DisplayDetail> list) {
        if (list.size() > 0) {
            if (user != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // CreatedScreen tags the payload with the platform and the app version.
                    jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonObject.put("UserCode", user.getUserCode());
                    JSONArray jsonArray = new JSONArray();
                    for (DisplayDetail item : list) {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("DisplayCode", item.getDisplayCode());
                        jsObj.put("DisplayBreakCode", item.getDisplayBreakCode());
                        jsObj.put("CustCode", item.getCustCode());
                        jsObj.put("Status", item.getStatus());
                        jsObj.put("CpnyCode", item.getCpnyCode());
                        jsonArray.put(jsObj);
                    }
                    jsonObject.put("ListDisplayCust", jsonArray);

                } catch (JSONException ex) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String uploadDisplayDetailURL = String.format(EndPoints.UPLOAD_DISPLAYDETAIL);
                JsonRequest postRequest = new JsonRequest(Request.Method.POST, uploadDisplayDetailURL, jsonObject,
                        response -> {
                            try {
                                // The server reports failure in the body with Success="false" and
                                // a MessageCode, which is separate from a transport error. Both
                                // paths log and show the error dialog and do not continue.
                                if (response.getString(KEY_SUCCESS).equalsIgnoreCase("false")) {
                                    String messageCode = response.getString(KEY_MESSAGE_CODE);
                                    showDialogErrorSync("Upload Display detail");
                                    insertLoc("FUDD", "Sai du lieu", "false");
                                    MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);
                                } else {
                                    insertLoc("SUDD","Upload Display detail thành công","true");
                                    progress = 13;
                                    txtProcess.setText(String.valueOf(progress) + " %");
                                    progressBar.setProgress(progress);
                                    showDialog(progress);
                                    // Marks every row of DisplayDetail as synced, not only the
                                    // rows just sent. Rows added after the read and before this
                                    // response are marked without being uploaded.
                                    updateIsSync("DisplayDetail");
                                    getDisplayImage();
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        },
                        error -> {
                            showDialogErrorSync("Upload DisplayDetail");
                            // Any Volley error, including a timeout or a server error, is logged
                            // as offline here.
                            insertLoc("OFF","Không thể kết nối internet","false");
                            insertLoc("FUDD", "Upload display that bai", "false");
                            MsgUtils.logAndShowErrorMessage(getActivity(), error);
                        }, getFragmentManager(), user.getAccessToken());
                postRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                postRequest.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(postRequest, PRODUCT_REQUESTS_TAG);
            }
        } else {
            progress = 13;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getDisplayImage();
        }
    }

    /**
     * Sets IsSync='true' on all rows of the named table. The null where-clause means there is no
     * filter.
     */
    private void updateIsSync(String nametable) {
        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("IsSync", "true");
            database.update(nametable, values, null, null);
            database.setTransactionSuccessful();
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally{
            database.endTransaction();
        }
    }

    private void getDisplayImage() //Upload danh sách hình display
    {
        try {
            displayTrackingList.clear();
            // Unlike the other steps, this begins an exclusive transaction, although it only
            // reads.
            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetDisplayTracking), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String cpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                String displayCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode"));
                String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
                String sessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String displayBreakCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                DisplayTracking displayTrackingItem = new DisplayTracking(cpnyCode, userCode,
                        custCode, displayCode, qty, note,
                        imageName, sessionTime, status,visitDate,displayBreakCode);
                displayTrackingList.add(displayTrackingItem);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Runs even after a read error, with whatever rows were loaded before it.
        UploadDisplayTracking(displayTrackingList);
    }

    /**
     * Same pattern as uploadDisplayDetail. Success leads to updating the flags per image, and an
     * empty list goes straight to 14 %.
     */
    private void UploadDisplayTracking(final List<DisplayTracking> listB) {
        if (listB.size() > 0) {
            if (user != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonObject.put("UserCode", user.getUserCode());
                    JSONArray jsonDisplayArray = new JSONArray();
                    for (DisplayTracking item : listB) {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("CpnyCode", item.getCpnyCode());
                        jsObj.put("SalesmanCode", item.getUserCode());
                        jsObj.put("CustomerCode", item.getCustCode());
                        jsObj.put("VisitDate", item.getVisitDate());
                        jsObj.put("DisplayCode", item.getDisplayCode());
                        jsObj.put("Image", item.getImageName());
                        // Every record is sent with Mark 0 and Status "N", whatever the local
                        // status is.
                        jsObj.put("Mark", 0);
                        jsObj.put("CaptureTime", item.getSessionTime());
                        jsObj.put("Note", item.getNote());
                        jsObj.put("DisplayBreakCode", item.getDisplayBreakCode());
                        jsObj.put("Status", "N");
                        jsObj.put("Qty", item.getQty());
                        jsonDisplayArray.put(jsObj);
                        // The array is put again on each loop iteration. It is the same array
                        // object, so the final payload holds all items, and an empty list never
                        // reaches this point.
                        jsonObject.put("ListDisplayTracking", jsonDisplayArray);
                    }
                    Log.d("kquaaa",jsonObject.toString());
                } catch (JSONException ex) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String insertDisplayTrackingURL = String.format(EndPoints.INSERT_TABLE_DISPLAYTRACKING);
                JsonRequest postRequest = new JsonRequest(Request.Method.POST, insertDisplayTrackingURL, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString(KEY_SUCCESS).equalsIgnoreCase("false")) {
                                        String messageCode = response.getString(KEY_MESSAGE_CODE);
                                        insertLoc("FULDT","Upload DisplayTracking sai du lieu","false");
                                        showDialogErrorSync("Upload DisplayTracking");
                                        MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);
                                    } else {
                                        insertLoc("SULDT","Upload DisplayTracking thanh cong","true");
                                        updateIsSyncOutletDisplayTracking(listB);
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                insertLoc("FULDT","Upload DisplayTracking that bai","false");
                                insertLoc("OFF","Khong the ket noi internet","false");
                                showDialogErrorSync("Upload DisplayTracking");
                                MsgUtils.logAndShowErrorMessage(getActivity(), error);
                            }
                        }, getFragmentManager(), user.getAccessToken());
                postRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                postRequest.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(postRequest, PRODUCT_REQUESTS_TAG);
            }
        }
        else {
            progress=14;
            progressBar.setProgress(14);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getPOSMTracking();
        }
    }

    /**
     * Marks the uploaded rows as synced by image name, so every row sharing that name is updated.
     * The chain continues only if every row was counted.
     */
    private void updateIsSyncOutletDisplayTracking(List<DisplayTracking> listB) {
        int numberUpdatedRows=0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < listB.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");
                long DisplayTrackingID = database.update("DisplayTracking", values, "ImageName = ?",
                        new String[]{String.valueOf(listB.get(i).getImageName())});
                // SQLiteDatabase.update returns the number of affected rows, not -1. A name that
                // matches nothing returns 0 and is still counted, so this branch is not reached in
                // practice.
                if (DisplayTrackingID == -1) {
                    insertLoc("SUDT","Update IsSync DisplayTracking that bai","false");
                    showDialogErrorSync("Update IsSync DisplayTracking");
                    break;
                } else {
                    numberUpdatedRows++;
                }
                Log.i("kqua", "Newly update DisplayTracking row id: " + DisplayTrackingID);

            }
            // Marked successful even after a break, so updates already made are committed.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // If an exception stops the loop partway, the counts differ and the chain stops silently
        // after the toast.
        if(numberUpdatedRows==listB.size()) {
            insertLoc("FUDDT","Update IsSync DisplayTracking thanh cong","true");
            progress=14;
            progressBar.setProgress(14);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getPOSMTracking();
        }
    }

    /**
     * Reads the POSM tracking rows that are waiting to be sent. String.format with no arguments
     * leaves the resource text unchanged unless it contains % sequences.
     */
    private void getPOSMTracking() //Upload dữ liệu posm
    {
        try {
           posmTrackingList.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetPOSMTracking)), null);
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
                POSMTracking posmTrackingItem = new POSMTracking(cpnyCode, userCode, custCode, productCode, qty,
                        imageName, sessionTime, position, description, status,visitDate);
                posmTrackingList.add(posmTrackingItem);

            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        UploadMTracking(posmTrackingList);
    }

    /**
     * Same flow as UploadDisplayTracking. Success updates the flags per image, and an empty list
     * goes on to 16 % and then the stock count step.
     */
    private void UploadMTracking(final List<POSMTracking> listA) {
        if (listA.size() > 0) {
            if (user != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonObject.put("UserCode", user.getUserCode());
                    JSONArray jsonPOSMArray = new JSONArray();
                    for (POSMTracking item : listA) {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("CpnyCode", item.getCpnyCode());
                        jsObj.put("SalesmanCode", item.getUserCode());
                        jsObj.put("CustomerCode", item.getCustCode());
                        jsObj.put("VisitDate", item.getVisitDate());
                        jsObj.put("ProductCode", item.getProductCode());
                        jsObj.put("Image", item.getImageName());
                        jsObj.put("CaptureTime", item.getSessionTime());
                        jsObj.put("Position", item.getPosition());
                        jsObj.put("Description", item.getDescription());
                        jsObj.put("Status", "N");
                        jsObj.put("Qty", item.getQty());
                        jsonPOSMArray.put(jsObj);
                        // The array is put again on each iteration, the same way as for display
                        // tracking.
                        jsonObject.put("ListPOSMTracking", jsonPOSMArray);
                    }
                    Log.d("kquaaa",jsonObject.toString());
                } catch (JSONException ex) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String insertPOSMTrackingURL = String.format(EndPoints.INSERT_TABLE_POSMTRACKING);
                JsonRequest postRequest = new JsonRequest(Request.Method.POST, insertPOSMTrackingURL, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString(KEY_SUCCESS).equalsIgnoreCase("false")) {
                                        String messageCode = response.getString(KEY_MESSAGE_CODE);
                                        insertLoc("FULPT","Upload POSMTracking sai du lieu","false");
                                        showDialogErrorSync("Upload POSMTracking");
                                        MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);
                                    } else {
                                        insertLoc("SULPT","Upload POSMTracking thanh cong","true");
                                        updateIsSyncOutletPOSMTracking(listA);
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                insertLoc("FULPT","Upload POSMTracking that bai","false");
                                insertLoc("OFF","Khong the ket noi internet","false");
                                showDialogErrorSync("Upload POSMTracking");
                                MsgUtils.logAndShowErrorMessage(getActivity(), error);
                            }
                        }, getFragmentManager(), user.getAccessToken());
                postRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                postRequest.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(postRequest, PRODUCT_REQUESTS_TAG);
            }
        }
        else {
            progress=16;
            progressBar.setProgress(16);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getCountStock();
        }
    }

    /**
     * Same per-image flag update as for DisplayTracking, applied to POSMTracking. The variable
     * name is carried over from there.
     */
    private void updateIsSyncOutletPOSMTracking(List<POSMTracking> listA) {
        int numberUpdatedRows=0;
        try {
           database.beginTransactionNonExclusive();
            for (int i = 0; i < listA.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");
                long DisplayTrackingID = database.update("POSMTracking", values, "ImageName = ?",
                        new String[]{String.valueOf(listA.get(i).getImageName())});
                if (DisplayTrackingID == -1) {
                    insertLoc("SUDPT","Update IsSync POSMTracking that bai","false");
                    showDialogErrorSync("Update IsSync POSMTracking");
                    break;
                } else {
                    numberUpdatedRows++;
                }
                Log.i("kqua", "Newly update POSMTracking row id: " + DisplayTrackingID);

            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
       // Proceeds to the stock count only when every row was counted. An empty listA would pass,
       // but this method is only reached with a non-empty list.
       if(numberUpdatedRows==listA.size()) {
            insertLoc("FUDPT","Update IsSync POSMTracking thanh cong","true");
            progress = 16;
            progressBar.setProgress(16);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getCountStock();
        }
    }

}
