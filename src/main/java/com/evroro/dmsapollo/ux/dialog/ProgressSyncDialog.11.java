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
import com.evroro.dmsapollo.entities.DayOfWork;
import com.evroro.dmsapollo.entities.DayOfWorkResponse;
import com.evroro.dmsapollo.entities.Frequency;
import com.evroro.dmsapollo.entities.KPI_Overview;
import com.evroro.dmsapollo.entities.KPI_OverviewResponse;
import com.evroro.dmsapollo.entities.KPI_Report;
import com.evroro.dmsapollo.entities.KPI_ReportResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.Notification;
import com.evroro.dmsapollo.entities.NotificationResponse;
import com.evroro.dmsapollo.entities.ReportSellOut;
import com.evroro.dmsapollo.entities.ReportSellOutResponse;
import com.evroro.dmsapollo.entities.StepConfig;
import com.evroro.dmsapollo.entities.StepConfigResponse;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.Iterator;
import java.util.List;

// Dialog that syncs data from the server into the local database, one step after another.
public class ProgressSyncDialog extends DialogFragment {

    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;
    public static List<LocationTracking> list;
    private SQLiteDatabase database;
    public static int progress = 0;
    private User user;

    /**
     * First network step after Frequency: on a non-empty list it replaces KPI_Overview and lets
     * insertKPI_Overview continue the chain. On an empty or null list it leaves the old rows in
     * place and moves straight on to loadKPI_Report.
     */
    private void loadKPI_Overview() {
        String url = String.format(EndPoints.LOAD_KPI_OVERVIEW, user.getUserCode(), Utils.getCurrentDay());
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET, url, null,
                KPI_OverviewResponse.class,
                new Response.Listener<KPI_OverviewResponse>() {
                    @Override
                    public void onResponse(KPI_OverviewResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            // The delete and the insert run in separate transactions. If the
                            // insert then fails, the table stays empty rather than keeping the
                            // previous day's rows.
                            insertLoc("SLIS", "Load KPI_Overview thanh cong", "true");
                            deleteKPI_Overview();
                            insertKPI_Overview(response.getList());
                        } else {
                            loadKPI_Report();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error is logged as both a load failure and an offline event.
                        // The chain stops here, and nothing later in it runs.
                        insertLoc("FLIS", "Load KPI_Overview that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load KPI_Overview");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null);
        // Every step uses the same retry policy and queue tag, so cancelling that tag stops
        // whichever step is in flight.
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        // Caching is off so each sync reads fresh server data for the current day.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Second KPI step. It follows the same replace-or-skip rule as loadKPI_Overview, and on
     * success insertKPI_Report continues to getNotice.
     */
    private void loadKPI_Report() {
        String url = String.format(EndPoints.LOAD_KPI_REPORT, user.getUserCode(), Utils.getCurrentDay());
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET, url, null,
                KPI_ReportResponse.class,
                new Response.Listener<KPI_ReportResponse>() {
                    @Override
                    public void onResponse(KPI_ReportResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SLIS", "Load KPI_Report thanh cong", "true");
                            deleteKPI_Report();
                            insertKPI_Report(response.getList());
                        } else {
                            getNotice();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLIS", "Load KPI_Report that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load KPI_Report");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Unlike the other load steps, a failure here writes no location log and opens no error
     * dialog. It only shows the Volley message, and the chain stops.
     */
    public void getNotice() {
        String code = user.getUserCode();
        String url = String.format(EndPoints.NOTIFICATION, code, Utils.getCurrentDay());
        GsonRequest<NotificationResponse> request = new GsonRequest<>(
                Request.Method.GET, url, null,
                NotificationResponse.class,
                new Response.Listener<NotificationResponse>() {
                    @Override
                    public void onResponse(NotificationResponse response) {
                        // A null or empty notification list keeps the stored notices and moves
                        // directly to loadDayOfWork.
                        if (response.getNotifications() != null && response.getNotifications().size() > 0) {
                            deleteNotice();
                            insertNotice(response.getNotifications());
                        } else {
                            loadDayOfWork();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Each notice is stored with IsRead set to "false", so every sync marks all received notices
     * as unread again. A failed row insert is not counted or reported.
     */
    private void insertNotice(List<Notification> list) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("Code", list.get(i).getCode());
                values.put("Descr", list.get(i).getDescr());
                values.put("BriefDescr", list.get(i).getNotification());
                values.put("TotalDescr", list.get(i).getTotalDescr());
                values.put("FromDate", list.get(i).getFromDate());
                values.put("ToDate", list.get(i).getToDate());
                values.put("Media", list.get(i).getImage());
                values.put("IsRead", "false");
                long id = database.insert("Notice", null, values);
                if (id != -1) {
                    Log.i("kqua", "Newly inserted Notice row id: " + id);
                }
            }
            // This is reached even if some inserts returned -1, so any rows that did insert are
            // committed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Runs whatever the transaction outcome, including after an exception. The chain therefore
        // never stops at the notice step once a non-empty list has arrived.
        loadDayOfWork();
    }

    /**
     * The URL takes only the current day, not the user code, so this data is shared by all users.
     */
    private void loadDayOfWork() {
        String url = String.format(EndPoints.LOAD_DAYOFWORK, Utils.getCurrentDay());
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET, url, null,
                DayOfWorkResponse.class,
                new Response.Listener<DayOfWorkResponse>() {
                    @Override
                    public void onResponse(DayOfWorkResponse response) {
                        // The response carries a single item rather than a list, so only null
                        // counts as "nothing to store".
                        if (response.getItem() != null) {
                            insertLoc("SLIS", "Load DayOfWork thanh cong", "true");
                            deleteDayOfWork();
                            insertDayOfWork(response.getItem());
                        } else {
                            // The same static progress value is shown at every step. The bar only
                            // moves if something outside these methods changes progress.
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            loadStepConfig();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLIS", "Load DayOfWork that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load DayOfWork");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Writes exactly one DayOfWork row stamped with today's date. The chain continues only if that
     * insert returns a row id.
     */
    private void insertDayOfWork(DayOfWork dow) {
        int res = 0;
        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("DayOfWork", dow.getDayOfWork());
            values.put("DayOfCurrent", dow.getDayOfCurrent());
            // Float.valueOf parses the string from the server. A non-numeric value throws, which
            // rolls the transaction back, shows a toast and ends the chain, because res stays 0.
            values.put("Process", Float.valueOf(dow.getProcess()));
            values.put("CurrentDay", Utils.getCurrentDay());
            long id = database.insert("DayOfWork", null, values);
            if (id != -1) {
                res = 1;
                Log.i("kqua", "Newly inserted DayOfWork row id: " + id);
            } else {
                // On insert failure, the error dialog and the log entry are written while the
                // transaction is still open.
                showDialogErrorSync("Insert DayOfWork");
                insertLoc("FICI", "Insert DayOfWork thất bại", "false");
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (res > 0) {
            insertLoc("SICI", "Insert DayOfWork thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadStepConfig();
        }
    }

    private void loadStepConfig() {
        // String.format with no arguments returns the endpoint as is, apart from resolving any
        // format escapes it may contain.
        String url = String.format(EndPoints.GET_STEPCONFIG);
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET, url, null,
                StepConfigResponse.class,
                new Response.Listener<StepConfigResponse>() {
                    @Override
                    public void onResponse(StepConfigResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SLSC", "Load StepConfig thanh cong", "true");
                            deleteStepConfig();
                            insertStepConfig(response.getList());
                        } else {
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            loadReportSellOut();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the KPI and DayOfWork steps, this failure is not also logged as
                        // an offline event.
                        insertLoc("FLSC", "Load Step config that bai", "false");
                        showDialogErrorSync("Load StepConfig");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * The chain continues only when every row is inserted (res == list.size()). A single failed
     * row stops the chain at this step.
     */
    private void insertStepConfig(List<StepConfig> list) {
        int res = 0;

        try {
            database.beginTransactionNonExclusive();

            for (StepConfig item : list
            ) {
                ContentValues values = new ContentValues();
                // Each Integer.valueOf parses a server string. A non-numeric value throws, and the
                // rollback leaves StepConfig empty, because the delete was committed earlier.
                values.put("Checkin", Integer.valueOf(item.getCheckin()));
                values.put("Feedback", Integer.valueOf(item.getFeedback()));
                values.put("Merchandizing", Integer.valueOf(item.getMerchandizing()));
                values.put("OutletPicsTracking", Integer.valueOf(item.getOutletPicsTracking()));
                values.put("POSM", Integer.valueOf(item.getPOSM()));
                values.put("CheckCountStock", Integer.valueOf(item.getCheckCountStock()));
                values.put("Orders", Integer.valueOf(item.getOrders()));
                values.put("Shipping", Integer.valueOf(item.getShipping()));
                long id = database.insert("StepConfig", null, values);

                if (id != -1) {
                    res++;
                    Log.i("kqua", "Newly inserted Stepconfig row id: " + id);
                } else {
                    insertLoc("FISC", "Insert Stepconfig thất bại", "false");
                    showDialogErrorSync("Insert Stepconfig");
                    // Leaves the loop on the first failed row. The rows already inserted are still
                    // committed by setTransactionSuccessful below.
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // After an exception, res is smaller than the list size, so the chain does not continue.
        if (res == list.size()) {
            insertLoc("SISC", "Insert Stepconfig thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadReportSellOut();
        }

    }

    /**
     * Next step after StepConfig. On an empty list it skips straight to getTableOM_DisplaySalesman
     * and leaves the stored rows untouched.
     */
    private void loadReportSellOut() {
        String url = String.format(EndPoints.GET_REPORTSELLOUT, user.getUserCode());
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET, url, null,
                ReportSellOutResponse.class,
                new Response.Listener<ReportSellOutResponse>() {
                    @Override
                    public void onResponse(ReportSellOutResponse response) {
                        if (response.getList() != null && !response.getList().isEmpty()) {
                            insertLoc("SRSO", "Load ReportSellOut thanh cong", "true");
                            deleteReportSellOut();
                            insertReportSellOut(response.getList());
                        } else {
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            getTableOM_DisplaySalesman();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FRSO", "Load ReportSellOut that bai", "false");
                        showDialogErrorSync("Load ReportSellOut");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Like insertStepConfig, this requires every row to insert before moving on to
     * getTableOM_DisplaySalesman.
     */
    private void insertReportSellOut(List<ReportSellOut> list) {
        int res = 0;

        try {
            database.beginTransactionNonExclusive();

            for (ReportSellOut item : list
            ) {
                ContentValues values = new ContentValues();
                values.put("ProductCode", item.getProductCode());
                values.put("ProductName", item.getProductName());
                values.put("PrevQuantity", item.getPrevQuantity());
                values.put("PrevSales", item.getPrevSales());
                values.put("CurQuantity", item.getCurQuantity());
                values.put("CurSales", item.getCurSales());
                long id = database.insert("ReportSellOut", null, values);
                if (id != -1) {
                    res++;
                    Log.i("kqua", "Newly inserted ReportSellOut row id: " + id);
                } else {
                    insertLoc("FIRSO", "Insert ReportSellOut thất bại", "false");
                    showDialogErrorSync("Insert ReportSellOut");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (res == list.size()) {
            // Uses the same "SRSO" code as the successful load at the start of this step.
            insertLoc("SRSO", "Insert ReportSellOut thành công", "true");
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            getTableOM_DisplaySalesman();
        }
    }


    /**
     * Clears the whole table in its own transaction, so callers should call it only right before
     * inserting the replacement rows.
     */
    private void deleteDayOfWork() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DayOfWork", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Continues to getNotice when at least one row was inserted. After a mid-list failure the
     * partial list stays committed and the chain still goes on.
     */
    private void insertKPI_Report(List<KPI_Report> list) {
        int res = 0;
        try {
            database.beginTransactionNonExclusive();
            for (KPI_Report item : list
            ) {

                ContentValues values = new ContentValues();
                values.put("KPICode", item.getKpiCode());
                values.put("Descr", item.getDescr());
                values.put("SortNbr", item.getSortNbr());
                values.put("Target", item.getTarget());
                values.put("Process", item.getProcess());
                values.put("CurrentDay", Utils.getCurrentDay());

                long id = database.insert("KPI_Report", null, values);
                if (id != -1) {
                    res++;
                    Log.i("kqua", "Newly inserted KPI_Report row id: " + id);
                } else {
                    showDialogErrorSync("Insert KPI_Report");
                    insertLoc("FICI", "Insert KPI_Report thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // If the very first row fails, res is 0 and the chain stops at this step.
        if (res > 0) {
            insertLoc("SICI", "Insert KPI_Report thành công", "true");
            getNotice();
        }
    }

    /**
     * Same partial-success rule as insertKPI_Report. At least one inserted row is enough to go on
     * to loadKPI_Report.
     */
    private void insertKPI_Overview(List<KPI_Overview> list) {
        int res = 0;
        try {
            database.beginTransactionNonExclusive();
            for (KPI_Overview item : list
            ) {

                ContentValues values = new ContentValues();
                values.put("KPICode", item.getKpiCode());
                values.put("Descr", item.getDescr());
                values.put("SortNbr", item.getSortNbr());
                values.put("Target", item.getTarget());
                values.put("Process_Today", item.getProcessToday());
                values.put("Process_Month", item.getProcessMonth());
                values.put("Remain", item.getRemain());
                values.put("Percent", item.getPercent());
                values.put("CurrentDay", Utils.getCurrentDay());

                long id = database.insert("KPI_Overview", null, values);
                if (id != -1) {
                    res++;
                    Log.i("kqua", "Newly inserted KPI_Overview row id: " + id);
                } else {
                    showDialogErrorSync("Insert KPI_Overview");
                    insertLoc("FICI", "Insert KPI_Overview thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (res > 0) {
            insertLoc("SICI", "Insert KPI_Overview thành công", "true");
            loadKPI_Report();
        }
    }

    private void deleteKPI_Overview() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("KPI_Overview", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteKPI_Report() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("KPI_Report", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Generic form of the delete helpers. The table name is passed directly to
     * SQLiteDatabase.delete.
     */
    private void deleteTable(String tablename) {
        try {
            database.beginTransactionNonExclusive();
            database.delete(tablename, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Starts the sync chain: Frequency, then KPI_Overview, KPI_Report, notices, DayOfWork,
     * StepConfig, ReportSellOut, then getTableOM_DisplaySalesman. Each step starts the next only
     * from its own callback.
     */
    private void insertFrequency(List<Frequency> list) {
        int res = 0;
        try {
            database.beginTransactionNonExclusive();
            for (Frequency item : list
            ) {

                ContentValues values = new ContentValues();
                values.put("Code", item.getCode());
                values.put("Descr", item.getDescr());
                // Integer.valueOf throws on a non-numeric frequency. The catch then rolls back,
                // and if that happens on the first row, res is 0 and loadKPI_Overview never runs.
                values.put("Frequency", Integer.valueOf(item.getFrequency()));

                long id = database.insert("Frequency", null, values);
                if (id != -1) {
                    res++;
                    Log.i("kqua", "Newly inserted Frequency row id: " + id);
                } else {
                    showDialogErrorSync("Insert Frequency");
                    insertLoc("FICI", "Insert Frequency thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // One inserted row is enough to start the network chain, even if a later row failed.
        if (res > 0) {
            insertLoc("SICI", "Insert Frequency thành công", "true");
            loadKPI_Overview();
        }
    }

}
