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
import com.evroro.dmsapollo.api.GsonRequest;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.entities.Cycle;
import com.evroro.dmsapollo.entities.CycleResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OutletCountStock;
import com.evroro.dmsapollo.entities.Tax;
import com.evroro.dmsapollo.entities.TaxResponse;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.entities.WeekCycleResponse;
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
 * Hiển thị tiến trình SyncDialog
 */
public class ProgressSyncDialog extends DialogFragment {

    private SQLiteDatabase database;
    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;
    public static int progress;
    public static List<OutletCountStock> outletCountStockList;
    public static List<LocationTracking> list;
    private User user;

    private void getCountStock() {
        Cursor cursor = null;
        try {
            // The list is static and shared across instances, so it is cleared first to keep rows
            // from an earlier sync from being uploaded again.
            outletCountStockList.clear();
            database.beginTransaction();
            cursor = database.rawQuery(getString(R.string.GetCountStockToUpload), null);
            // Rows are read by position from zero to getCount minus one; an empty result leaves
            // the list empty.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
                String ProductCode = cursor.getString(cursor.getColumnIndexOrThrow("ProductCode"));
                String VisitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
                String Qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String Status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                outletCountStockList.add(new OutletCountStock(CpnyCode, CustCode, UserCode, ProductCode, Qty, Note, Status, VisitDate));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The upload runs even when the read above failed, so a failed query leads to an empty
        // list and the empty-list branch, which advances progress to 18 and moves on to the image
        // upload.
        UploadOuletCountStock(outletCountStockList);
    }

    private void UploadOuletCountStock(List<OutletCountStock> stockList) {
        if (stockList.size() > 0) {
            if (null != user) {
                JSONObject params = new JSONObject();
                try {
                    // CreatedScreen tags the payload with the app version, as "android_" followed
                    // by that version.
                    params.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    params.put("UserCode", user.getUserCode());

                    JSONArray jsonArray = new JSONArray();
                    for (OutletCountStock data : stockList) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("CpnyCode", data.getCpnyCode());
                        jsonObject.put("SalesmanCode", data.getUserCode());
                        jsonObject.put("CustomerCode", data.getCustCode());
                        jsonObject.put("ProductCode", data.getProductCode());
                        jsonObject.put("VisitDate", data.getVisitDate());
                        jsonObject.put("Qty", data.getQty());
                        // Note is always sent empty, whatever is stored in the row.
                        jsonObject.put("Note", "");
                        jsonObject.put("Status", data.getStatus());
                        jsonArray.put(jsonObject);

                        params.put("ListOCS", jsonArray);
                    }
                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String url = String.format(EndPoints.INSERT_OUTLET_COUNT_STOCK);
                JsonRequest request = new JsonRequest(Request.Method.POST, url, params,
                        (Response.Listener<JSONObject>) response -> {
                            try {
                                // The server reports failure in the body as the string "false"
                                // while still answering with a success status, so this check is
                                // needed on top of the error listener. A missing "Success" key
                                // throws JSONException, which is only printed and stops the chain
                                // silently.
                                if (response.getString("Success").equalsIgnoreCase("false")) {
                                    String MessageCode = response.getString("MessageCode");

                                    // Each outcome writes a log row with a short code and a "true"
                                    // or "false" flag before the dialog and toast are shown.
                                    insertLoc("FULOLCT", "Upload OuletCountStock sai du lieu", "false");
                                    showDialogErrorSync("Upload OuletCountStock");
                                    MsgUtils.showToast(getActivity(), 1, MessageCode, MsgUtils.ToastLength.LONG);
                                } else {
                                    insertLoc("SULOLCT", "Upload OuletCountStock thanh cong", "true");
                                    // Rows are marked IsSync only after the server reports
                                    // success, so a failed upload leaves them to be sent again on
                                    // the next sync.
                                    startUpdateIssyncOuletCountStock(stockList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            insertLoc("FULOLCT", "Upload OuletCountStock that bai", "false");
                            // An error response is logged twice: once as an upload failure and
                            // once as a lost connection.
                            insertLoc("OFF", "Khong the ket noi internet", "false");
                            showDialogErrorSync("Upload OuletCountStock");
                            MsgUtils.logAndShowErrorMessage(getActivity(), error);
                        }, getFragmentManager(), user.getAccessToken());
                // Caching is off because each POST carries new data and must reach the server.
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                // The request tag groups these uploads so they can be cancelled together through
                // the shared queue.
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            // This value matches the one set after a successful upload, so the bar reaches 18
            // whether or not there was stock to send.
            progress = 18;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            uploadImage();
        }
    }

    private void getRealtimeGPS() {
        Cursor cursor = null;
        JSONArray jsonArray = new JSONArray();
        try {
            database.beginTransaction();
            cursor = database.rawQuery(getString(R.string.GetRealtimeGPS), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("UserCode", user.getUserCode());
                String Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                String Lng = cursor.getString(cursor.getColumnIndexOrThrow("Lng"));
                jsonObject.put("Lat", Lat);
                jsonObject.put("Lng", Lng);
                jsonObject.put("Accuracy", cursor.getString(cursor.getColumnIndexOrThrow("Accuracy")));
                jsonObject.put("NetworkStatus", cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus")));
                jsonObject.put("TimeTracking", cursor.getString(cursor.getColumnIndexOrThrow("TimeTracking")));
                jsonObject.put("BatteryPercent", cursor.getInt(cursor.getColumnIndexOrThrow("BatteryPercent")));

                String Address = "";
                // A blank stored address is filled by reverse geocoding from Lat and Lng at upload
                // time. Lat and Lng must parse as doubles, or the exception ends the whole read
                // and nothing is uploaded.
                if (cursor.getString(cursor.getColumnIndexOrThrow("Address")).equalsIgnoreCase("")) {
                    // get address
                    Address = Utils.getAddressString(getActivity(), Double.parseDouble(Lat), Double.parseDouble(Lng));
                } else {
                    Address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
                }
                jsonObject.put("Address", Address);

                // These keys were already put above; put on a JSONObject replaces the value, so
                // the payload keeps one entry per key.
                jsonObject.put("Accuracy", cursor.getString(cursor.getColumnIndexOrThrow("Accuracy")));
                jsonObject.put("NetworkStatus", cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus")));
                jsonObject.put("TimeTracking", cursor.getString(cursor.getColumnIndexOrThrow("TimeTracking")));
                jsonObject.put("BatteryPercent", cursor.getInt(cursor.getColumnIndexOrThrow("BatteryPercent")));
                // IsMock is sent as 1 only for the text "True", in any case; any other value,
                // including "False", is sent as 0.
                jsonObject.put("IsMock", cursor.getString(cursor.getColumnIndexOrThrow("IsMock")).equalsIgnoreCase("True") ? 1 : 0);

                jsonObject.put("Model", cursor.getString(cursor.getColumnIndexOrThrow("Lat")));
                jsonObject.put("AndroidVersion", cursor.getString(cursor.getColumnIndexOrThrow("Lat")));

                jsonArray.put(jsonObject);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // As with count stock, the upload runs after a failed read too, with whatever rows were
        // added before the failure.
        UploadReatimeGPS(jsonArray);
    }

    private void UploadReatimeGPS(JSONArray jsonArray) {
        // With no GPS rows there is no request, and the chain goes straight on to the customer
        // table at 19 %.
        if (jsonArray.length() > 0) {
            if (null != user) {
                JSONObject params = new JSONObject();
                try {
                    params.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    params.put("UserCode", user.getUserCode());
                    params.put("Model", Utils.getDeviceModel());
                    params.put("AndroidVersion", Utils.getAndroidVersion());
                    params.put("ListRealTimeGPS", jsonArray);
                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String url = String.format(EndPoints.UPLOAD_REALTIME_GPS);
                JsonRequest request = new JsonRequest(Request.Method.POST, url, params,
                        (Response.Listener<JSONObject>) response -> {
                            try {
                                if (response.getString("Success").equalsIgnoreCase("false")) {
                                    String MessageCode = response.getString("MessageCode");

                                    insertLoc("FULOLCT", "Upload UploadReatimeGPS sai du lieu", "false");
                                    showDialogErrorSync("Upload UploadReatimeGPS");
                                    MsgUtils.showToast(getActivity(), 1, MessageCode, MsgUtils.ToastLength.LONG);
                                } else {
                                    insertLoc("SULOLCT", "Upload UploadReatimeGPS thanh cong", "true");
                                    // The GPS rows are marked synced only on a server success, so
                                    // after a failure they are sent again on the next run.
                                    updateIsSync("RealTimeGPS");

                                    // The success branch and the empty branch both set 19 and call
                                    // loadTableCustomer, so both paths reach the same next step.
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
                        error -> {
                            insertLoc("FULOLCT", "Upload UploadReatimeGPS that bai", "false");
                            showDialogErrorSync("Upload UploadReatimeGPS");
                            MsgUtils.logAndShowErrorMessage(getActivity(), error);
                        }, getFragmentManager(), user.getAccessToken());
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            progress = 19;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadTableCustomer();
        }
    }

    /**
     * Each step of the sync is chained from the callback of the step before it, and the static
     * progress field is set to a fixed percentage per step, so changing the order means changing
     * these numbers too.
     */
    private void startUpdateIssyncOuletCountStock(List<OutletCountStock> stockList) {
        int row = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < stockList.size(); i++) {
                String table = "OutletCountStock";
                ContentValues data = new ContentValues();
                data.put("IsSync", "true");
                String conditions = "CustCode = ?";
                String[] conditionArgs = new String[]{String.valueOf(stockList.get(i).getCustCode())};
                // update returns the number of rows changed, so a CustCode that matches no row
                // still counts as a success, and one CustCode can mark several stock rows as
                // synced.
                long newRowId = database.update(table, data, conditions, conditionArgs);
                if (newRowId != -1) {
                    row++;
                    Log.i("kqua", "Newly update OutletCountStock row id: " + newRowId);
                } else {
                    insertLoc("SUDOLCT", "Update IsSync OutletCountStock that bai", "false");
                    showDialogErrorSync("Update IsSync OutletCountStock");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The step advances only if every row was counted; a break in the loop leaves row below
        // the list size, so the sync chain stops here after the error dialog. An empty list also
        // passes this check.
        if (row == stockList.size()) {
            insertLoc("FUDOLCT", "Update IsSync OuletCountStock thanh cong", "true");
            progress = 18;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            uploadImage();
        }
    }

    /**
     * get tax
     */
    private void loadTax() {
        String url = String.format(EndPoints.GET_TAX);
        GsonRequest<TaxResponse> request = new GsonRequest<>(Request.Method.GET, url, null,
                TaxResponse.class, new Response.Listener<TaxResponse>() {
            @Override
            public void onResponse(TaxResponse taxResponse) {
                // A null or empty tax list keeps the stored Tax rows: the delete and insert happen
                // only when the server sends data, and the flow skips to orders at 56 %.
                if (null != taxResponse.getList() && taxResponse.getList().size() > 0) {
                    insertLoc("SLT", "Load Tax thanh cong", "true");
                    // The delete runs in its own transaction before the insert, so if the insert
                    // then fails the Tax table stays empty until the next successful sync.
                    deleteTax();
                    insertTax(taxResponse.getList());
                } else {
                    progress = 56;
                    txtProcess.setText(String.valueOf(progress) + " %");
                    progressBar.setProgress(progress);
                    showDialog(progress);
                    loadOrder();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLT", "Load Tax that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Tax");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * insert tax vào csdl điện thoại
     * @param list
     */
    private void insertTax(List<Tax> list) {
        int row = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                String table = "Tax";
                ContentValues data = new ContentValues();
                data.put("Code", list.get(i).getCode());
                data.put("Descr", list.get(i).getDescr());
                data.put("TaxCateCode", list.get(i).getTaxCateCode());
                data.put("TaxRate", list.get(i).getTaxRate());
                data.put("Type", list.get(i).getType());
                data.put("ID", list.get(i).getId());
                data.put("Status", list.get(i).getStatus());
                // insert returns -1 on failure, for example on a constraint clash, which stops the
                // loop; rows inserted before the break are still committed, because
                // setTransactionSuccessful runs after the loop.
                long newRowId = database.insert(table, null, data);
                if (newRowId != -1) {
                    row++;
                    Log.i("kqua", "Newly inserted Tax row id: " + newRowId);
                } else {
                    showDialogErrorSync("Insert Tax");
                    insertLoc("FIT", "Insert Tax thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Loading orders happens only when every tax row was inserted; after a break or an
        // exception the chain stops at the error dialog shown in the loop.
        if (row == list.size()) {
            insertLoc("SIT", "Insert Tax thành công", "true");
            progress = 56;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadOrder();
        }
    }

    /**
     * getdata SI_Cycle
     */
    private void loadSI_Cycle() {
        String url = String.format(EndPoints.GET_CYCLE);
        GsonRequest<CycleResponse> request = new GsonRequest<>(Request.Method.GET, url, null,
                CycleResponse.class, new Response.Listener<CycleResponse>() {
            @Override
            public void onResponse(CycleResponse cycleResponse) {
                // The same rule as tax: cycles are replaced only when the server returns a
                // non-empty list, otherwise the stored ones stay and the flow goes on at 90 %.
                if (null != cycleResponse.getList() && cycleResponse.getList().size() > 0) {
                    insertLoc("SLCL", "Load Cycle thanh cong", "true");
                    deleteCycle();
                    insertCycle(cycleResponse.getList());
                } else {
                    progress = 90;
                    txtProcess.setText(String.valueOf(progress) + " %");
                    progressBar.setProgress(progress);
                    showDialog(progress);
                    loadSI_WeekCycle();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLCL", "Load Cycle that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Cycle");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * insert cycle vào csdl điện thoại
     * @param list
     */
    private void insertCycle(List<Cycle> list) {
        int row = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                String table = "SI_Cycle";
                ContentValues data = new ContentValues();
                data.put("Year", list.get(i).getYear());
                data.put("Cycle", list.get(i).getCycle());
                data.put("FromDate", list.get(i).getFromDate());
                data.put("ToDate", list.get(i).getToDate());
                data.put("ID", list.get(i).getID());
                long newRowId = database.insert(table, null, data);
                if (newRowId != -1) {
                    row++;
                    Log.i("kqua", "Newly inserted SI_Cycle row id: " + newRowId);
                } else {
                    showDialogErrorSync("Insert SI_Cycle");
                    insertLoc("FICL", "Insert SI_Cycle thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Only a full insert moves on to the week cycle load; a partial insert leaves the rows
        // already written, committed, and stops the chain.
        if (row == list.size()) {
            insertLoc("SICL", "Insert SI_Cycle thành công", "true");
            progress = 90;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadSI_WeekCycle();
        }
    }

    /**
     * load SI_WeekCycle
     */
    private void loadSI_WeekCycle() {
        String url = String.format(EndPoints.GET_WEEK_CYCLE);
        GsonRequest<WeekCycleResponse> request = new GsonRequest<>(Request.Method.GET, url, null,
                WeekCycleResponse.class, new Response.Listener<WeekCycleResponse>() {
            @Override
            public void onResponse(WeekCycleResponse weekCycleResponse) {
                // A non-empty week-cycle list replaces the table; an empty or null list keeps the
                // stored rows and moves on to customers with no order at 92 %.
                if (null != weekCycleResponse.getList() && weekCycleResponse.getList().size() > 0) {
                    insertLoc("SLWCL", "Load SI_WeekCycle thanh cong", "true");
                    deleteWeekCycle();
                    insertWeekCycle(weekCycleResponse.getList());
                } else {
                    progress = 92;
                    txtProcess.setText(String.valueOf(progress) + " %");
                    progressBar.setProgress(progress);
                    showDialog(progress);
                    loadCustNoOrder();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLWCL", "Load SI_WeekCycle that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load SI_WeekCycle");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * delete week cycle
     */
    private void deleteWeekCycle() {
        try {
            database.beginTransactionNonExclusive();
            // A null where clause deletes every row of SI_WeekCycle.
            database.delete("SI_WeekCycle", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
}
