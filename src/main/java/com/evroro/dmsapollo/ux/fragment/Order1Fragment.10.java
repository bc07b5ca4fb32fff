package com.evroro.dmsapollo.ux.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;

public class Order1Fragment extends Fragment {
    private Customer customer;
    private ProgressDialog progressDialog;
    private SQLiteDatabase database;
    public static String cpnyCode;
    private TextInputLayout dateWrapper, noteInput;
    public double lat = 0, lng = 0, accuracy = 0;
    private User user;

    private void getLocationCheckDistance() {
        // Checks run in a fixed order: time setting, permissions, network, accuracy, distance,
        // then wait time. Each failure shows one dialog and stops the save.
        if (!Utils.isTimeAutomatic(getActivity())) {
            WarnDialog dialog = WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void warnDialog() {
                    // This opens the system date settings so the user can turn automatic time back
                    // on.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                }

                @Override
                public void successDialog() {

                }
            });
            dialog.show(getParentFragmentManager(), "WarnDialog");
            return;
        }
        if (!((MainActivity) getActivity()).requestAllPermission()) {
            WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng", new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {

                }
            });
            dialog.show(getParentFragmentManager(), "WarnDialog");
            return;
        }
        CustomerDistance customerDistance = checkCustomerDistance(customer);
        // When a distance check applies, or the configured distance is exactly "200", the network
        // is required, but only if the settings say internet is mandatory.
        if (customerDistance.getIsDistance().equalsIgnoreCase("1") || customerDistance.getDistance().equalsIgnoreCase("200")) {
            if (!Utils.checkNetwork(getActivity()) && Utils.getRequiredInternet(getActivity()) == 1) {
                WarnDialog dialog = WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void yesOption() {

                    }

                    @Override
                    public void warnDialog() {

                    }

                    @Override
                    public void successDialog() {

                    }
                });
                dialog.show(getParentFragmentManager(), "WarnDialog");
                return;
            }
        }
        double acc = Utils.getAccuracyConfig(getContext());
        // A fix whose reported error is larger than the configured accuracy limit is refused
        // before any distance comparison is made.
        if (GlobaDataHolder.accuracy > acc) {
            WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Tọa độ của bạn có sai số lớn (" + GlobaDataHolder.accuracy + ") vui lòng bấm nút refresh và thử lại.", new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {

                }
            });
            dialog.show(getParentFragmentManager(), "WarnDialog");
            return;
        }
        // A customer already visited today skips both the distance limit and the minimum checkout
        // wait.
        boolean checkVisitDynDay = Utils.checkVisitCustomer(getActivity(),  getString(R.string.CheckVisitDy), customer.getCode(), Utils.getCurrentDay());
        if (customerDistance.getIsDistance().equalsIgnoreCase("1")) {
            // The distance limit blocks checkout only for customers on the route; off-route
            // customers pass even when they are too far away.
            if (Utils.distance(GlobaDataHolder.lat, GlobaDataHolder.lng,
                    customer.getLat(), customer.getLng()) > Double.parseDouble(customerDistance.getDistance()) && !checkVisitDynDay) {
                if (customer.isRoute()) {
                    WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Vị trí hiện tại không chính xác, vui lòng tiến lại gần shop để checkout", new PopupInterface() {
                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    });
                    dialog.show(getParentFragmentManager(), "WarnDialog");
                    return;
                }
            }
        }
        int checkoutTime = Utils.getCheckoutTime(getActivity());
        if (checkoutTime > 0 && !checkVisitDynDay) {
            try {
                // A negative result is the number of seconds still left before checkout is
                // allowed; the dialog shows its absolute value.
                long time = SettingsMy.checkTimeCheckout(checkoutTime);
                if (time < 0) {
                    WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(time) + " giây để checkout", new PopupInterface() {
                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    });
                    dialog.show(getParentFragmentManager(), "WarnDialog");
                } else {
                    total();
                }
            } catch (Exception e) {
                MsgUtils.showToast(getActivity(), 1, e.getMessage(), MsgUtils.ToastLength.SHORT);
            }

        } else {
            total();
        }
    }

    private CustomerDistance checkCustomerDistance(Customer customer) {
        // When no CustomerDistance row exists, both the distance and the flag default to "0",
        // which skips the distance check.
        CustomerDistance customerDistance = new CustomerDistance(customer.getCode(), "0", "0");
        try {
            database.beginTransactionNonExclusive();
            Cursor c = database.rawQuery("select * from CustomerDistance where CustCode = ?", new String[]{customer.getCode()});
            // If several rows match, the last one read wins.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                customerDistance.setCustCode(c.getString(c.getColumnIndexOrThrow("CustCode")));
                customerDistance.setDistance(c.getString(c.getColumnIndexOrThrow("Distance")));
                customerDistance.setIsDistance(c.getString(c.getColumnIndexOrThrow("IsDistance")));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception exception) {
            Log.d("project", exception.getMessage());
        } finally {
            database.endTransaction();
        }
        return customerDistance;
    }

    private void total() {
        float totalQty = 0;
        int totalBottle = 0;
        double curSubTotal = 0;
        double curTaxTotal = 0;
        double curDiscTotal = 0;
        double curGrandTotal = 0;
        double curDiscLine = 0;
        double curManualDiscLine = 0;
        double curGroupDisc = 0;
        double curDocDisc = 0;
        double curDocDiscPercent = 0;
        // Only the first cart in the shopping list is totalled; an empty list throws
        // IndexOutOfBoundsException.
        CartItem item = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0);
        for (CartItemDetail itemDetail : item.getList()) {
            // Item codes of type "B" count only toward the bottle total; none of their amounts or
            // discounts add to the order's subtotal, tax or discount sums, though their line total
            // still adds to the grand total.
            if (!itemDetail.getProductType().equalsIgnoreCase("B")) {
                // box and odd quantities must be valid integers
                Integer.parseInt(itemDetail.getQtyBox());
                Integer.parseInt(itemDetail.getQtyOdd());
                totalQty += Float.parseFloat(itemDetail.getQty());
                curTaxTotal += itemDetail.getTaxAmt();
                curSubTotal += itemDetail.getTxbAmt();
                curDiscTotal += itemDetail.getOrigAmt();
                curDiscLine += Double.parseDouble(itemDetail.getLineDisc());
                curManualDiscLine += Double.parseDouble(itemDetail.getLineDiscManual());
                // Missing group and document discounts are written back as "0" on the cart line
                // itself, so the cart keeps the defaults after this call.
                if (itemDetail.getGroupDisc() == null) itemDetail.setGroupDisc("0");
                if (itemDetail.getDocDisc() == null) itemDetail.setDocDisc("0");
                if (itemDetail.getDocDiscPercent() == null) itemDetail.setDocDiscPercent("0");
                curGroupDisc += Double.parseDouble(itemDetail.getGroupDisc());
                curDocDisc += Double.parseDouble(itemDetail.getDocDisc());
                curDocDiscPercent += Double.parseDouble(itemDetail.getDocDiscPercent());
            } else {
                // Parsed only for validation; a non-numeric box or odd quantity throws
                // NumberFormatException and the order is never saved.
                Integer.parseInt(itemDetail.getQtyBox());
                Integer.parseInt(itemDetail.getQtyOdd());
                // Bottle quantities must be whole numbers, unlike the other item types, whose
                // quantity is read as a float.
                totalBottle += Integer.parseInt(itemDetail.getQty());
                curSubTotal += 0;
                curTaxTotal += 0;
                curDiscTotal += 0;
                curDiscLine += 0;
                curManualDiscLine += 0;
                curGroupDisc += 0;
                curDocDisc += 0;
                curDocDiscPercent += 0;
            }
            curGrandTotal += itemDetail.getTotal();
            // The result of this comparison is discarded, so the only effect is that a null VAT
            // value throws and stops the total from being computed.
            itemDetail.getVAT().equalsIgnoreCase("");
        }
        saveOrder(totalQty, totalBottle, curGrandTotal, 0, curSubTotal, curTaxTotal, curDiscTotal, curDiscLine, curManualDiscLine, curGroupDisc, curDocDisc, curDocDiscPercent);
    }

    private void saveOrder(float totalQty, int totalQtyBottle, double amount, double docDiscPercent, double curSubTotal, double curTaxTotal, double curDiscTotal, double curDiscLine, double curManualDiscLine, double curGroupDisc, double curDocDisc, double curDocDiscPercent) {
        progressDialog.show();
        // The order code is built from the user code and a day-based number, so two orders from
        // the same user that share that number collide on insert.
        String orderNbr = user.getUserCode() + "_" + Utils.getDayNBR();
        boolean isSuccess = true;
        try {
            database.beginTransactionNonExclusive();
            CartItem item = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0);
            ContentValues order = new ContentValues();
            order.put("Code", orderNbr);
            order.put("CpnyCode", cpnyCode);
            order.put("BackOrderCode", "");
            order.put("TranType", "IN");
            order.put("Type", "B");
            order.put("CustCode", item.getCustCode());
            order.put("TotalQty", totalQty);
            order.put("TotalQtyBottle", totalQtyBottle);
            order.put("TxbAmt", curSubTotal);
            order.put("TaxAmt", curTaxTotal);
            order.put("OrigAmt", curDiscTotal);
            // Net amount is the original amount minus every discount kind. For example, 1000
            // original with 50 line, 20 manual, 30 group and 0 document discount stores 900.
            order.put("Amount", curDiscTotal - curDiscLine - curManualDiscLine - curGroupDisc - curDocDisc);
            order.put("DocDiscID", "");
            order.put("DocDiscSeq", "");
            order.put("DocDiscPercent", curDocDiscPercent);
            order.put("DocDisc", curDocDisc);
            order.put("DocDiscPercentManual", curDocDiscPercent);
            order.put("DocDiscManual", curDocDisc);
            order.put("GroupDisc", curGroupDisc);
            // Automatic and manual line discounts are stored together under a single column.
            order.put("LineDisc", curDiscLine + curManualDiscLine);
            order.put("TotalDisc", curDiscLine + curManualDiscLine + curGroupDisc + curDocDisc);
            order.put("OrderDate", Utils.getDay1());
            order.put("BillDate", Utils.getDay1());
            order.put("ShipDate", dateWrapper.getEditText().getText().toString().trim());
            order.put("Salesman", user.getUserCode());
            order.put("ShipmanCode", "");
            order.put("ShippingFee", 0);
            order.put("Cashier", "");
            order.put("Status", "N");
            order.put("Note", noteInput.getEditText().getText().toString().trim());
            order.put("CycleNbr", getOrderNbr());
            order.put("ContractCode", "");
            order.put("ReasonCode", "");
            order.put("SiteCode", getSiteCode());
            // The table name is bracketed because Order is an SQL keyword.
            long insert = database.insert("[Order]", null, order);
            // A failed insert still reaches setTransactionSuccessful, but nothing was written, and
            // isSuccess stops the detail rows from being added.
            if (insert == -1) {
                progressDialog.cancel();
                MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                isSuccess = false;
            } else {
                Log.i("kqua", "Newly inserted Order row id: " + insert);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } finally {
            database.endTransaction();
        }
        // Detail rows are inserted after the header transaction has ended, so the two are not
        // committed atomically.
        if (isSuccess == true) {
            insertOrderDetail(orderNbr);
        }
    }

}
