/*
 * Drives the app through a visit the way a salesman would and checks both what the screen shows
 * and what lands in the local SQLite database. Each test first edits the stub server's tables if
 * it needs to, then calls start(), because start() logs in and syncs, and the sync is what brings
 * those edits onto the phone. After that the test taps and types through Device and reads rows
 * back with q. The fields d and db are set only by start(), so every test must call it before it
 * uses either one.
 */
package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;


import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.start.Device;
import com.evroro.dmsapollo.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

/**
 * The visit: check-in, the steps that StepConfig switches on, shop photos, displays,
 * POSM, the stock count and the no-order check-out, walked as SM01 on the stub server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {
    /**
     * Device.screen prints each view as its id name, its simple class name and then its quoted
     * text, so TITLE followed by a quoted title matches the title view showing that title.
     */
    private static final String TITLE = "txtTitle AppCompatTextView ";

    /**
     * edit() reads a table from this rule's server, changes the rows and writes them back.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Replaced on each start() and by restart(), which hands back a new Device.
     */
    private Device d;
    /**
     * Opened only after the sync, so queries see the data the sync wrote.
     */
    private SQLiteDatabase db;

    @Test
    public void checkInSavesTheSessionAndOpensShopPhotos() {
        start();
        checkIn("KH001");
        assertTrue(d.screen().contains(TITLE + "\"Chụp hình cửa hàng\""));
        // The check-in stores the fix that start() set, rounded to 3 places: 10.7743 becomes
        // 10.774 and 106.7009 becomes 106.701, with accuracy 10.
        assertEquals("KH001|10.774|106.701|10", q("SELECT CustCode, ROUND(Lat, 3), ROUND(Lng, 3), Accuracy FROM LocationTracking WHERE Type = 'CI'"));
        assertEquals("KH001", SettingsMy.getSaveData().getCuscode());
        // The next start reopens the visit that is still open.
        d = d.restart();
        assertTrue(d.screen().contains(TITLE + "\"Chụp hình cửa hàng\""));
    }

    @Test
    public void checkInIsRefusedByEachCheck() {
        start();
        db.execSQL("UPDATE OM_CheckSync SET StartSync = '2000-01-01 08:00:00'");
        refused("KH001", false, "Vui lòng đồng bộ dữ liệu trước khi check in.");
        db.execSQL("UPDATE OM_CheckSync SET StartSync = ?", new Object[]{Utils.getDay()});
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS off, the refusal comes before the info dialog, so asked is false.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        refused("KH001", false, "Không thể xác định vị trí hiện tại của bạn");
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Accuracy 250 passes the info dialog but is refused at Check in.
        d.gps(10.7743, 106.7009, 250);
        refused("KH001", true, "Tọa độ của bạn có sai số lớn (250.0)");
        d.gps(10.7743, 106.7009, 10);
        // KH006's shop lies away from this fix, as the later start(10.7710, 106.7045) test shows.
        refused("KH006", true, "vui lòng tiến lại gần shop để checkin");
        // A check-in deadline in 1900 is always past.
        db.execSQL("UPDATE Configurations SET VarDateTime1 = '1900-01-01T00:00:00' WHERE Code = 'CheckinTime'");
        refused("KH001", true, "Đã quá thời gian checkin");
        // No refusal wrote a check-in row; q returns an empty string when there are no rows.
        assertEquals("", q("SELECT Type FROM LocationTracking"));
    }

    @Test
    public void stepsFollowStepConfigBothWays() throws IOException {
        // With Merchandizing switched off, the Save on shop photos goes straight to POSM.
        steps("Merchandizing");
        start();
        checkIn("KH001");
        photos(0);
        d.click("btn_save");
        assertTrue(d.screen().contains(TITLE + "\"Chụp hình POSM\""));
        d.click("layout_back");
        assertTrue(d.screen().contains(TITLE + "\"Chụp hình cửa hàng\""));
        d.click("btn_save");
        posm();
        d.click("btn_next");
        assertTrue(d.screen().contains(TITLE + "\"Kiểm Tra Hàng Tồn\""));
        // The phone's Back returns to POSM, and its Next to the step after it again.
        d.back();
        d.click("btn_next");
        assertTrue(d.screen().contains(TITLE + "\"Kiểm Tra Hàng Tồn\""));
    }

    @Test
    public void shopPhotosAreSavedAndTheDisplaysFollow() throws IOException {
        start();
        checkIn("KH001");
        photos(0);
        d.click("btn_save");
        // One row is saved per shoot type, 1 to 3, each open (IsClose 0), status N and not yet
        // synced.
        assertEquals("1|0|N|false;2|0|N|false;3|0|N|false",
                q("SELECT TypeOfShootID, IsClose, Status, IsSync FROM OutletPicsTracking WHERE CustCode = 'KH001' ORDER BY TypeOfShootID"));
        assertTrue(d.screen().contains("Chọn chương trình trưng bày"));
    }

    @Test
    public void shopPhotoRulesAndTheClosedShop() throws IOException {
        start();
        checkIn("KH001");
        // A single photo of the first type is not enough, because every type needs one.
        d.click("img_view");
        d.photo();
        d.click("btn_save");
        assertTrue(d.screen().contains("Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục"));
        // Three more photos make four of type 0, so the fifth tap is refused with the limit toast.
        for (int i = 0; i < 3; i++) {
            d.click("img_view");
            d.photo();
        }
        d.click("img_view");
        assertTrue(d.screen().contains("toast \"Tối đa chụp 4 tấm\""));
        // Adds types 1 and 2, so all three types are now covered.
        photos(1);
        d.click("btn_save");
        // Skips the display programs.
        d.click("dialog_selectDisplay_btn_pass");
        // What the upload has sent cannot be changed.
        db.execSQL("UPDATE OutletPicsTracking SET IsSync = 'true'");
        d.click("layout_back");
        d.item("recycleview_image", 0);
        d.click("view_delete");
        assertTrue(d.screen().contains("Hình ảnh này đã được đồng bộ rồi"));
        // Closing the shop needs a note. Once saved, it checks out (CO), returns to the customer
        // list and clears the saved customer.
        d.click("checkbox_close");
        d.click("btn_save");
        assertTrue(d.screen().contains("txt_warn AppCompatTextView \"Vui lòng nhập ghi chú\""));
        d.type("edt_note", "Chủ đi vắng");
        d.click("btn_save");
        String screen = d.screen();
        assertTrue(screen.contains("toast \"Đóng cửa\"") && screen.contains(TITLE + "\"Danh sách khách hàng\""));
        assertEquals("1|CL00|Chủ đi vắng", q("SELECT DISTINCT IsClose, ReasonCode, Note FROM OutletPicsTracking"));
        assertEquals("CI;CO", q("SELECT Type FROM LocationTracking ORDER BY ID"));
        assertEquals("", SettingsMy.getSaveData().getCuscode());
    }

    @Test
    public void shopPhotosNeedEveryTypeWhateverTheOrder() throws IOException {
        start();
        checkIn("KH001");
        // Type 0 twice and type 1 once leave type 2 untaken, so nothing is saved.
        for (int type : new int[]{0, 1, 0}) {
            d.item("spinner_image", type);
            d.click("img_view");
            d.photo();
        }
        d.click("btn_save");
        assertTrue(d.screen().contains("Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục"));
        assertEquals("", q("SELECT TypeOfShootID FROM OutletPicsTracking"));
    }

    @Test
    public void displaysAreJoinedAndPhotographed() throws IOException {
        start();
        checkIn("KH001");
        photos(0);
        d.click("btn_save");
        // Ticking the first program joins TB02, which adds an unsynced DisplayDetail row.
        d.click("select_dialog_item_checkBox");
        d.click("dialog_selectDisplay_btn_save");
        assertEquals("TB02|M1|1|APL|false", q("SELECT DisplayCode, DisplayBreakCode, Status, CpnyCode, IsSync FROM DisplayDetail WHERE IsSync = 'false'"));
        // i = 0 gives program TB01 with quantity 2 at "Quầy 0", and i = 1 gives TB02 with quantity
        // 3 at "Quầy 1".
        for (int i = 0; i < 2; i++) {
            d.item("spinner_event", i);
            d.click("img_take_photo");
            d.photo();
            d.type("edt_qty", String.valueOf(i + 2));
            d.type("edt_position", "Quầy " + i);
        }
        d.click("btn_next");
        assertEquals("TB01|2|Quầy 0;TB02|3|Quầy 1", q("SELECT DisplayCode, Qty, Note FROM DisplayTracking WHERE CustCode = 'KH001' ORDER BY DisplayCode"));
        assertTrue(d.screen().contains(TITLE + "\"Chụp hình POSM\""));
    }

    @Test
    public void displaysOutOfBudgetAreLeftOutAndIncompleteOnesRefused() throws IOException {
        // TB02 gets a budget of 1 and a registration at KH002, and after this the spinner offers
        // only one program.
        edit("OM_DisplaySalesman", rows -> row(rows, "DisplayCode", "TB02").addProperty("Budget", "1"));
        edit("DisplayDetail", rows -> rows.add(JsonParser.parseString(
                "{\"CpnyCode\": \"APL\", \"CustomerCode\": \"KH002\", \"DisplayCode\": \"TB02\", \"DisplayBreakCode\": \"M1\", \"Status\": \"A\", \"UserCode\": \"SM01\"}").getAsJsonObject()));
        // With shop photos off, check-in opens the display step directly.
        steps("OutletPicsTracking");
        start();
        checkIn("KH001");
        assertTrue(d.screen().contains("spinner_event AppCompatSpinner \"Kệ nước suối Apollo\" item 0 of 1"));
        // A photo without a quantity or a position is refused, and nothing is saved.
        d.click("img_take_photo");
        d.photo();
        d.click("btn_next");
        assertTrue(d.screen().contains("Vui lòng nhập đầy đủ thông tin trưng bày."));
        assertEquals("", q("SELECT DisplayCode FROM DisplayTracking"));
    }

    @Test
    public void posmIsRefusedIncompleteThenSaved() throws IOException {
        // With both steps off, check-in opens POSM.
        steps("OutletPicsTracking", "Merchandizing");
        start();
        checkIn("KH001");
        // A quantity alone is incomplete.
        d.type("edt_qty", "1");
        d.click("btn_next");
        assertTrue(d.screen().contains("Vui lòng chụp hình và ghi đầy đủ các thông tin POSM"));
        d.click("btn_close");
        posm();
        d.click("btn_next");
        assertEquals("PM01|1|Cửa|Tốt|N|false", q("SELECT ProductCode, Qty, Position, Description, Status, IsSync FROM POSMTracking"));
        assertTrue(d.screen().contains(TITLE + "\"Kiểm Tra Hàng Tồn\""));
    }

    @Test
    public void stockCountIsSavedForTheDay() throws IOException {
        // With three steps off, check-in opens the stock count.
        steps("OutletPicsTracking", "Merchandizing", "POSM");
        start();
        checkIn("KH001");
        // The first product row opens its entry. btn_save1 keeps the count of 7 and btn_save saves
        // the step.
        d.item("recycleview_product", 0);
        d.type("edt_qty_stock", "7");
        d.click("btn_save1");
        d.click("btn_save");
        // The row is matched to today's date so that only this visit's count is checked.
        assertEquals("P005|7|N|false", q("SELECT ProductCode, Qty, Status, IsSync FROM OutletCountStock WHERE CustCode = 'KH001' AND date(VisitDate) = '" + Utils.getCurrentDay() + "'"));
        assertTrue(d.screen().contains("btn_cancle AppCompatButton \"Không đặt hàng\""));
    }

    @Test
    public void noOrderChecksOutAndEndsTheVisit() throws IOException {
        // With all four steps off, check-in reaches the order screen and its "Không đặt hàng"
        // button.
        steps("OutletPicsTracking", "Merchandizing", "POSM", "CheckCountStock");
        start();
        checkIn("KH001");
        d.click("btn_cancle");
        // Reason entry 1 is saved as NO01.
        d.item("spinner_reason", 1);
        d.click("btn_save");
        assertEquals("KH001|NO01|N|false", q("SELECT CustomerCode, ReasonCode, Status, IsSync FROM OMNoOrder"));
        assertEquals("CI;CO", q("SELECT Type FROM LocationTracking ORDER BY ID"));
        assertTrue(d.screen().contains(TITLE + "\"Danh sách khách hàng\""));
    }

    @Test
    public void noOrderNeedsItsNoteTheShopNearAndTheMinimumVisit() throws IOException {
        steps("Merchandizing", "POSM", "CheckCountStock");
        // A minimum visit of 600 seconds, which the wait message at the end counts down from.
        edit("Configurations", rows -> row(rows, "Code", "CheckoutTime").addProperty("VarInt", 600));
        // Starts at KH006's shop so that the check-in passes.
        start(10.7710, 106.7045);
        checkIn("KH006");
        photos(0);
        d.click("btn_save");
        // Moves the fix to KH001's shop, away from KH006.
        d.gps(10.7743, 106.7009, 10);
        d.click("btn_cancle");
        d.click("btn_save");
        // The note is checked before the distance.
        assertTrue(d.screen().contains("Vui lòng nhập thông tin này"));
        d.type("note_input", "Khách đi vắng");
        d.click("btn_save");
        assertTrue(d.screen().contains("vui lòng tiến lại gần shop để checkout"));
        d.click("btn_close");
        // Back at the shop (a fix comes at most every 3 s): the visit is still too short.
        d.gps(10.7710, 106.7045, 10);
        d.click("btn_save");
        // Each tap moves the app's clock on one second, so the wait left can fall anywhere from
        // 500 to 600.
        assertTrue(d.screen().matches("(?s).*Vui lòng đợi (5[0-9][0-9]|600) giây để checkout.*"));
        assertEquals("", q("SELECT ReasonCode FROM OMNoOrder"));
    }

    // The walk

    /** Logs in as SM01, syncs, gets a GPS fix at the shop of KH001 and opens the visit list. */
    private void start() {
        // These coordinates are the fix stored for KH001 in the first test.
        start(10.7743, 106.7009);
    }

    /** Logs in as SM01, syncs, gets a GPS fix at lat, lng and opens the visit list. */
    private void start(double lat, double lng) {
        // launch resets the app's static state, and its notes go to System.out.
        d = Device.launch(System.out);
        d.login("SM01", "123456");
        d.sync();
        db = Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db");
        // The fix is set before the list opens, since check-in reads it.
        d.gps(lat, lng, 10);
        d.click("view_sale");
    }

    /** Finds the customer in the visit list, taps its check-in icon and then Check in. */
    private void checkIn(String code) {
        // Filtering by code makes the customer's check-in icon the first one shown, which is the
        // one find() picks.
        d.type("customer_input", code);
        d.click("view_checkin");
        d.click("btn_checkin");
    }

    /** A check-in at the customer that ends in a dialog saying message; asked tells if it got past the info dialog. */
    private void refused(String code, boolean asked, String message) {
        d.type("customer_input", code);
        d.click("view_checkin");
        // Refusals made before the info dialog show up without the Check in tap.
        if (asked) {
            d.click("btn_checkin");
        }
        assertTrue(d.screen().contains(message));
        d.click("btn_close");
    }

    /** Takes a photo of each shoot type from first on, on the shop-photo step. */
    private void photos(int first) throws IOException {
        // first = 0 covers types 0 to 2, and first = 1 covers only 1 and 2.
        for (int i = first; i < 3; i++) {
            d.item("spinner_image", i);
            d.click("img_view");
            d.photo();
        }
    }

    /** Fills the POSM form of the first category and takes its photo. */
    private void posm() throws IOException {
        d.click("img_take_photo");
        d.photo();
        d.type("edt_qty", "1");
        d.type("edt_position", "Cửa");
        d.type("edt_status", "Tốt");
    }

    /** Switches the steps off in SM01's StepConfig on the server. */
    private void steps(String... off) throws IOException {
        edit("StepConfig", rows -> {
            for (String step : off) {
                // Sets each named step's column to 0 on SM01's row.
                row(rows, "UserCode", "SM01").addProperty(step, 0);
            }
        });
    }

    private static JsonObject row(List<JsonObject> rows, String column, String value) {
        // If no row matches, orElseThrow fails the test rather than editing nothing.
        return rows.stream().filter(r -> r.get(column).getAsString().equals(value)).findFirst().orElseThrow();
    }

    /** Changes the server's rows of the table before the sync. */
    private void edit(String table, Consumer<List<JsonObject>> change) throws IOException {
        // The changed list is written back with put, so the sync serves the change.
        List<JsonObject> rows = server.server().table(table);
        change.accept(rows);
        server.server().put(table, rows);
    }

    /** The rows of the local query, columns joined by '|' and rows by ';'. */
    private String q(String sql) {
        StringBuilder out = new StringBuilder();
        // try-with-resources closes the cursor even when an assertion is not yet reached.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // A separator goes before every row but the first. For example, two rows of two
                // columns give "a|b;c|d".
                out.append(out.length() > 0 ? ";" : "");
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Each column is read as text, so a boolean stored as 'false' appears as
                    // false.
                    out.append(i > 0 ? "|" : "").append(c.getString(i));
                }
            }
        }
        // A query with no rows returns "", which the tests use to assert that nothing was saved.
        return out.toString();
    }
}
