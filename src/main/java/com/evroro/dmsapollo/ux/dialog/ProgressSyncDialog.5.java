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
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.ProductGroup;
import com.evroro.dmsapollo.entities.ProductGroupResponse;
import com.evroro.dmsapollo.entities.ProductsResponse;
import com.evroro.dmsapollo.entities.SalesPriceDetail;
import com.evroro.dmsapollo.entities.SalesPrices;
import com.evroro.dmsapollo.entities.UnitConversions;
import com.evroro.dmsapollo.entities.UnitConversionsResponse;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that pulls catalogue tables from the server one after another and stores them in the
 * local SQLite database, moving a shared progress value forward after each table. Each load starts
 * the next only from its own success path, so the steps run strictly in order and a failure
 * anywhere stops every later step.
 */
public class ProgressSyncDialog extends DialogFragment {
    /**
     * Static, so this value is shared by every instance and outlives the dialog; each step writes
     * its fixed checkpoint here before showing it.
     */
    public static List<LocationTracking> list;
    public static int progress;

    /**
     * Filled by loadSalePrice and cleared at the start of each call, so a retry does not insert
     * the previous response a second time.
     */
    private List<SalesPrices> salesPricesList;
    /**
     * Filled by loadSalePriceDetail and cleared the same way as salesPricesList.
     */
    private List<SalesPriceDetail> salesPriceDetailList;

    private SQLiteDatabase database;
    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    private User user;

    /**
     * First step of this chain. On a non-empty product list it replaces the local Product table.
     * On a null or empty list it skips straight to 36 % and the product groups, leaving the
     * existing Product rows in place.
     */
    private void loadProductAndPrice() {

        String url = EndPoints.GET_LIST_PRODUCT;
        GsonRequest<ProductsResponse> jsObjRequest = new GsonRequest<ProductsResponse>(
                Request.Method.GET, url, null, ProductsResponse.class, new Response.Listener<ProductsResponse>() {

            @Override
            public void onResponse(ProductsResponse productsResponse) {

                // The local table is deleted only after the server has returned at least one
                // product, so an empty response never wipes stored data.
                if (productsResponse.getList() != null && !productsResponse.getList().isEmpty()) {
                    insertLoc("SLP", "Load Product thanh cong", "true");
                    deleteProduct();
                    insertProduct(productsResponse.getList());
                } else {
                    // This is the same checkpoint insertProduct sets on success, so both routes go
                    // on to product groups at 36 %.
                    progress = 36;
                    progressBar.setProgress(progress);
                    txtProcess.setText(String.valueOf(progress) + " %");
                    showDialog(progress);
                    loadTableProductGroup();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error writes both a step-specific entry and an "OFF" entry. The chain
                // ends here and does not retry by itself.
                insertLoc("FLP", "Load Product that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Product");
                MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
            }
        }, getFragmentManager(), null);

        // Caching is turned off so every sync reads fresh server data and not a stored Volley
        // response.
        jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "main_activity_requests");

    }

    /**
     * Inserts all products in one transaction. Unlike the later insert methods, a failed row does
     * not stop the loop; the remaining rows are still tried and an error dialog is shown for each
     * failure. Because count then ends up below list.size(), the chain does not go on. The rows
     * that did insert are still committed, since setTransactionSuccessful runs after the loop
     * whatever happened.
     */
    private void insertProduct(List<Product> list) {

        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("Code", list.get(i).getCode());
                values.put("Name", list.get(i).getName());
                values.put("Name1", list.get(i).getName1());
                values.put("BriefDescr", list.get(i).getBriefDescr());
                values.put("TotalDescr", list.get(i).getTotalDescr());
                values.put("Barcode", list.get(i).getBarCode());
                values.put("Serial", list.get(i).getSerial());
                values.put("ShipPrice", list.get(i).getShipPrice());
                values.put("SOPrice", list.get(i).getSoPrice());
                values.put("PromotionPrice", list.get(i).getPromotionPrice());
                values.put("UnitPrice", list.get(i).getUnitPrice());
                values.put("Discount", list.get(i).getDiscount());
                values.put("StkQtyMin", list.get(i).getStkQtyMin());
                values.put("ProductGroup", list.get(i).getProductGroup());
                values.put("DfltSOUnit", list.get(i).getDfltSOUnit());
                values.put("DfltPOUnit", list.get(i).getDfltPOUnit());
                values.put("DfltStkUnit", list.get(i).getDfltStkUnit());
                values.put("DfltSiteCode", list.get(i).getDfltSiteCode());
                values.put("DfltWhseLoc", list.get(i).getDfltWhseLoc());
                values.put("IsNew", list.get(i).getIsNew());
                values.put("Sets", list.get(i).getSets());
                values.put("Status", list.get(i).getStatus());
                values.put("RelatedType", list.get(i).getRelatedType());
                values.put("Image", list.get(i).getImage());
                values.put("TaxCateCode", list.get(i).getTaxCateCode());
                values.put("WarrantyInfo", list.get(i).getWarrantyInfo());
                values.put("Type", list.get(i).getType());
                values.put("BottleCode", list.get(i).getBottleCode());
                values.put("PalletCode", list.get(i).getPalletCode());
                values.put("SupplierCode", list.get(i).getSupplierCode());

                long result = database.insert("Product", null, values);
                if (result != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted Product row id: " + result);
                } else {
                    insertLoc("FIP", "Them Product that bai", "false");
                    showDialogErrorSync("Insert Product");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back every row
            // of this batch. count stays below the list size and the chain stops.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The next step runs only when every row was inserted. For example, 120 products with one
        // rejected row gives count 119, and the sync halts at this step.
        if (count == list.size()) {
            insertLoc("SIP", "Them Product thanh cong", "true");
            progress = 36;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadTableProductGroup();
        }
    }

    /**
     * Second step. It formats the endpoint with an empty argument, so no filter value is passed.
     */
    private void loadTableProductGroup() {

        String url = String.format(EndPoints.GET_TABLE_PRODUCT_GROUP, "");
        GsonRequest<ProductGroupResponse> jsObjRequest = new GsonRequest<ProductGroupResponse>(
                Request.Method.GET, url, null, ProductGroupResponse.class, new Response.Listener<ProductGroupResponse>() {

            @Override
            public void onResponse(ProductGroupResponse response) {
                // Same rule as products: delete and reinsert only when the server returned rows.
                // Otherwise it moves on at 38 %.
                if (response.getList() != null && !response.getList().isEmpty()) {
                    insertLoc("SLPG", "Load Product Group thanh cong", "true");
                    deleteProductGroup();
                    insertProductGroup(response.getList());
                } else {
                    progress = 38;
                    txtProcess.setText(String.valueOf(progress) + " %");
                    progressBar.setProgress(progress);
                    showDialog(progress);
                    loadTableUnitConversion();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                insertLoc("FLPG", "Load Product Group that bai", "false");
                insertLoc("OFF", "Không thể kết nối internet", "false");
                showDialogErrorSync("Load Table Product Group");
                MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
            }
        }, getFragmentManager(), null);

        jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "main_activity_requests");

    }

    /**
     * Inserts product groups in one transaction. The first failed insert breaks the loop, so count
     * cannot reach list.size() and the chain stops. The rows inserted before the failure are still
     * committed.
     */
    private void insertProductGroup(List<ProductGroup> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("Code", list.get(i).getCode());
                values.put("Descr", list.get(i).getDescr());
                values.put("ParentCode", list.get(i).getParentCode());
                values.put("Image", list.get(i).getImage());
                values.put("OrderNbr", list.get(i).getOrderNbr());
                values.put("ID", list.get(i).getId());

                long result = database.insert("ProductGroup", null, values);
                if (result != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted ProductGroup row id: " + result);
                } else {
                    insertLoc("FIPG", "Insert Product Group that bai", "false");
                    showDialogErrorSync("Insert Product Group");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Reached on full success only. This sets the same 38 % checkpoint as the empty-response
        // route in loadTableProductGroup.
        if (count == list.size()) {
            insertLoc("SIPG", "Insert Product Group thanh cong", "true");
            progress = 38;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadTableUnitConversion();
        }
    }

    /**
     * Third step. It replaces the UnitConversion table when rows arrive; otherwise it advances to
     * 40 % and sale prices.
     */
    private void loadTableUnitConversion() {

        String url = String.format(EndPoints.GET_UNIT_CONVERSION);
        GsonRequest<UnitConversionsResponse> jsObjRequest = new GsonRequest<UnitConversionsResponse>(
                Request.Method.GET, url, null, UnitConversionsResponse.class, new Response.Listener<UnitConversionsResponse>() {

            @Override
            public void onResponse(UnitConversionsResponse response) {
                if (response.getList() != null && !response.getList().isEmpty()) {
                    insertLoc("SLUN", "Load Table Unit Conversion thành công", "true");
                    deleteUnitConversion();
                    insertUnitConversions(response.getList());
                } else {
                    progress = 40;
                    txtProcess.setText(String.valueOf(progress) + " %");
                    progressBar.setProgress(progress);
                    showDialog(progress);
                    loadSalePrice();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                insertLoc("OFF", "Không thể kết nối internet", "false");
                insertLoc("FLUN", "Load Table Unit Conversion thất bại", "false");
                showDialogErrorSync("Load Table Unit Conversion");
                MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
            }
        }, getFragmentManager(), null);

        jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "main_activity_requests");

    }

    /**
     * Same all-or-stop pattern as insertProductGroup. A failed row breaks the loop and leaves
     * earlier rows committed, and the next step needs count to equal the list size.
     */
    private void insertUnitConversions(List<UnitConversions> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("ProductCode", list.get(i).getProductCode());
                values.put("FromUnit", list.get(i).getFromUnit());
                values.put("ToUnit", list.get(i).getToUnit());
                values.put("CnvtFact", list.get(i).getCnvtFact());
                values.put("MultDiv", list.get(i).getMultDiv());

                long result = database.insert("UnitConversion", null, values);
                if (result != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted UnitConversion row id: " + result);
                } else {
                    insertLoc("FIUN", "Insert Table Unit Conversion thất bại", "false");
                    showDialogErrorSync("Insert Unit Conversion");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SIUN", "Insert Table Unit Conversion thành công", "true");
            progress = 40;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadSalePrice();
        }
    }

    /**
     * Fourth step. The URL carries the user's code, so the server answers with that user's prices.
     * The response is parsed by hand from JSON, not through a Gson response class.
     */
    private void loadSalePrice() {
        // Cleared before the request is sent, so only this response's entries reach
        // insertSalePrice.
        salesPricesList.clear();
        String url = String.format(EndPoints.GET_TABLE_SALE_PRICE, user.getUserCode());
        JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Sale prices are nested: the "SalesPrices" value holds a JSON object whose
                    // "lstOM_SalesPriceStore" entry is the array of price headers.
                    JSONObject object = new JSONObject(response.optString("SalesPrices"));
                    JSONArray array = new JSONArray(object.optString("lstOM_SalesPriceStore"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        SalesPrices salesPrices = new SalesPrices();
                        salesPrices.setCode(jsonObject.optString("Code"));
                        salesPrices.setDescr(jsonObject.optString("Descr"));
                        salesPrices.setApplyFor(jsonObject.optString("ApplyFor"));
                        salesPrices.setCategory(jsonObject.optString("Category"));
                        salesPrices.setCpnyCode(jsonObject.optString("CpnyCode"));
                        salesPrices.setStartDate(jsonObject.optString("StartDate"));
                        salesPrices.setEndDate(jsonObject.optString("EndDate"));
                        salesPrices.setStatus(jsonObject.optString("Status"));
                        // optLong gives 0 when "ID" is missing or not a number.
                        salesPrices.setiD(jsonObject.optLong("ID"));

                        salesPricesList.add(salesPrices);
                    }
                    // An empty array keeps the stored SalesPrice rows and moves on at 42 %.
                    if (salesPricesList.size() > 0) {
                        insertLoc("SLSP", "Load Sale Price thành công", "true");
                        deleteSalePrice();
                        insertSalePrice(salesPricesList);
                    } else {
                        progress = 42;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadSalePriceDetail();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                insertLoc("OFF", "Không thể kết nối internet", "false");
                insertLoc("FLSP", "Load Sale Price thất bại", "false");
                showDialogErrorSync("Load Sale Price");
                MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
            }
        }, getFragmentManager(), null);
        jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "main_activity_requests");
    }

    /**
     * Inserts sale price headers in one transaction. The first failed row shows the error dialog,
     * writes the log entry and breaks the loop, which stops the chain. Rows inserted before it
     * remain committed.
     */
    private void insertSalePrice(List<SalesPrices> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("Code", list.get(i).getCode());
                values.put("ContractCode", list.get(i).getContractCode());
                values.put("SupplierCode", list.get(i).getSupplierCode());
                values.put("Descr", list.get(i).getDescr());
                values.put("Category", list.get(i).getCategory());
                values.put("ApplyFor", list.get(i).getApplyFor());
                values.put("StartDate", list.get(i).getStartDate());
                values.put("EndDate", list.get(i).getEndDate());
                values.put("Status", list.get(i).getStatus());

                long result = database.insert("SalesPrice", null, values);
                if (result != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted SalesPrice row id: " + result);
                } else {
                    showDialogErrorSync("Insert Sale Price");
                    insertLoc("FISP", "Insert Sale Price thất bại", "false");
                    break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // This is the same 42 % checkpoint as the empty-array route, so either way the next call
        // is loadSalePriceDetail.
        if (count == list.size()) {
            insertLoc("SISP", "Insert Sale Price thành công", "true");
            progress = 42;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadSalePriceDetail();
        }
    }

    // The sale price details come from the same endpoint as the sale prices.
    private void loadSalePriceDetail() {
        // Cleared before the request so that an earlier run's details are not inserted again.
        salesPriceDetailList.clear();
        String url = String.format(EndPoints.GET_TABLE_SALE_PRICE, user.getUserCode());
        JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject object = new JSONObject(response.optString("SalesPrices"));
                    // This reads the details array from the same "SalesPrices" object, under
                    // "lstOM_SalesPriceDetailStore".
                    JSONArray array = new JSONArray(object.optString("lstOM_SalesPriceDetailStore"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        SalesPriceDetail salesPriceDetail = new SalesPriceDetail();
                        salesPriceDetail.setSalePriceCode(jsonObject.optString("SalesPriceCode"));
                        salesPriceDetail.setProductCode(jsonObject.optString("ProductCode"));
                        salesPriceDetail.setUnit(jsonObject.optString("Unit"));
                        // The VAT and price fields are kept as strings, exactly as optString
                        // returns them.
                        salesPriceDetail.setvAT(jsonObject.optString("VAT"));
                        salesPriceDetail.setPrice(jsonObject.optString("Price"));
                        salesPriceDetail.setWholePrice(jsonObject.optString("WholePrice"));
                        salesPriceDetail.setPriceVAT(jsonObject.optString("PriceVAT"));
                        salesPriceDetail.setWholePriceVAT(jsonObject.optString("WholePriceVAT"));
                        salesPriceDetail.setiD(jsonObject.optLong("ID"));

                        salesPriceDetailList.add(salesPriceDetail);
                    }
                    // An empty detail array skips the delete and goes on to loadSalesPriceApplyFor
                    // at 44 %.
                    if (salesPriceDetailList.size() > 0) {
                        insertLoc("SLSPD", "Load Sale Price Detail thành công", "true");
                        deleteSalePriceDetail();
                        insertSalePriceDetail(salesPriceDetailList);
                    } else {
                        progress = 44;
                        txtProcess.setText(String.valueOf(progress) + " %");
                        progressBar.setProgress(progress);
                        showDialog(progress);
                        loadSalesPriceApplyFor();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Both log entries are written before the error dialog appears, so they are
                // recorded even if the dialog is dismissed at once.
                insertLoc("OFF", "Không thể kết nối internet", "false");
                insertLoc("FLSPD", "Load Sale Price Detail thất bại", "false");
                showDialogErrorSync("Load Sale Price Detail");
                MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
            }
        }, getFragmentManager(), null);
        jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "main_activity_requests");
    }

}
