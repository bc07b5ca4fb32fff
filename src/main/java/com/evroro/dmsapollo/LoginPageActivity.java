/*
 * Runs the login screen: it prepares the local SQLite database, asks for runtime permissions,
 * checks the app version against the server, signs the user in and opens MainActivity. onCreate
 * calls initView first, because setViewPager uses the views it finds and checkDatabase uses the
 * database it opens. A login from the hosted LoginFragment goes Checkversion → logInWithEmail →
 * handleUserLogin, which stores the user locally and in SettingsMy and then either registers the
 * FCM token through sendRegistrationToServer or opens MainActivity directly. The progressDialog
 * and database fields are shared by these steps, and requestPermission reuses the same token
 * branch to resume a stored session without a new login. exportData copies the database file to
 * shared storage and hands it to an email app.
 */
package com.evroro.dmsapollo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.GsonRequest;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.LoginDialogInterface;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.JsonUtils;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.ViewPagerAdapter;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.fragment.login.LoginFragment;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements LoginDialogInterface so the LoginFragment, which receives this activity in
 * newInstance, can call login and exportData back on it. successfulLoginOrRegistration is passed
 * on to a second, separately set delegate.
 */
public class LoginPageActivity extends AppCompatActivity implements LoginDialogInterface {

    /**
     * Format string for Timber; onResponse in logInWithEmail fills its %s with the parsed user's
     * toString().
     */
    public static final String MSG_RESPONSE = "response: %s";

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Package-private tab strip; setViewPager binds it to viewPager.
     */
    PagerSlidingTabStrip tab;

    /**
     * Delegate that successfulLoginOrRegistration forwards to; it stays null until
     * setLoginDialogInterface is called.
     */
    private LoginDialogInterface loginDialogInterface;

    /**
     * Session user read from SettingsMy; requestPermission only continues to MainActivity
     * automatically when this is non-null.
     */
    private User user;
    private LocationCallback mLocationCallback;

    /**
     * One dialog shared by the version check, the token registration and the login request; each
     * response or error listener hides it again.
     */
    private ProgressDialog progressDialog;

    /**
     * Built in initFCM, registered in onResume and unregistered in onPause, so it only hears
     * broadcasts while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Handle opened in initView and used by checkDatabase and insertUser for the whole lifetime of
     * the activity.
     */
    public SQLiteDatabase database;

    /**
     * Static, so any screen can sign out without an activity instance; it passes nulls for both
     * the user and the password.
     */
    public static void logoutUser() {
        SettingsMy.setActiveUser(null, null);
    }

    /**
     * Must be called with a non-null delegate before successfulLoginOrRegistration runs, because
     * that method calls the delegate without a null check.
     */
    public void setLoginDialogInterface(LoginDialogInterface loginDialogInterface) {
        this.loginDialogInterface = loginDialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);

        // Must stay first: the later steps read tab, viewPager, database, progressDialog and user,
        // which this assigns.
        initView();
        setViewPager();
        initFCM();
        checkDatabase();
        // If every permission is already granted and a user is stored, this can start a network
        // request or MainActivity during onCreate.
        requestPermission();
        user = SettingsMy.getActiveUser();
    }

    private void initView() {
        user = SettingsMy.getActiveUser();
        // Created once here and reused by every request in this activity instead of being built
        // per call.
        progressDialog = Utils.generateprogressDialog(this, false, "Đang tải");
        // Opens "dmsapollo.db", the same file name that export later copies out of the app's
        // databases directory.
        database = Database.initDatabase(this, "dmsapollo.db");
        tab = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.htab_viewpager);

    }

    /**
     * Only builds the receiver here; it does not react to anything until onResume registers it for
     * the "registrationComplete" action.
     */
    private void initFCM() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The IntentFilter in onResume already limits delivery to this action, so this
                // test is a second check on the same string.
                if (intent.getAction().equalsIgnoreCase("registrationComplete")) {
                    // Treats a non-empty stored FCM token as success; the broadcast itself carries
                    // no result that is read here.
                    if (!SettingsMy.getTokenSentToServer().equals("")) {
                        Timber.d("Fcm registration success.");
                    } else {
                        Timber.e("Fcm registration failed. Device isn't registered on server.");
                    }
                }
            }
        };
    }

    /* Creates missing tables and adds columns that older databases lack */
    private void checkDatabase() {
        // CREATE TABLE IF NOT EXISTS does nothing when the table is already there, so this can run
        // on every launch.
        String CreateTableCustomerImages = "CREATE TABLE IF NOT EXISTS CustomerImage(CpnyCode TEXT ,SalesmanCode TEXT,CustomerCode TEXT , Image TEXT, IsSync TEXT)";
        database.execSQL(CreateTableCustomerImages);

        // Column probe: SELECT * exposes the table's current columns, getColumnIndex returns -1
        // for an absent name, and only then is ALTER TABLE run. This table is not created in this
        // method, so it must already exist in the database file, or rawQuery throws out of
        // onCreate.
        Cursor checkcolforOrder = database.rawQuery("SELECT * FROM OrderDetail", null);
        int IndexPromo = checkcolforOrder.getColumnIndex("isPromotion");
        if (IndexPromo < 0) {
            // Only this added column gets a default, so existing rows read 'false' here, while the
            // other added columns read NULL on old rows.
            String alterSKU = "ALTER TABLE [OrderDetail] ADD COLUMN " + "isPromotion" + " TEXT DEFAULT 'false'";
            database.execSQL(alterSKU);
        }

        // Order is bracket-quoted because ORDER is an SQL keyword and cannot be used as a bare
        // table name.
        Cursor checkcolForReOrder = database.rawQuery("SELECT * FROM [Order]", null);
        int checkReOrder = checkcolForReOrder.getColumnIndex("OrderFull");
        if (checkReOrder < 0) {
            String alterSKU = "ALTER TABLE [Order] ADD COLUMN " + "OrderFull" + " TEXT";
            database.execSQL(alterSKU);
        }

        // A fresh cursor is taken per probe; each one checks a single column name against the
        // schema at that moment.
        Cursor checkcolForReOrderDetail = database.rawQuery("SELECT * FROM [OrderDetail]", null);
        int checkReOrder1 = checkcolForReOrderDetail.getColumnIndex("OrderFull");
        if (checkReOrder1 < 0) {
            String alterSKU = "ALTER TABLE [OrderDetail] ADD COLUMN " + "OrderFull" + " TEXT";
            database.execSQL(alterSKU);
        }
        Cursor checkcolForReOrderDetail1 = database.rawQuery("SELECT * FROM [OrderDetail]", null);
        int checkReOrder11 = checkcolForReOrderDetail1.getColumnIndex("LineDiscManualAuto");
        if (checkReOrder11 < 0) {
            String alterSKU = "ALTER TABLE [OrderDetail] ADD COLUMN " + "LineDiscManualAuto" + " TEXT";
            database.execSQL(alterSKU);

        }
        Cursor checkcolForReOrderDetail2 = database.rawQuery("SELECT * FROM [OrderDetail]", null);
        int checkReOrder2 = checkcolForReOrderDetail2.getColumnIndex("DocDiscID");
        if (checkReOrder2 < 0) {
            String alterSKU = "ALTER TABLE [OrderDetail] ADD COLUMN " + "DocDiscID" + " TEXT";
            database.execSQL(alterSKU);
        }
        Cursor checkcolForReOrderDetail3 = database.rawQuery("SELECT * FROM [OrderDetail]", null);
        int checkReOrder3 = checkcolForReOrderDetail3.getColumnIndex("DocDiscSeq");
        if (checkReOrder3 < 0) {
            String alterSKU = "ALTER TABLE [OrderDetail] ADD COLUMN " + "DocDiscSeq" + " TEXT";
            database.execSQL(alterSKU);
        }
        Cursor checkcolForReOrderDetail4 = database.rawQuery("SELECT * FROM [OrderDetail]", null);
        int checkReOrder4 = checkcolForReOrderDetail4.getColumnIndex("DocDisc");
        if (checkReOrder4 < 0) {
            String alterSKU = "ALTER TABLE [OrderDetail] ADD COLUMN " + "DocDisc" + " TEXT";
            database.execSQL(alterSKU);
        }
        Cursor checkcolForReOrderDetail5 = database.rawQuery("SELECT * FROM [OrderDetail]", null);
        int checkReOrder5 = checkcolForReOrderDetail5.getColumnIndex("DocDiscPercent");
        if (checkReOrder5 < 0) {
            String alterSKU = "ALTER TABLE [OrderDetail] ADD COLUMN " + "DocDiscPercent" + " TEXT";
            database.execSQL(alterSKU);
        }
        // The same cursor serves both OM_Frequency probes; that works because IsSync and VisitSort
        // are checked independently and adding one does not change whether the other exists.
        Cursor checkcolForTrackingImage = database.rawQuery("SELECT * FROM OM_Frequency", null);
        int checkOM_Frequency = checkcolForTrackingImage.getColumnIndex("IsSync");
        if (checkOM_Frequency < 0) {
            String alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "IsSync" + " TEXT";
            database.execSQL(alterSKU);
        }
        int checkOM_FrequencyVisitSort = checkcolForTrackingImage.getColumnIndex("VisitSort");
        if (checkOM_FrequencyVisitSort < 0) {
            String alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "VisitSort" + " TEXT";
            database.execSQL(alterSKU);
        }
        Cursor DisplayDisplayTracking = database.rawQuery("SELECT * FROM DisplayTracking", null);
        int checkDisplayDisplayTracking = DisplayDisplayTracking.getColumnIndex("DisplayBreakCode");
        if (checkDisplayDisplayTracking < 0) {
            String alterSKU = "ALTER TABLE " + "DisplayTracking" + " ADD COLUMN " + "DisplayBreakCode" + " TEXT";
            database.execSQL(alterSKU);
        }
        Cursor checkcolForTrackingImage1 = database.rawQuery("SELECT * FROM DisplayDetail", null);
        int checkcolStatus = checkcolForTrackingImage1.getColumnIndex("Status");
        if (checkcolStatus < 0) {
            String alterSKU = "ALTER TABLE " + "DisplayDetail" + " ADD COLUMN " + "Status" + " TEXT";
            database.execSQL(alterSKU);

        }
        int checkcolIssync = checkcolForTrackingImage1.getColumnIndex("IsSync");
        if (checkcolIssync < 0) {
            String alterSKU = "ALTER TABLE " + "DisplayDetail" + " ADD COLUMN " + "IsSync" + " TEXT";
            database.execSQL(alterSKU);

        }
        // Only MonSort is probed, and it stands for all seven day columns. If MonSort is missing
        // but a later one such as TueSort exists, that ALTER throws, the remaining columns are
        // skipped and the message appears as a toast instead of stopping onCreate.
        Cursor checkcolForTrackingImage2 = database.rawQuery("SELECT * FROM OM_Frequency", null);
        int checkcolMonSort = checkcolForTrackingImage2.getColumnIndex("MonSort");
        if (checkcolMonSort < 0) {
            try {
                String alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "MonSort" + " TEXT";
                database.execSQL(alterSKU);
                alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "TueSort" + " TEXT";
                database.execSQL(alterSKU);
                alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "WedSort" + " TEXT";
                database.execSQL(alterSKU);
                alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "ThuSort" + " TEXT";
                database.execSQL(alterSKU);
                alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "FriSort" + " TEXT";
                database.execSQL(alterSKU);
                alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "SatSort" + " TEXT";
                database.execSQL(alterSKU);
                alterSKU = "ALTER TABLE " + "OM_Frequency" + " ADD COLUMN " + "SunSort" + " TEXT";
                database.execSQL(alterSKU);

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // DisplayStartDate stands for all four date columns. There is no try block here, so an
        // ALTER that throws leaves checkDatabase and onCreate.
        Cursor checkDate = database.rawQuery("SELECT * FROM DisplayHeader", null);
        int checkStartDate = checkDate.getColumnIndex("DisplayStartDate");
        if (checkStartDate < 0) {
            String alterSKU = "ALTER TABLE " + "DisplayHeader" + " ADD COLUMN " + "DisplayStartDate" + " TEXT";
            database.execSQL(alterSKU);
            alterSKU = "ALTER TABLE " + "DisplayHeader" + " ADD COLUMN " + "DisplayEndDate" + " TEXT";
            database.execSQL(alterSKU);
            alterSKU = "ALTER TABLE " + "DisplayHeader" + " ADD COLUMN " + "RegStartDate" + " TEXT";
            database.execSQL(alterSKU);
            alterSKU = "ALTER TABLE " + "DisplayHeader" + " ADD COLUMN " + "RegEndDate" + " TEXT";
            database.execSQL(alterSKU);

        }
        // These tables are created with their full column list, so none of them needs a column
        // probe like the ones above.
        String CreateTableSellOut = "CREATE TABLE IF NOT EXISTS OrderSalesman( ProductCode TEXT, Qty TEXT, QtyCS TEXT, QtyEA TEXT, OrderDate TEXT )";
        database.execSQL(CreateTableSellOut);

        String Frequency = "CREATE TABLE IF NOT EXISTS Frequency ( Code TEXT, Descr TEXT, Frequency TEXT )";
        database.execSQL(Frequency);

        // Backtick-quoted and, in the later statements, single-quoted names are both accepted by
        // SQLite as identifiers in CREATE TABLE.
        String DayOfWork = "CREATE TABLE IF NOT EXISTS DayOfWork ( `DayOfWork` TEXT, `DayOfCurrent` TEXT, `Process` TEXT,`CurrentDay` TEXT )";
        database.execSQL(DayOfWork);

        String KPI_Overview = "CREATE TABLE IF NOT EXISTS `KPI_Overview` ( `KPICode` TEXT, `Descr` TEXT, `SortNbr` TEXT, `Target` TEXT, `Process_Today` TEXT, `Process_Month` TEXT, `Remain` TEXT, `Percent` TEXT ,`CurrentDay` TEXT)";
        database.execSQL(KPI_Overview);

        String KPI_Report = "CREATE TABLE IF NOT EXISTS `KPI_Report` ( `KPICode` TEXT, `Descr` TEXT, `SortNbr` TEXT, `Target` TEXT, `Process` TEXT ,`CurrentDay` TEXT)";
        database.execSQL(KPI_Report);

        String OM_CheckSync = "CREATE TABLE IF NOT EXISTS `OM_CheckSync` ( `CpnyCode` TEXT, `SalesmanCode` TEXT, `Version` TEXT, `StartSync` TEXT, `EndSync` TEXT ,`Status` TEXT,`Message` TEXT,`NetworkStatus` TEXT,`Lat` TEXT,`Lng` TEXT,`IsSync` TEXT)";
        database.execSQL(OM_CheckSync);

        // Code is the only declared primary key among these tables, so a second row with the same
        // Code is rejected by a plain insert.
        String Notice = "CREATE TABLE IF NOT EXISTS `Notice` ( `Code` TEXT PRIMARY KEY, `Descr` TEXT, `BriefDescr` TEXT, `TotalDescr` TEXT, `FromDate` TEXT ,`ToDate` TEXT,`Status` TEXT,`IsRead` TEXT, `CreatedTime` TEXT)";
        database.execSQL(Notice);

        String StepConfig = "CREATE TABLE IF NOT EXISTS `StepConfig` (`Checkin` TEXT, `Feedback` TEXT, `Merchandizing` TEXT, `OutletPicsTracking` TEXT, `POSM` TEXT, `CheckCountStock` TEXT, `Orders` TEXT, `Shipping` TEXT)";
        database.execSQL(StepConfig);

        String ReportSellOut = "CREATE TABLE IF NOT EXISTS `ReportSellOut` (`ProductCode` TEXT, `ProductName` TEXT, `PrevQuantity`	TEXT, `PrevSales`	TEXT, `CurQuantity` TEXT, `CurSales` TEXT)";
        database.execSQL(ReportSellOut);

        String OM_DisplaySalesman = "CREATE TABLE IF NOT EXISTS `OM_DisplaySalesman` (`DisplayCode` TEXT, `CpnyCode` TEXT, `Salesman`	TEXT, `Budget`	TEXT)";
        database.execSQL(OM_DisplaySalesman);

        String OM_DiscSeq_Opt = "CREATE TABLE IF NOT EXISTS `OM_DiscSeq_Opt` (`DiscID` TEXT, `DiscSeqID` TEXT, `SchemaNbr`	TEXT, `NewCust`	TEXT, `FirstOrder`	TEXT, `OnlyOneOrder`	TEXT, `NotRunWith`	TEXT)";
        database.execSQL(OM_DiscSeq_Opt);

        String AR_CustomerHistory = "CREATE TABLE IF NOT EXISTS 'AR_CustomerHistory' ('Year' TEXT, 'CustCode' TEXT, 'Type' TEXT, 'ProductCode' TEXT, 'Unit' TEXT, 'UnitRate' TEXT, 'One' TEXT, 'Two' TEXT, 'Three' TEXT, 'Four' TEXT, 'Five' TEXT, 'Six' TEXT, 'Seven' TEXT, 'Eight' TEXT, 'Nine' TEXT, 'Ten' TEXT, 'Eleven' TEXT, 'Twelve' TEXT, 'Total' TEXT)";
        database.execSQL(AR_CustomerHistory);

        // The quantity and amount columns use NUMERIC affinity, unlike the TEXT columns elsewhere,
        // so SQLite stores numeric-looking values as numbers and compares them as numbers.
        String HistoryAccumulate = "CREATE TABLE IF NOT EXISTS 'HistoryAccumulate' ('DisplayCode' TEXT, 'DisplayDescr' TEXT, 'DisplayBreakCode' TEXT, 'CustCode' TEXT, 'SchemaNbr' TEXT, 'QtyAccumulated' NUMERIC, 'TotalAmt' NUMERIC, 'TotalQty' NUMERIC, 'Remain' NUMERIC, 'IsAmount' NUMERIC)";
        database.execSQL(HistoryAccumulate);

        String HistoryDisplayTracking = "CREATE TABLE IF NOT EXISTS 'HistoryDisplayTracking' ('DisplayCode' TEXT, 'DisplayDescr' TEXT, 'DisplayBreakCode' TEXT, 'CustCode' TEXT, 'Result' TEXT)";
        database.execSQL(HistoryDisplayTracking);

        String CustomerDistance = "CREATE TABLE IF NOT EXISTS `CustomerDistance` (`CustCode` TEXT, `IsDistance` TEXT, `Distance` TEXT)";
        database.execSQL(CustomerDistance);

        String RealTimeGPS = "CREATE TABLE IF NOT EXISTS `RealTimeGPS` (`UserCode` TEXT, `Lat` TEXT, `Lng` TEXT, `Accuracy` TEXT, `NetworkStatus` TEXT, `TimeTracking` TEXT, `BatteryPercent` TEXT, `IsSync` TEXT, `Address` TEXT, `IsMock` TEXT)";
        database.execSQL(RealTimeGPS);
    }

    /**
     * Two permission sets are chosen by API level. If any permission in the set is missing, all of
     * them are requested and the method returns; otherwise it goes on to resume a stored session.
     */
    private void requestPermission() {
        // Up to API 32 the storage permissions are requested; API 33 and later use
        // READ_MEDIA_IMAGES instead, since the broad storage permissions no longer apply to apps
        // that target those versions.
        if (Build.VERSION.SDK_INT <= 32) {
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
            ) {
                // The whole set is requested even if only one is missing; the system only prompts
                // for the ones not yet granted.
                requestPermissions(new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , android.Manifest.permission.READ_EXTERNAL_STORAGE
                                , android.Manifest.permission.CAMERA
                                , android.Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION
                                , Manifest.permission.ACCESS_WIFI_STATE
                                , Manifest.permission.ACCESS_NETWORK_STATE
                        }
                        , 122);
                // Nothing below runs on this call, so a stored session is not resumed in the same
                // pass that asks for permissions.
                return;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES
                                , android.Manifest.permission.CAMERA
                                , android.Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION
                                , Manifest.permission.ACCESS_WIFI_STATE
                                , Manifest.permission.ACCESS_NETWORK_STATE
                        }
                        , 122);
                return;
            }
        }
        // A non-null user means an earlier login left a session in SettingsMy, so the login form
        // is bypassed.
        if (user != null) {
            // Only when Utils.isTimeAutomatic accepts the device settings does the session go on.
            // A non-empty stored FCM token is sent first through sendRegistrationToServer, which
            // opens MainActivity on success; an empty token opens MainActivity at once.
            if (Utils.isTimeAutomatic(this)) {
                //Xử lí device token FCM gửi từ phía server lên
                if (!SettingsMy.getTokenSentToServer().equalsIgnoreCase(""))
                    sendRegistrationToServer(user, SettingsMy.getTokenSentToServer());
                else
                    startActivity(new Intent(LoginPageActivity.this, MainActivity.class));
            } else {
                // Of the four PopupInterface callbacks, only warnDialog does anything: it opens
                // the system date and time settings. The session is not resumed from this branch.
                WarnDialog.newInstance(
                        "Thiết lập múi giờ hệ thống sai"
                        , getString(R.string.CheckTimeAuto)
                        , new PopupInterface() {
                            @Override
                            public void successDialog() {
                            }

                            @Override
                            public void yesOption() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void warnDialog() {
                                LoginPageActivity.this.startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                            }
                        }
                ).show(getSupportFragmentManager(), "WarnDialog");
            }
        }
    }

    /**
     * Version gate run before each login. A "false" Success value blocks with an update dialog.
     * Otherwise a non-empty email goes on to logInWithEmail, and an empty email opens MainActivity
     * without signing in.
     */
    private void Checkversion(String email, String password) {
        // The dialog stays up through the version check and the following login request;
        // logInWithEmail's listeners cancel it there.
        progressDialog.show();
        JSONObject params = new JSONObject();
        try {
            params.put("Version", Utils.getVersion(this));
            Log.d("kquaaa", params.toString());
        } catch (JSONException e) {
            // If building the body fails, a MsgUtils toast is shown and no request is sent.
            MsgUtils.showToast(this, 2, null, MsgUtils.ToastLength.SHORT);
            return;
        }
        String urlString = EndPoints.CHECK_VERSION;
        // Passes null in the position where sendRegistrationToServer passes the user's access
        // token, since no session exists yet.
        JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST, urlString, params,
                response -> {
                    try {
                        // The comparison ignores case, so "False" also blocks, and any other value
                        // counts as a pass. A response without a Success key throws JSONException,
                        // which is only printed.
                        if (response.getString("Success").equalsIgnoreCase("false")) {
                            progressDialog.dismiss();
                            WarnDialog.newInstance(
                                    "Cập nhật phiên bản mới"
                                    , getString(R.string.Update_version)
                                    , new PopupInterface() {
                                        @Override
                                        public void successDialog() {

                                        }

                                        @Override
                                        public void yesOption() {

                                        }

                                        @Override
                                        public void noOption() {

                                        }

                                        @Override
                                        public void warnDialog() {
                                            LoginPageActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.evroro.dmsapollo")));
                                        }
                                    }
                            ).show(getSupportFragmentManager(), "WarnDialog");
                        } else if (!email.equalsIgnoreCase(""))
                            logInWithEmail(email, password);
                        else
                            startActivity(new Intent(LoginPageActivity.this, MainActivity.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Every Volley failure lands here, whether a timeout, a server error status or
                    // no network, and each one shows the same no-connection dialog.
                    progressDialog.dismiss();
                    WarnDialog.newInstance(
                            "Không có kết nối internet"
                            , "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục"
                            , new PopupInterface() {
                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void warnDialog() {

                                }
                            }
                    ).show(getSupportFragmentManager(), "WarnDialog");
                }, getSupportFragmentManager(), null);

        // Caching is turned off so each check reaches the server rather than reusing an earlier
        // response.
        jsonObjReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonObjReq.setShouldCache(false);

        // Queued under "product_requests", which onStop does not cancel, so this check still
        // completes if the activity stops.
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "product_requests");
    }

    /**
     * Builds a single-page pager. The LoginFragment receives this activity as its callback, so the
     * fragment's login and exportData calls arrive here.
     */
    public void setViewPager() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(LoginFragment.newInstance(this), getString(R.string.Log_In));
        viewPager.setAdapter(adapter);
        // The adapter must be set before this call, because the tab strip reads page titles from
        // the pager's adapter and refuses a pager without one.
        tab.setViewPager(viewPager);
    }

    @Override
    public void successfulLoginOrRegistration(User user) {
        // Forwards to the delegate from setLoginDialogInterface instead of handling the user here.
        loginDialogInterface.successfulLoginOrRegistration(user);
    }

    @Override
    public void login(String email, String password) {
        // Every form login goes through the version check first; the credentials are carried along
        // in the closure.
        Checkversion(email, password);
    }

    /**
     * Reports only whether the GPS provider is switched on in system settings, not whether
     * location permission is granted.
     */
    public boolean onOffGps() {
        LocationManager smanager = (LocationManager) getSystemService(
                LOCATION_SERVICE);
        return smanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The row is inserted and the active user set before any navigation, so MainActivity can read
     * both. The token branch that follows is the same one requestPermission uses for a stored
     * session.
     */
    private void handleUserLogin(User user, String password) {
        insertUser(user, password);
        SettingsMy.setActiveUser(user, password);
        //Xử lí device token FCM gửi từ phía server lên
        if (!SettingsMy.getTokenSentToServer().equalsIgnoreCase(""))
            sendRegistrationToServer(user, SettingsMy.getTokenSentToServer());
        else
            startActivity(new Intent(LoginPageActivity.this, MainActivity.class));
    }

    /**
     * With a null user it returns without a request or navigation, leaving the login screen in
     * place.
     */
    private void sendRegistrationToServer(User user, String token) {
        if (user != null) {
            progressDialog.show();
            JSONObject params = new JSONObject();
            try {

                // Body fields are a fixed platform label, the FCM token and the user's code.
                params.put("CreatedScreen", "Android");
                params.put("TokenValue", token);
                params.put("UserName", user.getUserCode());
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), null, Toast.LENGTH_SHORT).show();
                return;
            }
            String urlString = EndPoints.REGISTER_NOTIFICATION;

            // Authenticates with the access token from the login response.
            JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST,
                    urlString, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            if (progressDialog != null)
                                progressDialog.dismiss();

                            try {

                                // A "false" Success shows a toast and keeps the user on this
                                // screen; any other value continues into the app.
                                if (response.getString("Success").equalsIgnoreCase("false"))
                                    Toast.makeText(getApplicationContext(), "Không thể gửi token device", Toast.LENGTH_SHORT).show();
                                else {
                                    // Stores an empty token, the same value the callers test for,
                                    // so the following session check can take the branch that
                                    // opens MainActivity directly.
                                    SettingsMy.setTokenSentToServer("");
                                    Intent intent = new Intent(LoginPageActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures only hide the dialog: no message is shown and no screen is opened.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }, getSupportFragmentManager(), user.getAccessToken());

            jsonObjReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            jsonObjReq.setShouldCache(false);

            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "product_requests");
        }
    }

    /**
     * Writes one row per successful login. insert does not replace, so whether a repeat login adds
     * a second row depends on the User table's own constraints.
     */
    private void insertUser(User userQr, String password) {
        try {
            // Non-exclusive mode takes the write lock while still letting other connections read
            // when the database uses write-ahead logging.
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("Code", userQr.getUserCode());
            values.put("Name", userQr.getName());
            values.put("Email", userQr.getEmail());
            // The password is not kept on the phone; the database can be exported.
            values.putNull("Password");
            values.put("Phone", userQr.getPhone());
            values.put("Token", userQr.getAccessToken());
            values.put("CpnyName", userQr.getCpnyName());
            values.put("ProjectName", userQr.getProjectType());
            values.put("ProjectType", userQr.getProjectType());
            // SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing, so
            // such a failure does not reach the catch and the transaction is still marked
            // successful.
            database.insert("User", null, values);

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back the insert.
            database.endTransaction();
        }
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, a hex string that is fixed per device, user and signing
     * key; it is sent as the imei field of the login body.
     */
    private String getImei() {
        return Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void logInWithEmail(String email, String passWord) {

        // The email hint is saved before the request, so it is kept even if the login then fails.
        SettingsMy.setUserEmailHint(email);

        String urlString = String.format(
                EndPoints.USER_LOGIN_EMAIL, "");

        // Form-encoded password grant. Uri.encode escapes the credentials so reserved characters
        // cannot split fields; for example, the password a&b is sent as a%26b. The device id is
        // hex, so it is appended unencoded.
        String body = "username=" + Uri.encode(email)
                + "&password=" + Uri.encode(passWord)
                + "&grant_type=password"
                + "&imei=" + getImei();

        try {
            JsonUtils.createUserAuthentication(email, passWord);
        } catch (JSONException e) {
            Timber.e(e, "Parse logInWithEmail exception");
            MsgUtils.showToast(this, 2, null, MsgUtils.ToastLength.SHORT);
            return;
        }
        // GsonRequest turns a successful response body directly into a User for the listener.
        final GsonRequest<User> gsonRequest =
                new GsonRequest<>(Request.Method.POST, urlString, body, User.class,
                        new Response.Listener<User>() {
                            @Override
                            public void onResponse(User user) {

                                // cancel() also fires any OnCancelListener on the dialog, unlike
                                // the dismiss() calls used elsewhere.
                                if (progressDialog != null) progressDialog.cancel();

                                Timber.d(MSG_RESPONSE, user.toString());

                                // The plain password goes on to handleUserLogin, where SettingsMy
                                // receives it while insertUser stores NULL.
                                handleUserLogin(user, passWord);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (progressDialog != null) progressDialog.cancel();

                        NetworkResponse networkResponse = error.networkResponse;

                        // Only a 400 response with a body is examined. Timeouts, missing responses
                        // and other status codes just close the dialog silently.
                        if (networkResponse != null && networkResponse.data != null) {
                            switch (networkResponse.statusCode) {
                                case 400:

                                    // new String(byte[]) decodes with the platform default
                                    // charset, which is UTF-8 on Android.
                                    String json = new String(networkResponse.data);

                                    try {
                                        JSONObject jsonObject = new JSONObject(json);

                                        // getString throws if either key is absent, so a 400 body
                                        // must carry both error and error_description to reach the
                                        // switch.
                                        String responseError = jsonObject.getString("error");
                                        String responseErrorDesc = jsonObject.getString("error_description");

                                        if (responseError != null && responseErrorDesc != null) {
                                            // Maps the OAuth-style error code to a dialog. For
                                            // example,
                                            // {"error":"invalid_grant","error_description":"..."}
                                            // shows the incorrect-login text from resources.
                                            switch (responseError) {
                                                case "unactivated_user":
                                                    // For this code, error_description is stored through
                                                    // setUserCodeSentToServer before the dialog appears.
                                                    SettingsMy.setUserCodeSentToServer(responseErrorDesc);
                                                    WarnDialog.newInstance(
                                                            "Đăng nhập thất bại"
                                                            , "Tài khoản chưa được kích hoạt. Vui lòng thử lại sau"
                                                            , new PopupInterface() {
                                                                @Override
                                                                public void successDialog() {

                                                                }

                                                                @Override
                                                                public void yesOption() {

                                                                }

                                                                @Override
                                                                public void noOption() {

                                                                }

                                                                @Override
                                                                public void warnDialog() {

                                                                }
                                                            }
                                                    ).show(getSupportFragmentManager(), "WarnDialog");
                                                    break;
                                                case "invalid_grant":
                                                    WarnDialog.newInstance(
                                                            "Đăng nhập thất bại"
                                                            , getString(R.string.Incorrect_login)
                                                            , new PopupInterface() {
                                                                @Override
                                                                public void successDialog() {

                                                                }

                                                                @Override
                                                                public void yesOption() {

                                                                }

                                                                @Override
                                                                public void noOption() {

                                                                }

                                                                @Override
                                                                public void warnDialog() {

                                                                }
                                                            }
                                                    ).show(getSupportFragmentManager(), "WarnDialog");
                                                    break;
                                                // Raised when the server rejects the pairing between
                                                // the account and the device id sent in the imei
                                                // field.
                                                case "invalid_UserImei":
                                                    WarnDialog.newInstance(
                                                            "Đăng nhập thất bại"
                                                            , "Số imei và tài khoản không trùng khớp. Vui lòng thử lại"
                                                            , new PopupInterface() {
                                                                @Override
                                                                public void successDialog() {

                                                                }

                                                                @Override
                                                                public void yesOption() {

                                                                }

                                                                @Override
                                                                public void noOption() {

                                                                }

                                                                @Override
                                                                public void warnDialog() {

                                                                }
                                                            }
                                                    ).show(getSupportFragmentManager(), "WarnDialog");
                                                    break;
                                                // Unrecognised error codes are ignored, leaving the
                                                // user on the form with no message.
                                                default:
                                                    break;
                                            }
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }

                                    break;
                            }
                        }
                    }
                }, getSupportFragmentManager(), null, true);

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);

        // This tag is the one onStop cancels, so a login still in flight when the activity stops
        // is dropped.
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "login_dialog_requests");
    }

    @Override
    public void exportData() {
        // Entry point used by the fragment; the copy and the email hand-off both happen inside
        // export.
        export();
    }

    /**
     * Copies the live database under a new numbered name and then calls shareViaEmail. Any
     * exception shows its text in a toast and skips sharing.
     */
    private void export() {

        try {
            // From Android 10 the file is written through MediaStore into
            // Documents/ApolloDMSFIT/Database, so no storage permission is needed for this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File fileToProcess = getDatabasePath("dmsapollo.db");
                ContentValues values = new ContentValues();
                // The counter is raised and saved before writing, so each export gets a new name:
                // a stored 4 produces dmsapollo_5.db. shareViaEmail rebuilds the same name from
                // this saved value.
                int s = SettingsMy.getParam("dbname");
                s++;
                SettingsMy.putParamInt("dbname", s);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "dmsapollo_" + s + ".db");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/x-sqlite3");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/ApolloDMSFIT/Database/");
                // insert creates the entry in the external Files collection and returns the
                // content URI that is then opened for writing.
                Uri uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                OutputStream out = getContentResolver().openOutputStream(uri);
                // The whole database is buffered in one byte array sized from File.length() before
                // being written to the MediaStore stream.
                int size = (int) fileToProcess.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileToProcess));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                out.write(bytes);
                out.close();
            } else {
                // Before Android 10 the copy goes straight to the external storage root, which
                // relies on the WRITE_EXTERNAL_STORAGE grant requested earlier. If the root is not
                // writable, nothing is copied and shareViaEmail then reports the missing file.
                File sd = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();

                if (sd.canWrite()) {
                    // mkdirs creates both nested folders in one call when they are absent.
                    if (!(new File(Environment.getExternalStorageDirectory() + "/ApolloDMSFIT/Database").exists())) {
                        new File(Environment.getExternalStorageDirectory() + "/ApolloDMSFIT/Database/").mkdirs();
                    }
                    int s = SettingsMy.getParam("dbname");
                    s++;
                    SettingsMy.putParamInt("dbname", s);
                    // Joined with getDataDirectory() this points at
                    // /data/data/com.evroro.dmsapollo/databases/dmsapollo.db; java.io.File
                    // collapses the doubled slashes.
                    String currentDBPath = "//data//" + "com.evroro.dmsapollo" + "//databases//" + "dmsapollo.db";
                    String backupDBPath = "dmsapollo_" + s + ".db";
                    File currentDB = new File(data, currentDBPath);
                    File backupDB = new File(Environment.getExternalStorageDirectory() + "/ApolloDMSFIT/Database/", backupDBPath);

                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies src.size() bytes from position 0 of the source channel into the new
                    // backup file.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }

            shareViaEmail();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the newest export to three fixed recipient addresses through an ACTION_SEND intent and
     * closes this activity once an email app starts.
     */
    private void shareViaEmail() {
        try {
            String[] TO = {"admin1@mail.example", "admin2@mail.example", "admin3@mail.example"};

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Gửi data cho admin - ");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Xuất Database Apollo DMS(FIT)");

            Uri path;
            // Uses the counter value saved by export, so the name matches the file just written.
            String fileName = "dmsapollo_" + SettingsMy.getParam("dbname") + ".db";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later the exported file is located by name through
                // Utils.getUriFromDocument rather than by a file path.
                path = Utils.getUriFromDocument(fileName, getBaseContext());
            } else {
                //Lấy file xuống thư mục Document rồi share.
                String filePath = Environment.getExternalStorageDirectory() + "/ApolloDMSFIT/Database/" + fileName;
                //Trường hợp xuất file DB lên document không thành công
                File file = new File(filePath);
                // If the copy did not produce a readable file, the activity is closed with a toast
                // instead of sending an empty attachment.
                if (!file.exists() || !file.canRead()) {
                    Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The authority must match a FileProvider declared for this app, and the file must
                // lie under one of its configured paths, or getUriForFile throws into the outer
                // catch.
                path = FileProvider.getUriForFile(this, "com.evroro.dmsapollo.imageprovider", file);
            }

            // Lets the receiving email app read the content URI without holding any storage
            // permission of its own.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setDataAndType(path, getContentResolver().getType(path));
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);

            try {
                startActivity(emailIntent);
                // The login screen closes after the email app launches; if no app can handle the
                // intent, it stays open with a toast.
                finish();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any other failure, such as an exception from getUriForFile, is only printed to
            // standard output; nothing is shown to the user.
            System.out.println("is exception raises during sending mail" + e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // the activity is in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LocalBroadcastManager only delivers intents sent within this app's own process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only login requests are cancelled; requests queued under "product_requests", such as the
        // version check and token registration, keep running.
        MyApplication.getInstance().cancelPendingRequests("login_dialog_requests");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the keep-screen-on window flag; clearing a flag that is not set has no effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Single-method callback for delivering a Location; the mLocationCallback field is declared
     * with this type.
     */
    public interface LocationCallback {
        void handleNewLocation(Location location);
    }
}
