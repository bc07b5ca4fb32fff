package com.evroro.dmsapollo.ux.dialog;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.GsonRequest;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.entities.AddressCode;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerGroup;
import com.evroro.dmsapollo.entities.CustomerGroupResponse;
import com.evroro.dmsapollo.entities.CustomerImage;
import com.evroro.dmsapollo.entities.CustomerResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.RouteDetail;
import com.evroro.dmsapollo.entities.RouteDetailResponse;
import com.evroro.dmsapollo.entities.SalesRoute;
import com.evroro.dmsapollo.entities.SalesRouteResponse;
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
 * Dialog that runs the sync as a chain of steps: each step loads one table from the server,
 * replaces the local copy and, only on full success, updates the progress bar and calls the next
 * step. Progress goes 20, 22, 24, 26, 28, 30, 32 %.
 */
public class ProgressSyncDialog extends DialogFragment {
    private User user;
    /**
     * Static, so the value is shared by every instance of the dialog and kept between runs.
     */
    public static int progress = 0;
    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    private SQLiteDatabase database;
    public static List<LocationTracking> list;
    private List<AddressCode> listProvince;

    /**
     * Marks the uploaded customer images as synced, matching on CustomerCode, so several image
     * rows of one customer are all updated by a single entry. Progress is shown unchanged and
     * getFrequency follows only when every entry succeeded; an empty list also continues.
     */
    private void updateIsSyncCustomerImage(final List<CustomerImage> listCusImg){
        long ret = 0;
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int x = 0; x < listCusImg.size(); x++) {
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");
                ret = database.update("CustomerImage", values, "CustomerCode = ?", new String[]{String.valueOf(listCusImg.get(x).getCustomerCode())});
                if (ret == -1) {
                    // The failure is logged and the error dialog shown once, then the loop stops
                    // at this entry.
                    insertLoc("FUDO", "Update IsSync CustomerImage that bai", "false");
                    showDialogErrorSync("Update IsSync CustomerImage");
                    break;
                } else {
                    count++;
                    Log.i("kqua", "Newly update CustomerImage row id: " + ret);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception ends the loop; endTransaction in finally still runs so the database is
            // never left inside a transaction.
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Same rule as the inserts: any failed or thrown update leaves count short and the chain
        // stops.
        if (count == listCusImg.size()) {
            insertLoc("FUDO", "Update IsSync CustomerImage thanh cong", "true");
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getFrequency();
        }
    }
    /**
     * Fetches the active user's customers; a non-empty list replaces local rows and continues
     * through insertCustomer, while an empty or null list skips straight to 20 % and
     * loadCustomerGroup without touching the Customer table.
     */
    private void loadTableCustomer() {
        if (user == null)
            user = SettingsMy.getActiveUser();
        String url = String.format(EndPoints.GET_TABLE_CUSTOMER, user.getUserCode());
        final GsonRequest<CustomerResponse> myReq = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                CustomerResponse.class,
                new Response.Listener<CustomerResponse>() {
                    @Override
                    public void onResponse(CustomerResponse reponse) {
                        if (reponse.getList() != null && !reponse.getList().isEmpty()){
                            insertLoc("SLC", "Load Customer thanh cong", "true");
                            deleteCustomer();
                            insertCustomer(reponse.getList());
                        } else {
                            // The step is still counted as done, so the bar reaches the same value
                            // as after a successful insert.
                            progress = 20;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadCustomerGroup();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request logs both the step failure and an offline entry, then shows the
                // sync error dialog; the chain does not continue.
                insertLoc("FLC","Load Customer that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Customer");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);

        // Caching is turned off so every sync reads current server data; all requests share one
        // queue tag.
        myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        myReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
    }
    /**
     * Writes the downloaded customers in one transaction, then sets progress to 20 % and starts
     * loadCustomerGroup.
     */
    private void insertCustomer(List<Customer> list) {
        long ret = 0;
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int x = 0; x < list.size(); x++) {
                ContentValues values = new ContentValues();
                values.put("Code", list.get(x).getCode());
                values.put("CustName", list.get(x).getCustName());
                values.put("CustClassCode", list.get(x).getCustClassCode());
                values.put("CustTypeCode", list.get(x).getCustTypeCode());
                values.put("Addr1", list.get(x).getAddr1());
                values.put("Addr2", list.get(x).getAddr2());
                values.put("Phone", list.get(x).getPhone());
                values.put("Fax", list.get(x).getFax());
                values.put("Email", list.get(x).getEmail());
                values.put("Status", list.get(x).getStatus());
                values.put("WardCode", list.get(x).getWardCode());
                values.put("NationCode", list.get(x).getNationCode());
                values.put("DistrictCode", list.get(x).getDistrictCode());
                values.put("ProvinceCode", list.get(x).getProvinceCode());
                values.put("Street", list.get(x).getStreet());
                values.put("Village", list.get(x).getVillage());
                values.put("Lat", list.get(x).getLat());
                values.put("lng", list.get(x).getLng());
                values.put("CpnyCode", list.get(x).getCpnyCode());
                values.put("Salesman", list.get(x).getSalesman());
                values.put("Channel", list.get(x).getChannel());
                values.put("SiteCode", list.get(x).getSiteCode());
                // Rows written from the server are marked as already synced.
                values.put("IsSync","true");
                // A server customer whose Status is "NW" overwrites the local row with the same
                // Code instead of adding a second one; every other status is inserted as a new
                // row. getStatus() must not be null here, or the loop throws and the catch below
                // ends the sync.
                if (list.get(x).getStatus().equalsIgnoreCase("NW")) {
                    ret = database.update("Customer", values, "Code = ?", new String[]{String.valueOf(list.get(x).getCode())});

                } else {
                    ret = database.insert("Customer", null, values);
                }
                if (ret == -1) {
                    insertLoc("FIC", "Them Customer that bai", "false");
                    showDialogErrorSync("Insert Customer");
                    break;
                } else {
                    count++;
                    Log.i("kqua", "Newly inserted customer row id: " + ret);
                }
            }
            // Reached after a break as well, so rows written before the failing one stay
            // committed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The chain only moves on when every row was written; after a break or an exception count
        // is smaller than the list size and the sync stops here. An empty list gives 0 == 0 and
        // continues.
        if (count == list.size()) {
            insertLoc("SIC", "Them customer thanh cong", "true");
            progress = 20;
            progressBar.setProgress(20);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadCustomerGroup();
        }
    }
    /**
     * Loads all customer groups; an empty result skips to 22 % and loadListSaleRoute.
     */
    private void loadCustomerGroup(){
        String url = EndPoints.LOAD_CUSTOMER_GROUP;
        final GsonRequest<CustomerGroupResponse> myReq = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                CustomerGroupResponse.class,
                new Response.Listener<CustomerGroupResponse>() {
                    @Override
                    public void onResponse(CustomerGroupResponse reponse) {
                        // Non-empty results replace the whole CustomerGroup table before
                        // inserting.
                        if (reponse.getList() != null && reponse.getList().size() > 0){
                            insertLoc("SLCG", "Load CustomerGroup thanh cong", "true");
                            deleteCustomerGroup();
                            insertCustomerGroup(reponse.getList());
                        } else {
                            progress = 22;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadListSaleRoute();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLCG","Load CustomerGroup that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load CustomerGroup");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);

        myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        myReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
    }

    /**
     * Inserts the groups in one transaction and continues to loadListSaleRoute at 22 % only when
     * all rows were written.
     */
    private void insertCustomerGroup(List<CustomerGroup> list) {
        long ret = 0;
        int count = 0;
        try {

            database.beginTransactionNonExclusive();
            for (int x = 0; x < list.size(); x++) {
                ContentValues values = new ContentValues();
                values.put("Code", list.get(x).getCode());
                values.put("Description", list.get(x).getDescription());
                values.put("Type", list.get(x).getType());
                values.put("Status", list.get(x).getStatus());

                ret = database.insert("CustomerGroup", null, values);
                if (ret == -1) {
                    insertLoc("FICG", "Them CustomerGroup that bai", "false");
                    showDialogErrorSync("Insert CustomerGroup");
                    break;
                } else {
                    count++;
                    Log.i("kqua", "Newly inserted CustomerGroup row id: " + ret);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SICG", "Them CustomerGroup thanh cong", "true");
            progress = 22;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadListSaleRoute();
        }
    }

    /**
     * Clears every customer group so the insert that follows holds only the server's list.
     */
    private void deleteCustomerGroup() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("CustomerGroup", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Loads the sales routes; an empty result moves to 24 % and loadRouteDetail without changing
     * the table.
     */
    private void loadListSaleRoute(){
        String url = String.format(EndPoints.LIST_ROUTE);
        final GsonRequest<SalesRouteResponse> myReq = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                SalesRouteResponse.class,
                new Response.Listener<SalesRouteResponse>() {
                    @Override
                    public void onResponse(SalesRouteResponse reponse) {
                        if (reponse.getList() != null && !reponse.getList().isEmpty()){
                            insertLoc("SLSR","Load SalesRoute thanh cong", "true");
                            deleteSaleRoute();
                            insertSaleRoute(reponse.getList());
                        } else {
                            progress = 24;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadRouteDetail();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLSR", "Load SalesRoute that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load SalesRoute");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);

        myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        myReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
    }
    /**
     * Inserts the routes and continues to loadRouteDetail at 24 % when all rows were written.
     */
    private void insertSaleRoute(List<SalesRoute> list){
        long ret = 0;
        int count = 0;
        try {

            database.beginTransactionNonExclusive();
            for (int x = 0; x < list.size(); x++) {
                ContentValues values = new ContentValues();
                values.put("RouteID", list.get(x).getRouteID());
                values.put("RouteName", list.get(x).getRouteName());

                ret = database.insert("SalesRoute", null, values);
                if (ret == -1) {
                    insertLoc("FISR", "Them SalesRoute that bai", "false");
                    showDialogErrorSync("Insert SalesRoute");
                    break;
                } else {
                    count++;
                    Log.i("kqua", "Newly inserted SalesRoute row id: " + ret);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SISR", "Them SalesRoute thanh cong", "true");
            progress = 24;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadRouteDetail();
        }
    }
    private void loadRouteDetail(){
        // Requests today's route detail for the user; user must already be set, which
        // loadTableCustomer does earlier in the chain.
        String url = String.format(EndPoints.LIST_ROUTE_DETAIL,user.getUserCode(), Utils.getCurrentDay());
        final GsonRequest<RouteDetailResponse> myReq = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                RouteDetailResponse.class,
                new Response.Listener<RouteDetailResponse>() {
                    @Override
                    public void onResponse(RouteDetailResponse reponse) {
                        if (reponse.getList() != null && !reponse.getList().isEmpty()){
                            insertLoc("SLRD", "Load RouteDetail thanh cong", "true");
                            deleteRouteDetail();
                            insertRouteDetail(reponse.getList());
                        } else {
                            progress = 26;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            // Address tables are loaded only when missing: each check that passes
                            // adds 2 %, and the first one that fails starts its loader instead,
                            // which carries the chain on from there. With all three present the
                            // result is 32 % and loadChannel.
                            if (checkProvince()){
                                progress = 28;
                                progressBar.setProgress(progress);
                                txtProcess.setText(String.valueOf(progress) + " %");
                                showDialog(progress);
                                if (checkDistrict()){
                                    progress = 30;
                                    progressBar.setProgress(progress);
                                    txtProcess.setText(String.valueOf(progress) + " %");
                                    showDialog(progress);
                                    if (checkWard()){
                                        progress = 32;
                                        progressBar.setProgress(progress);
                                        txtProcess.setText(String.valueOf(progress) + " %");
                                        showDialog(progress);
                                        loadChannel();
                                    } else {
                                        loadWard();
                                    }
                                } else {
                                    loadDistrict();
                                }
                            } else {
                                loadProvince();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLRD", "Load RouteDetail that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load RouteDetail");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);

        myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        myReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
    }
    /**
     * Inserts today's route detail rows, then moves to 26 % and the address checks.
     */
    private void insertRouteDetail(List<RouteDetail> list){
        long ret = 0;
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int x = 0; x < list.size(); x++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(x).getCpnyCode());
                values.put("RouteID", list.get(x).getRouteID());
                values.put("Code", list.get(x).getCode());
                values.put("Status", list.get(x).getStatus());
                values.put("Salesman", list.get(x).getSalesman());
                values.put("CycleCode", list.get(x).getCycleCode());
                values.put("VisitDate", list.get(x).getVisitDate());
                values.put("Shift1", list.get(x).getShift1());
                values.put("Shift2", list.get(x).getShift2());
                values.put("Shift3", list.get(x).getShift3());
                values.put("DayOfWeek", list.get(x).getDayOfWeek());
                values.put("VisitSort", list.get(x).getVisitSort());

                ret = database.insert("RouteDetail", null, values);
                if (ret == -1) {
                    insertLoc("FIRD", "Them RouteDetail that bai", "false");
                    showDialogErrorSync("Insert RouteDetail");
                    break;
                } else {
                    count++;
                    Log.i("kqua", "Newly inserted RouteDetail row id: " + ret);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SIRD", "Them RouteDetail thanh cong", "true");
            progress = 26;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            // Same address checks as in loadRouteDetail for an empty response, so both paths reach
            // the same steps.
            if (checkProvince()){
                progress = 28;
                progressBar.setProgress(progress);
                txtProcess.setText(String.valueOf(progress) + " %");
                showDialog(progress);
                if (checkDistrict()){
                    progress = 30;
                    progressBar.setProgress(progress);
                    txtProcess.setText(String.valueOf(progress) + " %");
                    showDialog(progress);
                    if (checkWard()){
                        progress = 32;
                        progressBar.setProgress(progress);
                        txtProcess.setText(String.valueOf(progress) + " %");
                        showDialog(progress);
                        loadChannel();
                    } else {
                        loadWard();
                    }
                } else {
                    loadDistrict();
                }
            } else {
                loadProvince();
            }
        }
    }

    /**
     * Removes all route detail rows before today's list is inserted.
     */
    private void deleteRouteDetail() {
        try {

            database.beginTransactionNonExclusive();
            database.delete("RouteDetail", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Removes all sales routes before the new list is inserted.
     */
    private void deleteSaleRoute() {
        try {

            database.beginTransactionNonExclusive();
            database.delete("SalesRoute", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only rows with Status 'AC' are removed, so 'NW' rows created on the device survive and can
     * be matched by Code in insertCustomer.
     */
    private void deleteCustomer() {
        try {

            database.beginTransactionNonExclusive();
            database.delete("Customer", "Status = 'AC'", null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Downloads the province list, then clears the local table and inserts the parsed entries.
     */
    private void loadProvince(){
        String url = EndPoints.CITY;
        final JsonRequest myReq = new JsonRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // optString yields a string that is parsed again as an array; if
                            // "Provinces" is missing or not an array, the JSONException is only
                            // printed and the chain stops with no error dialog.
                            JSONArray provinces = new JSONArray(jsonObject.optString("Provinces"));
                            for (int index = 0; index < provinces.length(); index++) {
                                JSONObject province = provinces.getJSONObject(index);
                                AddressCode pr = new AddressCode();
                                pr.setCode(province.optString("Code"));
                                pr.setDescr(province.optString("Descr"));
                                pr.setNationCode(province.optString("NationCode"));
                                // Entries are added to the field listProvince, which
                                // insertProvince then receives whole.
                                listProvince.add(pr);
                            }
                            insertLoc("SLPV", "Load Province thanh cong", "true");
                            deleteProvince();
                            insertProvince(listProvince);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLPV", "Load Province that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Province");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);

        myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        myReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
    }
}
