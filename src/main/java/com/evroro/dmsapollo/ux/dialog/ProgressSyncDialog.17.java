package com.evroro.dmsapollo.ux.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.DiscSetups;
import com.evroro.dmsapollo.entities.LocationTracking;
import java.util.Iterator;
import java.util.List;

public class ProgressSyncDialog extends DialogFragment {

    /**
     * Static and public, so the last percentage reached survives across dialog instances and can
     * be read from outside.
     */
    public static int progress = 0;
    /**
     * Static list shared by every instance of this dialog.
     */
    public static List<LocationTracking> list;
    private TextView txtProcess;
    private List<CartItemDetail> listOrderDetail;
    private RoundCornerProgressBar progressBar;
    private SQLiteDatabase database;

    private void getOrderDetail() {
        try {
            // The list is cleared first, so each call uploads only the rows read in this pass and
            // never rows left over from an earlier one.
            listOrderDetail.clear();
            // The read runs inside a non-exclusive transaction. Other connections can still read
            // while the rows are collected, and the finally block always ends the transaction.
            database.beginTransactionNonExclusive();
            String query = getString(R.string.GetOrderDetail);
            Cursor cursor = database.rawQuery(query, null);
            // Rows are visited by position from 0 to getCount() - 1. getColumnIndexOrThrow throws
            // if the query result lacks any of these columns, and the catch shows that message as
            // a toast.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CartItemDetail order = new CartItemDetail();
                order.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
                order.setGroupDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscPercent")));
                order.setDocDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercent")));
                order.setGroupDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscManual")));
                order.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
                order.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
                order.setDocDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscSeq")));
                order.setGroupDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscSeq")));
                order.setDocDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscID")));
                order.setGroupDiscID(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscID")));
                order.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                order.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
                order.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
                order.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
                order.setDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeq")));
                order.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                order.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
                order.setSiteCode(cursor.getString(cursor.getColumnIndexOrThrow("SiteCode")));
                order.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
                // Amount, OrigAmt, TaxAmt and TxbAmt are read as doubles. Every other column is
                // read as a string, including Price and the discount fields.
                order.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                order.setTaxID(cursor.getString(cursor.getColumnIndexOrThrow("TaxID")));
                order.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
                order.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
                order.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
                order.setPriceManual(cursor.getString(cursor.getColumnIndexOrThrow("PriceManual")));
                order.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
                // The column name is UnitMullDiv, with a double l, while the setter is
                // setUnitMuldiv. A renamed column must match this exact string.
                order.setUnitMuldiv(cursor.getString(cursor.getColumnIndexOrThrow("UnitMullDiv")));
                order.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                order.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                // QtyCS fills the box quantity and QtyEA fills the odd quantity, so the column
                // names and the setter names differ here.
                order.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
                order.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
                order.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                order.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
                order.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
                order.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                order.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
                order.setOrderCode(cursor.getString(cursor.getColumnIndexOrThrow("OrderCode")));
                order.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                order.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                order.setPalletCode(cursor.getString(cursor.getColumnIndexOrThrow("PalletCode")));
                order.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
                listOrderDetail.add(order);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        // The upload runs after the transaction has ended, outside the try. If the read failed
        // part way, it still runs with whatever rows were collected, or with an empty list.
        uploadOrderDetail(listOrderDetail);
    }

    /**
     * Inserts the discount setups in one transaction and, when every row succeeds, moves the sync
     * on to 88 % and loads the cycle data.
     */
    private void insertDiscSetups(List<DiscSetups> listSetups) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            Iterator<DiscSetups> iterator = listSetups.iterator();
            count = 0;
            while (iterator.hasNext()) {
                DiscSetups setups = iterator.next();
                ContentValues cv = new ContentValues();
                cv.put("ID", setups.getId());
                cv.put("DiscID", setups.getDiscID());
                cv.put("DiscType", setups.getDiscType());
                cv.put("Sorted", setups.getSorted());
                cv.put("Descr", setups.getDescr());
                long result = database.insert("DiscSetups", null, cv);
                // insert returns -1 on a failed row instead of throwing. The loop stops at the
                // first such row, so count stays below the list size and the chain ends here.
                if (result == -1) {
                    insertLoc("FIDSU", "Insert DiscSetups th\u1ea5t b\u1ea1i", "false");
                    showDialogErrorSync("Insert DiscSetups");
                    break;
                }
                count++;
                Log.i("kqua", "Newly inserted DiscSetups row id: " + result);
            }
            // This runs even after a failed row has broken the loop, so the rows inserted before
            // it are still committed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Continue with the next sync step only when every row was inserted
        if (count == listSetups.size()) {
            insertLoc("SIDSU", "Insert DiscSetups th\u00e0nh c\u00f4ng", "true");
            // The progress is a static field, so this value is shared by every instance of the
            // dialog and kept between syncs.
            progress = 88;
            txtProcess.setText(String.valueOf(progress) + " %");
            progressBar.setProgress(progress);
            showDialog(progress);
            loadSI_Cycle();
        }
    }

    /**
     * Each delete method below empties one whole table, because a null where clause matches every
     * row. It runs in its own transaction, and an exception is only shown as a toast, so the
     * caller carries on either way.
     */
    private void deleteDiscSetups() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscSetups", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDiscCpny() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscCpny", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteDiscCustClasses() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscCustClass", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDiscCusts() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscCust", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDiscItemClasses() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscItemClass", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDiscItem() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscItem", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteDiscFreeItem() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscFreeItem", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDiscBreak() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscBreak", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDiscSeq() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DiscSeq", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDiscounts() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Discount", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteOM_POSM_Regist() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OM_POSM_Regist", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteConfiguration() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Configurations", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteStepConfig() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("StepConfig", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteNotice() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Notice", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteReportSellOut() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("ReportSellOut", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Clears the local Order table and then inserts the given cart items.
     */
    private void deleteOrder(List<CartItem> listPrams) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // The table name is bracketed because ORDER is an SQL keyword. Without the brackets
            // the statement fails to parse.
            long id = database.delete("[Order]", null, null);
            if (id != -1) {
                result = 1;
            } else {
                result = 0;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (result >= 0) {
            insertOrder(listPrams);
        }
    }


    /**
     * Clears the local OrderDetail table and then inserts the given detail rows.
     */
    private void deletOrderDetail(List<CartItemDetail> listOrderDetil) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            long id = database.delete("OrderDetail", null, null);
            if (id != -1) {
                result = 1;
            } else {
                result = 0;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (result >= 0) {
            insertOrderDetail(listOrderDetil);
        }
    }


    private void deleteCycle() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("SI_Cycle", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteTax() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Tax", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Flags one uploaded image as synced in OutletPicsTracking and records a success or failure
     * entry.
     */
    private void updateSyncImage(String nameImage) {

        try {
            database.beginTransactionNonExclusive();
            ContentValues cv = new ContentValues();
            cv.put("IsSyncImage", "true");
            // Marks only the rows whose ImageName equals the given name. Zero matching rows still
            // counts as success here, because update returns the number of rows changed and never
            // -1.
            long result = database.update("OutletPicsTracking", cv, "ImageName = ?", new String[]{nameImage});
            if (result != -1) {
                insertLoc("SUDIM", "Update IsSync Image thanh cong", "true");
                Log.i("kqua", "Newly update OutletPicsTracking row id: " + result);
            } else {
                insertLoc("FUDIM", "Update IsSync Image that bai", "false");
                showDialogErrorSync("Update IsSync Image");
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {

            database.endTransaction();

        }
    }

    private void deleteWhseloc() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("WhseLoc", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteReasons() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Reason", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the display detail rows that have already been synced.
     */
    private void deleteDisplayDetail() {
        try {
            database.beginTransactionNonExclusive();
            // Only rows already flagged IsSync = 'true' are removed. Detail rows not yet synced
            // stay for a later upload, while the header table is emptied in full.
            database.delete("DisplayDetail", "IsSync = 'true'", null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteDisplayHeader() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("DisplayHeader", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteSalePrice() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("SalesPrice", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteSalePriceDetail() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("SalesPriceDetail", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteUnitConversion() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("UnitConversion", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteProductGroup() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("ProductGroup", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteProduct() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Product", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();

        }
    }


    private void deleteChannel() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Channel", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    private void deleteWard() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Ward", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Returns true while a network is connected or still connecting. It uses the deprecated
     * NetworkInfo API and needs the dialog to be attached to an activity.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    /**
     * Returns the text before the first underscore. For example, "12345_front.jpg" gives "12345",
     * and a name with no underscore is returned whole.
     */
    public String getFolder(String nameImage) {
        String[] split = nameImage.split("_");
        return split[0];
    }

    /**
     * Sets the IsSyncImage column of every row in the given table.
     */
    private void updateIsSyncImageTable(String tableName, String data) {

        try {
            database.beginTransactionNonExclusive();
            ContentValues cv = new ContentValues();
            cv.put("IsSyncImage", data);
            // The empty where clause leaves the update without a filter, so every row of the table
            // gets the new value.
            database.update(tableName, cv, "", null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets the IsSync column of every row in the given table.
     */
    private void updateIsSyncTable( String tableName, String data) {

        try {
            database.beginTransactionNonExclusive();
            ContentValues cv = new ContentValues();
            cv.put("IsSync", data);
            // The empty where clause leaves the update without a filter, so every row of the table
            // gets the new value.
            database.update(tableName, cv, "", null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void insertLoc(String code, String des, String status) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pending requests with these two tags are dropped when the dialog stops, so their responses
     * never reach a fragment that is no longer visible.
     */
    @Override
    public void onStop() {
        MyApplication.getInstance().cancelPendingRequests("main_activity_requests");
        MyApplication.getInstance().cancelPendingRequests("product_requests");

        super.onStop();
    }
}
