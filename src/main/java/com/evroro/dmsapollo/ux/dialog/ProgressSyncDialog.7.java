package com.evroro.dmsapollo.ux.dialog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OutletPicsTracking;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that runs the sync as a chain of steps: location tracking, then outlet pictures, then
 * display detail; a separate image step later leads on to the customer table. Each step starts the
 * next one only from its success path. Any failure records a log row through insertLoc and shows
 * the error dialog, which ends the chain.
 */
public class ProgressSyncDialog extends DialogFragment {
    /**
     * This is the overall sync percentage shown on the bar. The location step sets it to 8, the
     * outlet step to 10 and the image upload to 19. It is static, so its value survives from one
     * dialog instance to the next.
     */
    public static int progress;
    private SQLiteDatabase database;
    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    private User user;
    private int count = 0;

    public static List<LocationTracking> list;

    private void getDataLocationTracking(){
        try {
            // The list is static and shared, so it is cleared first to drop rows from an earlier
            // run. It must already be created before this runs; clear() on a null list throws and
            // ends up in the empty catch.
            list.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetLocationTracking), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")) ;
                String UserCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode")) ;
                String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String Type = cursor.getString(cursor.getColumnIndexOrThrow("Type")) ;
                String SessionNbr = cursor.getString(cursor.getColumnIndexOrThrow("SessionNbr")) ;
                String SessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String BatteryPercent = cursor.getString(cursor.getColumnIndexOrThrow("BatteryPercent"));
                String NetworkStatus = cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus"));
                double Latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                double Longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
                double Accuracy = cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy"));
                String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                long ID = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));

                // Keep only one record per customer, type and day
                long matchingCount = list.stream()
                        .filter(locationTracking ->
                                Objects.equals(locationTracking.getCustCode(), CustCode)
                                        && Objects.equals(locationTracking.getType(), Type)
                                        && Objects.equals(SessionTime.split(" ")[0],
                                        locationTracking.getSessionTime().split(" ")[0])
                        ).count();
                // This keeps only the first row the query returns for each customer, type and day.
                // The day is the SessionTime text before the first space. For example, "D1 08:00"
                // and "D1 17:30" for the same customer and type share the key "D1", so only the
                // first row is kept.
                if (matchingCount == 0) {
                    LocationTracking locationTracking = new LocationTracking(CpnyCode, UserCode, CustCode, Type,
                            SessionNbr, SessionTime, BatteryPercent, NetworkStatus,
                            Latitude, Longitude, Accuracy, Note,ID);
                    list.add(locationTracking);
                }
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch (Exception ex){
        }
        finally {
            database.endTransaction();
        }

        // This runs even if reading failed, because the catch is empty. The list may then be
        // partly filled or empty, and an empty list skips straight to the outlet step.
        syncLocation(list);
    }

    private void syncLocation(List<LocationTracking> list){
        // An empty list means there is nothing to send, so progress moves to 8 and the outlet step
        // starts at once. A non-empty list with a null user sends nothing and starts no later
        // step.
        if(list.size() > 0) {
            if (user != null) {
                JSONObject jsonMaster = new JSONObject();
                try {

                    jsonMaster.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonMaster.put("UserCode",user.getUserCode());

                    JSONArray listJsonItem = new JSONArray();
                    // add item detail to json
                    for (LocationTracking item : list) {
                        // Only rows not yet synced go into the payload. The same isSync test in
                        // updateLocation picks which rows get marked.
                        if(!item.isSync()) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("CpnyCode", item.getCpnyCode());
                            jsonItem.put("SalesmanCode", item.getUserCode());
                            jsonItem.put("CustomerCode", item.getCustCode());
                            jsonItem.put("VisitDate", item.getSessionTime());
                            jsonItem.put("Type", item.getType());
                            jsonItem.put("CheckTime", item.getSessionTime());
                            jsonItem.put("BatteryPercent", item.getBatteryPercent());
                            jsonItem.put("NetworkStatus", item.getNetworkStatus());
                            jsonItem.put("Lat", item.getLat());
                            jsonItem.put("Lng", item.getLng());
                            jsonItem.put("Accuracy", item.getAcccuracy());
                            jsonItem.put("Note", item.getNote());
                            listJsonItem.put(jsonItem);
                        }
                        // The same array is put again on every pass, so the key ends up holding
                        // all the collected items. If every item is already synced, the key still
                        // holds an empty array.
                        jsonMaster.put("ListPLTracking", listJsonItem);
                    }
                    Log.d("kquaaa", jsonMaster.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                //Url API
                String regUrl = String.format(EndPoints.INSERT_TABLE_LOCATION_TRACKING);

                JsonRequest jsonReq = new JsonRequest(Request.Method.POST, regUrl, jsonMaster,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Success is read as text and compared without regard to case.
                                    // A missing Success or MessageCode field throws JSONException,
                                    // which is only printed, so the chain stops with no error
                                    // dialog.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        String msg = response.getString("MessageCode");
                                        insertLoc("FULLT","Upload locationtracking sai du lieu","false");
                                        showDialogErrorSync("Upload Location");
                                        MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);

                                    } else {
                                        insertLoc("SULLT","Upload locationtracking thanh cong","true");
                                        updateLocation(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A transport error writes two log rows, one for the failed upload
                                // and one for the lost connection.
                                insertLoc("FULLT","Upload locationtracking that bai","false");
                                insertLoc("OFF","Khong the ket noi internet","false");
                                showDialogErrorSync("Upload Location");
                                MsgUtils.logAndShowErrorMessage(getActivity(), error);
                            }
                        },
                        getFragmentManager(),
                        user.getAccessToken());


                jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                // Caching is off so that each sync POST reaches the server rather than being
                // answered from the cache.
                jsonReq.setShouldCache(false);
                // Adding request to request queue
                MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
            }
        }
        else
        {
            progress = 8;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutlet();
        }
    }
    private void updateLocation(List<LocationTracking> list){
        int checkInsert=0;
        long rowID;
        try {
            // A non-exclusive transaction lets other connections keep reading while the IsSync
            // flags are written.
            database.beginTransactionNonExclusive();
            for(int i=0; i< list.size();i++)
            {
                if(!list.get(i).isSync()) {
                    ContentValues values = new ContentValues();
                    values.put("IsSync", "true");

                    // The match is on user, customer, company and session time. Every row sharing
                    // those values is marked, including rows dropped by the per-day filter only if
                    // their time is exactly the same.
                    String where = "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?";
                    String[] whereArgs = new String[]{
                            String.valueOf(list.get(i).getUserCode()),
                            String.valueOf(list.get(i).getCustCode()),
                            String.valueOf(list.get(i).getCpnyCode()),
                            String.valueOf(list.get(i).getSessionTime())};
                    rowID = database.update("LocationTracking", values, where, whereArgs);
                    // SQLiteDatabase.update returns the number of rows changed. The result is
                    // compared with -1, and the loop stops at the first such result.
                    if (rowID == -1) {
                        insertLoc("FUDLT","Update Status Sync LocationTracking that bai","false");
                        showDialogErrorSync("Update Location");
                        break;
                    }

                    checkInsert += 1;
                    Log.i("kqua", "Newly update LocationTracking row id: " + rowID);
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        // The next step starts only when the count equals the full list size. The count grows only
        // for rows that were not synced, so any row already marked keeps the chain from going on.
        if(checkInsert== list.size()){
            insertLoc("SUDLT","Update Status Sync LocationTracking thanh cong","true");
            progress = 8;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutlet();
        }
    }

    public static List<OutletPicsTracking> outletPicsTrackingList;
    private void getOutlet() {
        try {
            // The list is static and shared, so it is cleared before it is filled again. The same
            // rule applies as for the location list: it must already exist.
            outletPicsTrackingList.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOutlet)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String VisitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                String TypeOfShootID = cursor.getString(cursor.getColumnIndexOrThrow("TypeOfShootID"));
                String ImageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
                String SessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String IsClose = cursor.getString(cursor.getColumnIndexOrThrow("IsClose"));
                String ReasonCode = cursor.getString(cursor.getColumnIndexOrThrow("ReasonCode"));
                OutletPicsTracking outletPicsTracking = new OutletPicsTracking(CpnyCode, UserCode, CustCode,
                        VisitDate,TypeOfShootID,ImageName, SessionTime, Note, IsClose,ReasonCode);
                outletPicsTrackingList.add(outletPicsTracking);
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }

        // This is called even after a read failure. A failure there shows only a toast, so the
        // upload works with whatever rows were loaded.
        UploadOutlet(outletPicsTrackingList);
    }

    private void UploadOutlet(List<OutletPicsTracking> list) {
        // With no outlet rows, progress moves to 10 and the display step starts without a network
        // call.
        if(list.size() > 0) {
            if (user != null) {
                JSONObject jsonMaster = new JSONObject();
                try {
                    jsonMaster.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonMaster.put("UserCode", user.getUserCode());
                    JSONArray listJsonItem = new JSONArray();
                    for (OutletPicsTracking item : list) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("CpnyCode", item.getCpnyCode());
                        jsonItem.put("SalesmanCode", item.getUserCode());
                        jsonItem.put("CustomerCode", item.getCustCode());
                        jsonItem.put("VisitDate", item.getVisitDate());
                        jsonItem.put("TypeOfShoot", item.getTypeOfShootID());
                        jsonItem.put("Image", item.getImageName());
                        jsonItem.put("CaptureTime", item.getSessionTime());
                        jsonItem.put("Note", item.getNote());
                        // Every outlet row is sent with Status "N", whatever is stored locally.
                        jsonItem.put("Status", "N");
                        jsonItem.put("IsClose", item.getIsClose());
                        jsonItem.put("ReasonCode", item.getReasonCode());

                        listJsonItem.put(jsonItem);
                        jsonMaster.put("ListPOPTracking", listJsonItem);
                    }
                    Log.d("kquaaa", jsonMaster.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                //Url API
                String regUrl = EndPoints.INSERT_TABLE_OUTLETTRACKING;
                JsonRequest jsonReq = new JsonRequest(Request.Method.POST, regUrl, jsonMaster,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        String msg = response.getString("MessageCode");
                                        insertLoc("FULOL", "Upload Outlet sai du lieu", "false");
                                        showDialogErrorSync("Upload Outlet");
                                        MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);

                                    } else {
                                        insertLoc("SULOL", "Upload Outlet thanh cong", "true");
                                        updateIsSyncOutlet(list);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, error -> {
                        insertLoc("FULOL", "Upload Outlet that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload Outlet");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }, getFragmentManager(),
                        user.getAccessToken());

                jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonReq.setShouldCache(false);
                // Adding request to request queue
                MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
            }
        }else {
            progress = 10;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getDisplayDetail();
        }
    }

    private void updateIsSyncOutlet(List<OutletPicsTracking> list) {
        int checkInsert = 0;
        long rowID;
        try {
            database.beginTransactionNonExclusive();
            // Unlike the location update, every row in the list is marked here with no isSync
            // check, so the full list size can be reached.
            for (int i = 0; i < list.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("IsSync", "true");
                    // ImageName is the only key, so every row with that name is marked as synced.
                    String where = "ImageName = ?";
                    String[] whereArgs = new String[]{String.valueOf(list.get(i).getImageName())};
                    rowID = database.update("OutletPicsTracking", values, where, whereArgs);
                    if (rowID == -1) {
                        insertLoc("SUDOL", "Update IsSync Outlet that bai", "false");
                        showDialogErrorSync("Update IsSync Outlet");
                        break;
                    }

                    checkInsert++;
                    Log.i("kqua", "Newly update OuletPicsTracking row id: " + rowID);

            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (checkInsert == list.size()) {
            insertLoc("FUDOL", "Update IsSync Outlet thanh cong", "true");
            progress = 10;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getDisplayDetail();
        }
    }

    private void uploadImage()
    {
        List<JSONObject> listImageUrl = getImageUploadInfo();
        // A null list means the pending images could not be read. It is treated as an upload
        // failure.
        if(listImageUrl == null) {

            insertLoc("FULIM","Upload Image that bai","false");
            showDialogErrorSync("Upload Image Fail");
            return;
        }
        String folderPath = Utils.getFolderImages() + "/";

        List<File> listFile = new ArrayList<>();
        List<Uri> listUri = new ArrayList<>();
        List<String> noListUri = new ArrayList<>();
        for (int i = 0; i < listImageUrl.size(); i++) {
            try {
                String imageName = listImageUrl.get(i).getString("ImageName");
                // On Android Q and later, images are found through a content Uri. On earlier
                // versions they are found as files under the images folder.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri uri = Utils.getUriFromFile(imageName,getActivity());
                    if(uri != null)
                    {
                        listUri.add(uri);
                    }
                    else
                    {
                        noListUri.add(imageName);
                    }

                }
                else
                {
                    File file = new File(folderPath + "/" + imageName);
                    if (file.exists()) {
                        listFile.add(file);
                    }
                    else
                    {
                        noListUri.add(imageName);
                    }
                }

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // Drop entries whose image file could not be found
        if(!noListUri.isEmpty()) {
            for (String fileName: noListUri) {
                for (int i = 0; i < listImageUrl.size(); i++) {
                    try {
                        if(fileName.equalsIgnoreCase(listImageUrl.get(i).getString("ImageName"))) {
                            listImageUrl.remove(i);
                            break;
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

            }
        }
        // When no image file exists at all, nothing is uploaded and progress stays as it is. The
        // chain goes straight on to the customer table.
        if(listFile.isEmpty() && listUri.isEmpty())
        { showDialog(progress);
            loadTableCustomer();
            return;
        }
        else {
            // When offline, the upload is recorded as failed and the chain stops there.
            if(isOnline()) {
                JSONObject jsonMaster = new JSONObject();
                try {
                    jsonMaster.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonMaster.put("UserCode", user.getUserCode());
                    String base64;
                    JSONArray listJsonItem = new JSONArray();
                    for (int i = 0; i < listImageUrl.size(); i++) {
                        String imageName = listImageUrl.get(i).getString("ImageName");
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        try {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            {
                                // The entry at position i of listUri is taken as the image for
                                // listImageUrl at position i. The two lists must stay in the same
                                // order and have the same length.
                                ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), listUri.get(i));
                                Bitmap bitmap =ImageDecoder.decodeBitmap(source);
                                base64 = ImageUtils.convertImageToBase64(bitmap);
                            }
                            else
                            {
                                Bitmap bitmap = BitmapFactory.decodeFile(folderPath + "/" + imageName, opt);
                                base64 = ImageUtils.convertImageToBase64(bitmap);
                            }

                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("Base64", base64);
                            jsonItem.put("ImageName", imageName);
                            jsonItem.put("CustCode", listImageUrl.get(i).getString("CustCode"));


                            listJsonItem.put(jsonItem);
                        } catch (JSONException | IOException ex) {
                            MsgUtils.showToast(getActivity(), 2, ex.getMessage(), MsgUtils.ToastLength.SHORT);
                            insertLoc("FULIM","Upload Image that bai","false");
                            showDialogErrorSync("Upload Image Fail");
                            return;
                        }

                    }
                    jsonMaster.put("ListImageInfo", listJsonItem);
                    //Url API
                    String regUrl = EndPoints.UPLOAD_IMAGE_BASE64;

                    JsonRequest jsonReq = new JsonRequest(Request.Method.POST, regUrl, jsonMaster,
                            response -> {
                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        insertLoc("FULIM","Upload Image that bai","false");
                                        showDialogErrorSync("Upload Image Fail");

                                    } else {
                                        // On success the four tables are marked synced as a whole,
                                        // not image by image. Any images that were dropped as
                                        // missing are marked as well.
                                        updateIsSyncImageTable("OutletPicsTracking", "true");
                                        updateIsSyncImageTable("POSMTracking", "true");
                                        updateIsSyncImageTable("DisplayTracking", "true");
                                        updateIsSyncTable("CustomerImage", "true");
                                        // This counts successful image uploads made by this dialog
                                        // instance.
                                        count++;
                                        insertLoc("SULIM","Upload Image thanh cong","true");
                                        progress = 19;
                                        progressBar.setProgress(progress);
                                        txtProcess.setText(String.valueOf(progress) + " %");
                                        showDialog(progress);
                                        loadTableCustomer();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    insertLoc("FULIM","Upload Image that bai","false");
                                    showDialogErrorSync("Upload Image Fail");

                                }
                            });

                    // The shared default retry policy applies. A retried POST can resend the same
                    // images.
                    jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                    jsonReq.setShouldCache(false);
                    // Adding request to request queue
                    MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, e.getMessage(), MsgUtils.ToastLength.SHORT);
                    insertLoc("FULIM","Upload Image that bai","false");
                    showDialogErrorSync("Upload Image Fail");
                    return;
                }
            }
            else
            {
                insertLoc("FULIM","Upload Image that bai","false");
                showDialogErrorSync("Upload Image Fail");
            }
        }
    }
}
