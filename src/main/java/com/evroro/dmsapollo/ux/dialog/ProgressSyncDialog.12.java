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
import com.evroro.dmsapollo.entities.AR_CustomerHistory;
import com.evroro.dmsapollo.entities.AR_CustomerHistoryResponse;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.CustomerDistanceResponse;
import com.evroro.dmsapollo.entities.HistoryAccumulate;
import com.evroro.dmsapollo.entities.HistoryDisplayTracking;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OM_DiscSeq_Opt;
import com.evroro.dmsapollo.entities.OM_DiscSeq_OptRespones;
import com.evroro.dmsapollo.entities.OM_DisplaySalesman;
import com.evroro.dmsapollo.entities.OM_DisplaySalesmanResponse;
import com.evroro.dmsapollo.entities.Result;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.Iterator;
import java.util.List;

// Sync steps that fetch data from the server, store it in the local database and then
// move on to the next table.
// Members used here but declared elsewhere in the class:
//   public void showDialog(float f)
//   public void showDialogErrorSync(String s)
//   private void deleteTable(String s)
//   private void deleteCustomerDistance()
//   private void deleteOM_DisplaySalesman()
//   private void deleteAR_CustomerHistory()
//   private void deleteOM_DiscSeq_Opt()
//   private void insertLoc(String s, String s1, String s2)
public class ProgressSyncDialog extends DialogFragment {

    public static int progress;
    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;
    private User user;
    public static List<LocationTracking> list;
    private SQLiteDatabase database;

    /**
     * The first step of this part of the chain: OM_DisplaySalesman, then OM_DiscSeq_Opt,
     * AR_CustomerHistory, HistoryDisplayTracking, HistoryAccumulate and CustomerDistance. Each
     * step starts the next only on success or on an empty result.
     */
    private void getTableOM_DisplaySalesman() {
        String url = String.format(EndPoints.GET_OM_DisplaySalesman, user.getUserCode());
        GsonRequest req = new GsonRequest<>(
                Request.Method.GET, url, null, OM_DisplaySalesmanResponse.class,
                new Response.Listener<OM_DisplaySalesmanResponse>() {
                    @Override
                    public void onResponse(OM_DisplaySalesmanResponse response) {
                        // A null list is treated the same as a network failure. The sync stops
                        // here and none of the later tables are requested.
                        if(response.getList() == null) {
                            insertLoc("FODS", "Load OM_DisplaySalesman that bai", "false");
                            showDialogErrorSync("Load OM_DisplaySalesman");
                            MsgUtils.logAndShowErrorMessage(getActivity(), null);
                        } else {
                            // The table is cleared only when new rows arrived. An empty list
                            // leaves the old local data untouched and skips straight to the next
                            // table.
                            if(response.getList().size() > 0) {
                                insertLoc("SODS", "Load OM_DisplaySalesman thanh cong", "true");
                                //Xoa Table OM_DisplaySalesman
                                deleteOM_DisplaySalesman();
                                insertTableOM_DisplaySalesman(response.getList());
                            } else {
                                // progress is not changed by this class on this path, so the bar
                                // shows whatever value the static field already holds. It reaches
                                // 100 only in the last step.
                                txtProcess.setText(String.valueOf(progress) + " %");
                                progressBar.setProgress(progress);
                                showDialog(progress);
                                //Table OM_DiscSeq_Opt
                                getTableOM_DiscSeq_Opt();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FODS", "Load OM_DisplaySalesman that bai", "false");
                showDialogErrorSync("Load OM_DisplaySalesman");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        // Caching is turned off so each sync fetches fresh data instead of reusing an earlier
        // response.
        req.setShouldCache(false);
        // Every sync request uses the same queue tag, so the whole chain can be cancelled by that
        // one tag.
        MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
    }

    /**
     * Inserts the downloaded rows in one transaction, then moves on to OM_DiscSeq_Opt only if
     * every row went in. The caller has already emptied the table, so a partial result stays in
     * place.
     */
    private void insertTableOM_DisplaySalesman(List<OM_DisplaySalesman> mList) {
        int count = 0;

        try {
            // Non-exclusive mode lets other connections keep reading while this batch is written.
            // Every insert below shares this one transaction, which keeps the batch from
            // committing row by row.
            database.beginTransactionNonExclusive();
            for (OM_DisplaySalesman value : mList) {
                ContentValues cv = new ContentValues();
                cv.put("DisplayCode", value.getDisplayCode());
                cv.put("CpnyCode", value.getCpnyCode());
                cv.put("Salesman", value.getSalesman());
                cv.put("Budget", value.getBudget());
                long rowId = database.insert("OM_DisplaySalesman", null, cv);
                if (rowId != -1) {
                    count += 1;
                    Log.i("kqua", "Newly inserted OM_DisplaySalesman row id: " + rowId);
                } else {
                    showDialogErrorSync("Insert OM_DisplaySalesman");
                    insertLoc("FIODS", "Insert OM_DisplaySalesman thất bại", "false");
                    break;
                }
            }
            // This runs even after a failed insert broke out of the loop, so the rows inserted
            // before the failure are committed, not rolled back; the old table contents were
            // already deleted before this method was called.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception only shows a toast. No error dialog is shown here, and the chain stops
            // silently through the count check below.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Always ends the transaction, including after an exception, so the database
            // connection is never left inside an open transaction.
            database.endTransaction();
        }
        // Continuing the chain depends only on every row having been inserted. After a failed
        // insert or an exception, count is smaller and the sync stops at this table, with no
        // further request made. Example: 50 rows with the 31st failing leaves count at 30, so
        // nothing continues.
        if (count == mList.size()) {
            insertLoc("SIODS", "Insert OM_DisplaySalesman thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getTableOM_DiscSeq_Opt();

        }
    }

    /**
     * Second step of the chain. It follows the same rules as OM_DisplaySalesman and leads on to
     * AR_CustomerHistory.
     */
    private void getTableOM_DiscSeq_Opt() {
        String url = String.format(EndPoints.GET_OM_DiscSeq_Opt, user.getUserCode());
        GsonRequest req = new GsonRequest<>(
                Request.Method.GET, url, null, OM_DiscSeq_OptRespones.class,
                new Response.Listener<OM_DiscSeq_OptRespones>() {
                    @Override
                    public void onResponse(OM_DiscSeq_OptRespones response) {
                        if(response.getList() == null) {
                            // The log codes "FODS" and "SODS" are the same ones used for
                            // OM_DisplaySalesman, so these log entries are told apart only by
                            // their message text.
                            insertLoc("FODS", "Load OM_DiscSeq_Opt that bai", "false");
                            showDialogErrorSync("Load OM_DiscSeq_Opt");
                            MsgUtils.logAndShowErrorMessage(getActivity(), null);
                        } else {
                            if(response.getList().size() > 0) {
                                insertLoc("SODS", "Load OM_DiscSeq_Opt thanh cong", "true");
                                //Xoa Table DiscSeq_Opt
                                deleteOM_DiscSeq_Opt();
                                insertTableOM_DiscSeq_Opt(response.getList());
                            } else {
                                txtProcess.setText(String.valueOf(progress) + " %");
                                progressBar.setProgress(progress);
                                showDialog(progress);
                                //Table AR_CustomerHistory
                                getTableAR_CustomerHistory();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FODS", "Load OM_DiscSeq_Opt that bai", "false");
                showDialogErrorSync("Load OM_DiscSeq_Opt");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        req.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
    }

    /**
     * Same transaction and count rules as insertTableOM_DisplaySalesman. Only a full insert leads
     * on to AR_CustomerHistory.
     */
    private void insertTableOM_DiscSeq_Opt(List<OM_DiscSeq_Opt> mList) {
        int count = 0;

        try {
            database.beginTransactionNonExclusive();
            for (OM_DiscSeq_Opt value : mList) {
                ContentValues cv = new ContentValues();
                cv.put("DiscID", value.getDiscID());
                cv.put("DiscSeqID", value.getDiscSeqID());
                cv.put("SchemaNbr", value.getSchemaNbr());
                cv.put("NewCust", value.getNewCust());
                cv.put("FirstOrder", value.getFirstOrder());
                cv.put("OnlyOneOrder", value.getOnlyOneOrder());
                cv.put("NotRunWith", value.getNotRunWith());
                long rowId = database.insert("OM_DiscSeq_Opt", null, cv);
                if (rowId != -1) {
                    count += 1;
                    Log.i("kqua", "Newly inserted OM_DiscSeq_Opt row id: " + rowId);
                } else {
                    showDialogErrorSync("Insert OM_DiscSeq_Opt");
                    insertLoc("FIODS", "Insert OM_DiscSeq_Opt thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == mList.size()) {
            insertLoc("SIODS", "Insert OM_DiscSeq_Opt thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getTableAR_CustomerHistory();

        }
    }

    /**
     * Unlike the other responses, this one is checked with isEmpty() on
     * getLstAR_CustomerHistory(). A null list still stops the sync.
     */
    private void getTableAR_CustomerHistory() {
        String url = String.format(EndPoints.GET_TABLE_AR_CUSTOMER_HISTORY,
                user.getUserCode());
        GsonRequest req = new GsonRequest<>(
                Request.Method.GET, url, null, AR_CustomerHistoryResponse.class,
                response -> {
                    if (response.getLstAR_CustomerHistory() == null) {
                        insertLoc("FG", "Load AR_CustomerHistory that bai", "false");
                        showDialogErrorSync("Load AR_CustomerHistory");
                        MsgUtils.logAndShowErrorMessage(getActivity(), null);
                    } else {
                        if (!response.getLstAR_CustomerHistory().isEmpty()) {
                            insertLoc("SL", "Load AR_CustomerHistory thanh cong", "true");
                            //Xoa Table CustomerHistory
                            deleteAR_CustomerHistory();
                            insertTableAR_CustomerHistory(response.getLstAR_CustomerHistory());
                        } else {
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            //Table HistoryDisplayTracking
                            getHistoryDisplayTracking();
                        }
                    }
                }, error -> {
            insertLoc("FG", "Load AR_CustomerHistory that bai", "false");
            showDialogErrorSync("Load AR_CustomerHistory");
            MsgUtils.logAndShowErrorMessage(getActivity(), error);
        }, getFragmentManager(), null);
        req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        req.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
    }

    /**
     * Writes the yearly history, one column per month from One to Twelve plus Total. Only a full
     * insert leads on to HistoryDisplayTracking.
     */
    private void insertTableAR_CustomerHistory(List<AR_CustomerHistory> mList) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();

            for (AR_CustomerHistory arCustomerHistory : mList) {

                ContentValues cv = new ContentValues();

                cv.put("Year", arCustomerHistory.getYear());
                cv.put("CustCode",
                        arCustomerHistory.getCustCode());
                cv.put("Type", arCustomerHistory.getType());
                cv.put("ProductCode",
                        arCustomerHistory.getProductCode());
                cv.put("Unit", arCustomerHistory.getUnit());
                cv.put("UnitRate",
                        arCustomerHistory.getUnitRate());
                cv.put("One", arCustomerHistory.getOne());
                cv.put("Two", arCustomerHistory.getTwo());
                cv.put("Three", arCustomerHistory.getThree());
                cv.put("Four", arCustomerHistory.getFour());
                cv.put("Five", arCustomerHistory.getFive());
                cv.put("Six", arCustomerHistory.getSix());
                cv.put("Seven", arCustomerHistory.getSeven());
                cv.put("Eight", arCustomerHistory.getEight());
                cv.put("Nine", arCustomerHistory.getNine());
                cv.put("Ten", arCustomerHistory.getTen());
                cv.put("Eleven",
                        arCustomerHistory.getEleven());
                cv.put("Twelve",
                        arCustomerHistory.getTwelve());
                cv.put("Total", arCustomerHistory.getTotal());
                long rowId = database.insert("AR_CustomerHistory",
                        null, cv);
                if (rowId != -1) {
                    count += 1;
                    Log.i("kqua",
                            "Newly inserted AR_CustomerHistory row id: " + rowId);
                } else {
                    showDialogErrorSync("Insert AR_CustomerHistory");
                    insertLoc("FI", "Insert AR_CustomerHistory thất bại", "false");
                    break;
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
                    .show();

        } finally {
            database.endTransaction();
        }
        if (count == mList.size()) {
            insertLoc("SI", "Insert AR_CustomerHistory thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getHistoryDisplayTracking();

        }

    }

    /**
     * This request sends the access token, and failure is judged by a negative error code on
     * Result rather than by a null list.
     */
    private void getHistoryDisplayTracking() {
        String url = String.format(EndPoints.GET_HISTORY_DISPLAY_TRACKING,
                user.getUserCode(), user.getCpnyCode());
        GsonRequest req = new GsonRequest<>(
                Request.Method.GET, url, null, Result.class,
                result -> {
                    if (result.getErrorCode() < 0) {
                        insertLoc("FG", "Load HistoryDisplayTracking that bai", "false");
                        showDialogErrorSync("Load HistoryDisplayTracking");
                        MsgUtils.logAndShowErrorMessage(getActivity(), null);
                    } else {
                        // This list is used without a null check, so the code relies on Result
                        // giving a non-null list whenever the error code is not negative.
                        List<HistoryDisplayTracking> historyDisplayTrackings = result.getHistoryDisplayTracking();
                        if (!historyDisplayTrackings.isEmpty()) {
                            insertLoc("SL", "Load HistoryDisplayTracking thanh cong", "true");
                            // xoa all table và sau đó thêm mới
                            deleteTable("HistoryDisplayTracking");
                            insertTableHistoryDisplayTracking(historyDisplayTrackings);
                        } else {
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            //Table HistoryAccumulate
                            getHistoryAccumulate();

                        }
                    }
                }, error -> {
            insertLoc("FG", "Load HistoryDisplayTracking that bai", "false");
            showDialogErrorSync("Load HistoryDisplayTracking");
            MsgUtils.logAndShowErrorMessage(getActivity(), error);
        }, getFragmentManager(), user.getAccessToken());
        req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        req.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
    }

    /**
     * Same all-or-stop rule as the other inserts. Only a full insert leads on to
     * HistoryAccumulate.
     */
    private void insertTableHistoryDisplayTracking(List<HistoryDisplayTracking> mList) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();

            for (HistoryDisplayTracking value : mList) {

                ContentValues cv = new ContentValues();

                cv.put("DisplayCode",
                        value.getDisplayCode());
                cv.put("DisplayDescr",
                        value.getDisplayDescr());
                cv.put("DisplayBreakCode",
                        value.getDisplayBreakCode());
                cv.put("CustCode",
                        value.getCustCode());
                cv.put("Result",
                        value.getResult());

                long rowId = database.insert(
                        "HistoryDisplayTracking", null, cv);

                if (rowId != -1) {
                    count += 1;
                    Log.i("kqua",
                            "Newly inserted HistoryDisplayTracking row id: "
                                    + rowId);
                } else {
                    showDialogErrorSync("Insert HistoryDisplayTracking");
                    insertLoc("FI", "Insert HistoryDisplayTracking thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {

            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
                    .show();

        } finally {
            database.endTransaction();
        }

        if (count == mList.size()) {
            insertLoc("SI", "Insert HistoryDisplayTracking thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getHistoryAccumulate();
        }
    }

    private void getHistoryAccumulate() {
        String url = String.format(EndPoints.GET_HISTORY_ACCUMULATE,
                user.getUserCode(), user.getCpnyCode());
        GsonRequest req = new GsonRequest<>(
                Request.Method.GET, url, null, Result.class,
                result -> {
                    if (result.getErrorCode() < 0) {
                        insertLoc("FG", "Load HistoryAccumulate that bai", "false");
                        showDialogErrorSync("Load HistoryAccumulate");
                        MsgUtils.logAndShowErrorMessage(getActivity(), null);
                    } else {
                        // This list is used without a null check, in the same way as the
                        // HistoryDisplayTracking list.
                        List<HistoryAccumulate> historyAccumulates = result.getHistoryAccumulate();
                        if (!historyAccumulates.isEmpty()) {
                            insertLoc("SL", "Load HistoryAccumulate thanh cong", "true");
                            // xoa all table và sau đó thêm mới
                            deleteTable("HistoryAccumulate");
                            insertTableHistoryAccumulate(historyAccumulates);
                        } else {
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            //Table CustomerDistance
                            getListCustomerCheckDistance();
                        }
                    }
                }, error -> {
            insertLoc("FG", "Load HistoryAccumulate that bai", "false");
            showDialogErrorSync("Load HistoryAccumulate");
            MsgUtils.logAndShowErrorMessage(getActivity(), error);
        }, getFragmentManager(), user.getAccessToken());
        req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        req.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
    }

    /**
     * Only a full insert leads on to the CustomerDistance step.
     */
    private void insertTableHistoryAccumulate(List<HistoryAccumulate> mList) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();
            for (HistoryAccumulate value : mList) {
                ContentValues cv = new ContentValues();
                cv.put("DisplayCode",
                        value.getDisplayCode());
                cv.put("DisplayDescr",
                        value.getDisplayDescr());
                cv.put("DisplayBreakCode",
                        value.getDisplayBreakCode());
                cv.put("CustCode",
                        value.getCustCode());
                cv.put("SchemaNbr", value.getSchemaNbr());
                cv.put("QtyAccumulated",
                        value.getQtyAccumulated());
                cv.put("TotalAmt", value.getTotalAmt());
                cv.put("TotalQty", value.getTotalQty());
                cv.put("Remain", value.getRemain());
                // The boolean is stored as 1 or 0 because SQLite has no separate boolean column
                // type.
                cv.put("IsAmount", value.isAmount() ? 1 : 0);

                long rowId = database.insert(
                        "HistoryAccumulate", null, cv);

                if (rowId != -1) {
                    count += 1;
                    Log.i("kqua",
                            "Newly inserted HistoryAccumulate row id: " + rowId);
                } else {
                    showDialogErrorSync("Insert HistoryAccumulate");
                    insertLoc("FI", "Insert HistoryAccumulate thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
                    .show();

        } finally {
            database.endTransaction();
        }
        if (count == mList.size()) {
            insertLoc("SI", "Insert HistoryAccumulate thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getListCustomerCheckDistance();

        }
    }

    /**
     * The last step of the chain. Both of its success paths set progress to 100 instead of
     * starting another request.
     */
    private void getListCustomerCheckDistance() {
        String url = String.format(EndPoints.GET_TABLE_CUSTOMER_DISTANCE,
                user.getUserCode(), user.getCpnyCode());
        GsonRequest req = new GsonRequest<>(
                Request.Method.GET, url, null, CustomerDistanceResponse.class,
                response -> {
                    if (response.getList() == null) {
                        insertLoc("FG", "Load CustomerCheckDistance that bai", "false");
                        showDialogErrorSync("Load CustomerCheckDistance");
                        MsgUtils.logAndShowErrorMessage(getActivity(), null);
                    } else {
                        if (response.getList().size() > 0) {
                            insertLoc("SL", "Load CustomerCheckDistance thanh cong", "true");
                            //Xoa Table CustomerDistance
                            deleteCustomerDistance();
                            insertListCustomerCheckDistance(response.getList());
                        } else {
                            // An empty list still ends the sync at 100%, and the existing
                            // CustomerDistance rows are kept.
                            progress = 100;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                        }
                    }
                }, error -> {
            // The load failed at this final step, so progress never reaches 100 on this path.
            insertLoc("FG", "Load ListCustomerCheckDistance that bai", "false");
            showDialogErrorSync("Load ListCustomerCheckDistance");
            MsgUtils.logAndShowErrorMessage(getActivity(), error);
        }, getFragmentManager(), null);
        req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        req.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
    }

    /**
     * Only a full insert sets progress to 100. A partial insert leaves the bar at its previous
     * value, and the rows inserted before the failure are still committed.
     */
    private void insertListCustomerCheckDistance(List<CustomerDistance> mList) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for(CustomerDistance customerDistance : mList) {
                ContentValues cv = new ContentValues();
                cv.put("CustCode", customerDistance.getCustCode());
                cv.put("IsDistance", customerDistance.getIsDistance());
                cv.put("Distance", customerDistance.getDistance());
                long rowId = database.insert("CustomerDistance", null, cv);
                if(rowId != -1) {
                    count+=1;
                    Log.i("kqua","Newly inserted CustomerCheckDistance row id: " + rowId);
                } else {
                    showDialogErrorSync("Insert CustomerCheckDistance");
                    insertLoc("FI", "Insert CustomerCheckDistance thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if(count == mList.size()) {
            insertLoc("SI", "Insert CustomerDistance thành công", "true");
            progress = 100;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
        }
    }

}
