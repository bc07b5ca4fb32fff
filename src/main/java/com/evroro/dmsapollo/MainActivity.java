package com.evroro.dmsapollo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.GoogleService;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.api.SyncService;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.Notification;
import com.evroro.dmsapollo.entities.Order;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnBackPressed;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.Camera;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.fragment.AccountFragment;
import com.evroro.dmsapollo.ux.fragment.AddCustomerFragment;
import com.evroro.dmsapollo.ux.fragment.CheckQuantityFragment;
import com.evroro.dmsapollo.ux.fragment.CustomerInfoForSeeFragment;
import com.evroro.dmsapollo.ux.fragment.CustomerInfoFragment;
import com.evroro.dmsapollo.ux.fragment.DisplayImageFragment;
import com.evroro.dmsapollo.ux.fragment.Home1Fragment;
import com.evroro.dmsapollo.ux.fragment.ImageShopFragment;
import com.evroro.dmsapollo.ux.fragment.ListCustomerForSeeFragment;
import com.evroro.dmsapollo.ux.fragment.ListCustomerFragment;
import com.evroro.dmsapollo.ux.fragment.ListOrderSalesmanFragment;
import com.evroro.dmsapollo.ux.fragment.Map1Fragment;
import com.evroro.dmsapollo.ux.fragment.NotificationFragment;
import com.evroro.dmsapollo.ux.fragment.NotifyInfoFragment;
import com.evroro.dmsapollo.ux.fragment.Order1Fragment;
import com.evroro.dmsapollo.ux.fragment.Order2Fragment;
import com.evroro.dmsapollo.ux.fragment.OrderDetailCustInfoFragment;
import com.evroro.dmsapollo.ux.fragment.OrderEditFragment;
import com.evroro.dmsapollo.ux.fragment.OrderSaveValidateVansaleFragment;
import com.evroro.dmsapollo.ux.fragment.OrderValidateVansaleFragment;
import com.evroro.dmsapollo.ux.fragment.OrderVanSaleFragment;
import com.evroro.dmsapollo.ux.fragment.POSMFragment;
import com.evroro.dmsapollo.ux.fragment.PositionShopFragment;
import com.evroro.dmsapollo.ux.fragment.ProductAndPriceFragment;
import com.evroro.dmsapollo.ux.fragment.ProductDetailFragment;
import com.evroro.dmsapollo.ux.fragment.ReportFragment;
import com.evroro.dmsapollo.ux.fragment.ReportKPIFragment;
import com.evroro.dmsapollo.ux.fragment.ReportSaleFragment;
import com.evroro.dmsapollo.ux.fragment.ReportSellOutFragment;
import com.evroro.dmsapollo.ux.fragment.ReportStockVanSaleFragment;
import com.evroro.dmsapollo.ux.fragment.ResetPasswordFragment;
import com.evroro.dmsapollo.ux.fragment.SaleOffFragment;
import com.evroro.dmsapollo.ux.fragment.ShipFragment;
import com.evroro.dmsapollo.ux.fragment.report_sale.OrderDetailReportFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The app's hub after login: the toolbar that the screens change, the screen container, the bottom
 * bar, the navigation methods the screens call, the visit step engine, GPS tracking and the
 * background upload.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Public and static, so each new MainActivity replaces it with its own tracker.
     */
    public static GoogleService googleService;
    /**
     * The tracker this activity started: a newer MainActivity replaces googleService, and this one
     * stops its own when it is destroyed.
     */
    private GoogleService tracker;
    public BottomBar bottomBar;
    public Toolbar toolbar;
    public TextView txtTitle;
    public ImageView icon_home;
    public ImageView navigationBack;
    public LinearLayout layout_back;
    public LinearLayout viewStep;
    public TextView step;

    /**
     * The visit steps in their fixed order, each with its StepConfig column: index 0 is the
     * check-in, 1..5 the screens that show the step badge "1".."5".
     */
    private static final String[] STEPS = {"Checkin", "OutletPicsTracking", "Merchandizing", "POSM", "CheckCountStock", "Orders"};
    /**
     * Matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 122;
    /**
     * Index into STEPS of the screen shown; 0 outside the visit steps.
     */
    private int currentStep = 0;
    private boolean selectingTab = false;
    /**
     * Opened in onCreate; only logout closes and deletes it.
     */
    private SQLiteDatabase database;
    private User user;
    private Camera camera;
    /**
     * A tap on the selected tab while a screen shows that handles none (the screens that do set
     * their own when their view is made): the same as a tap on another tab.
     */
    private OnTabReselectListener defaultReselect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        icon_home = findViewById(R.id.icon_home);
        navigationBack = findViewById(R.id.navigationBack);
        layout_back = findViewById(R.id.layout_back);
        viewStep = findViewById(R.id.viewStep);
        step = findViewById(R.id.step);
        bottomBar = findViewById(R.id.bottomBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        database = Database.initDatabase(this, "dmsapollo.db");
        user = SettingsMy.getActiveUser();
        // It is kept twice: the static field goes to the newest activity, while tracker lets
        // onDestroy stop the one this activity started.
        googleService = tracker = new GoogleService(this, database, user.getUserCode());
        // Updates start here only when every permission is granted; otherwise
        // onRequestPermissionsResult starts them once fine location is granted.
        if (requestAllPermission()) {
            googleService.startLocationUpdates();
        }

        bottomBar.setItems(R.xml.bottombar_tabs);
        OnTabSelectListener tabs = tabId -> {
            // selectTab sets this flag, so moving the highlight does not open the tab's screen
            // again.
            if (selectingTab) {
                return;
            }
            switch (tabId) {
                case R.id.action_home:
                    onHomeSelected();
                    break;
                case R.id.action_location:
                    onMapSelected();
                    break;
                case R.id.action_notification:
                    onNotificationSelected();
                    break;
                case R.id.action_sync:
                    sync();
                    break;
                case R.id.action_account:
                    onAccountSelected();
                    break;
            }
        };
        // A reselect runs the same listener, so a tap on the current tab opens a new instance of
        // its screen; the selectingTab check applies here too.
        defaultReselect = tabs::onTabSelected;
        bottomBar.setOnTabSelectListener(tabs);
        getCountNewNotice();
        // Back returns to the screen below, and with it to its visit step (the name of its back stack entry).
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            // Entry names come from show as String.valueOf(visitStep), so they parse as ints. An
            // empty stack means a root screen, which is step 0.
            currentStep = count == 0 || fm.getBackStackEntryAt(count - 1).getName() == null ? 0 : Integer.parseInt(fm.getBackStackEntryAt(count - 1).getName());
        });

        // Background upload of what the visits left unsynced (orders, check-ins, photos, ...).
        new SyncService(this, database, user).StartSync();
        reopenVisit();
    }

    @Override
    protected void onDestroy() {
        tracker.stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * A visit checked in and not yet checked out (SaveData keeps it until the check-out) opens
     * again at its first step, for SaveData's customer, as the check-in opened it.
     */
    private void reopenVisit() {
        SaveData saveData = SettingsMy.getSaveData();
        // Only a session whose LastActivity is ImageShopFragment is reopened; any other leaves the
        // screens as they are.
        if (saveData == null || !"ImageShopFragment".equals(saveData.getLastActivity())) {
            return;
        }
        // LEFT JOIN lets a customer off today's route still load; Route then falls back to today's
        // weekday and OnRoute is 0. LIMIT 1 keeps one row when several RouteDetail rows match the
        // day.
        try (Cursor c = database.rawQuery("SELECT c.*, IFNULL(rd.DayofWeek, ?) AS Route, rd.RouteID IS NOT NULL AS OnRoute FROM Customer c"
                + " LEFT JOIN RouteDetail rd ON rd.Code = c.Code AND strftime('%Y-%m-%d', rd.VisitDate) = ? WHERE c.Code = ? LIMIT 1",
                new String[]{Utils.getWeekday(), Utils.getCurrentDay(), saveData.getCuscode()})) {
            // An unknown customer code opens nothing.
            if (c.moveToFirst()) {
                Customer customer = new Customer(c.getString(c.getColumnIndexOrThrow("Code")), c.getString(c.getColumnIndexOrThrow("CustName")),
                        c.getString(c.getColumnIndexOrThrow("Addr1")), c.getString(c.getColumnIndexOrThrow("Addr2")),
                        c.getDouble(c.getColumnIndexOrThrow("Lat")), c.getDouble(c.getColumnIndexOrThrow("Lng")),
                        c.getString(c.getColumnIndexOrThrow("CpnyCode")), "", c.getString(c.getColumnIndexOrThrow("Route")),
                        c.getString(c.getColumnIndexOrThrow("CustClassCode")), "", c.getString(c.getColumnIndexOrThrow("SiteCode")),
                        c.getString(c.getColumnIndexOrThrow("ProvinceCode")), c.getString(c.getColumnIndexOrThrow("Channel")), "", "");
                customer.setIsRoute(c.getInt(c.getColumnIndexOrThrow("OnRoute")) == 1);
                // currentStep is still 0 here, so this opens the first step from index 1 that
                // StepConfig switches on.
                checkNextStep(customer, "");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The menu items the screens show without a listener of their own: the visit list's setting
     * item opens the new customers, where they are added, edited and deleted; its refresh asks for
     * a new fix and loads the list again, with the distances from the current position.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true keeps the item from reaching the fragments.
        if (item.getItemId() == R.id.action_setting) {
            show(AddCustomerFragment.newInstance());
            return true;
        }
        if (item.getItemId() == R.id.action_refresh) {
            resetGPS();
            reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the screen shown again from the data.
     */
    private void reload() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
        if (current != null) {
            // Detach then attach makes the same fragment build its view again with its arguments
            // kept. commitNow runs both at once in this order, and AllowingStateLoss lets them run
            // after the state is saved.
            getSupportFragmentManager().beginTransaction().detach(current).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(current).commitNowAllowingStateLoss();
        }
    }

    /**
     * Shows a screen in the container. Screens reached from a tab start a new back stack; the
     * others go on it, so Back returns to the screen before.
     */
    private void show(Fragment fragment, boolean root, int visitStep) {
        FragmentManager fm = getSupportFragmentManager();
        if (root) {
            // Popping every entry at once runs the back stack listener, which sets currentStep to
            // 0, so the step is set after the pop.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        currentStep = visitStep;
        // The listener is reset on each show; a screen that handles reselect sets its own when its
        // view is made, which happens after this.
        bottomBar.setOnTabReselectListener(defaultReselect);
        // The first screen in an empty container gets no stack entry, so Back from the next screen
        // returns to it. The entry's name is the shown screen's step, which the back stack
        // listener reads back.
        if (fm.findFragmentById(R.id.content) == null || root) {
            fm.beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().replace(R.id.content, fragment).addToBackStack(String.valueOf(visitStep)).commitAllowingStateLoss();
        }
    }

    private void show(Fragment fragment) {
        // Screens outside the visit steps use step 0 and go on the back stack.
        show(fragment, false, 0);
    }

    public void onHomeSelected() {
        show(Home1Fragment.newInstance(), true, 0);
    }

    public void onMapSelected() {
        show(Map1Fragment.newInstance(), true, 0);
    }

    public void onMap1Selected() {
        show(Map1Fragment.newInstance());
    }

    public void onNotificationSelected() {
        show(NotificationFragment.newInstance(), true, 0);
    }

    public void onAccountSelected() {
        show(AccountFragment.newInstance(), true, 0);
    }

    public void onSaleSelected(String code) {
        show(ListCustomerFragment.newInstance(code), true, 0);
    }

    public void onListCustomerSelected(String code) {
        show(ListCustomerForSeeFragment.newInstance(code));
    }

    public void onCustomerDetailSelected(Customer customer, boolean isRoute) {
        show(CustomerInfoFragment.newInstance(customer, isRoute));
    }

    public void onCustomerDetailForSeeSelected(Customer customer) {
        show(CustomerInfoForSeeFragment.newInstance(customer));
    }

    public void onDisplayImageSelected(Customer customer, String checkStep) {
        // This is step 2, as showStep opens it.
        show(DisplayImageFragment.newInstance(customer, checkStep), false, 2);
    }

    public void onOrder1Selected(Customer customer) {
        show(Order1Fragment.newInstance(customer), false, 5);
    }

    public void onOrderDetailSelected(CartItem cartItem) {
        show(OrderDetailReportFragment.newInstance(cartItem));
    }

    public void onOrderDetailSelected1(Order order) {
        show(OrderDetailCustInfoFragment.newInstance(order));
    }

    public void onOrderEditSelected(Customer customer, String orderCode) {
        show(OrderEditFragment.newInstance(customer, orderCode));
    }

    public void onProductAndPriceSelected() {
        show(ProductAndPriceFragment.newInstance());
    }

    public void onProductDetailSelected(Product product) {
        show(ProductDetailFragment.newInstance(product));
    }

    public void onReportSelected() {
        show(ReportFragment.newInstance());
    }

    public void onReportKPISelected() {
        show(ReportKPIFragment.newInstance());
    }

    public void onReportSaleSelected() {
        show(ReportSaleFragment.newInstance());
    }

    public void onReportStockVansaleSelected() {
        show(ReportStockVanSaleFragment.newInstance());
    }

    public void onResetPasswordSelected() {
        show(ResetPasswordFragment.newInstance());
    }

    /**
     * Opens the notice and marks it read.
     */
    public void onNotifyInfoSelected(Notification notification) {
        // IsRead is kept as the text "true" or "false", and getCountNewNotice counts on that.
        database.execSQL("UPDATE Notice SET IsRead = ? WHERE Code = ?", new Object[]{"true", notification.getCode()});
        getCountNewNotice();
        show(NotifyInfoFragment.newInstance(notification.getTotalDescr(), notification.getImage()));
    }

    public void onSaleOffSelected() {
        show(SaleOffFragment.newInstance());
    }

    public void onReportSellOutSelected() {
        show(ReportSellOutFragment.newInstance());
    }

    public void onPosionShopSelected(Customer customer) {
        show(PositionShopFragment.newInstance(customer));
    }

    /**
     * Van-sale delivery, the step after the order review (step 5) when van sale is on.
     */
    public void onShipSelected(Customer customer, String note, String shipDate, String orderCode) {
        show(ShipFragment.newInstance(customer, note, shipDate, orderCode), false, 5);
    }

    /**
     * The step after the order edit: the order review, which saves the edited order in place of
     * the old one. The review takes the customer's codes from the visit session, which the edit
     * (reached from the reports, after the visit) sets to the order's customer.
     */
    public void onOrderSaveSelected(Customer customer, String orderCode) {
        SaveData saveData = new SaveData();
        saveData.setCuscode(customer.getCode());
        saveData.setName(customer.getCustName());
        saveData.setCpnyCode(customer.getCpnyCode());
        saveData.setCustClassCode(customer.getCustClassCode());
        // A new SaveData replaces any visit session in progress.
        SettingsMy.setSaveData(saveData);
        show(Order1Fragment.newInstance(customer, orderCode), false, 5);
    }

    /**
     * Product picking for a new van order. From the confirmation screens (their back) it returns
     * to the picker below them, which keeps the cart and the code of an order being edited.
     */
    public void onOrderVanSaleSelected() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
        if (current instanceof OrderValidateVansaleFragment || current instanceof OrderSaveValidateVansaleFragment) {
            // The picker is popped, not shown anew, so the one below comes back instead of a
            // second one going on the stack.
            getSupportFragmentManager().popBackStack();
        } else {
            show(OrderVanSaleFragment.newInstance(""));
        }
    }

    /**
     * Product picking for the van order with this code, which the caller has put in
     * GlobaDataHolder1.
     */
    public void onOrderEditSalesmanSelected(String code) {
        show(OrderVanSaleFragment.newInstance(code));
    }

    /**
     * The van orders start a new back stack: the screens that save an order end here.
     */
    public void onListOrderSalesmanSelected() {
        show(ListOrderSalesmanFragment.newInstance(), true, 0);
    }

    public void setActionBarTitle(String title) {
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
    }

    /**
     * Opens the step after the current one that StepConfig switches on. A visit that has ended
     * (its session cleared by the check-out) or has no step left goes back to the visit list.
     */
    public void checkNextStep(Customer customer, String direction) {
        // A missing session and one without a customer code both count as ended.
        if (SettingsMy.getSaveData() == null || SettingsMy.getSaveData().getCuscode().isEmpty()) {
            onSaleSelected("0");
            return;
        }
        // The search starts after the current step. For example, at step 2 with POSM off, step 4
        // opens if it is on, else the order; with no step on, the visit list opens.
        for (int i = currentStep + 1; i < STEPS.length; i++) {
            if (isStepOn(i)) {
                showStep(customer, i, "next");
                return;
            }
        }
        onSaleSelected("0");
    }

    /**
     * Opens the step before the current one that StepConfig switches on; before the first step
     * the visit list shows again, with the check-in kept.
     */
    public void checkPrevStep(Customer customer, String direction) {
        // The loop stops above 0, so Back never reopens the check-in; at step 1 it does not run at
        // all.
        for (int i = currentStep - 1; i > 0; i--) {
            if (isStepOn(i)) {
                showStep(customer, i, "back");
                return;
            }
        }
        onSaleSelected("0");
    }

    private void showStep(Customer customer, int index, String direction) {
        switch (index) {
            case 1:
                show(ImageShopFragment.newInstance(customer), false, 1);
                break;
            case 2:
                show(DisplayImageFragment.newInstance(customer, direction), false, 2);
                break;
            case 3:
                show(POSMFragment.newInstance(customer, direction), false, 3);
                break;
            case 4:
                show(CheckQuantityFragment.newInstance(customer), false, 4);
                break;
            // Index 5 opens the order; callers pass only 1..5.
            default:
                show(Order2Fragment.newInstance(customer), false, 5);
                break;
        }
    }

    /**
     * A step is on when its StepConfig value is above zero; without a StepConfig row every step
     * is on.
     */
    private boolean isStepOn(int index) {
        // StepConfig is read on each call, and only its first row counts. A STEPS name missing
        // from its columns throws.
        try (Cursor cursor = database.rawQuery("SELECT * FROM StepConfig", null)) {
            if (!cursor.moveToFirst()) {
                return true;
            }
            // A value of zero or less switches the step off.
            return cursor.getInt(cursor.getColumnIndexOrThrow(STEPS[index])) > 0;
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
        // A screen that handles Back itself decides alone, and the stack is not popped here.
        if (current instanceof OnBackPressed) {
            ((OnBackPressed) current).onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The listener is reset before the pop because the screen coming back makes its view
            // again and sets its own listener if it has one.
            bottomBar.setOnTabReselectListener(defaultReselect);
            getSupportFragmentManager().popBackStack();
        } else if (!(current instanceof Home1Fragment)) {
            // The other root screens go back to Home.
            selectTab(0);
            onHomeSelected();
        } else {
            // Home leaves the app, with the login screen below it; the user stays logged in.
            finishAffinity();
        }
    }

    /**
     * True when camera, location, network and image permissions are all granted; otherwise asks
     * for them.
     */
    public boolean requestAllPermission() {
        // Up to API 32 images need the storage permissions; from API 33 READ_MEDIA_IMAGES takes
        // their place.
        String[] permissions = Build.VERSION.SDK_INT <= 32
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE}
                : new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE};
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission asks for the whole set at once.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Fine location alone is enough to start tracking, whatever the other answers were.
        if (requestCode == REQUEST_PERMISSION && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleService.startLocationUpdates();
        }
    }

    /**
     * Keeps the camera of the screen that wants a photo and starts the capture; the screen gets
     * the photo in its onActivityResult.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        try {
            camera.takePicture();
        } catch (Exception e) {
            MsgUtils.showToast(this, 2, e.getMessage(), MsgUtils.ToastLength.SHORT);
        }
    }

    /**
     * Shows the number of unread notices, those not deleted, as the badge of the notification tab.
     */
    public void getCountNewNotice() {
        int count = 0;
        // IS NOT, unlike !=, also counts rows whose Status is NULL.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM Notice WHERE IsRead = ? AND Status IS NOT ?", new String[]{"false", "IN"})) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        if (count > 0) {
            bottomBar.getTabWithId(R.id.action_notification).setBadgeCount(count);
        } else {
            bottomBar.getTabWithId(R.id.action_notification).removeBadge();
        }
    }

    /**
     * Selects the tab at this position without opening its screen again.
     */
    public void selectTab(int position) {
        if (bottomBar.getCurrentTabPosition() != position) {
            // The flag is cleared right after the call, so it covers only the listener calls made
            // within selectTabAtPosition.
            selectingTab = true;
            bottomBar.selectTabAtPosition(position);
            selectingTab = false;
        }
    }

    private void sync() {
        if (Utils.checkNetwork(this)) {
            ProgressSyncDialog.newInstance(new SyncInterface() {
                @Override
                public void onSyncSuccess() {
                    getCountNewNotice();
                    // This rebuilds the shown screen from the synced data.
                    reload();
                    MsgUtils.showToast(MainActivity.this, 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                }

                @Override
                public void onSyncFail() {
                    MsgUtils.showToast(MainActivity.this, 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                }
            }).show(getSupportFragmentManager(), "ProgressSyncDialog");
        } else {
            WarnDialog.newInstance(getString(R.string.No_network_connection), "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", emptyPopup())
                    .show(getSupportFragmentManager(), "WarnDialog");
        }
    }

    /**
     * After the day's first sync: removes the photos older than seven days from the image folder,
     * which that sync has uploaded.
     */
    public void deleteImage() {
        File[] files = new File(Utils.getFolderImages()).listFiles();
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return;
        }
        // Seven days is 604,800,000 ms. 7L keeps the product long, since an int limit of 25 days
        // or more would overflow.
        long limit = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
        for (File file : files) {
            // Subfolders are skipped, and a file that fails to delete is tried again on the next
            // run.
            if (file.isFile() && file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    /**
     * Starts the location updates again, for a new fix after a failed distance check.
     */
    public void resetGPS() {
        // Stopping and then starting makes the updates begin again, so a new fix arrives.
        googleService.stopLocationUpdates();
        googleService.startLocationUpdates();
    }

    /**
     * Logs out after the sync that the account screen runs: the local data and the active user are
     * deleted, and the login screen opens.
     */
    public void logout() {
        // Updates stop before the database the tracker was given is closed and deleted.
        googleService.stopLocationUpdates();
        SettingsMy.setActiveUser(null, "");
        SettingsMy.setSaveData(new SaveData());
        // The database is closed before deleteDatabase removes its file.
        database.close();
        deleteDatabase("dmsapollo.db");
        Intent intent = new Intent(this, LoginPageActivity.class);
        // Clearing the task means Back cannot return to this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A fix from a mock location provider: the user is logged out, without the sync.
     */
    public void logoutFakeGPS() {
        googleService.stopLocationUpdates();
        // Unlike logout, this keeps the local database and clears only the active user.
        SettingsMy.setActiveUser(null, "");
        WarnDialog warning = WarnDialog.newInstance("Phát hiện vị trí giả", "Vui lòng tắt ứng dụng giả lập vị trí và đăng nhập lại", new PopupInterface() {
            @Override
            public void yesOption() {
            }

            @Override
            public void noOption() {
            }

            @Override
            public void warnDialog() {
                startActivity(new Intent(MainActivity.this, LoginPageActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void successDialog() {
            }
        });
        // Only its button closes it, and with it the app goes to the login screen.
        warning.setCancelable(false);
        warning.show(getSupportFragmentManager(), "WarnDialog");
    }

    /**
     * Uploads the RealTimeGPS rows not yet synced, as the sync builds them, and flags them on the
     * server's success.
     */
    public void syncRealtimeGPS() {
        // This is taken before the rows are read, and only rows up to it are flagged on success.
        // Rows added while the request is in flight go in the next upload.
        final long lastRow = DatabaseUtils.longForQuery(database, "SELECT IFNULL(MAX(rowid), 0) FROM RealTimeGPS", null);
        JSONArray list = new JSONArray();
        try (Cursor cursor = database.rawQuery(getString(R.string.GetRealtimeGPS), null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("UserCode", user.getUserCode());
                for (String column : new String[]{"Lat", "Lng", "Accuracy", "NetworkStatus", "TimeTracking", "Address"}) {
                    row.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
                row.put("BatteryPercent", cursor.getInt(cursor.getColumnIndexOrThrow("BatteryPercent")));
                // IsMock is sent as 1 for "True" in any case, else 0.
                row.put("IsMock", cursor.getString(cursor.getColumnIndexOrThrow("IsMock")).equalsIgnoreCase("True") ? 1 : 0);
                list.put(row);
            }
        } catch (Exception e) {
            // A failure on any row sends nothing this time, and the rows stay unsynced.
            return;
        }
        // When there is nothing to send or no network, the rows wait for the next call.
        if (list.length() == 0 || !Utils.checkNetwork(this)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("CreatedScreen", "android_" + Utils.getVersion(this));
            params.put("UserCode", user.getUserCode());
            params.put("Model", Utils.getDeviceModel());
            params.put("AndroidVersion", Utils.getAndroidVersion());
            params.put("ListRealTimeGPS", list);
        } catch (Exception e) {
            return;
        }
        JsonRequest request = new JsonRequest(Request.Method.POST, EndPoints.UPLOAD_REALTIME_GPS, params, response -> {
            // optString gives an empty string when Success is missing, so only an explicit
            // "false", in any case, counts as a failure.
            if (!response.optString("Success").equalsIgnoreCase("false")) {
                database.execSQL("UPDATE RealTimeGPS SET IsSync = 'true' WHERE IsSync = 'false' AND rowid <= ?", new Object[]{lastRow});
            }
        }, error -> {
        });
        MyApplication.getInstance().addToRequestQueue(request, "syncRealtimeGPS");
    }

    /**
     * Used for dialogs whose buttons need no action.
     */
    private PopupInterface emptyPopup() {
        return new PopupInterface() {
            @Override
            public void yesOption() {
            }

            @Override
            public void noOption() {
            }

            @Override
            public void warnDialog() {
            }

            @Override
            public void successDialog() {
            }
        };
    }
}
