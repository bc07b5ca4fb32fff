/*
 * Drives the full two-way sync from the bottom bar's sync tab against the stub server and checks
 * the result on both sides. Every test starts with loggedIn, which also opens the app's database
 * into db. The helpers then seed unsynced rows with plain SQL, tap action_sync, wait with settle,
 * and compare local counts (count) with the server's stored rows (onServer, ofSM01). The four
 * tests cover a complete sync, a refused upload that stops the chain and is reported by the next
 * sync, the checks that stop a sync before it starts, and an empty server table that leaves the
 * local rows in place.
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

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.start.Device;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/**
 * The full two-way sync (ProgressSyncDialog) from the bottom bar's sync tab, against the
 * stub server. NATIVE graphics: the photo upload decodes the image files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncJobTest {
    /**
     * The ISO date of the day the test runs, so the seeded visit rows fall on that day. NOW pins
     * them to a fixed time on it.
     */
    private static final String DAY = LocalDate.now().toString();
    private static final String NOW = DAY + " 09:00:00";

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Set only by loggedIn. count and takeOrder read it, so they must run after loggedIn.
     */
    private SQLiteDatabase db;

    private Device loggedIn() {
        Device d = Device.launch(System.out);
        d.login("SM01", "123456");
        db = Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db");
        return d;
    }

    /**
     * Returns the single number of the query's first row, so sql must be a COUNT(*) query.
     */
    private long count(String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    /** The server's rows of the table whose column holds the value. */
    private long onServer(String table, String column, String value) throws Exception {
        // Compares values as exact strings. Rows that lack the column are skipped first, so
        // getAsString is never called on a missing member.
        return server.server().table(table).stream()
                .filter(row -> row.has(column) && row.get(column).getAsString().equals(value)).count();
    }

    /** An order taken on the phone and not yet synced. */
    private void takeOrder() {
        // IsSync is stored as the string 'false', which is what the unsynced-row checks later
        // query. Amount 110000 matches the one detail line: 10 x 11000.
        db.execSQL("INSERT INTO [Order] (Code, CpnyCode, TranType, Type, CustCode, TotalQty, Amount, OrderDate, Salesman, Status, SiteCode, IsSync)"
                + " VALUES ('SM01_T0001', 'APL', 'IN', 'B', 'KH002', '10', '110000', ?, 'SM01', 'H', 'KHO01', 'false')", new Object[]{NOW});
        db.execSQL("INSERT INTO OrderDetail (Code, OrderCode, CpnyCode, ProductCode, Qty, Price, Amount, FreeItem, IsSync)"
                + " VALUES ('00001', 'SM01_T0001', 'APL', 'P001', '10', '11000', 110000, '0', 'false')");
    }

    @Test
    public void syncFromTheHomeScreenUploadsTheDayAndReplacesTheTables() throws Exception {
        Device d = loggedIn();
        // Gives the tracker a fix at 10.7743 before the sync. The sync reports this latitude back
        // to the server in its OM_CheckSync row.
        d.gps(10.7743, 106.7009, 5);
        takeOrder();
        // A customer made on the phone (status 'NW'). Its visit frequency row below points to it
        // through CustomerCode.
        db.execSQL("INSERT INTO Customer (Code, CpnyCode, CustName, Status, Salesman, IsSync) VALUES ('KHNEW1', 'APL', 'Tạp hóa Mới', 'NW', 'SM01', 'false')");
        db.execSQL("INSERT INTO OM_Frequency (CustomerCode, CpnyCode, SalesmanCode, FromDate, Monday, IsSync) VALUES ('KHNEW1', 'APL', 'SM01', ?, 1, 'false')", new Object[]{DAY});
        db.execSQL("INSERT INTO LocationTracking (CpnyCode, UserCode, CustCode, Type, SessionTime, IsSync) VALUES ('APL', 'SM01', 'KH002', 'CI', ?, 'false')", new Object[]{NOW});
        db.execSQL("INSERT INTO OutletPicsTracking (CpnyCode, UserCode, CustCode, VisitDate, TypeOfShootID, ImageName, SessionTime, IsSync, IsSyncImage)"
                + " VALUES ('APL', 'SM01', 'KH002', ?, '1', 'SM01_KH002_1.jpg', ?, 'false', 'false')", new Object[]{DAY, NOW});
        db.execSQL("INSERT INTO DisplayDetail (DisplayCode, CustCode, DisplayBreakCode, CpnyCode, Status, IsSync) VALUES ('TB02', 'KH002', 'M1', 'APL', 'H', 'false')");
        db.execSQL("INSERT INTO DisplayTracking (CpnyCode, UserCode, CustCode, VisitDate, DisplayCode, ImageName, SessionTime, Qty, IsSync, IsSyncImage)"
                + " VALUES ('APL', 'SM01', 'KH001', ?, 'TB01', 'SM01_KH001_TB01.jpg', ?, '1', 'false', 'false')", new Object[]{DAY, NOW});
        db.execSQL("INSERT INTO POSMTracking (CpnyCode, UserCode, CustCode, VisitDate, ProductCode, ImageName, SessionTime, Qty, IsSync, IsSyncImage)"
                + " VALUES ('APL', 'SM01', 'KH002', ?, 'PO01', 'SM01_KH002_PO01.jpg', ?, '2', 'false', 'false')", new Object[]{DAY, NOW});
        db.execSQL("INSERT INTO OutletCountStock (CpnyCode, UserCode, CustCode, VisitDate, ProductCode, Qty, Status, IsSync) VALUES ('APL', 'SM01', 'KH002', ?, 'P002', '7', 'H', 'false')", new Object[]{DAY});
        db.execSQL("INSERT INTO OMNoOrder (CpnyCode, SalesmanCode, CustomerCode, VisitDate, ReasonCode, Status, IsSync) VALUES ('APL', 'SM01', 'KH003', ?, 'R01', 'H', 'false')", new Object[]{NOW});
        // Only two of the three photo rows get an image file. No file is written for the POSM row,
        // which sets up the IsSyncImage check further down.
        ImageUtils.createDirectoryAndSaveFile(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                "SM01_KH002_1.jpg", "", 0, 0, () -> { });
        ImageUtils.createDirectoryAndSaveFile(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                "SM01_KH001_TB01.jpg", "", 0, 0, () -> { });

        d.click("action_sync");
        // Back is pressed while the sync is running. The dialog stays on screen and shows its
        // warning instead of closing.
        d.back();
        String running = d.screen();
        assertTrue(running, running.contains("> ProgressSyncDialog") && running.contains("Không thể thoát khi đang đông bộ dữ liệu"));
        // Up to 120 seconds for the whole chain of uploads and downloads to finish.
        d.settle(120);
        String done = d.screen();
        assertTrue(done, done.contains("Đồng bộ dữ liệu thành công"));
        // The tracker is stopped until the success dialog is closed.
        d.gps(11.0, 107.0, 5);
        // The new fix at 11.0 is ignored while the success dialog is open, so the latitude is
        // still 10.7743. Once the dialog is closed, the same fix is taken.
        assertEquals(10.7743, GlobaDataHolder.lat, 1e-9);
        d.click("btn_close");
        d.gps(11.0, 107.0, 5);
        assertEquals(11.0, GlobaDataHolder.lat, 1e-9);

        // What was new is on the server, and flagged synced on the phone.
        String[] uploaded = {"Customer Code KHNEW1", "OM_Frequency CustomerCode KHNEW1", "Order Code SM01_T0001", "OrderDetail OrderCode SM01_T0001",
                "LocationTracking CustomerCode KH002", "OutletPicsTracking Image SM01_KH002_1.jpg", "DisplayDetail DisplayCode TB02",
                "DisplayTracking Image SM01_KH001_TB01.jpg", "POSMTracking Image SM01_KH002_PO01.jpg", "OutletCountStock ProductCode P002",
                "OM_NoOrder CustomerCode KH003", "Image ImageName SM01_KH002_1.jpg", "Image ImageName SM01_KH001_TB01.jpg", "OM_CheckSync Lat 10.7743"};
        // Each entry is "table column value", split on spaces, so no part may contain a space.
        // Server names can differ from local ones: the local OMNoOrder row arrives as OM_NoOrder.
        for (String row : uploaded) {
            String[] w = row.split(" ");
            // Exactly one server row per entry, so a second upload of the same row would also fail
            // the test.
            assertEquals(row, 1, onServer(w[0], w[1], w[2]));
        }
        assertEquals(1, onServer("OM_CheckSync", "Status", "true"));
        for (String table : new String[]{"Customer", "OM_Frequency", "[Order]", "OrderDetail", "LocationTracking", "OutletPicsTracking",
                "DisplayDetail", "DisplayTracking", "POSMTracking", "OutletCountStock", "OMNoOrder", "OM_CheckSync"}) {
            // Order is written as [Order] because it is an SQL keyword. The other names are used
            // as they stand.
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table + " WHERE IsSync = 'false'"));
        }
        // The POSM photo is not on the phone: its row waits for the next sync.
        assertEquals(0, count("SELECT COUNT(*) FROM DisplayTracking WHERE IsSyncImage = 'false'"));
        // The POSM image file was never written, so its IsSyncImage stays 'false'. The two rows
        // whose photos were saved are flagged.
        assertEquals(1, count("SELECT COUNT(*) FROM POSMTracking WHERE IsSyncImage = 'false'"));
        // After the sync, no user row keeps a stored password.
        assertEquals(0, count("SELECT COUNT(*) FROM User WHERE Password IS NOT NULL"));
        // The order came back from the server (which set its BillDate) in place of the phone's row.
        assertEquals(1, count("SELECT COUNT(*) FROM [Order] WHERE Code = 'SM01_T0001' AND BillDate IS NOT NULL"));
        assertEquals(1, count("SELECT COUNT(*) FROM OM_CheckSync WHERE Status = 'true'"));

        // Each downloaded table holds the server's rows for this salesman (the tables that the
        // server filters by date are left out).
        for (String pair : new String[]{"Customer", "CustomerGroup", "SalesRoute", "Province", "District", "Ward", "Channel", "Product",
                "ProductGroup", "UnitConversion", "SalesPrice", "SalesPriceDetail", "SalesPriceApplyFor", "TypeOfShoot", "DisplayHeader",
                "DisplayDetail", "Reason", "WhseLoc", "Tax", "Order", "OrderDetail", "OMNoOrder=OM_NoOrder", "Configurations",
                "OM_POSM_Regist", "Discount", "DiscSeq", "DiscBreak", "DiscFreeItem", "DiscItem", "DiscCust", "DiscCustClass", "DiscCpny",
                "SI_Cycle", "SI_WeekCycle", "CustNoOrder", "ItemSite", "CustomerInfo", "Frequency",
                "KPI_Overview", "KPI_Report", "StepConfig", "ReportSellOut", "OM_DisplaySalesman", "OM_DiscSeq_Opt",
                "AR_CustomerHistory", "HistoryDisplayTracking", "HistoryAccumulate", "CustomerDistance", "OutletPicsTracking"}) {
            // An entry written as local=server pairs a local table with a differently named server
            // table. For example, "OMNoOrder=OM_NoOrder" compares the local OMNoOrder count with
            // the SM01 rows of the server's OM_NoOrder.
            String local = pair.split("=")[0];
            long expected = server.server().table(pair.contains("=") ? pair.split("=")[1] : pair).stream().filter(SyncJobTest::ofSM01).count();
            assertEquals(pair, expected, count("SELECT COUNT(*) FROM [" + local + "]"));
        }
    }

    @Test
    public void aRefusedUploadStopsTheChainAndIsReportedByTheNextSync() throws Exception {
        Device d = loggedIn();
        takeOrder();
        // The phone's session is one the server no longer knows: it refuses the uploads.
        String token = SettingsMy.getActiveUser().getAccessToken();
        // Replaces the access token through reflection so the server refuses the uploads. The real
        // token is kept in token and put back before the second sync.
        ReflectionHelpers.setField(SettingsMy.getActiveUser(), "accessToken", "expired");
        d.click("action_sync");
        d.settle(60);
        String failed = d.screen();
        assertTrue(failed, failed.contains("> WarnDialog") && failed.contains("Không có kết nối internet"));
        // The failed step is recorded as an unsynced OM_CheckSync row named after it, and the
        // order stays unsynced.
        assertEquals(1, count("SELECT COUNT(*) FROM OM_CheckSync WHERE Status = 'false' AND Message = 'Upload Order' AND IsSync = 'false'"));
        assertEquals(1, count("SELECT COUNT(*) FROM [Order] WHERE IsSync = 'false'"));
        // An empty Product table shows the download steps never ran after the failed upload.
        assertEquals("the chain stopped before the downloads", 0, count("SELECT COUNT(*) FROM Product"));
        assertEquals(0, onServer("Order", "Code", "SM01_T0001"));

        d.click("btn_close");
        String expired = d.screen();
        assertTrue(expired, expired.contains("Phiên đăng nhập đã hết hạn"));
        // Confirms dialogs until none is left, however many the expired-session flow opens.
        while (d.dialog() != null) {
            d.click("md_buttonDefaultPositive");
        }
        ReflectionHelpers.setField(SettingsMy.getActiveUser(), "accessToken", token);
        d.sync();
        assertEquals(1, onServer("Order", "Code", "SM01_T0001"));
        // The failure record kept from the first attempt is uploaded by the second, successful
        // sync.
        assertEquals(1, onServer("OM_CheckSync", "Message", "Upload Order"));
        assertEquals(0, count("SELECT COUNT(*) FROM OM_CheckSync WHERE IsSync = 'false'"));
    }

    @Test
    public void noSyncWithoutPermissionsOrServerOrWithAnOldVersion() throws Exception {
        Device d = loggedIn();
        // Denying the camera permission alone is enough: the permission message appears at once,
        // without settle.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        d.click("action_sync");
        String denied = d.screen();
        assertTrue(denied, denied.contains("Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng"));
        d.click("btn_close");

        // With the server down, the version check fails. It is logged as a 'CheckVersion' failure
        // and the no-connection warning is shown.
        server.server().down(true);
        d.click("action_sync");
        d.settle(60);
        String down = d.screen();
        assertTrue(down, down.contains("> WarnDialog") && down.contains("Không có kết nối internet"));
        assertEquals(1, count("SELECT COUNT(*) FROM OM_CheckSync WHERE Status = 'false' AND Message = 'CheckVersion'"));
        d.click("btn_close");

        server.server().down(false);
        // The server now reports version 1.1. The sync treats this as an update the app must
        // install and ends with no active user.
        server.server().put("AppVersion", List.of(JsonParser.parseString("{\"Version\": \"1.1\"}").getAsJsonObject()));
        d.click("action_sync");
        d.settle(60);
        String old = d.screen();
        assertTrue(old, old.contains("Đã có phiên bản mới. Vui lòng cập nhật ứng dụng để tiếp tục sử dụng."));
        assertNull(SettingsMy.getActiveUser());
    }

    @Test
    public void noChannelsOnTheServerKeepsTheLocalOnesAndTheChainGoesOn() throws Exception {
        Device d = loggedIn();
        db.execSQL("INSERT INTO Channel (Code, Descr) VALUES ('GT', 'Kênh cũ')");
        // An empty Channel list from the server. The local 'GT' row seeded above must survive it.
        server.server().put("Channel", List.of());
        // A server photo row dated DAY, which the sync is expected to download into the local
        // OutletPicsTracking table.
        server.server().put("OutletPicsTracking", List.of(JsonParser.parseString("{\"CpnyCode\": \"APL\", \"SalesmanCode\": \"SM01\","
                + " \"CustomerCode\": \"KH001\", \"VisitDate\": \"" + DAY + "\", \"TypeOfShoot\": \"1\", \"Image\": \"SM01_KH001_1.jpg\"}").getAsJsonObject()));
        d.click("action_sync");
        d.settle(120);
        String done = d.screen();
        // Success shows the chain went on past the empty Channel download to the end.
        assertTrue(done, done.contains("Đồng bộ dữ liệu thành công"));
        assertEquals(1, count("SELECT COUNT(*) FROM Channel WHERE Descr = 'Kênh cũ'"));
        assertEquals("today's photos on the server", 1, count("SELECT COUNT(*) FROM OutletPicsTracking WHERE ImageName = 'SM01_KH001_1.jpg'"));
    }

    /** Whether a server row is one SM01 gets: rows of another salesman are not. */
    private static boolean ofSM01(JsonObject row) {
        // A row belongs to SM01 unless one of these three salesman columns holds another code. A
        // row with none of them, such as a product, counts for every salesman; a row with Salesman
        // "SM02" is left out.
        for (String column : new String[]{"UserCode", "Salesman", "SalesmanCode"}) {
            if (row.has(column) && !row.get(column).getAsString().equals("SM01")) {
                return false;
            }
        }
        return true;
    }
}
