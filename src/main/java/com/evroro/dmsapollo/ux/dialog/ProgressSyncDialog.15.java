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
import com.evroro.dmsapollo.entities.Configuration;
import com.evroro.dmsapollo.entities.ConfigurationResponse;
import com.evroro.dmsapollo.entities.DiscBreaks;
import com.evroro.dmsapollo.entities.DiscBreaksResponse;
import com.evroro.dmsapollo.entities.DiscFreeItemResponse;
import com.evroro.dmsapollo.entities.DiscSeqs;
import com.evroro.dmsapollo.entities.DiscSeqsResponse;
import com.evroro.dmsapollo.entities.Discounts;
import com.evroro.dmsapollo.entities.DiscountsResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OM_POSM_Regist;
import com.evroro.dmsapollo.entities.OM_POSM_RegistResponse;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

/**
 * Dialog that refreshes local reference tables one after another from the server, advancing a
 * shared progress value as each table finishes.
 */
public class ProgressSyncDialog extends DialogFragment {

    /**
     * Static, so the last reached percentage survives this dialog instance; each step writes a
     * fixed value rather than adding to it.
     */
    public static int progress;
    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;
    private SQLiteDatabase database;

    /**
     * Static and not touched by the methods shown here, so any other class can read or replace it.
     */
    public static List<LocationTracking> list;

    /**
     * Hàm load data riêng biệt bảng Configurations
     */
    private void loadConfiguration() {
        // The endpoint takes no arguments, so this format call only copies the constant.
        String url = String.format(EndPoints.GET_CONFIGURATION);

        final GsonRequest<ConfigurationResponse> loadRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null, ConfigurationResponse.class,
                new Response.Listener<ConfigurationResponse>() {
                    @Override
                    public void onResponse(ConfigurationResponse response) {
                        // A null or empty list skips the delete as well, so the existing
                        // Configurations rows are kept and the chain goes straight on to the next
                        // table.
                        if (null != response.getList() && !response.getList().isEmpty()){

                            // The success log is written before the delete and insert, so it
                            // records only that the download worked, not that the rows were
                            // stored.
                            insertLoc("SLCF", "Load Configuration thanh cong", "true");

                            // Delete must run before insert; reversing them would wipe the freshly
                            // inserted rows.
                            deleteConfiguration();
                            insertConfiguration(response.getList());

                        }else {

                            // Same percentage as the success path in insertConfiguration, so the
                            // bar reads the same whether or not this table had data.
                            progress = 66;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                            loadOM_POSM_RegistStore();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network failure nothing is deleted and the chain stops here; later
                        // tables keep their old contents.
                        insertLoc("FLCF", "Load Configuration that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Load Configuration");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );

        // Caching is off so every sync reads current server data instead of a stored response.
        loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        loadRequest.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
    }

    /**
     * Inserts all rows in one transaction and continues the chain only when every row was
     * inserted.
     */
    private void insertConfiguration(List<Configuration> configurationList){
        int n = 0;
        try {
            // A single transaction keeps the batch of inserts fast; rows already inserted before a
            // failed insert stay, because the transaction is still marked successful after the
            // break.
            database.beginTransactionNonExclusive();
            for (Configuration object : configurationList) {
                ContentValues cv = new ContentValues();

                cv.put("Code", object.getCode());
                cv.put("ID", object.getID());
                cv.put("Module", object.getModule());
                cv.put("Descr", object.getDescr());
                cv.put("VarDateTime1", object.getVarDateTime1());
                cv.put("VarDateTime2", object.getVarDateTime2());
                cv.put("VarInt", object.getVarInt());
                cv.put("VarText", object.getVarText());
                cv.put("VarBoolean", object.getVarBoolean());

                long newRowId = database.insert("Configurations", null, cv);

                // SQLiteDatabase.insert returns -1 when the row cannot be stored; the loop stops
                // at the first such row.
                if (newRowId == -1){
                    insertLoc("FICF", "Insert Configurations th\u1ea5t b\u1ea1i", "false");
                    showDialogErrorSync("Insert Configurations");
                    break;
                }
                n++;
                Log.i("kqua", "Newly inserted Configurations row id: " + newRowId);
            }

            // Reached after a break too, so a partial batch is committed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception skips setTransactionSuccessful, so endTransaction rolls back every row
            // of this batch.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Always ends the transaction, whether the batch succeeded, broke early or threw.
            database.endTransaction();
        }

        // The next step starts only when the count equals the list size. After a failed insert or
        // an exception n is lower, so the chain stops. For example, 10 rows with a failure on the
        // 4th gives n = 3 and no next step.
        if (n == configurationList.size()){
            insertLoc("SICF", "Insert Configurations th\u00e0nh c\u00f4ng", "true");

            progress = 66;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);

            showDialog(progress);
            loadOM_POSM_RegistStore();
        }
    }

    /**
     * Load dữ liệu bảng OM_POSM_Regist
     */
    private void loadOM_POSM_RegistStore() {
        // The endpoint is filled with an empty string, so its placeholder gets no value.
        String url = String.format(EndPoints.GET_OM_POSM_REGIST, "");

        final GsonRequest<OM_POSM_RegistResponse> loadRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null, OM_POSM_RegistResponse.class,
                new Response.Listener<OM_POSM_RegistResponse>() {
                    @Override
                    public void onResponse(OM_POSM_RegistResponse response) {
                        // A null or empty list keeps the old OM_POSM_Regist rows and moves
                        // straight on to the discount tables.
                        if (null != response.getList() && !response.getList().isEmpty()){

                            // Reuses the "SLCF" code from the Configuration step, so log entries
                            // for the two downloads share one code.
                            insertLoc("SLCF", "Load OM_POSM_Regist thanh cong", "true");

                            deleteOM_POSM_Regist();
                            insertOM_POSM_Regist(response.getList());


                        }else {

                            // 68 matches the success path in insertOM_POSM_Regist.
                            progress = 68;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                            loadTableDiscount();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLOMPR", "Load OM_POSM_Regist that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Load OM_POSM_Regist");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                },
                getFragmentManager(),
                null
        );

        loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        loadRequest.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
    }

    /**
     * Same pattern as insertConfiguration. Any shortfall in stored rows stops the chain before the
     * discount tables.
     */
    private void insertOM_POSM_Regist(List<OM_POSM_Regist> regists){
        int n = 0;
        try {
            database.beginTransactionNonExclusive();
            for (OM_POSM_Regist object : regists) {
                ContentValues cv = new ContentValues();

                cv.put("CpnyCode", object.getCpnyCode());
                cv.put("ID", object.getID());
                cv.put("CustomerCode", object.getCustomerCode());
                cv.put("ProductCode", object.getProductCode());
                cv.put("RegisterDate", object.getRegisterDate());
                cv.put("Status", object.getStatus());
                cv.put("Qty", object.getQty());

                long newRowId = database.insert("OM_POSM_Regist", null, cv);

                if (newRowId == -1){
                    insertLoc("FIOMPR", "Insert OM_POSM_Regist th\u1ea5t b\u1ea1i", "false");
                    showDialogErrorSync("Insert OM_POSM_Regist");
                    break;
                }
                n++;
                Log.i("kqua", "Newly inserted OM_POSM_Regist row id: " + newRowId);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // For an empty list n is 0, which equals the size, so the chain would continue. The caller
        // only passes non-empty lists.
        if (n == regists.size()){

            insertLoc("SIOMPR", "Insert OM_POSM_Regist th\u00e0nh c\u00f4ng", "true");

            progress = 68;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);

            showDialog(progress);
            loadTableDiscount();
        }
    }


    /**
     * Hàm load data riêng biệt bảng Discount
     */
    private void loadTableDiscount() {
        String url = String.format(EndPoints.GET_TABLE_DISCOUNT);

        final GsonRequest<DiscountsResponse> loadRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null, DiscountsResponse.class,
                new Response.Listener<DiscountsResponse>() {
                    @Override
                    public void onResponse(DiscountsResponse response) {
                        // A null or empty list leaves the Discount table untouched and moves on to
                        // DiscSeq.
                        if (null != response.getList() && !response.getList().isEmpty()){

                            insertLoc("SLDC", "Load Discounts thanh cong", "true");

                            deleteDiscounts();
                            insertDiscounts(response.getList());


                        }else {

                            progress = 70;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                            loadTableDiscSeq();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLDC", "Load Discounts that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Load Discounts");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                },
                getFragmentManager(),
                null
        );

        loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        loadRequest.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
    }

    /**
     * The parameter shadows the static field list; this method only uses the argument.
     */
    private void insertDiscounts(List<Discounts> list){
        int n = 0;
        try {
            database.beginTransactionNonExclusive();
            for (Discounts object : list) {
                ContentValues cv = new ContentValues();

                cv.put("ID", object.getID());
                cv.put("DiscID", object.getDiscID());
                cv.put("Descr", object.getDescr());
                cv.put("DiscClass", object.getDiscClass());
                cv.put("DiscType", object.getDiscType());

                // Rows go into the table named "Discount", while the delete step is named
                // deleteDiscounts.
                long newRowId = database.insert("Discount", null, cv);

                if (newRowId == -1){
                    insertLoc("FIDC", "Insert Discount th\u1ea5t b\u1ea1i", "false");
                    showDialogErrorSync("Insert Discount");
                    break;
                }
                n++;
                Log.i("kqua", "Newly inserted Discount row id: " + newRowId);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Only a full insert continues the chain to DiscSeq at 72 percent.
        if (n == list.size()){

            insertLoc("SIDC", "Insert Discount th\u00e0nh c\u00f4ng", "true");

            progress = 70;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);

            showDialog(progress);
            loadTableDiscSeq();
        }
    }

    /**
     * Hàm load data riêng biệt bảng DiscSeq
     */
    private void loadTableDiscSeq() {
        // Like the OM_POSM_Regist endpoint, the placeholder is filled with an empty string.
        String url = String.format(EndPoints.GET_TABLE_SEQUENSE, "");

        final GsonRequest<DiscSeqsResponse> loadRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null, DiscSeqsResponse.class,
                new Response.Listener<DiscSeqsResponse>() {
                    @Override
                    public void onResponse(DiscSeqsResponse response) {
                        // A null or empty list keeps the existing DiscSeq rows and moves on to
                        // DiscBreak.
                        if (null != response.getList() && !response.getList().isEmpty()){

                            insertLoc("SLDSR", "Load DiscSeq thanh cong", "true");

                            deleteDiscSeq();
                            insertDiscSeq(response.getList());


                        }else {

                            progress = 72;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                            loadTableDiscBreak();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLDSR", "Load DiscSeq that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Load DiscSeq");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );

        loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        loadRequest.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
    }

    /**
     * Stores DiscSeq rows with all-or-stop semantics, the same as the other insert methods.
     */
    private void insertDiscSeq(List<DiscSeqs> list) {
        int n = 0;

        try {
            database.beginTransactionNonExclusive();

            for (DiscSeqs object : list) {
                ContentValues cv = new ContentValues();

                cv.put("ID", object.getID());
                cv.put("DiscID", object.getDiscID());
                cv.put("DiscSeqID", object.getDiscSeqID());
                cv.put("Descr", object.getDescr());
                cv.put("Active", object.getActive());
                cv.put("BreakBy", object.getBreakBy());
                cv.put("DiscFor", object.getDiscFor());
                cv.put("StartDate", object.getStartDate());
                cv.put("EndDate", object.getEndDate());
                cv.put("ProAplForItem", object.getProAplForItem());
                cv.put("Status", object.getStatus());

                long newRowId = database.insert("DiscSeq", null, cv);

                if (newRowId == -1){
                    insertLoc("FIDS", "Insert DiscSeq th\u1ea5t b\u1ea1i", "false");
                    showDialogErrorSync("Insert DiscSeq");
                    break;
                }
                n++;
                Log.i("kqua", "Newly inserted DiscSeq row id: " + newRowId);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The chain reaches DiscBreak only when every DiscSeq row was inserted.
        if (n == list.size()) {

            insertLoc("SIDS", "Insert DiscSeq th\u00e0nh c\u00f4ng", "true");

            progress = 72;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);

            showDialog(progress);
            loadTableDiscBreak();
        }
    }

    /**
     * Hàm load data riêng biệt bảng DiscBreak
     */
    private void loadTableDiscBreak() {
        String url = String.format(EndPoints.GET_TABLE_DISCBREAK);

        final GsonRequest<DiscBreaksResponse> loadRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null, DiscBreaksResponse.class,
                new Response.Listener<DiscBreaksResponse>() {
                    @Override
                    public void onResponse(DiscBreaksResponse response) {
                        // A null or empty list keeps the existing DiscBreak rows and moves on to
                        // the free-item table at 74 percent.
                        if (null != response.getList() && !response.getList().isEmpty()){

                            insertLoc("SLDB", "Load DiscBreak thanh cong", "true");

                            deleteDiscBreak();
                            insertDiscBreak(response.getList());


                        }else {

                            progress = 74;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                            loadTableFreeItem();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLDB", "Load DiscBreak that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Load DiscBreak");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );

        loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        loadRequest.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
    }

    /**
     * Stores DiscBreak rows and then continues to the free-item table.
     */
    private void insertDiscBreak(List<DiscBreaks> list){
        int n = 0;

        try {
            database.beginTransactionNonExclusive();

            for (DiscBreaks object : list) {
                ContentValues cv = new ContentValues();

                cv.put("ID", object.getID());
                cv.put("DiscID", object.getDiscID());
                cv.put("DiscSeqID", object.getDiscSeqID());
                cv.put("Descr", object.getDescr());
                cv.put("LineRef", object.getLineRef());
                cv.put("BreakAmt", object.getBreakAmt());
                cv.put("BreakQty", object.getBreakQty());
                cv.put("DiscAmt", object.getDiscAmt());

                long newRowId = database.insert("DiscBreak", null, cv);

                if (newRowId == -1){
                    insertLoc("FIDB", "Insert DiscBreak th\u1ea5t b\u1ea1i", "false");
                    showDialogErrorSync("Insert DiscBreak");
                    break;
                }
                n++;
                Log.i("kqua", "Newly inserted DiscBreak row id: " + newRowId);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // A shortfall leaves progress at 72 and the free-item table is not requested.
        if (n == list.size()) {
            insertLoc("SIDB", "Insert DiscBreak th\u00e0nh c\u00f4ng", "true");

            progress = 74;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);

            showDialog(progress);
            loadTableFreeItem();
        }
    }

    /**
     * Hàm load data riêng biệt bảng DiscFreeItem
     */
    private void loadTableFreeItem() {
        String url = String.format(EndPoints.GET_TABLE_DISC_FREEITEM);

        final GsonRequest<DiscFreeItemResponse> loadRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null, DiscFreeItemResponse.class,
                new Response.Listener<DiscFreeItemResponse>() {
                    @Override
                    public void onResponse(DiscFreeItemResponse response) {
                        // A null or empty list keeps the existing DiscFreeItem rows and moves on
                        // to the item-discount load at 76 percent.
                        if (null != response.getList() && !response.getList().isEmpty()){

                            insertLoc("SLDFI", "Load DiscFreeItem thanh cong", "true");

                            deleteDiscFreeItem();
                            insertDiscFreeItem(response.getList());

                        }else {

                            progress = 76;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                            loadTableDiscItem();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each failed step writes two log rows: one step-specific failure and a
                        // generic offline marker.
                        insertLoc("FLDFI", "Load DiscFreeItem that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Load DiscFreeItem");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );

        loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        loadRequest.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
    }

}
