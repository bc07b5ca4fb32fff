/*
 * Drives the app through the Device helper under Robolectric against the stub server, checking
 * what a launch and a login leave in the local SQLite file and the preferences, how refused logins
 * appear as dialogs, and the jobs reachable from the login screen. Each test begins with
 * Device.launch, whose PrintStream receives the device's notes. Tests that pass an autoflushing
 * stream over the shared log buffer then search that text for the intents the app started.
 * Database.initDatabase opens the same file the app uses, so its tables can be queried directly.
 * The rule field is created anew for each test instance.
 */
package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.evroro.dmsapollo.LoginPageActivity;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.start.Device;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launch, the login and its refusals, the push token, the database export and the
 * clearing of old photos, from the login screen against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the device's notes only in tests that wrap it in a PrintStream for Device.launch;
     * tests launched with System.out leave it empty.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Test
    public void launchPreparesTheDatabaseThenLoginOpensMainAndTheNextLaunchSkipsTheLogin() {
        Device d = Device.launch(new PrintStream(log, true));
        SQLiteDatabase db = Database.initDatabase(app, "dmsapollo.db");
        // These checks need only column names, read through a LIMIT 0 query, and they pass before
        // any login, so the launch alone creates or upgrades the schema.
        assertTrue(columns(db, "OrderDetail").containsAll(List.of("isPromotion", "DocDiscPercent", "LineDiscManualAuto")));
        assertTrue(columns(db, "OM_Frequency").containsAll(List.of("IsSync", "VisitSort", "MonSort", "SunSort")));
        assertTrue(columns(db, "DisplayHeader").containsAll(List.of("DisplayStartDate", "RegEndDate")));
        assertTrue(columns(db, "RealTimeGPS").contains("IsMock"));
        // Both permissions must already be granted right after the launch, before any screen has
        // asked for them.
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES));
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));

        d.login("SM01", "123456");
        assertTrue(d.activity() instanceof MainActivity);
        // The stored user keeps the server's name and a non-empty token but a null Password
        // column, so the typed password is not written to the User table.
        try (Cursor c = db.rawQuery("SELECT Code, Name, Password, Token FROM User", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("SM01", c.getString(0));
            assertEquals("Nguyễn Văn An", c.getString(1));
            assertNull(c.getString(2));
            assertFalse(c.getString(3).isEmpty());
        }
        assertEquals("SM01", SettingsMy.getActiveUser().getUserCode());
        // The serialized active user in the preferences must not contain the password text either.
        assertFalse(SettingsMy.getSettings().getString(SettingsMy.PREF_ACTIVE_USER, "").contains("123456"));
        // A second launch goes straight to MainActivity because an active user is stored.
        assertTrue(Device.launch(System.out).activity() instanceof MainActivity);

        // Without the automatic time, the logged-in user gets the warning instead of the home screen.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        // Drops the activities already queued, so that getNextStartedActivity below sees only what
        // this login screen starts.
        shadowOf(app).clearNextStartedActivities();
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        // Runs the posted main-thread work so that the dialog exists before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("WarnDialog") != null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRefusesEmptyFieldsAndEachServerError() {
        Device d = Device.launch(System.out);
        d.click("login_email_confirm");
        String screen = d.screen();
        // With limit -1, split keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, including one that ends the text. Two empty fields give 2, and after the
        // user code is typed only the password's message remains, giving 1.
        assertEquals(2, screen.split("Vui lòng nhập thông tin này", -1).length - 1);
        d.type("login_email_phone_wrapper", "SM01");
        d.click("login_email_confirm");
        assertEquals(1, d.screen().split("Vui lòng nhập thông tin này", -1).length - 1);

        // Each row is user, password and the expected refusal text: a wrong password for SM01, the
        // SM02 account, and a login by the number 0901000004.
        String[][] cases = {
                {"SM01", "sai-mat-khau", "Tên đăng nhập hoặc mật khẩu không đúng."},
                {"SM02", "123456", "Tài khoản chưa được kích hoạt. Vui lòng thử lại sau"},
                {"0901000004", "123456", "Số imei và tài khoản không trùng khớp. Vui lòng thử lại"}};
        for (String[] c : cases) {
            d.login(c[0], c[1]);
            screen = d.screen();
            // The whole screen dump is the assertion message, so a failure prints what was
            // actually shown. The dialog tag, the common failure title and the case's own text
            // must all appear.
            assertTrue(screen, screen.contains("WarnDialog") && screen.contains("Đăng nhập thất bại") && screen.contains(c[2]));
            d.click("btn_close");
        }
        // After all three refusals, the code recorded as sent is SM02, the second case's user, not
        // the number typed last.
        assertEquals("SM02", SettingsMy.getUserCodeSentToServer());
        assertTrue(d.activity() instanceof LoginPageActivity);
        assertNull(SettingsMy.getActiveUser());
    }

    @Test
    public void anOldVersionNoServerOrAManualClockStopsTheLogin() throws Exception {
        Device d = Device.launch(new PrintStream(log, true));
        // A single AppVersion row with Version 1.1 replaces the server's table; the login then
        // stops at the update dialog, and closing it logs a VIEW intent to a market details link.
        JsonObject current = new JsonObject();
        current.addProperty("Version", "1.1");
        server.server().put("AppVersion", List.of(current));
        d.login("SM01", "123456");
        String screen = d.screen();
        assertTrue(screen, screen.contains("Cập nhật phiên bản mới"));
        d.click("btn_close");
        assertTrue(log.toString(), log.toString().contains("act=android.intent.action.VIEW dat=market://details"));

        // With the server down, the login stops at the connection error and no user becomes
        // active.
        server.server().down(true);
        d.login("SM01", "123456");
        assertTrue(d.screen().contains("Không có kết nối internet"));
        d.click("btn_close");
        assertNull(SettingsMy.getActiveUser());

        server.server().down(false);
        // The server is back but automatic time is off, so the login stops at the time-zone
        // warning, and closing it opens the date settings.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        d.login("SM01", "123456");
        screen = d.screen();
        assertTrue(screen, screen.contains("Thiết lập múi giờ hệ thống sai"));
        d.click("btn_close");
        assertTrue(log.toString().contains(Settings.ACTION_DATE_SETTINGS));
        assertTrue(d.activity() instanceof LoginPageActivity);
        assertNull(SettingsMy.getActiveUser());
    }

    @Test
    public void aPendingPushTokenIsSentAfterTheLogin() throws Exception {
        Device d = Device.launch(System.out);
        // The token is handed to the app before the login, so it is pending when the login
        // succeeds.
        d.token("fcm-token-01");
        d.login("SM01", "123456");
        // Exactly one DeviceToken row reaches the server, carrying the token, the user code and
        // the Android screen tag.
        List<JsonObject> sent = server.server().table("DeviceToken");
        assertEquals(1, sent.size());
        assertEquals("fcm-token-01", sent.get(0).get("TokenValue").getAsString());
        assertEquals("SM01", sent.get(0).get("UserName").getAsString());
        assertEquals("Android", sent.get(0).get("CreatedScreen").getAsString());
        // Once sent, the pending token is cleared to an empty string.
        assertEquals("", SettingsMy.getTokenSentToServer());
        assertTrue(d.activity() instanceof MainActivity);
    }

    @Test
    public void theVersionLabelExportsTheDatabaseToAnEmail() throws Exception {
        Device d = Device.launch(new PrintStream(log, true));
        // Tapping the version label starts a SEND intent and leaves no activity on screen.
        d.click("txt_copyright");
        assertTrue(log.toString(), log.toString().contains("act=android.intent.action.SEND"));
        assertNull(d.activity());

        // The exported copy is found by its display name in the external Files collection, and its
        // bytes must equal the app's database file exactly.
        Uri exported = media(MediaStore.Files.getContentUri("external"), "dmsapollo_1.db").get(0);
        try (InputStream in = app.getContentResolver().openInputStream(exported)) {
            assertArrayEquals(Files.readAllBytes(app.getDatabasePath("dmsapollo.db").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void clearingOldPhotosAsksToDeleteThoseOlderThanSevenDays() throws Exception {
        Device d = Device.launch(System.out);
        d.click("txt_clearCache");
        // Toasts appear in the screen dump as toast followed by the quoted text; with no photos,
        // only this message appears.
        assertTrue(d.screen().contains("toast \"Không có hình ảnh nào để xóa\""));

        // Photos added 8 days ago and 1 day ago fall on either side of the seven-day limit.
        photo("IMG_OLD.jpg", 8);
        photo("IMG_NEW.jpg", 1);
        // The phone asks the user, who confirms: only the old photo is deleted.
        d.click("txt_clearCache");
        assertTrue(media(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "IMG_OLD.jpg").isEmpty());
        assertEquals(1, media(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "IMG_NEW.jpg").size());
    }

    /**
     * The brackets quote the table name. LIMIT 0 returns no rows, yet the cursor still reports
     * every column name.
     */
    private static List<String> columns(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT * FROM [" + table + "] LIMIT 0", null)) {
            return Arrays.asList(c.getColumnNames());
        }
    }

    /** A photo of the app's image folder, added days ago. */
    private Uri photo(String name, int days) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ApolloDMSFIT/Images/");
        // DATE_ADDED is written by a separate update after the insert, in seconds since the epoch.
        // For 8 days it is now/1000 − 8 × 86400 = now − 691200 s, and the L suffix keeps the
        // product a long.
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        values.clear();
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - days * 86400L);
        resolver.update(uri, values, null, null);
        return uri;
    }

    /**
     * Builds one content URI per row whose display name matches exactly, by appending the row's
     * _ID to the collection; the list is empty when nothing matches.
     */
    private List<Uri> media(Uri collection, String name) {
        List<Uri> uris = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            while (c.moveToNext()) {
                uris.add(Uri.withAppendedPath(collection, c.getString(0)));
            }
        }
        return uris;
    }
}
