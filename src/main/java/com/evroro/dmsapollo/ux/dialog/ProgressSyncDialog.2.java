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
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerImage;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OM_Frequency;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives a fixed chain of sync steps in which each step starts the next only after it succeeds:
 * read new customers, upload them, flag them synced, then do the same for customer images and
 * frequencies, then call getOrder. A failing step stops the chain and shows the sync error dialog.
 */
public class ProgressSyncDialog extends DialogFragment {
    /**
     * The static fields are shared by every instance of this dialog and survive after it is
     * dismissed. Whoever shows the dialog must reset them, or rows read on a previous run are sent
     * again.
     */
    public static List<LocationTracking> list;
    /**
     * Progress is set to 1 after customers and to 2 after images and after frequencies. The same
     * value goes to the bar, to the text label followed by " %", and to showDialog.
     */
    public static int progress;
    /**
     * getTableCustomer only appends to this list and never clears or creates it, so it must be
     * non-null before the chain starts.
     */
    public static List<Customer> listCustomers;
    /**
     * getCustomerImage only appends to this list and never clears or creates it, so it must be
     * non-null before that step runs.
     */
    public static List<CustomerImage> listCustomersImage;
    private SQLiteDatabase database;
    private User user;
    /**
     * getFrequency appends to this list without clearing or creating it, so it must be non-null by
     * the time that step runs.
     */
    private List<OM_Frequency> listFrequency;
    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    /**
     * Reads the customer rows selected by the GetCustomerToUpload query into listCustomers and
     * then always starts the upload, even if the read failed partway. In that case the upload
     * receives whatever rows were read before the error.
     */
    private void getTableCustomer() {
        try {
            // A non-exclusive transaction lets other connections keep reading while these rows are
            // loaded.
            database.beginTransactionNonExclusive();
            Cursor cs = database.rawQuery(getString(R.string.GetCustomerToUpload), null);
            // An empty cursor adds nothing, and uploadCustomer then takes its empty branch and
            // skips straight to images.
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                Customer customer = new Customer();
                customer.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                customer.setCpnyCode(cs.getString(cs.getColumnIndexOrThrow("CpnyCode")));
                customer.setCustTypeCode(cs.getString(cs.getColumnIndexOrThrow("CustTypeCode")));
                customer.setUserRef(cs.getString(cs.getColumnIndexOrThrow("UserRef")));
                customer.setCustName(cs.getString(cs.getColumnIndexOrThrow("CustName")));
                customer.setAddr1(cs.getString(cs.getColumnIndexOrThrow("Addr1")));
                customer.setAddr2(cs.getString(cs.getColumnIndexOrThrow("Addr2")));
                customer.setPhone(cs.getString(cs.getColumnIndexOrThrow("Phone")));
                customer.setEmail(cs.getString(cs.getColumnIndexOrThrow("Email")));
                customer.setFax(cs.getString(cs.getColumnIndexOrThrow("Fax")));
                customer.setNationCode(cs.getString(cs.getColumnIndexOrThrow("NationCode")));
                customer.setProvinceCode(cs.getString(cs.getColumnIndexOrThrow("ProvinceCode")));
                customer.setDistrictCode(cs.getString(cs.getColumnIndexOrThrow("DistrictCode")));
                customer.setWardCode(cs.getString(cs.getColumnIndexOrThrow("WardCode")));
                customer.setVillage(cs.getString(cs.getColumnIndexOrThrow("Village")));
                // The Street column is stored as the address, and uploadCustomer sends it back out
                // under the name "Street".
                customer.setAddress(cs.getString(cs.getColumnIndexOrThrow("Street")));
                customer.setNote(cs.getString(cs.getColumnIndexOrThrow("Note")));
                customer.setSalesman(cs.getString(cs.getColumnIndexOrThrow("Salesman")));
                customer.setLat(cs.getDouble(cs.getColumnIndexOrThrow("Lat")));
                customer.setLng(cs.getDouble(cs.getColumnIndexOrThrow("Lng")));
                customer.setStatus(cs.getString(cs.getColumnIndexOrThrow("Status")));
                customer.setChannel(cs.getString(cs.getColumnIndexOrThrow("Channel")));
                listCustomers.add(customer);
            }
            // If a getter throws, this line is skipped and endTransaction rolls back. Nothing was
            // written here, so the rollback has no effect on data.
            database.setTransactionSuccessful();
            // The cursor is closed only on the success path, so an exception leaves it open.
            cs.close();
        } catch (Exception e) {
            // Log.d can throw when the exception carries no message, and that throw would skip the
            // upload step.
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // This runs after the finally block, so the chain continues no matter what happened in the
        // read.
        uploadCustomer(listCustomers);
    }
    /**
     * Posts every customer in lc in a single request. The chain continues only from the success
     * callback, or at once from the else branch when lc is empty.
     */
    private void uploadCustomer(List<Customer> lc) {
        if(lc.size()>0) {
            // When user is null nothing is sent and no callback fires, so the chain stops silently
            // here.
            if (user != null) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonBody.put("UserCode", user.getUserCode());
                    JSONArray jsArr = new JSONArray();
                    for (Customer next : lc) {
                        JSONObject data = new JSONObject();
                        data.put("Code", next.getCode());
                        data.put("CpnyCode", next.getCpnyCode());
                        data.put("UserRef", next.getUserRef());
                        data.put("CustTypeCode", next.getCustTypeCode());
                        data.put("Descr", next.getCustName());
                        data.put("Addr1", next.getAddr1());
                        data.put("Addr2", next.getAddr2());
                        data.put("Phone", next.getPhone());
                        data.put("Email", next.getEmail());
                        data.put("Fax", next.getFax());
                        data.put("NationCode", next.getNationCode());
                        data.put("ProvinceCode", next.getProvinceCode());
                        data.put("DistrictCode", next.getDistrictCode());
                        data.put("WardCode", next.getWardCode());
                        data.put("Village", next.getVillage());
                        data.put("Street", next.getAddress());
                        // The note is sent under the key "No", not "Note".
                        data.put("No", next.getNote());
                        data.put("Channel", next.getChannel());
                        data.put("Lat", next.getLat());
                        data.put("Lng", next.getLng());
                        data.put("Salesman", next.getSalesman());
                        data.put("Status", next.getStatus());
                        jsArr.put(data);
                        // The body's array is replaced on every pass through the loop. Because the
                        // same array object is put each time, the final body holds every row.
                        jsonBody.put("lstCustomer", jsArr);
                    }
                    Log.d("kquaaa", jsonBody.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                final String upUrl = EndPoints.UPLOAD_CUSTOMER;
                JsonRequest req = new JsonRequest(com.android.volley.Request.Method.POST, upUrl, jsonBody,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getString throws if "Success" is missing. The exception is
                                    // only printed, so the chain stops without any error dialog.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        String mess = response.getString("MessageCode");
                                        insertLoc("FULC","Upload Customer sai du lieu","false");
                                        showDialogErrorSync("Upload Customer");
                                        MsgUtils.showToast(getActivity(), 1,
                                                mess, MsgUtils.ToastLength.LONG);
                                    }
                                    else {
                                        // After a successful upload the progress becomes 1.
                                        // updateIsSyncCustomer reuses this value when it refreshes
                                        // the UI.
                                        progress = 1;
                                        txtProcess.setText(String.valueOf(progress)+" %");
                                        progressBar.setProgress(progress);
                                        showDialog(progress);
                                        insertLoc("SULC","Upload Customer thanh cong","true");
                                        // Rows are flagged as synced only after the server accepts
                                        // them, so a failed upload leaves them to be picked up
                                        // again on the next run.
                                        updateIsSyncCustomer(lc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULC","Upload Customer that bai","false");
                        // Every transport error is recorded as a lost internet connection,
                        // whatever its actual cause.
                        insertLoc("OFF","Khong the ket noi internet","false");
                        showDialogErrorSync("Upload Customer");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                // Caching is turned off so that a repeated POST is always sent to the server.
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        }
        else
        {
            // When there are no customers, the progress value, the UI update and the next step are
            // the same as after a successful upload.
            progress = 1;
            txtProcess.setText(String.valueOf(progress)+" %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getCustomerImage();
        }
    }
    /**
     * Sets IsSync to "true" for each uploaded customer, matched by Code. The chain moves on to
     * images only if every update succeeded.
     */
    private void updateIsSyncCustomer(List<Customer> lc) {
        int row = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < lc.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                // update() returns the number of rows it changed, not a row id. A Code that
                // matches nothing returns 0, which still counts as a success here.
                long newld = database.update("Customer", cv, "Code = ?", new String[]{lc.get(i).getCode()});
                if (newld != -1) {
                    row++;
                    Log.i("kqua", "Newly update Customer row id: " + newld);
                } else {
                    insertLoc("FUDO","Update IsSync Customer that bai","false");
                    showDialogErrorSync("Update IsSync Customer");
                    // The first failing update stops the loop. row then stays below lc.size(), so
                    // the chain ends after the error dialog.
                    break;
                }
            }
            // The transaction commits even after a break, so updates made before the failure are
            // kept.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // If an exception stops the loop early, row falls short and the chain ends with only the
        // toast.
        if(row==lc.size()) {
            insertLoc("FUDO","Update IsSync Customer thanh cong","true");
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            getCustomerImage();
        }
    }
    /**
     * Reads the image rows selected by GetCustomerImage into listCustomersImage, then always
     * passes them on to uploadCustomerImage.
     */
    private void getCustomerImage() {
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = database.rawQuery(getString(R.string.GetCustomerImage), null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                CustomerImage customerImage = new CustomerImage();
                customerImage.setCpnyCode(cs.getString(cs.getColumnIndexOrThrow("CpnyCode")));
                customerImage.setCustomerCode(cs.getString(cs.getColumnIndexOrThrow("CustomerCode")));
                customerImage.setImage(cs.getString(cs.getColumnIndexOrThrow("Image")));
                customerImage.setSalesmanCode(cs.getString(cs.getColumnIndexOrThrow("SalesmanCode")));
                listCustomersImage.add(customerImage);
            }
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        uploadCustomerImage(listCustomersImage);
    }
    /**
     * Uploads all customer images in one POST. The CustomerNewCode field is always sent as an
     * empty string.
     */
    private void uploadCustomerImage(List<CustomerImage> lc) {
        if(lc.size()>0) {
            if (user != null) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonBody.put("UserCode", user.getUserCode());
                    JSONArray jsArr = new JSONArray();
                    for (CustomerImage next : lc) {
                        JSONObject data = new JSONObject();
                        data.put("CpnyCode", next.getCpnyCode());
                        data.put("CustomerCode", next.getCustomerCode());
                        data.put("CustomerNewCode", "");
                        data.put("Image", next.getImage());
                        data.put("SalesmanCode", next.getSalesmanCode());
                        jsArr.put(data);
                        jsonBody.put("lstCustomerImage", jsArr);
                    }
                    Log.d("kquaaa", jsonBody.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                // An empty string fills the format placeholder of UPLOAD_CUSTOMER_IMAGE.
                final String upUrl = String.format(EndPoints.UPLOAD_CUSTOMER_IMAGE, "");
                JsonRequest req = new JsonRequest(com.android.volley.Request.Method.POST, upUrl, jsonBody,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        String mess = response.getString("MessageCode");
                                        insertLoc("FULCI","Upload CustomerImage sai du lieu","false");
                                        showDialogErrorSync("Upload CustomerImage");
                                        MsgUtils.showToast(getActivity(), 1,
                                                mess, MsgUtils.ToastLength.LONG);
                                    }
                                    else {
                                        // On success the chain goes to updateIsSyncCustomerImage,
                                        // which is not defined in this class.
                                        progress = 2;
                                        txtProcess.setText(String.valueOf(progress)+" %");
                                        progressBar.setProgress(progress);
                                        showDialog(progress);
                                        // The success entry reuses the customer code "SULC".
                                        insertLoc("SULC","Upload CustomerImage thanh cong","true");
                                        updateIsSyncCustomerImage(lc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULCI","Upload CustomerImage that bai","false");
                        insertLoc("OFF","Khong the ket noi internet","false");
                        showDialogErrorSync("Upload CustomerImage");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        }
        else
        {
            // With no images, the progress is set to 2 and the chain skips ahead to frequencies.
            progress = 2;
            txtProcess.setText(String.valueOf(progress)+" %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getFrequency();
        }
    }
    /**
     * Reads the frequency rows selected by GetFrequency1 into listFrequency, then always starts
     * uploadFrequency.
     */
    private void getFrequency() {
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = database.rawQuery(getString(R.string.GetFrequency1), null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                OM_Frequency objFrequency = new OM_Frequency();
                objFrequency.setCpnyCode(cs.getString(cs.getColumnIndexOrThrow("CpnyCode")));
                objFrequency.setCustomerCode(cs.getString(cs.getColumnIndexOrThrow("CustomerCode")));
                objFrequency.setSalesmanCode(cs.getString(cs.getColumnIndexOrThrow("SalesmanCode")));
                objFrequency.setFrequency(cs.getString(cs.getColumnIndexOrThrow("Frequency")));
                objFrequency.setFromDate(cs.getString(cs.getColumnIndexOrThrow("FromDate")));
                objFrequency.setToDate(cs.getString(cs.getColumnIndexOrThrow("ToDate")));
                // Each weekday column is stored as an integer, and any non-zero value becomes
                // true.
                objFrequency.setMonday(cs.getInt(cs.getColumnIndexOrThrow("Monday"))!= 0);
                objFrequency.setTuesday(cs.getInt(cs.getColumnIndexOrThrow("Tuesday"))!= 0);
                objFrequency.setWednesday(cs.getInt(cs.getColumnIndexOrThrow("Wednesday"))!= 0);
                objFrequency.setThursday(cs.getInt(cs.getColumnIndexOrThrow("Thursday"))!= 0);
                objFrequency.setFriday(cs.getInt(cs.getColumnIndexOrThrow("Friday"))!= 0);
                objFrequency.setSaturday(cs.getInt(cs.getColumnIndexOrThrow("Saturday"))!= 0);
                objFrequency.setSunday(cs.getInt(cs.getColumnIndexOrThrow("Sunday"))!= 0);
                objFrequency.setVisitSort(cs.getString(cs.getColumnIndexOrThrow("VisitSort")));
                objFrequency.setMonSort(cs.getString(cs.getColumnIndexOrThrow("MonSort")));
                objFrequency.setTueSort(cs.getString(cs.getColumnIndexOrThrow("TueSort")));
                objFrequency.setWedSort(cs.getString(cs.getColumnIndexOrThrow("WedSort")));
                objFrequency.setThuSort(cs.getString(cs.getColumnIndexOrThrow("ThuSort")));
                objFrequency.setFriSort(cs.getString(cs.getColumnIndexOrThrow("FriSort")));
                objFrequency.setSatSort(cs.getString(cs.getColumnIndexOrThrow("SatSort")));
                objFrequency.setSunSort(cs.getString(cs.getColumnIndexOrThrow("SunSort")));
                listFrequency.add(objFrequency);
            }
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        uploadFrequency(listFrequency);
    }
    /**
     * Uploads all frequencies in one POST. Week, Note and ID are always sent as empty strings.
     */
    private void uploadFrequency(List<OM_Frequency> lc) {
        if(lc.size()>0) {
            if (user != null) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    jsonBody.put("UserCode", user.getUserCode());
                    JSONArray jsArr = new JSONArray();
                    for (OM_Frequency next : lc) {
                        JSONObject data = new JSONObject();
                        data.put("CpnyCode", next.getCpnyCode());
                        data.put("CustomerCode", next.getCustomerCode());
                        data.put("SalesmanCode", next.getSalesmanCode());
                        data.put("FromDate", next.getFromDate());
                        data.put("ToDate", next.getToDate());
                        data.put("Frequency", next.getFrequency());
                        data.put("Week", "");
                        data.put("Monday", next.isMonday());
                        data.put("Tuesday", next.isTuesday());
                        data.put("Wednesday", next.isWednesday());
                        data.put("Thursday", next.isThursday());
                        data.put("Friday", next.isFriday());
                        data.put("Saturday", next.isSaturday());
                        data.put("Sunday", next.isSunday());
                        data.put("Note", "");
                        data.put("VisitSort", next.getVisitSort());
                        data.put("ID", "");
                        data.put("MonSort", next.getMonSort());
                        data.put("TueSort", next.getTueSort());
                        data.put("WedSort", next.getWedSort());
                        data.put("ThuSort", next.getThuSort());
                        data.put("FriSort", next.getFriSort());
                        data.put("SatSort", next.getSatSort());
                        data.put("SunSort", next.getSunSort());
                        jsArr.put(data);
                        jsonBody.put("LstFrequency", jsArr);
                    }
                    Log.d("kquaaa", jsonBody.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                // String.format is called here with no arguments, so the endpoint text is used as
                // is. If it contains a placeholder, this call throws.
                final String upUrl = String.format(EndPoints.INSERT_FREQUENCY_NEW_CUST);
                JsonRequest req = new JsonRequest(com.android.volley.Request.Method.POST, upUrl, jsonBody,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        String mess = response.getString("MessageCode");
                                        // Frequency failures are logged with the same code "FULCI"
                                        // as image failures.
                                        insertLoc("FULCI","Upload Frequency sai du lieu","false");
                                        showDialogErrorSync("Upload Frequency");
                                        MsgUtils.showToast(getActivity(), 1,
                                                mess, MsgUtils.ToastLength.LONG);
                                    }
                                    else {
                                        // Progress stays at 2 after frequencies because this step
                                        // reuses the value set for images.
                                        progress = 2;
                                        txtProcess.setText(String.valueOf(progress)+" %");
                                        progressBar.setProgress(progress);
                                        showDialog(progress);
                                        insertLoc("SULC","Upload Frequency thanh cong","true");
                                        updateIsSyncFrequency(lc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULCI","Upload Frequency that bai","false");
                        insertLoc("OFF","Khong the ket noi internet","false");
                        showDialogErrorSync("Upload Frequency");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        }
        else
        {
            progress = 2;
            txtProcess.setText(String.valueOf(progress)+" %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getOrder();
        }
    }
    /**
     * Sets IsSync to "true" on every OM_Frequency row whose CustomerCode matches an uploaded
     * entry. A single customer code can match and update several rows at once.
     */
    private void updateIsSyncFrequency(List<OM_Frequency> lc) {
        int row = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i=0;i<lc.size();i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                long newld = database.update("OM_Frequency", cv, "CustomerCode = ?", new String[]{lc.get(i).getCustomerCode()});
                if (newld != -1) {
                    row++;
                    Log.i("kqua", "Newly update OM_Frequency row id: " + newld);
                }
                else
                {
                    insertLoc("FUDO","Update IsSync OM_Frequency that bai","false");
                    showDialogErrorSync("Update IsSync OM_Frequency");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The chain moves on to getOrder only if every update reported success and no exception
        // interrupted the loop.
        if(row==lc.size()) {
            insertLoc("FUDO","Update IsSync OM_Frequency thanh cong","true");
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            getOrder();
        }
    }
}
