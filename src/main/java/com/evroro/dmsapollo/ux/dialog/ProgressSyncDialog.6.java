package com.evroro.dmsapollo.ux.dialog;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.GsonRequest;
import com.evroro.dmsapollo.entities.DisplayDetail;
import com.evroro.dmsapollo.entities.DisplayDetailResponse;
import com.evroro.dmsapollo.entities.DisplayHeader;
import com.evroro.dmsapollo.entities.DisplayHeaderResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.Reason;
import com.evroro.dmsapollo.entities.ReasonsResponse;
import com.evroro.dmsapollo.entities.SalesPriceApplyFor;
import com.evroro.dmsapollo.entities.SalesPriceApplyForResponse;
import com.evroro.dmsapollo.entities.SalesPriceDetail;
import com.evroro.dmsapollo.entities.TypeOfShoots;
import com.evroro.dmsapollo.entities.TypeShootResponse;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.entities.WhseLocs;
import com.evroro.dmsapollo.entities.WhseLocsResponse;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

/**
 * Runs a fixed, strictly sequential sync chain. Each step loads one table from the server and
 * replaces the local copy, then calls the next step from its own success path. The order is price
 * detail (44%), SalesPriceApplyFor (45%), TypeOfShoot (46%), DisplayHeader (48%), DisplayDetail
 * (50%), Reason (52%), WhseLoc (54%), then tax. A step that fails never calls the next one, so the
 * chain ends there.
 */
public class ProgressSyncDialog extends DialogFragment {
    private SQLiteDatabase database;
    private TextView txtProcess;
    /**
     * This is static, so its value is shared by every instance and outlives this dialog. Each step
     * sets it to a fixed value rather than incrementing it, so the bar shows the same number
     * whichever branch reached that step.
     */
    public static int progress;
    private User user;
    private RoundCornerProgressBar progressBar;
    public static List<LocationTracking> list ;
    /**
     * Bulk-inserts sale price detail rows in one non-exclusive transaction, then continues with
     * SalesPriceApplyFor at 44%. The table is not cleared here, so any delete has to happen before
     * this call.
     */
    private void insertSalePriceDetail(List<SalesPriceDetail> list) {
        int cont = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i=0; i<list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("SalePriceCode", list.get(i).getSalePriceCode());
                cv.put("ProductCode", list.get(i).getProductCode());
                cv.put("Unit", list.get(i).getUnit());
                cv.put("Price", list.get(i).getPrice());
                cv.put("VAT", list.get(i).getvAT());
                cv.put("WholePrice", list.get(i).getWholePrice());
                cv.put("WholePriceVAT", list.get(i).getWholePriceVAT());
                cv.put("PriceVAT", list.get(i).getPriceVAT());
                long newRowId = database.insert("SalesPriceDetail", null , cv);
                if (newRowId == -1) {
                    showDialogErrorSync("Insert Sale Price Detail");
                    // The sync log gets an "F" code for a failed insert and an "S" code for
                    // success. The other insert methods follow the same pattern with their own
                    // codes.
                    insertLoc("FISPD","Insert Sale Price Detail thất bại","false");
                    break;
                }
                cont++;
                Log.i("kqua", "Newly inserted SalesPriceDetail row id: " + newRowId);
            }
            // This is also reached after a break, so rows inserted before the failed one are
            // committed rather than rolled back. Only an exception leaves the transaction
            // unmarked, so endTransaction discards the whole batch.
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The chain advances only when every row went in. A failed insert breaks the loop early,
        // and an exception skips the rest of the loop, so cont stays below list.size() and no
        // later load starts. For example, with 120 rows and a failure at index 30, cont is 30 and
        // the sync stops at the last progress value shown.
        if(cont == list.size()) {
            insertLoc("SISPD","Insert Sale Price Detail thành công","true");
            progress = 44;
                txtProcess.setText(String.valueOf(progress) + " %");
                progressBar.setProgress(progress);
                showDialog(progress);
            loadSalesPriceApplyFor();
        }
    }
    /**
     * Fetches the SalesPriceApplyFor table without a company filter and with caching off, so each
     * sync reads fresh data from the server.
     */
    private void loadSalesPriceApplyFor() {
        String endPoint = String.format(EndPoints.GET_TABLE_SALE_PRICE_APPLYFOR);
        GsonRequest<SalesPriceApplyForResponse> serverRequest = new GsonRequest<SalesPriceApplyForResponse>(
                Method.GET,
                endPoint,
                null,
                SalesPriceApplyForResponse.class,
                new Response.Listener<SalesPriceApplyForResponse>() {
                    @Override
                    public void onResponse(SalesPriceApplyForResponse response) {
                        // Old rows are deleted only when the server sent a non-empty list. An
                        // empty or null list keeps the existing local table and moves straight to
                        // the next load with the same progress value the insert path would set.
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SLSPA","Load SalesPriceApplyFor thanh cong","true");
                            // The delete commits in its own transaction before the insert begins.
                            // If the insert then fails, SalesPriceApplyFor is left empty or partly
                            // filled rather than restored.
                            deleteSalesPriceApplyFor();
                            insertSalesPriceApplyFor(response.getList());
                        } else {
                            progress = 45;
                                progressBar.setProgress(progress);
                                txtProcess.setText(String.valueOf(progress) + " %");
                                showDialog(progress);
                            loadTypeOfShoot();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only logs the failure and shows the sync
                        // error. The chain stops here, and the dialog does not retry on its own
                        // beyond the request's retry policy.
                        insertLoc("FLTS","Load SalesPriceApplyFor that bai","false");
                        insertLoc("OFF","Khong the ket noi internet","false");
                        showDialogErrorSync("Load SalesPriceApplyFor");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );
        serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        // With caching off, a repeated sync cannot be served a stale response from Volley's cache.
        serverRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
    }

    /**
     * Inserts SalesPriceApplyFor rows after deleteSalesPriceApplyFor has emptied the table. On
     * full success it sets progress to 45% and loads TypeOfShoot.
     */
    private void insertSalesPriceApplyFor(List<SalesPriceApplyFor> list) {
        int cont = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i=0; i<list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("SalesPriceCode", list.get(i).getSalesPriceCode());
                cv.put("ObjCode", list.get(i).getObjCode());
                cv.put("Type", list.get(i).getType());
                cv.put("ID", list.get(i).getID());
                long newRowId = database.insert("SalesPriceApplyFor", null , cv);
                if (newRowId == -1) {
                    insertLoc("FISPA","Them SalesPriceApplyFor that bai","false");
                    showDialogErrorSync("Insert SalesPriceApplyFor");
                    break;
                }
                cont++;
                Log.i("kqua", "Newly inserted SalesPriceApplyFor row id: " + newRowId);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if(cont == list.size()) {
            insertLoc("SISPA","Them SalesPriceApplyFor thanh cong","true");
            progress = 45;
                progressBar.setProgress(progress);
                txtProcess.setText(String.valueOf(progress) + " %");
                showDialog(progress);
            loadTypeOfShoot();
        }
    }
    /**
     * Clears every row of SalesPriceApplyFor. The null where clause means all rows are removed.
     */
    private void deleteSalesPriceApplyFor() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("SalesPriceApplyFor", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
    private void deleteTypeShoot() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("TypeOfShoot", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
    private void loadTypeOfShoot() {
        String endPoint = String.format(EndPoints.GET_TYPE_SHOOT);
        GsonRequest<TypeShootResponse> serverRequest = new GsonRequest<TypeShootResponse>(
                Method.GET,
                endPoint,
                null,
                TypeShootResponse.class,
                new Response.Listener<TypeShootResponse>() {
                    @Override
                    public void onResponse(TypeShootResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SLTS","Load Type of Shoot thanh cong","true");
                            // This has the same order as the other steps: a committed delete of
                            // TypeOfShoot, then a separate insert transaction. A failed insert
                            // does not bring back the old rows.
                            deleteTypeShoot();
                            inserttypeShoot(response.getList());
                        } else {
                            progress = 46;
                                progressBar.setProgress(progress);
                                txtProcess.setText(String.valueOf(progress) + " %");
                                showDialog(progress);
                            loadDisplayHeader();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLTS","Load Type of Shoot that bai","false");
                        insertLoc("OFF","Khong the ket noi internet","false");
                        showDialogErrorSync("Load Type of Shoot");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );
        serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        serverRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
    }
    /**
     * Inserts TypeOfShoot rows. On full success it sets progress to 46% and loads DisplayHeader.
     */
    private void inserttypeShoot(List<TypeOfShoots> list) {
        int cont = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i=0; i<list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("Descr", list.get(i).getDescr());
                cv.put("Type", list.get(i).getType());
                cv.put("OrderNbr", list.get(i).getOrderNbr());
                cv.put("Status", list.get(i).getStatus());
                cv.put("ID", list.get(i).getId());
                long newRowId = database.insert("TypeOfShoot", null , cv);
                if (newRowId == -1) {
                    insertLoc("FITS","Them TypeShoot that bai","false");
                    showDialogErrorSync("Insert Type Of Shoot");
                    break;
                }
                cont++;
                Log.i("kqua", "Newly inserted typeShoot row id: " + newRowId);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if(cont == list.size()) {
            insertLoc("SITS","Them TypeShoot thanh cong","true");
            progress = 46;
                progressBar.setProgress(progress);
                txtProcess.setText(String.valueOf(progress) + " %");
                showDialog(progress);
            loadDisplayHeader();
        }
    }
    private void loadDisplayHeader(){
        // The request is scoped by the user's company code, so user must be set before the chain
        // reaches this step.
        String endPoint = String.format(EndPoints.GET_TABLE_DISPLAY_HEADER, user.getCpnyCode());
        GsonRequest<DisplayHeaderResponse> serverRequest = new GsonRequest<DisplayHeaderResponse>(
                Method.GET,
                endPoint,
                null,
                DisplayHeaderResponse.class,
                response -> {
                    if (response.getList() != null && !response.getList().isEmpty()) {
                        insertLoc("SLDH", "Load response thanh cong", "true");
                        // This is the same delete-then-insert replacement used by the other steps,
                        // applied only when the list is non-empty.
                        deleteDisplayHeader();
                        insertDisplayHeader(response.getList());
                    } else {
                        progress = 48;

                        progressBar.setProgress(progress);
                        txtProcess.setText(String.valueOf(progress) + " %");
                        showDialog(progress);

                        loadDisplayDetail();
                    }
                },
                error -> {
                    insertLoc("FLDH","Load DisplayHeader that bai","false");
                    insertLoc("OFF","Khong the ket noi internet","false");
                    showDialogErrorSync("Load DisplayHeader");
                    MsgUtils.logAndShowErrorMessage(getActivity(), error);
                },
                getFragmentManager(),
                null
        );
        serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        serverRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
    }


    private void insertDisplayHeader(List<DisplayHeader> list) {
        int cont = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i=0; i<list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("DisplayCode", list.get(i).getDisplayCode());
                cv.put("DisplayDescr", list.get(i).getDisplayDescr());
                // DisplaySeqCode is always written as an empty string, whatever the server sent.
                // DisplayDetail writes it the same way.
                cv.put("DisplaySeqCode", "");
                cv.put("DisplayName", list.get(i).getDisplayName());
                cv.put("DisplayBreakCode", list.get(i).getDisplayBreakCode());
                cv.put("DisplayStartDate", list.get(i).getDisplayStartDate());
                cv.put("DisplayEndDate", list.get(i).getDisplayEndDate());
                cv.put("RegStartDate", list.get(i).getRegStartDate());
                cv.put("RegEndDate", list.get(i).getRegEndDate());
                long newRowId = database.insert("DisplayHeader", null, cv);
                if (newRowId == -1) {
                    insertLoc("FIDH", "Them DisplayHeader that bai", "false");
                    showDialogErrorSync("Insert DisplayHeader");
                    break;
                }
                cont++;
                Log.i("kqua", "Newly inserted DisplayHeader row id: " + newRowId);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if(cont ==list.size()) {
            insertLoc("SIDH", "Them DisplayHeader thanh cong", "true");
            progress = 48;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            loadDisplayDetail();
        }
    }
    private void loadDisplayDetail() {
        // The request is scoped by both company code and user code, so each user gets only their
        // own display registrations.
        String endPoint = String.format(EndPoints.GET_TABLE_DISPLAY_DETAIL, user.getCpnyCode(), user.getUserCode());
        GsonRequest<DisplayDetailResponse> serverRequest = new GsonRequest<DisplayDetailResponse>
                (
                        Method.GET,
                        endPoint,
                        null,
                        DisplayDetailResponse.class,
                        response -> {
                            if (response.getList() != null && !response.getList().isEmpty()) {
                                insertLoc("SLDD","Load DisplayDetail thanh cong","true");
                                deleteDisplayDetail();
                                insertDisplayDetail(response.getList());

                            } else {
                                progress = 50;

                                progressBar.setProgress(progress);
                                txtProcess.setText(String.valueOf(progress) + " %");
                                showDialog(progress);
                                
                                loadReason();
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                insertLoc("FLDD","Load DisplayDetail that bai","false");
                                insertLoc("OFF","Khong the ket noi internet","false");
                                showDialogErrorSync("Load deleteDisplayDetail");
                                MsgUtils.logAndShowErrorMessage(getActivity(),error);
                            }
                        },
                        getFragmentManager(),
                        null
                );
        serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        serverRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
    }

    private void insertDisplayDetail(List<DisplayDetail> list) {
        int cont = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i=0; i<list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("DisplayCode", list.get(i).getDisplayCode());
                cv.put("CustCode", list.get(i).getCustCode());
                cv.put("DisplaySeqCode", "");
                cv.put("DisplayBreakCode", list.get(i).getDisplayBreakCode());
                cv.put("Status", list.get(i).getStatus());
                // Rows that come from the server are marked as synced. This marking tells them
                // apart from rows created on the device.
                cv.put("IsSync", "true");
                long newRowId = database.insert("DisplayDetail", null , cv);
                if (newRowId == -1) {
                    insertLoc("FIDD","Them DisplayDetail that bai","false");
                    showDialogErrorSync("Insert DisplayDetail");
                    break;
                }
                cont++;
                Log.i("kqua", "Newly inserted DisplayDetail row id: " + newRowId);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if(cont == list.size()) {
            insertLoc("SIDD","Them DisplayDetail thanh cong","true");
            progress = 50;
                progressBar.setProgress(progress);
                txtProcess.setText(String.valueOf(progress) + " %");
                showDialog(progress);
            loadReason();
        }
    }

    private void loadReason() {
        // The format argument is an empty string, so whatever placeholder the endpoint has is
        // filled with nothing.
        String endPoint = String.format(EndPoints.GET_TABLE_REASON, "");
        GsonRequest<ReasonsResponse> serverRequest = new GsonRequest<ReasonsResponse>(
                Method.GET,
                endPoint,
                null,
                ReasonsResponse.class,
                new Response.Listener<ReasonsResponse>() {
                    @Override
                    public void onResponse(ReasonsResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SLRS","Load ReasonsResponse thanh cong","true");
                            deleteReasons();
                            insertReasons(response.getList());
                        } else {
                            progress = 52;
                                progressBar.setProgress(progress);
                                txtProcess.setText(String.valueOf(progress) + " %");
                                showDialog(progress);
                            loadWhseLoc();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLRS","Load Reasons that bai","false");
                        insertLoc("OFF","Khong the ket noi internet","false");
                        showDialogErrorSync("Load Reasons");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );
        serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        serverRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
    }

    /**
     * Inserts Reason rows. On full success it sets progress to 52% and loads WhseLoc.
     */
    private void insertReasons(List<Reason> list) {
        int cont = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("Code", list.get(i).getCode());
                cv.put("Descr", list.get(i).getDescr());
                cv.put("Type", list.get(i).getType());
                cv.put("Status", list.get(i).getStatus());
                long newRowId = database.insert("Reason", null, cv);
                if (newRowId == -1) {
                    insertLoc("FIRS","Them Reason that bai","false");
                    showDialogErrorSync("Insert Reason");
                    break;
                }
                cont++;
                Log.i("kqua", "Newly inserted Reason row id: " + newRowId);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if(cont ==list.size()) {
            insertLoc("SIRS","Them Reason thanh cong","true");
            progress = 52;

                progressBar.setProgress(progress);
                txtProcess.setText(String.valueOf(progress) + " %");
                showDialog(progress);

            loadWhseLoc();
        }
    }
    private void loadWhseLoc() {
        // The placeholder is filled with an empty string here, in the same way as the Reason
        // endpoint.
        String endPoint = String.format(EndPoints.GET_WHSELOC, "");
        GsonRequest<WhseLocsResponse> serverRequest = new GsonRequest<WhseLocsResponse>(
                Method.GET,
                endPoint,
                null,
                WhseLocsResponse.class,
                new Response.Listener<WhseLocsResponse>() {
                    @Override
                    public void onResponse(WhseLocsResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SLWL","Load WhseLocs thanh cong","true");
                            deleteWhseloc();
                            insertWhseLocs(response.getList());
                        } else {
                            progress = 54;

                                txtProcess.setText(String.valueOf(progress) + " %");
                                progressBar.setProgress(progress);
                                showDialog(progress);
                            loadTax();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the other error listeners, this one does not call MsgUtils, so
                        // only the sync error dialog is shown.
                        insertLoc("FLWL","Load WhseLocs that bai","false");
                        insertLoc("OFF","Khong the ket noi internet","false");
                        showDialogErrorSync("Load WhseLocs");
                    }
                },
                getFragmentManager(),
                null
        );
        serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        serverRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
    }

    /**
     * Inserts WhseLoc rows. On full success it sets progress to 54% and moves on to loadTax, the
     * last step shown here.
     */
    private void insertWhseLocs(List<WhseLocs> list) {
        int cont = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i=0; i<list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("Code", list.get(i).getCode());
                cv.put("Descr", list.get(i).getDescr());
                cv.put("SiteCode", list.get(i).getSiteCode());
                cv.put("AllowSales", list.get(i).getAllowSales());
                cv.put("AllowExp", list.get(i).getAllowExp());
                cv.put("AllowPromotion", list.get(i).getAllowPromotion());
                cv.put("Status", list.get(i).getStatus());
                long newRowId = database.insert("WhseLoc", null , cv);
                if (newRowId == -1) {
                    showDialogErrorSync("Insert WhseLoc");
                    insertLoc("FIWL","Insert WhseLoc thất bại","false");
                    break;
                }
                cont++;
                Log.i("kqua", "Newly inserted WhseLoc row id: " + newRowId);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if(cont == list.size()) {
            insertLoc("SIWL","Insert WhseLoc thành công","true");
            progress = 54;
                txtProcess.setText(String.valueOf(progress) + " %");
                progressBar.setProgress(progress);
                showDialog(progress);
            loadTax();
        }
    }

}
