/*
 * Records a "no order" visit for the current customer and then checks the salesman out. The dialog
 * loads reasons from the local SQLite database into a spinner and checks that a note is present
 * when the reason is NO00. It then runs a chain of checks before saving: automatic time,
 * permissions, network, GPS accuracy, distance to the customer and the minimum checkout wait. A
 * passing run inserts an OMNoOrder row and then a LocationTracking checkout row, clears the saved
 * session and hands control to MainActivity.checkNextStep. Session codes are copied from SaveData
 * into static fields, and location and a fallback customer are read from GlobaDataHolder.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.Reason;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.CheckQtyInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Full-screen dialog fragment. The callback and customer are kept only on the instance, not in the
 * arguments Bundle, so both are null after the system recreates the fragment.
 */
public class NoOrderDialog extends DialogFragment {
    /**
     * Filled once per view creation by getReason, with one Reason per row returned by the
     * GetReasonNoOrder2 query.
     */
    private ArrayAdapter<Reason> arrayAdapter;
    /**
     * Opened in initData before getReason runs. saveNoOrder, insertCheckOut and
     * checkCustomerDistance reuse it; checkCustomerDistance reopens it itself if it is still null.
     */
    private SQLiteDatabase database;
    private User user;
    private Customer customer;
    /**
     * Empty until the spinner reports a selection, and the Save handler ignores clicks while it is
     * empty. It holds the code of whichever Reason was last selected.
     */
    private String reasonCode = "";
    private CheckQtyInterface checkQtyInterface;
    /**
     * Static, so every NoOrderDialog instance shares these values and getData overwrites them from
     * SaveData each time a view is created. They supply the company, customer and session columns
     * of both inserted rows.
     */
    public static String custCode;
    public static String custClassCode;
    public static String sessionNbr;
    public static String cpnyCode;
    public static String code;
    public static String name;
    private SaveData saveData;

    private TextInputLayout noteInput;
    private AppCompatSpinner spinnerReason;
    private Button btnSave, btnClose;

    /**
     * Besides setting the instance fields, this stores a copy of the customer in
     * GlobaDataHolder.customer. getLocationCheckDistance falls back to that copy when the instance
     * field is null after recreation. The Bundle is left empty.
     */
    public static NoOrderDialog newInstance(CheckQtyInterface checkQtyInterface, Customer customer) {
        Bundle arg = new Bundle();
        NoOrderDialog f = new NoOrderDialog();
        f.checkQtyInterface = checkQtyInterface;
        f.customer = customer;
        GlobaDataHolder.customer = new Customer(customer);
        f.setArguments(arg);
        return f;
    }

    public NoOrderDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built in onCreateDialog, to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // The active user and saved session are loaded before onCreateView, whose getData call
        // reads saveData, and before any insert reads user.getUserCode().
        user = SettingsMy.getActiveUser();
        saveData = SettingsMy.getSaveData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {
                // Stretches the dialog window over the whole screen. It is done in onStart because
                // the window exists only once the dialog has been created.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back closes the dialog and also notifies checkQtyInterface.onBack(), while the Close
        // button only dismisses. checkQtyInterface is null after recreation, so back then only
        // dismisses.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
                if (checkQtyInterface != null) {
                    checkQtyInterface.onBack();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters. getData needs saveData from onCreate, and initData must open
        // the database and find the spinner before getReason queries the database and attaches the
        // adapter.
        View root = inflater.inflate(R.layout.dialog_no_order, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        getData();
        initData(root);
        getReason();

        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
            }
        });

        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // A click with no reason chosen does nothing at all: no error is shown and nothing
                // is saved.
                if (!reasonCode.equalsIgnoreCase("")) {
                    // Only reason NO00 makes the note mandatory. If the note is empty, an error is
                    // shown on the input and no check runs. For other reasons any note, even
                    // empty, is passed on trimmed.
                    if (reasonCode.equalsIgnoreCase("NO00")) {
                        if (noteInput.getEditText().getText().toString().equalsIgnoreCase("")) {
                            noteInput.setErrorEnabled(true);
                            noteInput.setError(getString(R.string.Required_field));
                        } else {
                            noteInput.setErrorEnabled(false);
                            // GPS must be switched on before the location-based checks run.
                            // Otherwise a GPS error dialog is shown and nothing is saved.
                            if (Utils.onOffGps(getContext())) {
                                getLocationCheckDistance(reasonCode, noteInput.getEditText().getText().toString().trim());
                            } else {
                                Utils.showDialogErrorGPS(getContext());
                            }
                        }
                    } else {
                        noteInput.setErrorEnabled(false);
                        if (Utils.onOffGps(getContext())) {
                            getLocationCheckDistance(reasonCode, noteInput.getEditText().getText().toString().trim());
                        } else {
                            Utils.showDialogErrorGPS(getActivity());
                        }
                    }
                }
            }
        });

        return root;
    }

    private void getData() {
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();
    }

    /**
     * Inserts one OMNoOrder row with Status "N" and IsSync "false" so it can be picked up for sync
     * later. SQLiteDatabase.insert returns -1 on failure, and an exception shows a toast and
     * leaves rowId at -1. In either case checkOut is skipped, so a checkout row is only written
     * after the no-order row exists.
     */
    private void saveNoOrder(String reasonCode, String note) {
        long rowId = -1;
        try {
            database.beginTransactionNonExclusive();
            ContentValues contentValues = new ContentValues();
            contentValues.put("CpnyCode", cpnyCode);
            contentValues.put("SalesmanCode", user.getUserCode());
            contentValues.put("CustomerCode", custCode);
            contentValues.put("VisitDate", Utils.getDay());
            contentValues.put("ReasonCode", reasonCode);
            contentValues.put("Note", note);
            contentValues.put("Status", "N");
            contentValues.put("IsSync", "false");
            rowId = database.insert("OMNoOrder", null, contentValues);
            if (rowId != -1)
                Log.i("kqua", "Newly inserted OMNoOrder row id: " + rowId);
            // If this line is not reached because of an exception, endTransaction in the finally
            // block rolls the insert back.
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (rowId != -1)
            checkOut();
    }

    /**
     * Runs the checks in a fixed order, and the first one that fails shows a WarnDialog and stops
     * without saving. The order is: automatic time, permissions, restoring the customer, the
     * internet requirement, GPS accuracy, distance to the customer, then the checkout wait.
     * saveNoOrder is reached only when every applicable check passes. The customer-restored branch
     * and the customer-present branch run the same checks from the internet test onward.
     */
    private void getLocationCheckDistance(String reasonCode, String note) {
        boolean isTimeAuto = Utils.isTimeAutomatic(getContext());
        // If automatic time is off, the warning's warnDialog callback opens the system date
        // settings. The other callbacks do nothing, so the user must press Save again afterwards.
        if (!isTimeAuto) {
            WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    startActivityForResult(intent, 0);
                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
        } else {
            // The host activity must be a MainActivity. Its requestAllPermission result decides
            // whether any further check runs.
            boolean isPermission = ((MainActivity) getActivity()).requestAllPermission();
            if (isPermission) {
                // The customer field is null when the fragment was recreated without newInstance.
                // The copy stored in GlobaDataHolder is used instead, and if that is also null,
                // closing the warning dismisses this dialog.
                if (customer == null) {
                    if (GlobaDataHolder.customer == null) {
                        WarnDialog.newInstance("Thông báo", "Có lỗi trong quá trình xử lý, vui lòng thử lại", new PopupInterface() {
                            @Override
                            public void warnDialog() {
                                dismiss();
                            }

                            @Override
                            public void successDialog() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void yesOption() {

                            }
                        }).show(getParentFragmentManager(), "WarnDialog");
                    } else {
                        // A copy is taken, so later changes to GlobaDataHolder.customer do not
                        // affect this dialog's customer.
                        customer = new Customer(GlobaDataHolder.customer);
                        CustomerDistance customerDistance = checkCustomerDistance(customer);
                        // Internet is demanded only when all three hold: the customer has
                        // IsDistance "1" or Distance "200", there is no network, and
                        // getRequiredInternet returns 1. For example, IsDistance "0" with Distance
                        // "200" while offline and required is 1 is blocked. A customer with no
                        // CustomerDistance row keeps the defaults "0" and "0" and is never blocked
                        // here.
                        if ((customerDistance.getIsDistance().equalsIgnoreCase("1") || customerDistance.getDistance().equalsIgnoreCase("200")) && !Utils.checkNetwork(getActivity()) && Utils.getRequiredInternet(getActivity()) == 1) {
                            WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void yesOption() {

                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                        } else {
                            // GlobaDataHolder.accuracy is the last recorded location's accuracy.
                            // If it is above the configured limit the save is refused until the
                            // location is refreshed; for example, a limit of 50 and a reading of
                            // 80 is refused.
                            double accuracy = Utils.getAccuracyConfig(getContext());
                            if (GlobaDataHolder.accuracy > accuracy) {
                                WarnDialog.newInstance("Thông báo", "Tọa độ của bạn có sai số lớn (" + GlobaDataHolder.accuracy + ") vui lòng bấm nút refresh và thử lại.", new PopupInterface() {
                                    @Override
                                    public void successDialog() {

                                    }

                                    @Override
                                    public void warnDialog() {
                                    }

                                    @Override
                                    public void noOption() {

                                    }

                                    @Override
                                    public void yesOption() {

                                    }
                                }).show(getParentFragmentManager(), "WarnDialog");
                            } else {
                                // When this is true for the customer and today, both the distance
                                // check and the checkout wait are skipped below, so saving
                                // proceeds whatever the distance.
                                boolean checkDayofVisit = Utils.checkVisitCustomer(getActivity(), getString(R.string.CheckVisitDy), customer.getCode(), Utils.getCurrentDay());
                                // The distance test applies only when IsDistance is "1". The
                                // current location is compared with the customer's stored
                                // coordinates, and the limit is the Distance column parsed as a
                                // double. For example, a computed 350 against Distance "200"
                                // counts as too far, but only when checkDayofVisit is false.
                                if (customerDistance.getIsDistance().equalsIgnoreCase("1")) {
                                    double distance = Utils.distance(GlobaDataHolder.lat, GlobaDataHolder.lng, customer.getLat(), customer.getLng());
                                    if (distance > Double.parseDouble(customerDistance.getDistance()) && !checkDayofVisit) {
                                        // A route customer who is too far is refused outright. An
                                        // off-route customer who is too far still goes on to the
                                        // checkout-wait check.
                                        if (customer.isRoute()) {
                                            WarnDialog.newInstance("Thông báo", "Vị trí hiện tại không chính xác, vui lòng tiến lại gần shop để checkout", new PopupInterface() {
                                                @Override
                                                public void successDialog() {

                                                }

                                                @Override
                                                public void warnDialog() {
                                                }

                                                @Override
                                                public void noOption() {

                                                }

                                                @Override
                                                public void yesOption() {

                                                }
                                            }).show(getParentFragmentManager(), "WarnDialog");
                                        } else {
                                            // A checkout time of zero or less turns the wait check
                                            // off. Otherwise checkTimeCheckout returns a count of
                                            // seconds, and a negative value means the salesman
                                            // must still wait that long. For example, -45 shows a
                                            // 45-second wait and saves nothing, while 0 or more
                                            // saves. An exception from the check shows a toast and
                                            // saves nothing.
                                            int checkOutTime = Utils.getCheckoutTime(getActivity());

                                            if (checkOutTime > 0 && !checkDayofVisit) {
                                                try {
                                                    long timeSecond = SettingsMy.checkTimeCheckout(checkOutTime);

                                                    if (timeSecond < 0) {
                                                        WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(timeSecond) + " giây để checkout", new PopupInterface() {
                                                            @Override
                                                            public void successDialog() {

                                                            }

                                                            @Override
                                                            public void warnDialog() {
                                                            }

                                                            @Override
                                                            public void noOption() {

                                                            }

                                                            @Override
                                                            public void yesOption() {

                                                            }
                                                        }).show(getParentFragmentManager(), "WarnDialog");
                                                    } else {
                                                        saveNoOrder(reasonCode, note);
                                                    }
                                                } catch (Exception exception) {
                                                    MsgUtils.showToast(getActivity(), 1, exception.getMessage(), MsgUtils.ToastLength.SHORT);
                                                }
                                            } else {
                                                saveNoOrder(reasonCode, note);
                                            }
                                        }
                                    } else {
                                        // Within the allowed distance, or the customer was already
                                        // visited today, so only the checkout-wait check, the same
                                        // one as above, remains.
                                        int checkOutTime = Utils.getCheckoutTime(getActivity());

                                        if (checkOutTime > 0 && !checkDayofVisit) {
                                            try {
                                                long timeSecond = SettingsMy.checkTimeCheckout(checkOutTime);

                                                if (timeSecond < 0) {
                                                    WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(timeSecond) + " giây để checkout", new PopupInterface() {
                                                        @Override
                                                        public void successDialog() {

                                                        }

                                                        @Override
                                                        public void warnDialog() {

                                                        }

                                                        @Override
                                                        public void noOption() {

                                                        }

                                                        @Override
                                                        public void yesOption() {

                                                        }
                                                    }).show(getParentFragmentManager(), "WarnDialog");
                                                } else {
                                                    saveNoOrder(reasonCode, note);
                                                }
                                            } catch (Exception exception) {
                                                MsgUtils.showToast(getActivity(), 1, exception.getMessage(), MsgUtils.ToastLength.SHORT);
                                            }
                                        } else {
                                            saveNoOrder(reasonCode, note);
                                        }
                                    }
                                } else {
                                    // Without a distance requirement (IsDistance not "1"), only
                                    // the same checkout-wait check is applied.
                                    int checkOutTime = Utils.getCheckoutTime(getActivity());

                                    if (checkOutTime > 0 && !checkDayofVisit) {
                                        try {
                                            long timeSecond = SettingsMy.checkTimeCheckout(checkOutTime);

                                            if (timeSecond < 0) {
                                                WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(timeSecond) + " giây để checkout", new PopupInterface() {
                                                    @Override
                                                    public void successDialog() {

                                                    }

                                                    @Override
                                                    public void warnDialog() {

                                                    }

                                                    @Override
                                                    public void noOption() {

                                                    }

                                                    @Override
                                                    public void yesOption() {

                                                    }
                                                }).show(getParentFragmentManager(), "WarnDialog");
                                            } else {
                                                saveNoOrder(reasonCode, note);
                                            }
                                        } catch (Exception exception) {
                                            MsgUtils.showToast(getActivity(), 1, exception.getMessage(), MsgUtils.ToastLength.SHORT);
                                        }
                                    } else {
                                        saveNoOrder(reasonCode, note);
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // The customer was passed to newInstance and is still present, so the same
                    // internet, accuracy, distance and wait checks run directly on it.
                    CustomerDistance customerDistance = checkCustomerDistance(customer);
                    if ((customerDistance.getIsDistance().equalsIgnoreCase("1") || customerDistance.getDistance().equalsIgnoreCase("200")) && !Utils.checkNetwork(getActivity()) && Utils.getRequiredInternet(getActivity()) == 1) {
                        WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                            @Override
                            public void warnDialog() {

                            }

                            @Override
                            public void successDialog() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void yesOption() {

                            }
                        }).show(getParentFragmentManager(), "WarnDialog");
                    } else {
                        double accuracy = Utils.getAccuracyConfig(getContext());
                        if (GlobaDataHolder.accuracy > accuracy) {
                            WarnDialog.newInstance("Thông báo", "Tọa độ của bạn có sai số lớn (" + GlobaDataHolder.accuracy + ") vui lòng bấm nút refresh và thử lại.", new PopupInterface() {
                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {
                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void yesOption() {

                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                        } else {
                            boolean checkDayofVisit = Utils.checkVisitCustomer(getActivity(), getString(R.string.CheckVisitDy), customer.getCode(), Utils.getCurrentDay());
                            if (customerDistance.getIsDistance().equalsIgnoreCase("1")) {
                                double distance = Utils.distance(GlobaDataHolder.lat, GlobaDataHolder.lng, customer.getLat(), customer.getLng());
                                if (distance > Double.parseDouble(customerDistance.getDistance()) && !checkDayofVisit) {
                                    if (customer.isRoute()) {
                                        WarnDialog.newInstance("Thông báo", "Vị trí hiện tại không chính xác, vui lòng tiến lại gần shop để checkout", new PopupInterface() {
                                            @Override
                                            public void successDialog() {

                                            }

                                            @Override
                                            public void warnDialog() {
                                            }

                                            @Override
                                            public void noOption() {

                                            }

                                            @Override
                                            public void yesOption() {

                                            }
                                        }).show(getParentFragmentManager(), "WarnDialog");
                                    } else {
                                        int checkOutTime = Utils.getCheckoutTime(getActivity());

                                        if (checkOutTime > 0 && !checkDayofVisit) {
                                            try {
                                                long timeSecond = SettingsMy.checkTimeCheckout(checkOutTime);

                                                if (timeSecond < 0) {
                                                    WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(timeSecond) + " giây để checkout", new PopupInterface() {
                                                        @Override
                                                        public void successDialog() {

                                                        }

                                                        @Override
                                                        public void warnDialog() {

                                                        }

                                                        @Override
                                                        public void noOption() {

                                                        }

                                                        @Override
                                                        public void yesOption() {

                                                        }
                                                    }).show(getParentFragmentManager(), "WarnDialog");
                                                } else {
                                                    saveNoOrder(reasonCode, note);
                                                }
                                            } catch (Exception exception) {
                                                MsgUtils.showToast(getActivity(), 1, exception.getMessage(), MsgUtils.ToastLength.SHORT);
                                            }
                                        } else {
                                            saveNoOrder(reasonCode, note);
                                        }
                                    }
                                } else {
                                    int checkOutTime = Utils.getCheckoutTime(getActivity());

                                    if (checkOutTime > 0 && !checkDayofVisit) {
                                        try {
                                            long timeSecond = SettingsMy.checkTimeCheckout(checkOutTime);

                                            if (timeSecond < 0) {
                                                WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(timeSecond) + " giây để checkout", new PopupInterface() {
                                                    @Override
                                                    public void successDialog() {

                                                    }

                                                    @Override
                                                    public void warnDialog() {

                                                    }

                                                    @Override
                                                    public void noOption() {

                                                    }

                                                    @Override
                                                    public void yesOption() {

                                                    }
                                                }).show(getParentFragmentManager(), "WarnDialog");
                                            } else {
                                                saveNoOrder(reasonCode, note);
                                            }
                                        } catch (Exception exception) {
                                            MsgUtils.showToast(getActivity(), 1, exception.getMessage(), MsgUtils.ToastLength.SHORT);
                                        }
                                    } else {
                                        saveNoOrder(reasonCode, note);
                                    }
                                }
                            } else {
                                int checkOutTime = Utils.getCheckoutTime(getActivity());

                                if (checkOutTime > 0 && !checkDayofVisit) {
                                    try {
                                        long timeSecond = SettingsMy.checkTimeCheckout(checkOutTime);

                                        if (timeSecond < 0) {
                                            WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(timeSecond) + " giây để checkout", new PopupInterface() {
                                                @Override
                                                public void successDialog() {

                                                }

                                                @Override
                                                public void warnDialog() {

                                                }

                                                @Override
                                                public void noOption() {

                                                }

                                                @Override
                                                public void yesOption() {

                                                }
                                            }).show(getParentFragmentManager(), "WarnDialog");
                                        } else {
                                            saveNoOrder(reasonCode, note);
                                        }
                                    } catch (Exception exception) {
                                        MsgUtils.showToast(getActivity(), 1, exception.getMessage(), MsgUtils.ToastLength.SHORT);
                                    }
                                } else
                                    saveNoOrder(reasonCode, note);
                            }
                        }
                    }
                }
            } else {
                // Shown when requestAllPermission returns false. None of the location, distance or
                // save steps run.
                WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng", new PopupInterface() {
                    @Override
                    public void successDialog() {

                    }

                    @Override
                    public void warnDialog() {

                    }

                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void yesOption() {

                    }
                }).show(getParentFragmentManager(), "WarnDialog");
            }
        }
    }

    /**
     * Uses the last position held in GlobaDataHolder, the same values the accuracy and distance
     * checks just passed, as the checkout coordinates.
     */
    private void checkOut() {
        insertCheckOut(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy);
    }

    /**
     * Returns defaults of "0" for both Distance and IsDistance when the customer has no row or the
     * query fails; failures are only logged. If several rows match, each overwrites the object, so
     * the last row read wins.
     */
    private CustomerDistance checkCustomerDistance(Customer customer) {
        CustomerDistance customerDistance = new CustomerDistance(customer.getCode(), "0", "0");
        try {
            if (database == null) {
                database = Database.initDatabase(getContext(), "dmsapollo.db");
            }
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("select * from CustomerDistance where CustCode = ?", new String[]{customer.getCode()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                customerDistance.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                customerDistance.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("Distance")));
                customerDistance.setIsDistance(cursor.getString(cursor.getColumnIndexOrThrow("IsDistance")));
            }
            database.setTransactionSuccessful();

            cursor.close();

        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        return customerDistance;
    }

    /**
     * Writes a "CO" row to LocationTracking holding the session number, battery level, network
     * status and coordinates. Only after a successful insert does it clear the cart, reset the
     * session and move on. On failure a toast is shown and the dialog stays open.
     */
    private void insertCheckOut(double lat, double lng, double accuracy) {
        long rowId = -1;
        try {
            database.beginTransactionNonExclusive();
            ContentValues contentValues = new ContentValues();
            contentValues.put("CpnyCode", cpnyCode);
            contentValues.put("UserCode", user.getUserCode());
            contentValues.put("CustCode", custCode);
            contentValues.put("Type", "CO");
            contentValues.put("SessionNbr", sessionNbr);
            contentValues.put("SessionTime", Utils.getDay());
            contentValues.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getContext())));
            contentValues.put("NetworkStatus", Utils.checkNetworkStatus(getContext()));
            contentValues.put("Lat", lat);
            contentValues.put("Lng", lng);
            contentValues.put("Accuracy", accuracy);
            contentValues.put("Note", "");
            contentValues.put("IsSync", "false");
            rowId = database.insert("LocationTracking", null, contentValues);
            if (rowId != -1)
                Log.i("kqua", "Newly inserted LocationTracking row id: " + rowId);
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (rowId != -1) {
            // The checks short-circuit, so get(0) is reached only when the shopping list has
            // entries. The list is cleared only when its first entry holds items.
            if (!GlobaDataHolder.getGlobaDataHolder().getShoppingList().isEmpty() && !GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().isEmpty()) {
                GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();
            }
            dismiss();
            // The stored SaveData is replaced with blank values, so the next getData call, here or
            // in other dialogs, sees no open customer session.
            SaveData saveData = new SaveData();
            saveData.setLastActivity("");
            saveData.setSessionNbr("");
            saveData.setCuscode("");
            saveData.setName("");
            saveData.setCpnyCode("");
            saveData.setCustClassCode("");
            SettingsMy.setSaveData(saveData);
            ((MainActivity) getActivity()).checkNextStep(customer, "");
        }
    }

    /**
     * Builds the spinner's items from the query held in the GetReasonNoOrder2 string resource,
     * expecting columns Code, Descr and Type. A query failure is logged and the spinner gets an
     * empty adapter, so Save can never pass the empty-reason test.
     */
    private void getReason() {
        arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        try {
            database.beginTransactionNonExclusive();

            Cursor cursor = database.rawQuery(getString(R.string.GetReasonNoOrder2), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Reason reason = new Reason();
                reason.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                reason.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                reason.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                arrayAdapter.add(reason);
            }
            database.setTransactionSuccessful();

            cursor.close();

        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        spinnerReason.setAdapter(this.arrayAdapter);

        // Each selection stores the chosen Reason's code in reasonCode, which the Save handler
        // reads when clicked. Nothing is cleared when no item is selected.
        spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Reason info = (Reason) parentView.getItemAtPosition(position);
                reasonCode = info.getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void initData(View root) {
        // The database must be opened here, before getReason and any insert use it, because only
        // checkCustomerDistance reopens it on its own.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        noteInput = root.findViewById(R.id.note_input);
        spinnerReason = root.findViewById(R.id.spinner_reason);
        btnSave = root.findViewById(R.id.btn_save);
        btnClose = root.findViewById(R.id.btn_close);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
