/*
 * Drives the logged-in app through Device against the stub server to check the route and location
 * maps, the GPS tracker with its batches and mock-location guard, and the background upload. Most
 * tests go through start, which launches, logs in SM01, optionally runs the first sync, and only
 * then opens the app's database into db, which count and the fixture inserts depend on. Map checks
 * read the GoogleMap that a map view delivers asynchronously. GPS tests feed fixes through fix,
 * which first advances the main looper by three seconds. Upload tests seed unsynced rows with
 * visitsLeftUnsynced, launch again, and compare the server's tables, the IsSync flags and the Log
 * table. GlobaDataHolder's static lat and accuracy are read as the app's current position.
 */
package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.LoginPageActivity;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.start.Device;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The route map, the location tab and a shop's position (through the stand-ins for the
 * maps and location libraries), GPS tracking with its batches and mock-location guard, and the
 * background upload of SyncService, from a logged-in start against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapGpsJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Assigned only in start, so count and visitsLeftUnsynced need start to have run first.
     */
    private SQLiteDatabase db;
    private final LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    /**
     * LocalDate.toString gives ISO year-month-day, the date prefix of the VisitDate and OrderDate
     * strings written below.
     */
    private final String today = LocalDate.now().toString();

    /** The app started and SM01 logged in, with the first sync if asked; log gets the device's notes. */
    private Device start(PrintStream log, boolean sync) {
        Device d = Device.launch(log);
        d.login("SM01", "123456");
        if (sync) {
            d.sync();
        }
        // Opened after the login and the optional sync, so queries see the same file the app
        // filled.
        db = Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db");
        return d;
    }

    private long count(String sql, String... args) {
        // Binds the arguments and returns the first column of the first row, which suits COUNT(*)
        // queries.
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    /**
     * The map arrives through a callback that can only run once the looper idles; the
     * AtomicReference lets the lambda hand it out. The result is null if the callback never ran.
     */
    private static GoogleMap map(Device d) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) d.find("map_view")).getMapAsync(map::set);
        d.idle();
        return map.get();
    }

    private static String text(Device d, String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    /** The counters: ordered, no order, closed, not visited. */
    private static String counters(Device d) {
        // Concatenates the four counter texts, so "1111" means one shop in each state.
        return text(d, "tv_num_success") + text(d, "tv_num_warning") + text(d, "tv_num_fail") + text(d, "tv_num_no");
    }

    /** A GPS fix three seconds after the last, as the tracker asks for them. */
    private static void fix(Device d, double lat, float accuracy) {
        // Advancing the main looper clock by three seconds lets the tracker's interval pass before
        // each new fix. The longitude is always 106.70.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        d.gps(lat, 106.70, accuracy);
    }

    @Test
    public void routeMapColoursTodaysVisitsAndItsInfoWindowOpensTheShopAndItsPosition() {
        Device d = start(System.out, true);
        // Today KH001 ordered after a no-order visit, KH002 did not order, KH003 was closed;
        // KH006's order is yesterday's.
        String yesterday = LocalDate.now().minusDays(1) + " 10:00:00";
        // The SQL leaves yesterday's timestamp unformatted because LocalDate plus a string already
        // yields "yyyy-MM-dd 10:00:00".
        db.execSQL("INSERT INTO [Order] (Code, CustCode, OrderDate, Salesman, IsSync) VALUES ('SM01_M1', 'KH001', ?, 'SM01', 'false'), ('SM01_M2', 'KH006', ?, 'SM01', 'false')", new Object[]{today + " 09:00:00", yesterday});
        db.execSQL("INSERT INTO OMNoOrder (CustomerCode, SalesmanCode, VisitDate, IsSync) VALUES ('KH001', 'SM01', ?, 'false'), ('KH002', 'SM01', ?, 'false')", new Object[]{today + " 08:00:00", today + " 09:30:00"});
        db.execSQL("INSERT INTO OutletPicsTracking (CustCode, UserCode, VisitDate, IsClose, IsSync) VALUES ('KH003', 'SM01', ?, '1', 'false')", new Object[]{today});

        d.click("view_map");
        d.settle(10);
        assertTrue(d.screen().contains("txtTitle AppCompatTextView \"Bản đồ\""));
        assertEquals("Tuyến 1 - Quận 1", ((Spinner) d.find("spinner_tuyen")).getSelectedItem().toString());
        // KH001 counts as ordered even though it also has an earlier no-order visit, KH002 as no
        // order, KH003 as closed, and one shop as not visited. KH006's order from yesterday does
        // not count.
        assertEquals("1111", counters(d));
        GoogleMap map = map(d);
        assertEquals(4, map.getMarkers().size());
        // An unaccented query matches KH002's accented name, leaving counters "0100". Marker
        // titles read Code_Name, and snippets are the address followed by ", ".
        d.type("customer_input", "phuc loc");
        assertEquals("0100", counters(d));
        Marker shop = map.getMarkers().get(0);
        assertEquals("KH002_Đại lý Phúc Lộc", shop.getTitle());
        assertEquals("45 Nguyễn Huệ, P. Bến Nghé, Q.1, ", shop.getSnippet());
        d.type("customer_input", "");
        assertEquals(4, map.getMarkers().size());

        // The info window opens the shop screen titled "Code - Name". Its map button then shows
        // one marker at the shop's stored coordinates, with the camera at zoom 16.
        map.performInfoWindowClick(shop);
        d.settle(10);
        assertEquals("KH002 - Đại lý Phúc Lộc", text(d, "txt_cust_name"));
        d.click("img_map");
        d.settle(10);
        assertTrue(d.screen().contains("\"Vị trí cửa hàng\""));
        List<Marker> position = map(d).getMarkers();
        assertEquals(1, position.size());
        assertEquals(10.7736, position.get(0).getPosition().latitude, 1e-9);
        assertEquals(106.7038, position.get(0).getPosition().longitude, 1e-9);
        assertEquals(16, map(d).getCameraPosition().zoom, 0);
    }

    @Test
    public void locationTabShowsTheRouteChosenInItsSpinner() {
        Device d = start(System.out, true);
        d.click("action_location");
        d.settle(10);
        // Index 1 selects the second route, whose two customers are both unvisited ("0002"), with
        // KH004's marker before KH005's.
        d.item("spinner_tuyen", 1);
        d.settle(10);
        assertEquals("0002", counters(d));
        List<Marker> markers = map(d).getMarkers();
        assertEquals("KH004_Siêu thị mini Hòa Bình", markers.get(0).getTitle());
        assertEquals("KH005_Đại lý Bảy Hiền", markers.get(1).getTitle());

        // Without the location permission the map still shows the routes and their customers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        d.back();
        d.click("action_location");
        d.settle(10);
        assertEquals("Tuyến 1 - Quận 1", ((Spinner) d.find("spinner_tuyen")).getSelectedItem().toString());
    }

    @Test
    public void tenFixesAreStoredAndUploadedAndTheLastOneIsTheCurrentPosition() throws Exception {
        // The sync stops the tracking and starts it again: each fix must still count once.
        Device d = start(System.out, true);
        // Nine fixes at latitudes 10.771 to 10.779 with accuracies 1 to 9 update the current
        // position each time, yet no row is stored until a batch reaches ten.
        for (int i = 1; i <= 9; i++) {
            fix(d, 10.770 + i / 1000.0, i);
        }
        assertEquals(10.779, GlobaDataHolder.lat, 1e-9);
        assertEquals(9, GlobaDataHolder.accuracy, 0);
        assertEquals(0, count("SELECT COUNT(*) FROM RealTimeGPS"));

        // The tenth fix flushes the batch; while the server is down the rows stay unsynced.
        server.server().down(true);
        // The tenth fix flushes all ten rows; the stored text forms are '10.78' for the latitude
        // and '4.0' for the float accuracy.
        fix(d, 10.780, 4);
        d.settle(10);
        assertEquals(10, count("SELECT COUNT(*) FROM RealTimeGPS WHERE UserCode = 'SM01' AND IsSync = 'false' AND IsMock = 'False'"));
        assertEquals(1, count("SELECT COUNT(*) FROM RealTimeGPS WHERE Lat = '10.78' AND Accuracy = '4.0'"));

        server.server().down(false);
        // Ten more fixes at 10.791 to 10.800 make a second batch. With the server back, both
        // batches (20 rows) end up synced, so the rows left by the failed upload are sent again.
        // The last uploaded latitude is 10.79 + 10/1000 = 10.8.
        for (int i = 1; i <= 10; i++) {
            fix(d, 10.79 + i / 1000.0, 5);
        }
        d.settle(10);
        assertEquals(20, count("SELECT COUNT(*) FROM RealTimeGPS WHERE IsSync = 'true'"));
        List<JsonObject> uploaded = server.server().table("RealTimeGPS");
        assertEquals(10.8, uploaded.get(uploaded.size() - 1).get("Lat").getAsDouble(), 1e-9);
        assertEquals(10.8, GlobaDataHolder.lat, 1e-9);
    }

    @Test
    public void gpsOffAsksToOpenTheSettingsAndAMockFixLogsTheUserOut() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Device d = start(new PrintStream(log, true), true);
        // With the GPS provider disabled, taking the new customer's photo asks to open the GPS.
        // button1 is the dialog's positive button, which logs the location settings intent.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The photo of a new customer wants a position.
        d.click("view_sale");
        d.settle(10);
        d.menu("action_setting");
        d.settle(10);
        d.menu("action_add_customer");
        d.settle(10);
        d.click("img_view");
        assertTrue(d.screen().contains("Location not available, Open GPS?"));
        d.click("button1");
        assertTrue(log.toString(), log.toString().contains("android.settings.LOCATION_SOURCE_SETTINGS"));
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(d, 10.7736, 5);
        // The fix passed with the extra true flag is the mock one; it logs the user out behind the
        // warning dialog.
        d.gps(21.0278, 105.8342, 3, true);
        d.settle(10);
        String screen = d.screen();
        assertTrue(screen, screen.contains("WarnDialog") && screen.contains("Phát hiện vị trí giả"));
        assertNull(SettingsMy.getActiveUser());
        // The tracking has stopped: no later fix reaches the app.
        fix(d, 10.7000, 5);
        assertEquals(21.0278, GlobaDataHolder.lat, 1e-9);
        // Back does not dismiss the warning: only its button does, to the login screen.
        d.back();
        assertTrue(d.screen().contains("Phát hiện vị trí giả"));
        d.click("btn_close");
        d.settle(10);
        assertTrue(d.activity() instanceof LoginPageActivity);
    }

    /** Back from a root screen returns to Home, and on Home leaves the app, whose tracker then stops. */
    @Test
    public void backReturnsHomeThenLeavesTheAppAndItsTrackerStops() {
        Device d = start(System.out, true);
        d.click("action_location");
        d.settle(10);
        // layout_back returns to Home, recognised by txt_profit. A further back leaves the app
        // with no activity, yet the user stays active.
        d.click("layout_back");
        assertTrue(d.screen().contains("txt_profit"));
        d.back();
        assertNull(d.activity());
        assertEquals("SM01", SettingsMy.getActiveUser().getUserCode());

        // The next start logs in by itself; only its tracker stores the fixes.
        d = Device.launch(System.out);
        assertTrue(d.activity() instanceof MainActivity);
        for (int i = 1; i <= 10; i++) {
            fix(d, 10.770 + i / 1000.0, 5);
        }
        // Ten fixes give exactly ten rows, so only the new start's tracker stores them; any
        // tracker left over from the first run adds none.
        assertEquals(10, count("SELECT COUNT(*) FROM RealTimeGPS"));
    }

    /** What a day's visits leave unsynced: an order with its line, a check-in, photos, displays, POSM, a count and a no-order visit. */
    private void visitsLeftUnsynced() {
        // One shared timestamp marks every seeded row as part of a single visit made this morning.
        String now = today + " 09:00:00";
        db.execSQL("INSERT INTO [Order] (Code, CpnyCode, TranType, Type, CustCode, TotalQty, Amount, OrderDate, Salesman, Status, SiteCode, IsSync) VALUES ('SM01_B0001', 'APL', 'IN', 'B', 'KH002', '10', '110000', ?, 'SM01', 'H', 'KHO01', 'false')", new Object[]{now});
        db.execSQL("INSERT INTO OrderDetail (Code, OrderCode, CpnyCode, ProductCode, Qty, Price, Amount, TxbAmt, TaxAmt, OrigAmt, FreeItem, IsSync) VALUES ('B1', 'SM01_B0001', 'APL', 'P001', '10', '11000', 110000, 100000, 10000, 110000, '0', 'false')");
        db.execSQL("INSERT INTO LocationTracking (CpnyCode, UserCode, CustCode, Type, SessionTime, Lat, Lng, Accuracy, IsSync) VALUES ('APL', 'SM01', 'KH002', 'CI', ?, 10.77, 106.70, 5, 'false')", new Object[]{now});
        db.execSQL("INSERT INTO OutletPicsTracking (CpnyCode, UserCode, CustCode, VisitDate, TypeOfShootID, ImageName, SessionTime, IsClose, IsSync, IsSyncImage) VALUES ('APL', 'SM01', 'KH002', ?, '1', 'SM01_KH002_B1.jpg', ?, '0', 'false', 'false')", new Object[]{today, now});
        db.execSQL("INSERT INTO DisplayDetail (DisplayCode, CustCode, DisplayBreakCode, CpnyCode, Status, IsSync) VALUES ('TB02', 'KH002', 'M1', 'APL', 'H', 'false')");
        db.execSQL("INSERT INTO DisplayTracking (CpnyCode, UserCode, CustCode, VisitDate, DisplayCode, ImageName, SessionTime, Qty, Status, IsSync, IsSyncImage) VALUES ('APL', 'SM01', 'KH002', ?, 'TB01', 'SM01_KH002_TB01.jpg', ?, '1', 'H', 'false', 'false')", new Object[]{today, now});
        db.execSQL("INSERT INTO POSMTracking (CpnyCode, UserCode, CustCode, VisitDate, ProductCode, ImageName, SessionTime, Qty, Status, IsSync, IsSyncImage) VALUES ('APL', 'SM01', 'KH002', ?, 'PO01', 'SM01_KH002_PO01.jpg', ?, '2', 'H', 'false', 'false')", new Object[]{today, now});
        db.execSQL("INSERT INTO OutletCountStock (CpnyCode, UserCode, CustCode, VisitDate, ProductCode, Qty, Status, IsSync) VALUES ('APL', 'SM01', 'KH002', ?, 'P002', '7', 'H', 'false')", new Object[]{today});
        db.execSQL("INSERT INTO OMNoOrder (CpnyCode, SalesmanCode, CustomerCode, VisitDate, ReasonCode, Status, IsSync) VALUES ('APL', 'SM01', 'KH003', ?, 'R01', 'H', 'false')", new Object[]{now});
        // Only the outlet photo gets a file, an 8×8 bitmap under its image name. The display and
        // POSM images have none, which the upload test relies on when two image flags stay
        // unsynced.
        ImageUtils.createDirectoryAndSaveFile(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "SM01_KH002_B1.jpg", "", 0, 0, () -> { });
    }

    private boolean onServer(String table, String key, String value) throws Exception {
        // Rows lacking the key are skipped before get is called; a row matches when that key's
        // value as a string equals the given one.
        return server.server().table(table).stream().anyMatch(row -> row.has(key) && row.get(key).getAsString().equals(value));
    }

    @Test
    public void theNextStartUploadsWhatTheVisitsLeftAndFlagsIt() throws Exception {
        start(System.out, false);
        visitsLeftUnsynced();
        // A no-order visit dated yesterday for KH004 must be uploaded too, since the loop below
        // expects no unsynced OMNoOrder rows.
        db.execSQL("INSERT INTO OMNoOrder (CpnyCode, SalesmanCode, CustomerCode, VisitDate, ReasonCode, Status, IsSync) VALUES ('APL', 'SM01', 'KH004', ?, 'R01', 'H', 'false')", new Object[]{LocalDate.now().minusDays(1) + " 09:00:00"});
        // A fresh launch runs the upload; settle(30) gives the chained requests time to finish.
        Device.launch(System.out).settle(30);
        assertTrue(onServer("Order", "Code", "SM01_B0001"));
        assertTrue(onServer("OrderDetail", "Code", "B1"));
        // On the server, the tracking tables hold the photo name under Image, while the Image
        // table holds it under ImageName.
        assertTrue(onServer("OutletPicsTracking", "Image", "SM01_KH002_B1.jpg"));
        assertTrue(onServer("DisplayTracking", "Image", "SM01_KH002_TB01.jpg"));
        assertTrue(onServer("POSMTracking", "Image", "SM01_KH002_PO01.jpg"));
        assertTrue(onServer("Image", "ImageName", "SM01_KH002_B1.jpg"));
        assertTrue(onServer("OM_NoOrder", "CustomerCode", "KH003"));
        for (String table : new String[]{"[Order]", "OrderDetail", "LocationTracking", "OutletPicsTracking", "DisplayDetail", "DisplayTracking", "POSMTracking", "OutletCountStock", "OMNoOrder"}) {
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table + " WHERE IsSync = 'false'"));
        }
        assertEquals(0, count("SELECT COUNT(*) FROM OutletPicsTracking WHERE IsSyncImage = 'false'"));
        // The display and POSM photos were not found on the phone: they wait for the next pass.
        assertEquals(2, count("SELECT (SELECT COUNT(*) FROM DisplayTracking WHERE IsSyncImage = 'false') + (SELECT COUNT(*) FROM POSMTracking WHERE IsSyncImage = 'false')"));
        // An empty Log table shows that no upload step failed.
        assertEquals(0, count("SELECT COUNT(*) FROM Log"));
    }

    @Test
    public void aRefusedUploadStopsTheChainAndIsLogged() throws Exception {
        start(System.out, false);
        visitsLeftUnsynced();
        // With the server down, the only logged line is uploadOrder with HTTP 503 (LogType plus
        // the first 8 characters of Descr). Both the order and the no-order visit stay unsynced,
        // and no later step logs its own failure.
        server.server().down(true);
        Device.launch(System.out).settle(30);
        assertEquals("uploadOrder HTTP 503", DatabaseUtils.stringForQuery(db, "SELECT group_concat(LogType || ' ' || substr(Descr, 1, 8)) FROM Log", null));
        assertEquals(1, count("SELECT COUNT(*) FROM [Order] WHERE IsSync = 'false'"));
        assertEquals(1, count("SELECT COUNT(*) FROM OMNoOrder WHERE IsSync = 'false'"));
    }
}
