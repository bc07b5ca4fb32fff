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
import com.evroro.dmsapollo.entities.CustNoOrder;
import com.evroro.dmsapollo.entities.CustNoOrderResponse;
import com.evroro.dmsapollo.entities.CustomerInfo;
import com.evroro.dmsapollo.entities.CustomerInfoResponse;
import com.evroro.dmsapollo.entities.Cycle;
import com.evroro.dmsapollo.entities.FrequencyResponse;
import com.evroro.dmsapollo.entities.ItemSite;
import com.evroro.dmsapollo.entities.ItemSiteResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OrderSalesman;
import com.evroro.dmsapollo.entities.OrderSalesmanResponse;
import com.evroro.dmsapollo.entities.RevenuesSalesmanResponse;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

/*
 * Sync dialog: chained sync steps that download each data set, store it in the local
 * database and move the progress display on to the next step.
 */
public class ProgressSyncDialog extends DialogFragment {

    private RoundCornerProgressBar progressBar;
    /**
     * Static, so its value outlives the dialog instance and is shared by all instances. Each step
     * overwrites it with a fixed percentage rather than adding to it.
     */
    public static int progress;
    private TextView txtProcess;

    private SQLiteDatabase database;

    private User user;

    /**
     * Static and shared by every instance of this dialog.
     */
    public static List<LocationTracking> list;




    /**
     * Replaces the week cycle data row by row. Only when every row inserts does the chain go on to
     * loadCustNoOrder at 92 %.
     */
    private void insertWeekCycle(List<Cycle> data) {
        int count = 0;
        try  {
            // Rows are inserted inside one transaction so the whole batch commits together in
            // endTransaction. Note that setTransactionSuccessful is still reached after a failed
            // insert breaks the loop, so rows inserted before the failure are committed.
            database.beginTransactionNonExclusive();
            for (int i = 0; i < data.size(); i++) {

                        ContentValues val = new ContentValues();
                        val.put("Year", data.get(i).getYear());
                        val.put("Cycle", data.get(i).getCycle());
                        val.put("Week", data.get(i).getWeek());
                        val.put("FromDate", data.get(i).getFromDate());
                        val.put("ToDate", data.get(i).getToDate());
                        val.put("ID", data.get(i).getID());
                        long p = database.insert("SI_WeekCycle", null, val);
                        //success dung tra ve id
                        if (p != -1)
                        {
                            count ++;
                            Log.i("kqua", "Newly inserted SI_WeekCycle row id: " + p);
                        }
                        else
                        {
                            showDialogErrorSync("Insert SI_WeekCycle");
                            insertLoc("FICWL", "Insert SI_WeekCycle thất bại", "false");
                            break;
                        }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();

        }
        // Runs after endTransaction, so it only sees the final count. Any failed row breaks the
        // loop early and leaves count short, so the chain stops here and nothing further loads. An
        // empty list gives 0 == 0 and still advances to 92 % and the next step.
        if (count == data.size()){
            insertLoc("SICWL", "Insert SI_WeekCycle thành công", "true");
            progress = 92;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadCustNoOrder();
        }

    }

    private void loadCustNoOrder() {
        String url = String.format(EndPoints.GET_CUST_NO_ORDER, user.getUserCode(), Utils.getCurrentDay());

        // A fixed pattern follows for each step. The request is sent; on success the table is
        // deleted and the new data inserted, and the insert method advances the chain. The error
        // listener logs the failure and shows the sync error.
        GsonRequest gsonObjRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                CustNoOrderResponse.class,
                new Response.Listener<CustNoOrderResponse>() {
                    @Override
                    public void onResponse(CustNoOrderResponse response) {
                        // A non-empty list replaces the local table: delete first, then insert,
                        // and the insert step moves the progress on. A null or empty list leaves
                        // the old rows in place and skips straight to the revenue step at 94 %.
                        if (response.getList() != null
                                && !response.getList().isEmpty()) {
                            insertLoc("SLCNO", "Load CustNoOrder thanh cong", "true");

                            // delete all rows in a table
                            deleteCustNoOrder();

                            insertCustNoOrder(response.getList());

                        } else {
                            progress = 94;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            loadRevenueSaleman();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loading failed, just show an error message
                insertLoc("FLCNO", "Load CustNoOrder that bai", "false");
                // Every network failure also logs "OFF", so a failed step leaves two log entries,
                // and the chain ends here with no further step called.
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load CustNoOrder");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(),
                null);
        gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        // Caching is turned off so each sync reads current server data instead of a stored
        // response.
        gsonObjRequest.setShouldCache(false);
        // Every step uses the same queue tag, so all sync requests can be cancelled together by
        // that tag.
        MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
    }




    private void insertCustNoOrder(List<CustNoOrder> list) {
        int count = 0;
        try  {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {

                ContentValues val = new ContentValues();
                val.put("CustCode", list.get(i).getCustCode());
                val.put("LastOrderDate", list.get(i).getLastOrderDate());
                val.put("NumOfDate", list.get(i).getNumOfDate());
                val.put("PercentDays", list.get(i).getPercentDays());
                val.put("Flag", list.get(i).getFlag());
                long p = database.insert("CustNoOrder", null, val);
                //success dung tra ve id
                if (p != -1)
                {
                    count ++;
                    Log.i("kqua", "Newly inserted CustNoOrder row id: " + p);
                }
                else
                {
                    showDialogErrorSync("Insert CustNoOrder");
                    insertLoc("FICNO", "Insert CustNoOrder thất bại", "false");
                    break;
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();

        }
        // Same rule as the week cycle step: the chain continues only when every row inserted. An
        // empty list cannot reach here from loadCustNoOrder, which only calls this method with a
        // non-empty list.
        if (count == list.size()){
            insertLoc("SICNO", "Insert CustNoOrder thành công", "true");
            progress = 94;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadRevenueSaleman();
        }

    }


    private void loadRevenueSaleman() {
        String url = String.format(EndPoints.GET_RENEVUE_SALESMAN, user.getUserCode(), Utils.getCurrentDay());

        GsonRequest gsonObjRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                RevenuesSalesmanResponse.class,
                new Response.Listener<RevenuesSalesmanResponse>() {
                    @Override
                    public void onResponse(RevenuesSalesmanResponse response) {
                        // Only null is checked here because the response holds one object, not a
                        // list. A null object keeps the old revenue row and goes on to the item
                        // site step at 96 %.
                        if (response.getRevenuesSalesman() != null
                                ) {
                            insertLoc("SLRVN", "Load RevenueSaleman thanh cong", "true");

                            // delete all rows in a table
                            deleteRevenueSaleman();

                            insertRevenueSaleman(response);

                        } else {
                            progress = 96;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            //item site
                            loadItemSite();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loading failed, just show an error message
                insertLoc("FLRNV", "Load RevenueSaleman that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load RevenueSaleman");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(),
                null);
        gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
    }




    /**
     * Stores a single revenue row, not a list. Unlike the list inserts there is no loop, so count
     * can only be 0 or 1.
     */
    private void insertRevenueSaleman(RevenuesSalesmanResponse response) {
        int count = 0;
        try  {
            database.beginTransactionNonExclusive();
                ContentValues val = new ContentValues();
                val.put("Salesman", response.getRevenuesSalesman().getSalesman());
                val.put("Cycle", response.getRevenuesSalesman().getCycle());
                val.put("Total", response.getRevenuesSalesman().getTotal());
                long p = database.insert("RevenueSalesman", null, val);
                //success dung tra ve id
                if (p != -1)
                {
                    count ++;
                    Log.i("kqua", "Newly inserted RevenueSalesman row id: " + p);
                }
                else
                {
                    showDialogErrorSync("Insert RevenueSalesman");
                    insertLoc("FIRNV", "Insert RevenueSalesman thất bại", "false");
                }


            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();

        }
        // Moves on when the one row inserted. If the insert returns -1 the error dialog shows and
        // the chain stops at this point.
        if (count > 0)
        {
            insertLoc("SIRNV", "Insert RevenueSalesman thành công", "true");
            progress = 96;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            //item site
            loadItemSite();
        }
    }


    private void loadItemSite() {
        String url = String.format(EndPoints.GET_ITEM_SITE, user.getUserCode(), Utils.getCurrentDay());

        GsonRequest gsonObjRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                ItemSiteResponse.class,
                new Response.Listener<ItemSiteResponse>() {
                    @Override
                    public void onResponse(ItemSiteResponse response) {
                        if (response.getList() != null
                                && response.getList().size() >0) {
                            insertLoc("SLIS", "Load ItemSite thanh cong", "true");

                            // delete all rows in a table
                            deleteItemSite();

                            insertItemSite(response.getList());

                        } else {
                            progress = 97;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);
                            loadCustomerInfo();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loading failed, just show an error message
                insertLoc("FLIS", "Load ItemSite that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load ItemSite");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(),
                null);
        gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
    }


    private void insertItemSite(List<ItemSite> list) {
        int count = 0;
        try  {
            database.beginTransactionNonExclusive();
            // The enhanced for loop throws if the list is null. The callers pass only non-null,
            // non-empty lists.
            for (ItemSite x: list
                 ) {

                ContentValues val = new ContentValues();
                val.put("CpnyCode", x.getCpnyCode());
                val.put("ProductCode", x.getProductCode());
                val.put("QtyAvail", x.getQtyAvail());

                long p = database.insert("ItemSite", null, val);
                //success dung tra ve id
                if (p != -1)
                {
                    count ++;
                    Log.i("kqua", "Newly inserted ItemSite row id: " + p);
                }
                else
                {
                    showDialogErrorSync("Insert ItemSite");
                    insertLoc("FITS", "Insert ItemSite thất bại", "false");
                    break;
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();

        }
        // This uses count > 0, not count == list.size(). If a row fails after at least one
        // success, the error dialog shows but the chain still moves on with a partial table. For
        // example, if 3 of 5 rows insert, progress still goes to 97.
        if (count > 0)
        {
            insertLoc("SIIS", "Insert ItemSite thành công", "true");
            progress = 97;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadCustomerInfo();
        }

    }


    private void loadCustomerInfo() {
        String url = String.format(EndPoints.GET_CUSTOMER_INFO, user.getUserCode(), Utils.getCurrentDay());

        GsonRequest gsonObjRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                CustomerInfoResponse.class,
                new Response.Listener<CustomerInfoResponse>() {
                    @Override
                    public void onResponse(CustomerInfoResponse response) {
                        if (response.getList() != null
                                && !response.getList().isEmpty()) {
                            // The "SLIS" code is shared with the ItemSite, OrderSaleman and
                            // Frequency steps, so in the log these entries are told apart only by
                            // their message text.
                            insertLoc("SLIS", "Load CustomerInfo thanh cong", "true");

                            // delete all rows in a table
                            deleteCustomerInfo();

                            insertCustomerInfo(response.getList());

                        } else {
                            progress = 98;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);

                            // get order saleman
                            if (!user.getCustomerCode().equalsIgnoreCase(""))
                                loadOrderSaleman();
                            else
                            {
                                progress = 99;
                                txtProcess.setText(String.valueOf(progress) + " %");
                                progressBar.setProgress(progress);
                                showDialog(progress);
                                //get Frequency
                                loadFrequency();
                            }
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loading failed, just show an error message
                insertLoc("FLIS", "Load CustomerInfo that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load CustomerInfo");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(),
                null);
        gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
    }

    private void insertCustomerInfo(List<CustomerInfo> list) {
        int count = 0;
        try  {
            database.beginTransactionNonExclusive();
            for (CustomerInfo x: list
            ) {

                ContentValues val = new ContentValues();
                val.put("CustCode", x.getCustCode());
                val.put("AVG_AMOUNT", x.getaVG_AMOUNT());
                val.put("Amount_1", x.getAmount_1());
                val.put("Amount_2", x.getAmount_2());
                val.put("Amount_3", x.getAmount_3());
                val.put("AmountTotal", x.getAmountTotal());
                val.put("NumOfMonth", x.getNumOfMonth());
                val.put("SKU", x.getsKU());
                val.put("SUMCurrent", x.getsUMCurrent());

                long p = database.insert("CustomerInfo", null, val);
                //success dung tra ve id
                if (p != -1)
                {
                    count ++;
                    Log.i("kqua", "Newly inserted CustomerInfo row id: " + p);
                }
                else
                {
                    showDialogErrorSync("Insert CustomerInfo");
                    insertLoc("FICI", "Insert CustomerInfo thất bại", "false");
                    break;
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();

        }
        // Partial success also advances the chain here, as in insertItemSite.
        if (count > 0)
        {
            insertLoc("SICI", "Insert CustomerInfo thành công", "true");
            progress = 98;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);

            // get order saleman
            if (!user.getCustomerCode().equalsIgnoreCase(""))
                loadOrderSaleman();
            else
            {
                progress = 99;
                txtProcess.setText(String.valueOf(progress) + " %");
                progressBar.setProgress(progress);
                showDialog(progress);
                // get frequency
                loadFrequency();
            }
        }

    }


    private void loadOrderSaleman() {
        // Unlike the other steps, this URL is built from the customer code rather than the current
        // day. That is why the order step only runs when a customer code is set.
        String url = String.format(EndPoints.GET_ORDER_SALEMAN, user.getUserCode(), user.getCustomerCode());

        GsonRequest gsonObjRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                OrderSalesmanResponse.class,
                new Response.Listener<OrderSalesmanResponse>() {
                    @Override
                    public void onResponse(OrderSalesmanResponse response) {
                        if (response.getList() != null
                                && response.getList().size() > 0) {
                            insertLoc("SLIS", "Load OrderSaleman thanh cong", "true");

                            // delete all rows in a table
                            deleteOrderSaleman();

                            insertOrderSaleman(response.getList());

                        } else {
                            // delete all rows in a table
                            deleteOrderSaleman();
                            progress = 99;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);
                            showDialog(progress);

                            //get Frequency
                            loadFrequency();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loading failed, just show an error message
                insertLoc("FLIS", "Load OrderSaleman that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load OrderSaleman");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(),
                null);
        gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
    }

    private void insertOrderSaleman(List<OrderSalesman> list) {
        int count = 0;
        try  {
            database.beginTransactionNonExclusive();
            for (OrderSalesman x: list
            ) {

                        //insert
                        ContentValues val = new ContentValues();
                        val.put("ProductCode", x.getProductCode());
                        val.put("Qty", x.getQty());
                        val.put("QtyCS", x.getQtyCS());
                        val.put("QtyEA", x.getQtyEA());
                        val.put("OrderDate", x.getOrderDate());

                        // insert
                        long p = database.insert("OrderSalesman", null, val);
                        // success return id
                        if (p != -1)
                        {
                            count ++;
                            Log.i("kqua", "Newly inserted OrderSalesman row id: " + p);
                        }
                        else
                        {
                            showDialogErrorSync("Insert OrderSalesman");
                            insertLoc("FICI", "Insert OrderSalesman thất bại", "false");
                            break;
                        }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();

        }

        // Advances on any successful row, the same rule as insertItemSite and insertCustomerInfo.
        if (count > 0)
        {
            insertLoc("SICI", "Insert OrderSalesman thành công", "true");
            progress = 99;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);

            //get Frequency
            loadFrequency();
        }

    }



    private void loadFrequency() {
        // The endpoint gets an empty string argument and no user or day, so the same data is
        // fetched for every user.
        String url = String.format(EndPoints.GET_FREQUENCY, "");

        GsonRequest gsonObjRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                FrequencyResponse.class,
                new Response.Listener<FrequencyResponse>() {
                    @Override
                    public void onResponse(FrequencyResponse response) {
                        if (response.getList() != null
                                && !response.getList().isEmpty()) {
                            insertLoc("SLIS", "Load Frequency thanh cong", "true");

                            // delete all rows in a table
                            deleteFrequency();

                            insertFrequency(response.getList());

                        } else {
                            //load kpi report
                            loadKPI_Overview();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // loading failed, just show an error message
                insertLoc("FLIS", "Load Frequency that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Frequency");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(),
                null);
        gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
    }

}
