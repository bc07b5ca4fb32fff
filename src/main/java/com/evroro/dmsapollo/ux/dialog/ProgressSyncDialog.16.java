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
import com.evroro.dmsapollo.entities.DiscCpny;
import com.evroro.dmsapollo.entities.DiscCpnyResponse;
import com.evroro.dmsapollo.entities.DiscCustClasses;
import com.evroro.dmsapollo.entities.DiscCustClassesResponse;
import com.evroro.dmsapollo.entities.DiscCusts;
import com.evroro.dmsapollo.entities.DiscCustsResponse;
import com.evroro.dmsapollo.entities.DiscFreeItems;
import com.evroro.dmsapollo.entities.DiscItemClasses;
import com.evroro.dmsapollo.entities.DiscItemClassesResponse;
import com.evroro.dmsapollo.entities.DiscItems;
import com.evroro.dmsapollo.entities.DiscItemsResponse;
import com.evroro.dmsapollo.entities.DiscSetupsResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

/**
 * Dialog that downloads the discount tables one after another and shows the progress. Each step
 * starts the next one from its own success callback, so the tables are always fetched and stored
 * in a fixed order.
 */
public class ProgressSyncDialog extends DialogFragment {

    /**
     * Static, so this value is shared by every instance and is not tied to one dialog's lifecycle.
     */
    public static List<LocationTracking> list;
    /**
     * Static, so the last progress value is kept across instances of the dialog. Each step
     * overwrites it with its own fixed value rather than adding to it.
     */
    public static int progress = 0;
    private User user;
    private TextView txtProcess;
    private SQLiteDatabase database;
    private RoundCornerProgressBar progressBar;

    private void insertDiscFreeItem(List<DiscFreeItems> discFreeItemsList) {
        int flag = 0;
        try {
            // All DiscFreeItem rows go in one transaction, which is far faster than one implicit
            // transaction per insert. The non-exclusive mode still lets other connections read
            // during the write.
            database.beginTransactionNonExclusive();
            for (DiscFreeItems discFreeItems : discFreeItemsList) {
                ContentValues values = new ContentValues();
                values.put("ID", Long.valueOf(discFreeItems.getID()));
                values.put("DiscID", discFreeItems.getDiscID());
                values.put("DiscSeqID", discFreeItems.getDiscSeqID());
                values.put("ProductCode", discFreeItems.getProductCode());
                values.put("LineRef", discFreeItems.getLineRef());
                values.put("Qty", discFreeItems.getQty());
                values.put("Unit", discFreeItems.getUnit());
                values.put("SiteFreeItem", discFreeItems.getSiteFreeItem());
                values.put("WhseLocFreeItem", discFreeItems.getWhseLocFreeItem());

                long id = database.insert("DiscFreeItem", null, values);
                if (id == -1) {
                    insertLoc("FIDFI", "Insert DiscFreeItem thất bại", "false");
                    showDialogErrorSync("Insert DiscFreeItem");
                    break;
                }
                flag++;
                Log.i("kqua", "Newly inserted DiscFreeItem row id: " + id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception is only shown as a toast. Because flag does not reach the list size,
            // the next step is not started.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // endTransaction runs in finally so the transaction is always closed, even when an
            // insert throws.
            database.endTransaction();
        }
        // The chain advances only when every row was inserted. A failed insert breaks out of the
        // loop and an exception skips the rest of it, so in both cases flag stays below the list
        // size and the sync stops at this step.
        if (flag == discFreeItemsList.size()){
            insertLoc("SIDFI", "Insert DiscFreeItem thành công", "true");
            // Each table has a fixed progress value, and the load and insert paths of a step use
            // the same one. Here 76 is followed by DiscItem at 78, DiscItemClass at 80, DiscCust
            // at 82, DiscCustClass at 84, DiscCpny at 86 and DiscSetup at 88.
            progress = 76;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadTableDiscItem();
        }
    }

    /**
     * Fetches the DiscItem table. On success the local table is replaced and the chain moves on to
     * DiscItemClass.
     */
    private void loadTableDiscItem(){
        //Send a GET request to fetch the DiscItem table
        String url = String.format(EndPoints.GET_TABLE_DISC_ITEMS);
        GsonRequest<DiscItemsResponse> gsonRequest = new GsonRequest<DiscItemsResponse>(Request.Method.GET, url, null, DiscItemsResponse.class,
            new Response.Listener<DiscItemsResponse>() {
                @Override
                public void onResponse(DiscItemsResponse discItemsResponse) {
                    if (discItemsResponse.getList() != null && !discItemsResponse.getList().isEmpty()) {
                        insertLoc("SLDI", "Load DiscItem thanh cong", "true");
                        // The local table is cleared only after the server returned at least one
                        // row, so an empty or missing list leaves the previous DiscItem data in
                        // place.
                        deleteDiscItem();
                        insertDiscItem(discItemsResponse.getList());
                    } else {
                        progress = 78;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadTableDiscItemClass();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    //Log Error
                    insertLoc("FLDI", "Load DiscItem that bai", "false");
                    // Every load failure records two location-log entries, the step-specific one
                    // and a generic "OFF" entry. The chain then stops, because no next step is
                    // called from here.
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Load DiscItem");
                    MsgUtils.logAndShowErrorMessage(getActivity(), e);
                }
            }, getFragmentManager(), null);

        // The shared retry policy is used, and caching is turned off so each sync reads current
        // server data.
        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        // Requests are queued under a shared tag, so they can be cancelled together with the other
        // requests using it.
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

    /**
     * Inserts the DiscItem rows in one transaction. The next step, loadTableDiscItemClass, is
     * called only if all of them went in.
     */
    private void insertDiscItem(List<DiscItems> discItemsList) {
        int flag = 0;
        try {
            database.beginTransactionNonExclusive();
            for (DiscItems discItems : discItemsList) {
                ContentValues values = new ContentValues();
                // The server ID is stored as a long in the ID column rather than letting SQLite
                // assign one, so a duplicate ID makes insert return -1.
                values.put("ID", Long.valueOf(discItems.getID()));
                values.put("DiscID", discItems.getDiscID());
                values.put("DiscSeqID", discItems.getDiscSeqID());
                values.put("ProductCode", discItems.getProductCode());
                values.put("BundleOrItem", discItems.getBundleOrItem());
                values.put("BundleQty", discItems.getBundleQty());
                values.put("Unit", discItems.getUnit());
                values.put("BundleAmt", discItems.getBundleAmt());

                long id = database.insert("DiscItem", null, values);
                if (id == -1) {
                    insertLoc("FIDI", "Insert DiscItem thất bại", "false");
                    showDialogErrorSync("Insert DiscItem");
                    break;
                }
                flag++;
                Log.i("kqua", "Newly inserted DiscItem row id: " + id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (flag == discItemsList.size()){
            insertLoc("SIDI", "Insert DiscItem thành công", "true");
            progress = 78;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadTableDiscItemClass();
        }
    }

    /**
     * Fetches DiscItemClass. It follows the same pattern: replace the table if rows came back,
     * otherwise skip it, then continue to DiscCust.
     */
    private void loadTableDiscItemClass(){
        //Send a GET request to fetch the DiscItemClass table
        String url = String.format(EndPoints.GET_TABLE_DISC_ITEMS_CLASS);
        GsonRequest<DiscItemClassesResponse> gsonRequest = new GsonRequest<DiscItemClassesResponse>(Request.Method.GET, url, null, DiscItemClassesResponse.class,
            new Response.Listener<DiscItemClassesResponse>() {
                @Override
                public void onResponse(DiscItemClassesResponse discItemsClassResponse) {
                    if (discItemsClassResponse.getList() != null && !discItemsClassResponse.getList().isEmpty()) {
                        insertLoc("SLDIC", "Load DiscItemClasses thanh cong", "true");
                        deleteDiscItemClasses();
                        insertDiscItemClasses(discItemsClassResponse.getList());
                    } else {
                        progress = 80;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadTableDiscCust();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    //Log Error
                    insertLoc("FLDIC", "Load DiscItemClasses that bai", "false");
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Load DiscItemClasses");
                    MsgUtils.logAndShowErrorMessage(getActivity(), e);
                }
            }, getFragmentManager(), null);

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

    /**
     * Inserts the DiscItemClass rows. On full success it sets progress to 80 and loads DiscCust.
     */
    private void insertDiscItemClasses(List<DiscItemClasses> discItemClassesList) {
        int flag = 0;
        try {
            database.beginTransactionNonExclusive();
            for (DiscItemClasses discItemClasses : discItemClassesList) {
                ContentValues values = new ContentValues();
                values.put("ID", Long.valueOf(discItemClasses.getID()));
                values.put("DiscID", discItemClasses.getDiscID());
                values.put("DiscSeqID", discItemClasses.getDiscSeqID());
                values.put("ProductGroup", discItemClasses.getProductGroup());
                values.put("Unit", discItemClasses.getUnit());

                long id = database.insert("DiscItemClass", null, values);
                if (id == -1) {
                    insertLoc("FIDIC", "Insert DiscItemClass thất bại", "false");
                    showDialogErrorSync("Insert DiscItemClass");
                    break;
                }
                flag++;
                Log.i("kqua", "Newly inserted DiscItemClass row id: " + id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (flag == discItemClassesList.size()){
            insertLoc("SIDIC", "Insert DiscItemClass thành công", "true");
            progress = 80;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadTableDiscCust();
        }
    }

    /**
     * Fetches DiscCust, then continues to DiscCustClass.
     */
    private void loadTableDiscCust(){
        //Send a GET request to fetch the DiscCust table
        String url = String.format(EndPoints.GET_TABLE_DISC_CUST);
        GsonRequest<DiscCustsResponse> gsonRequest = new GsonRequest<DiscCustsResponse>(Request.Method.GET, url, null, DiscCustsResponse.class,
            new Response.Listener<DiscCustsResponse>() {
                @Override
                public void onResponse(DiscCustsResponse discCustResponse) {
                    if (discCustResponse.getList() != null && !discCustResponse.getList().isEmpty()) {
                        insertLoc("SLDC", "Load DiscCusts thanh cong", "true");
                        deleteDiscCusts();
                        insertDiscCusts(discCustResponse.getList());
                    } else {
                        progress = 82;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadTableDiscCustClass();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    //Log Error
                    insertLoc("FLDC", "Load DiscCusts that bai", "false");
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Load DiscCusts");
                    MsgUtils.logAndShowErrorMessage(getActivity(), e);
                }
            }, getFragmentManager(), null);

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

    /**
     * Inserts the DiscCust rows. On full success it sets progress to 82 and loads DiscCustClass.
     */
    private void insertDiscCusts(List<DiscCusts> discCustsList) {
        int flag = 0;
        try {
            database.beginTransactionNonExclusive();
            for (DiscCusts discCusts : discCustsList) {
                ContentValues values = new ContentValues();
                values.put("ID", Long.valueOf(discCusts.getID()));
                values.put("DiscID", discCusts.getDiscID());
                values.put("DiscSeqID", discCusts.getDiscSeqID());
                values.put("CustID", discCusts.getCustID());

                long id = database.insert("DiscCust", null, values);
                if (id == -1) {
                    insertLoc("FIDC", "Insert DiscCust thất bại", "false");
                    showDialogErrorSync("Insert DiscCust");
                    break;
                }
                flag++;
                Log.i("kqua", "Newly inserted DiscCust row id: " + id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (flag == discCustsList.size()){
            insertLoc("SIDC", "Insert DiscCust thành công", "true");
            progress = 82;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadTableDiscCustClass();
        }
    }

    /**
     * Fetches DiscCustClass, then continues to DiscCpny.
     */
    private void loadTableDiscCustClass(){
        //Send a GET request to fetch the DiscCustClass table
        String url = String.format(EndPoints.GET_TABLE_DISC_CUST_CLASS);
        GsonRequest<DiscCustClassesResponse> gsonRequest = new GsonRequest<DiscCustClassesResponse>(Request.Method.GET, url, null, DiscCustClassesResponse.class,
            new Response.Listener<DiscCustClassesResponse>() {
                @Override
                public void onResponse(DiscCustClassesResponse discCustClassesResponse) {
                    if (discCustClassesResponse.getList() != null && !discCustClassesResponse.getList().isEmpty()) {
                        insertLoc("SLDCC", "Load DiscCustClasses thanh cong", "true");
                        deleteDiscCustClasses();
                        insertDiscCustClasses(discCustClassesResponse.getList());
                    } else {
                        progress = 84;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadTableDiscCpny();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    //Log Error
                    insertLoc("FLDCC", "Load DiscCustClasses that bai", "false");
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Load DiscCustClasses");
                    MsgUtils.logAndShowErrorMessage(getActivity(), e);
                }
            }, getFragmentManager(), null);

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

    /**
     * Inserts the DiscCustClass rows. On full success it sets progress to 84 and loads DiscCpny.
     */
    private void insertDiscCustClasses(List<DiscCustClasses> discCustClassesList) {
        int flag = 0;
        try {
            database.beginTransactionNonExclusive();
            for (DiscCustClasses discCustClasses : discCustClassesList) {
                ContentValues values = new ContentValues();
                values.put("ID", Long.valueOf(discCustClasses.getID()));
                values.put("DiscID", discCustClasses.getDiscID());
                values.put("DiscSeqID", discCustClasses.getDiscSeqID());
                values.put("ClassID", discCustClasses.getClassID());

                long id = database.insert("DiscCustClass", null, values);
                if (id == -1) {
                    insertLoc("FIDCC", "Insert DiscCustClass thất bại", "false");
                    showDialogErrorSync("Insert DiscCustClass");
                    break;
                }
                flag++;
                Log.i("kqua", "Newly inserted DiscCustClass row id: " + id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (flag == discCustClassesList.size()){
            insertLoc("SIDCC", "Insert DiscCustClass thành công", "true");
            progress = 84;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadTableDiscCpny();
        }
    }

    /**
     * Fetches DiscCpny, then continues to DiscSetup.
     */
    private void loadTableDiscCpny(){
        //Send a GET request to fetch the DiscCpny table
        String url = String.format(EndPoints.GET_TABLE_DISC_COMPANY);
        GsonRequest<DiscCpnyResponse> gsonRequest = new GsonRequest<DiscCpnyResponse>(Request.Method.GET, url, null, DiscCpnyResponse.class,
            new Response.Listener<DiscCpnyResponse>() {
                @Override
                public void onResponse(DiscCpnyResponse discCpnyResponse) {
                    if (discCpnyResponse.getList() != null && !discCpnyResponse.getList().isEmpty()) {
                        // The log codes here match those of the DiscCustClass and DiscCust steps,
                        // so log entries alone cannot tell these steps apart.
                        insertLoc("SLDCC", "Load DiscCpny thanh cong", "true");
                        deleteDiscCpny();
                        insertDiscCpny(discCpnyResponse.getList());
                    } else {
                        progress = 86;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadTableDiscSetup();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    //Log Error
                    insertLoc("FLDC", "Load DiscCpny that bai", "false");
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Load DiscCpny");
                    MsgUtils.logAndShowErrorMessage(getActivity(), e);
                }
            }, getFragmentManager(), null);

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

    /**
     * Inserts the DiscCpny rows. On full success it sets progress to 86 and loads DiscSetup.
     */
    private void insertDiscCpny(List<DiscCpny> discCpnyList) {
        int flag = 0;
        try {
            database.beginTransactionNonExclusive();
            for (DiscCpny discCpny : discCpnyList) {
                ContentValues values = new ContentValues();
                values.put("ID", Long.valueOf(discCpny.getID()));
                values.put("DiscID", discCpny.getDiscID());
                values.put("DiscSeqID", discCpny.getDiscSeqID());
                values.put("CpnyCode", discCpny.getCpnyCode());

                long id = database.insert("DiscCpny", null, values);
                if (id == -1) {
                    insertLoc("FIDC", "Insert DiscCpny thất bại", "false");
                    showDialogErrorSync("Insert DiscCpny");
                    break;
                }
                flag++;
                Log.i("kqua", "Newly inserted DiscCpny row id: " + id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (flag == discCpnyList.size()){
            insertLoc("SIDC", "Insert DiscCpny thành công", "true");
            progress = 86;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadTableDiscSetup();
        }
    }

    /**
     * Fetches DiscSetup for this user and day. An empty result sets progress to 88 and goes
     * straight to loadSI_Cycle.
     */
    private void loadTableDiscSetup(){
        //Send a GET request to fetch the DiscSetup table for the user and current day
        String url = String.format(EndPoints.GET_TABLE_DISC_SETUP, user.getUserCode(), Utils.getCurrentDay());
        GsonRequest<DiscSetupsResponse> gsonRequest = new GsonRequest<DiscSetupsResponse>(Request.Method.GET, url, null, DiscSetupsResponse.class,
            new Response.Listener<DiscSetupsResponse>() {
                @Override
                public void onResponse(DiscSetupsResponse discSetupsResponse) {
                    if (discSetupsResponse.getList() != null && !discSetupsResponse.getList().isEmpty()) {
                        insertLoc("SLDSU", "Load DiscSetups thanh cong", "true");
                        deleteDiscSetups();
                        insertDiscSetups(discSetupsResponse.getList());
                    } else {
                        progress = 88;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadSI_Cycle();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    //Log Error
                    insertLoc("FLDSU", "Load DiscSetups that bai", "false");
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Load DiscSetups");
                    MsgUtils.logAndShowErrorMessage(getActivity(), e);
                }
            }, getFragmentManager(), null);

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

}
