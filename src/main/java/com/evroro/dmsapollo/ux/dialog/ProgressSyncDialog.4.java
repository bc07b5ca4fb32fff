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
import com.evroro.dmsapollo.entities.AddressCode;
import com.evroro.dmsapollo.entities.Channel;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OM_NoOrder;
import com.evroro.dmsapollo.entities.OM_NoOrderResponse;
import com.evroro.dmsapollo.entities.OutletPicsTracking;
import com.evroro.dmsapollo.entities.OutletPicsTrackingResponse;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.entities.WardResponse;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sync steps that insert provinces, districts, wards, channels and outlet
 * records into the local database and chain the next download.
 */
public class ProgressSyncDialog extends DialogFragment {

    private RoundCornerProgressBar progressBar;

    public static int progress = 0;

    private SQLiteDatabase database;

    private TextView txtProcess;

    private List<AddressCode> listDistrict;

    private List<Channel> listChannel;

    private User user;

    public static List<LocationTracking> list;

    /**
     * Replaces nothing by itself: deleteProvince must run first when the table is to be refreshed.
     * All rows go in one transaction, and the next step (loadDistrict) is chained only when every
     * row was inserted.
     */
    private void insertProvince(List<AddressCode> list) {
        long resultInsert;
        int success = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Code", list.get(i).getCode());
                contentValues.put("Descr", list.get(i).getDescr());
                contentValues.put("NationCode", list.get(i).getNationCode());
                contentValues.put("Zone", "");
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the result
                // is checked row by row.
                resultInsert = database.insert("Province", null, contentValues);
                if (resultInsert == -1) {
                    insertLoc("FLDT", "Them Province that bai", "false");
                    showDialogErrorSync("Insert Province");
                    // Stops at the first failed row. The success counter then stays below
                    // list.size(), so the chain to the district download is not started.
                    break;
                } else {
                    success++;
                    Log.i("kqua", "Newly inserted Province row id: " + resultInsert);
                }
            }
            // This is reached after a break too, so rows inserted before the failing one are
            // committed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // On an exception, setTransactionSuccessful is skipped and endTransaction rolls the
            // batch back. The counter is also short of list.size(), so no further step runs.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // An empty list also passes (0 == 0), so the sync moves on to districts with no province
        // rows written.
        if (success == list.size()) {
            insertLoc("SLDT", "Them Province thanh cong", "true");
            // The progress values are fixed milestones (28, 30, 32, 34) in this chain. progress is
            // static, so its value is shared across instances of the dialog.
            progress = 28;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadDistrict();
        }
    }

    /**
     * Clears every Province row (null where-clause) inside its own transaction.
     */
    private void deleteProvince() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Province", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Downloads districts, then wipes the District table and refills it. The delete happens only
     * after the response parsed, so a network error leaves the old rows in place.
     */
    private void loadDistrict() {
        final String tag_json_obj = "main_activity_requests";
        String URL = String.format(EndPoints.DISTRICT);
        JsonRequest jsonObjectRequest = new JsonRequest(
                Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // optString yields an empty string when "Districts" is absent. Parsing
                            // that throws JSONException, which is only printed, and the chain
                            // stops here.
                            JSONArray array = new JSONArray(response.optString("Districts"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Entries are appended to the field listDistrict, which is not
                                // cleared in this method.
                                listDistrict.add(new AddressCode(object.optString("Code"), object.optString("Descr"),
                                        object.optString("NationCode"), object.optString("ProvinceCode")));
                            }

                            insertLoc("SLDT", "Load District thanh cong", "true");

                            // Delete then insert in two separate transactions, so for a moment the
                            // table is empty.
                            deleteDistrict();
                            insertDistrict(listDistrict);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is logged under two codes: the step failure and an "OFF" connectivity
                // entry. The user is then shown the error dialog and message.
                insertLoc("FLDT", "Load District that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load District");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        // Caching is off, so every sync hits the server rather than reusing a stored response.
        jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonObjectRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    /**
     * Same pattern as insertProvince. Progress reaches 30 only if every district row was inserted,
     * and an empty list counts as complete.
     */
    private void insertDistrict(List<AddressCode> list) {
        long resultInsert;
        int success = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Code", list.get(i).getCode());
                contentValues.put("Descr", list.get(i).getDescr());
                contentValues.put("NationCode", list.get(i).getNationCode());
                contentValues.put("ProvinceCode", list.get(i).getProvinceCode());
                resultInsert = database.insert("District", null, contentValues);
                if (resultInsert == -1) {
                    showDialogErrorSync("Insert District");
                    break;
                } else {
                    success++;
                    Log.i("kqua", "Newly inserted District row id: " + resultInsert);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (success == list.size()) {
            progress = 30;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            // If the Ward table already has rows, the ward download is skipped and progress jumps
            // straight to 32. Otherwise loadWard fetches wards first.
            if (checkWard()) {
                progress = 32;
                progressBar.setProgress(progress);
                txtProcess.setText(String.valueOf(progress) + " %");
                showDialog(progress);
                loadChannel();
            } else {
                loadWard();
            }
        }
    }

    /**
     * Reports whether the query in R.string.CheckWard returns at least one row. Any exception is
     * logged and reported as false, which leads to a fresh ward download.
     */
    private boolean checkWard() {
        boolean exist = false;
        try {
            database.beginTransactionNonExclusive();
            // String.format with no arguments returns the string unchanged unless it contains a
            // '%' sequence.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.CheckWard)), null);
            // The cursor is closed only on the normal path. If getCount throws, execution goes
            // straight to the catch block.
            exist = cursor.getCount() > 0;
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        return exist;
    }

    /**
     * Returns true when R.string.CheckDistrict yields any row. It returns false on an error.
     */
    private boolean checkDistrict() {
        boolean exist = false;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(getString(R.string.CheckDistrict), null);
            exist = cursor.getCount() > 0;
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        return exist;
    }

    /**
     * Returns true when R.string.CheckProvince yields any row. It returns false on an error.
     */
    private boolean checkProvince() {
        boolean exist = false;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(getString(R.string.CheckProvince), null);
            exist = cursor.getCount() > 0;
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        return exist;
    }

    /**
     * Removes all District rows so the following insert fully replaces them.
     */
    private void deleteDistrict() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("District", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Downloads wards and replaces the Ward table. If the list is null or empty, nothing is
     * deleted and no further step is queued from this callback.
     */
    private void loadWard() {
        final String tag_json_obj = "main_activity_requests";
        String URL = String.format(EndPoints.WARD);
        GsonRequest jsonObjectRequest = new GsonRequest<>(
                Request.Method.GET, URL, null,
                WardResponse.class,
                new Response.Listener<WardResponse>() {
                    @Override
                    public void onResponse(WardResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SLW", "Load Ward thanh cong", "true");
                            deleteWard();
                            insertWard(response.getList());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLW", "Load Ward that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Ward");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonObjectRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    /**
     * Writes wards with their district and province codes. The chain continues to loadChannel only
     * when every row was inserted.
     */
    private void insertWard(List<AddressCode> list) {
        long resultInsert;
        int success = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Code", list.get(i).getCode());
                contentValues.put("Descr", list.get(i).getDescr());
                contentValues.put("NationCode", list.get(i).getNationCode());
                contentValues.put("ProvinceCode", list.get(i).getProvinceCode());
                contentValues.put("DistrictCode", list.get(i).getDistrictCode());
                resultInsert = database.insert("Ward", null, contentValues);
                if (resultInsert == -1) {
                    insertLoc("FIW", "Them Ward that bai", "false");
                    showDialogErrorSync("Insert Ward");
                    break;
                } else {
                    success++;
                    Log.i("kqua", "Newly inserted Ward row id: " + resultInsert);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (success == list.size()) {
            // The tag "SLW" is shared with the load-success entry in loadWard.
            insertLoc("SLW", "Them Ward thanh cong", "true");
            progress = 32;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadChannel();
        }
    }

    /**
     * Builds the channel list. When the server returns no channels, the outlet picture step is
     * skipped and the chain goes directly to loadProductAndPrice at 34.
     */
    private void loadChannel() {
        final String tag_json_obj = "main_activity_requests";
        // Unlike the other endpoints, the URL is used as-is without String.format.
        String URL = EndPoints.CHANNEL;
        JsonRequest jsonObjectRequest = new JsonRequest(
                Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray array = new JSONArray(response.optString("Channels"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Channel channel = new Channel();
                                channel.setCode(object.optString("Code"));
                                channel.setDescr(object.optString("Descr"));
                                listChannel.add(channel);
                            }
                            // Only a non-empty list replaces the Channel table, so an empty
                            // response keeps the existing channels.
                            if (listChannel.size() > 0) {
                                insertLoc("SLCN", "Load Channel thanh cong", "true");
                                deleteChannel();
                                insertChannel(listChannel);
                            } else {
                                progress = 34;
                                progressBar.setProgress(progress);
                                txtProcess.setText(String.valueOf(progress) + " %");
                                showDialog(progress);
                                loadProductAndPrice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLCN", "Load Channel that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Channel");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonObjectRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    /**
     * Inserts the channel codes and descriptions. On full success, progress is set to 34 and
     * outlet picture tracking is loaded next.
     */
    private void insertChannel(List<Channel> list) {
        long resultInsert;
        int success = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Code", list.get(i).getCode());
                contentValues.put("Descr", list.get(i).getDescr());
                resultInsert = database.insert("Channel", null, contentValues);
                if (resultInsert == -1) {
                    insertLoc("FICN", "Them Channel that bai", "false");
                    showDialogErrorSync("Insert Channel");
                    break;
                } else {
                    success++;
                    Log.i("kqua", "Newly inserted Channel row id: " + resultInsert);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (success == list.size()) {
            insertLoc("SICN", "Them Channel thanh cong", "true");
            progress = 34;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadOutletPicTracking();
        }
    }

    /**
     * Fetches picture-tracking rows for the current user's code. An empty or null list skips the
     * table refresh and continues with loadProductAndPrice.
     */
    private void loadOutletPicTracking() {
        final String tag_json_obj = "main_activity_requests";
        String url = String.format(EndPoints.GET_OUTLET_PICK_TRACKING,
                user.getUserCode());
        GsonRequest jsonObjectRequest = new GsonRequest<>(
                Request.Method.GET, url, null,
                OutletPicsTrackingResponse.class,
                new Response.Listener<OutletPicsTrackingResponse>() {
                    @Override
                    public void onResponse(OutletPicsTrackingResponse result) {
                        if (result.getList() != null && !result.getList().isEmpty()) {
                            insertLoc("SLOPT", "Load OutletPicTracking thanh cong", "true");
                            deleteOutletPicsTracking();
                            insertOutletPicsTracking(result.getList());
                        } else {
                            loadProductAndPrice();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLOPT", "Load OutletPicsTracking that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load OutletPicsTracking");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager());
        jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonObjectRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    /**
     * Rows come from the server, so IsSync and IsSyncImage are stored as the text "true" and
     * Status as "N". This keeps them apart from locally created rows.
     */
    private void insertOutletPicsTracking(List<OutletPicsTracking> list) {
        long resultInsert;
        int success = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("CpnyCode", list.get(i).getCpnyCode());
                contentValues.put("UserCode", list.get(i).getUserCode());
                contentValues.put("CustCode", list.get(i).getCustCode());
                contentValues.put("TypeOfShootID", list.get(i).getTypeOfShootID());
                contentValues.put("ImageName", list.get(i).getImageName());
                contentValues.put("SessionTime", list.get(i).getSessionTime());
                contentValues.put("VisitDate", list.get(i).getVisitDate());
                contentValues.put("Note", list.get(i).getNote());
                contentValues.put("IsSync", "true");
                contentValues.put("IsSyncImage", "true");
                contentValues.put("Unsuccess", list.get(i).getUnSuccess());
                contentValues.put("ReasonCode", list.get(i).getReasonCode());
                contentValues.put("IsClose", list.get(i).getIsClose());
                contentValues.put("Status", "N");
                resultInsert = database.insert("OutletPicsTracking", null, contentValues);
                if (resultInsert == -1) {
                    insertLoc("FIP", "Them OutletPicsTracking that bai", "false");
                    showDialogErrorSync("Insert OutletPicsTracking");
                    break;
                } else {
                    success++;
                    Log.i("kqua", "Newly inserted OutletPicsTracking row id: " + resultInsert);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // No new milestone is assigned here. The bar shows whatever value progress already holds,
        // 34 on the normal path.
        if (success == list.size()) {
            insertLoc("SIP", "Them OutletPicsTracking thanh cong", "true");
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadProductAndPrice();
        }
    }

    /**
     * Fetches no-order records for the current user's code. It refreshes OMNoOrder, or goes
     * straight to loadConfiguration when the list is null or empty.
     */
    private void loadOM_NoOrder() {
        final String tag_json_obj = "main_activity_requests";
        String url = String.format(EndPoints.GET_OM_NoOrder,
                user.getUserCode());
        GsonRequest jsonObjectRequest = new GsonRequest<>(
                Request.Method.GET, url, null,
                OM_NoOrderResponse.class,
                new Response.Listener<OM_NoOrderResponse>() {
                    @Override
                    public void onResponse(OM_NoOrderResponse result) {
                        if (result.getList() != null && !result.getList().isEmpty()) {
                            // These log entries reuse the SLOPT/FLOPT codes of the outlet picture
                            // step, so both steps are told apart only by the message text.
                            insertLoc("SLOPT", "Load OM_NoOrder thanh cong", "true");
                            deleteOM_NoOrder();
                            insertOM_NoOrder(result.getList());
                        } else {
                            loadConfiguration();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLOPT", "Load OM_NoOrder that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load OM_NoOrder");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager());
        jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonObjectRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    /**
     * Stores server no-order records flagged as synced ("true") with Status "N". It continues to
     * loadConfiguration only when every row was inserted.
     */
    private void insertOM_NoOrder(List<OM_NoOrder> list) {
        long resultInsert;
        int success = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("CpnyCode", list.get(i).getCpnyCode());
                contentValues.put("SalesmanCode", list.get(i).getSalesmanCode());
                contentValues.put("CustomerCode", list.get(i).getCustomerCode());
                contentValues.put("VisitDate", list.get(i).getVisitDate());
                contentValues.put("Note", list.get(i).getNote());
                contentValues.put("IsSync", "true");
                contentValues.put("Status", "N");
                contentValues.put("ReasonCode", list.get(i).getReasonCode());
                resultInsert = database.insert("OMNoOrder", null, contentValues);
                if (resultInsert == -1) {
                    // Uses the same FIP/SIP codes as the picture tracking insert.
                    insertLoc("FIP", "Them OMNoOrder that bai", "false");
                    showDialogErrorSync("Insert OMNoOrder");
                    break;
                } else {
                    success++;
                    Log.i("kqua", "Newly inserted OMNoOrder row id: " + resultInsert);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (success == list.size()) {
            insertLoc("SIP", "Them OMNoOrder thanh cong", "true");
            // Progress is redrawn with its current value rather than a new milestone.
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadConfiguration();
        }
    }

    /**
     * Clears the whole OMNoOrder table before the fresh download is inserted.
     */
    private void deleteOM_NoOrder() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OMNoOrder", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Clears the whole OutletPicsTracking table, including rows marked with any IsSync value,
     * before the server copy is inserted.
     */
    private void deleteOutletPicsTracking() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OutletPicsTracking", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
}
