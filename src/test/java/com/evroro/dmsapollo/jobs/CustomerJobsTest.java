/*
 * End-to-end Robolectric tests of the home screen, the customer list, the visit list, new
 * customers and past orders, run against the stub server's data. Each test starts with synced(),
 * which launches a Device, logs in and runs a sync. It then drives views by id and checks the text
 * dump from d.screen(). Fixtures are written straight into the local dmsapollo.db with exec before
 * the screens read them, and saved rows are checked with query, which flattens rows into
 * '|'-joined lines. marker reads the drawable resource behind a customer row's colour dot through
 * its Robolectric shadow.
 */
package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.start.Device;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Home, customers and new customers on the stub server's data: SM01's route
 * R01 (KH001-KH003, KH006) is today's and R02 (KH004 flagged for no orders, KH005) tomorrow's;
 * KH001 has the synced order SM01_HIST0001, its CustomerInfo figures and display history.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    /**
     * Inserted visits and orders are given today's date, so the screens count them as today's.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    /**
     * The short US weekday that the route rows show for today's customers.
     */
    private static final String TODAY_DOW = new SimpleDateFormat("EEE", Locale.US).format(new Date());

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The salesman's header and the cycle's revenue, and each tile of the ordinary layout opens its screen. */
    @Test
    public void homeShowsTheSalesmanAndItsTilesOpenTheirScreens() throws IOException {
        Device d = synced("SM01");
        d.click("action_home");
        // The expected revenue is the sum of Amount over SM01's server orders whose date falls
        // within the first SI_Cycle's FromDate to ToDate, both days included. Comparing yyyy-MM-dd
        // strings orders them by date.
        JsonObject cycle = server.server().table("SI_Cycle").get(0);
        BigDecimal revenue = BigDecimal.ZERO;
        for (JsonObject order : server.server().table("Order")) {
            String day = order.get("OrderDate").getAsString().substring(0, 10);
            if (order.get("Salesman").getAsString().equals("SM01") && day.compareTo(cycle.get("FromDate").getAsString()) >= 0
                    && day.compareTo(cycle.get("ToDate").getAsString()) <= 0) {
                revenue = revenue.add(order.get("Amount").getAsBigDecimal());
            }
        }
        String home = d.screen();
        // German grouping puts "." between thousands, so 3200000 is expected as "3.200.000". The
        // ordinary layout has no van tile.
        assertTrue(home, home.contains("txt_code AppCompatTextView \"SM01\"") && home.contains("\"Nguyễn Văn An\"")
                && home.contains("txt_date AppCompatTextView \"" + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()) + "\"")
                && home.contains("txt_profit AppCompatTextView \"" + String.format(Locale.GERMANY, "%,d", revenue.longValue()) + "\"")
                && !home.contains("view_van_sale"));
        // Each tile id is paired with text its screen shows; the visit list is recognised by its
        // menu line, which lists action_refresh.
        String[][] tiles = {{"view_list_cust", "Danh sách khách hàng"}, {"view_sale", "menu: action_refresh"}, {"view_map", "Bản đồ"},
                {"view_product", "Sản Phẩm và Giá"}, {"view_sale_off", "Chương trình khuyến mãi"}, {"view_report", "Báo cáo"}};
        for (String[] tile : tiles) {
            d.click(tile[0]);
            d.settle(10);
            assertTrue(tile[0], d.screen().contains(tile[1]));
            // Each screen is left through layout_back so that the next tile is clicked on the home
            // screen.
            d.click("layout_back");
            d.settle(10);
        }
    }

    /** The van-sale home: Configurations IsVanSale for VS01 gives the van layout, whose van tile opens the stock requests. */
    @Test
    public void vanSalesmanGetsTheVanLayout() {
        Device d = synced("VS01");
        d.click("action_home");
        String home = d.screen();
        // The space after view_list_cust makes it match only that exact id in the dump.
        assertTrue(home, home.contains("view_van_sale") && home.contains("view_sale1") && !home.contains("view_list_cust "));
        d.click("view_van_sale");
        assertTrue(d.screen().contains("\"Phiếu xuất kho\""));
    }

    /** Today's route first, search without accents, distances from the fix, the no-order flag, then the read-only profile. */
    @Test
    public void customersByRouteOpenTheirReadOnlyProfile() {
        Device d = synced("SM01");
        // The fix is placed so that KH001 reads 0.0 m and KH002 326.1 m.
        d.gps(10.7743, 106.7009, 5);
        d.click("view_list_cust");
        String route = d.screen();
        assertTrue(route, route.contains("spinner_tuyen AppCompatSpinner \"Tuyến 1 - Quận 1\"") && route.contains("4 rows")
                && route.contains("#0 1 | KH001\nTạp hóa Minh Anh | 12 Lê Lợi, P. Bến Nghé, Q.1 | " + TODAY_DOW + " | 0.0 m")
                && route.contains("#1 2 | KH002\nĐại lý Phúc Lộc | 45 Nguyễn Huệ, P. Bến Nghé, Q.1 | " + TODAY_DOW + " | 326.1 m"));
        // An unaccented query still finds a customer whose text has accents.
        d.type("customer_input", "le thanh ton");
        d.settle(5);
        String found = d.screen();
        assertTrue(found, found.contains("1 rows") && found.contains("#0 1 | KH003\nCửa hàng Thu Hà"));
        d.type("customer_input", "");
        // With GPS off, the next route's rows show "?" in place of a distance.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        d.item("spinner_tuyen", 1);
        String next = d.screen();
        assertTrue(next, next.contains("#0 1 | KH004\nSiêu thị mini Hòa Bình | 120 Võ Văn Tần, P. Võ Thị Sáu, Q.3 | ") && next.contains(" | ?"));
        // KH004's no-order flag shows as circle_fail; KH005 has no dot, which marker reports as 0.
        assertEquals(R.drawable.circle_fail, marker(d, 0));
        assertEquals(0, marker(d, 1));

        d.item("spinner_tuyen", 0);
        // Row 0 is KH001. Its profile has no check-in, shows the CustomerInfo figures, the synced
        // order, the products and the display results.
        d.item("recycleview_customer", 0);
        String profile = d.screen();
        assertTrue(profile, profile.contains("\"KH001 - Tạp hóa Minh Anh\"") && !profile.contains("img_checkin")
                && profile.contains("txt_sum_month_curent AppCompatTextView \"336.000\"") && profile.contains("txt_month_current AppCompatTextView \"3.200.000\"")
                && profile.contains("txt_sum_3_month_recently AppCompatTextView \"10.500.000\"") && profile.contains("txt_sku AppCompatTextView \"4\"")
                && profile.contains("#0 1 | SM01_HIST0001 | ") && profile.contains(" | 336.000 đ | SY")
                && profile.contains("#0 1 | P001\nNước suối Apollo 500ml | 24 | Chai") && profile.contains("#1 2 | P002\n")
                && profile.contains("#0 TB01\r\nTrưng bày kệ nước suối | M1 | Đạt") && profile.contains("| M1 | 200 | 120 | 80"));
    }

    /** The visit list colours today's visits and offers check-in by the distance rule, as the profile inside the visit does. */
    @Test
    public void visitListColoursTodaysVisitsAndGatesCheckinByDistance() {
        Device d = synced("SM01");
        // A today order for KH001, a no-order record for KH002 and a closed photo visit for KH003
        // give the success, warning and fail dots; KH006 has none.
        exec("INSERT INTO [Order] (Code, CustCode, OrderDate, Salesman, Amount, IsSync) VALUES ('SM01_T10', 'KH001', ?, 'SM01', '0', 'false')", TODAY + "T09:00:00");
        exec("INSERT INTO OMNoOrder (CustomerCode, SalesmanCode, VisitDate, IsSync) VALUES ('KH002', 'SM01', ?, 'false')", TODAY + "T09:30:00");
        exec("INSERT INTO OutletPicsTracking (CustCode, UserCode, VisitDate, IsClose, IsSync) VALUES ('KH003', 'SM01', ?, '1', 'false')", TODAY + "T10:00:00");
        d.gps(10.7743, 106.7009, 5);
        d.click("view_sale");
        String list = d.screen();
        assertTrue(list, list.contains("4 rows") && list.contains("#0 1 | KH001\nTạp hóa Minh Anh | ") && list.contains(" | 0.0 m | Ghé thăm"));
        String[] codes = {"KH001", "KH002", "KH003", "KH006"};
        int[] markers = {R.drawable.circle_success, R.drawable.circle_warning, R.drawable.circle_fail, 0};
        for (int i = 0; i < codes.length; i++) {
            // Filtering by code makes that customer row 0, which marker reads.
            d.type("customer_input", codes[i]);
            d.settle(5);
            assertEquals(codes[i], markers[i], marker(d, 0));
        }
        d.type("customer_input", "KH001");
        d.settle(5);
        d.item("recycleview_customer", 0);
        // At 0.0 m the visit's profile offers check-in.
        assertTrue(d.screen().contains("img_checkin"));

        // With IsCalculateDistanceToSell on, the same customer at 0.0 m shows neither the visit
        // label nor check-in.
        exec("UPDATE Configurations SET VarBoolean = 'true' WHERE Code = ?", "IsCalculateDistanceToSell");
        d.back();
        d.type("customer_input", "KH001");
        d.settle(5);
        assertTrue(!d.screen().contains("Ghé thăm"));
        d.item("recycleview_customer", 0);
        String profile = d.screen();
        assertTrue(profile, profile.contains("\"KH001 - Tạp hóa Minh Anh\"") && !profile.contains("img_checkin"));

        // Refresh asks for a new fix and shows the distances from it.
        d.back();
        // A new fix about 1.7 km away; refresh recomputes the distances from it.
        d.gps(10.7812, 106.6871, 5);
        d.menu("action_refresh");
        d.settle(5);
        assertTrue(d.screen().contains(" | 1691.1 m"));
    }

    /** Required fields, the frequency's weekdays, a photo; the rows go up with the next sync and are then read-only. */
    @Test
    public void newCustomerIsCheckedSavedUploadedAndThenReadOnly() throws IOException {
        Device d = synced("SM01");
        d.gps(10.7760, 106.7000, 5);
        newCustomers(d);
        d.menu("action_add_customer");
        // An empty submit marks the name as required and warns that no frequency is chosen.
        d.click("btn_add");
        assertEquals("Vui lòng nhập thông tin này", String.valueOf(((TextInputLayout) d.find("name_cust_input")).getError()));
        assertTrue(d.screen().contains("txt_warn_frequency AppCompatTextView \"Vui lòng chọn tần suất\""));
        fill(d, "Tạp hóa Cô Ba");
        d.item("spinner_frequency", 2);
        d.click("cb_day");
        d.click("btn_add");
        // Frequency item 2 with cb_day clicked is refused with a dialog; item 0 below is accepted.
        assertTrue(d.screen().contains("\"Chưa chọn thứ\""));
        d.click("btn_close");
        d.item("spinner_frequency", 0);
        d.click("cb_day");
        d.type("edt_sort", "3");
        d.click("img_view");
        photo(d);
        d.click("btn_add");
        d.settle(5);
        assertTrue(d.screen().contains("\"Thêm KH Thành công\""));
        d.click("btn_close");
        // New customers are stored with Status NW and a code starting "KH_".
        String code = query("SELECT Code FROM Customer WHERE Status = 'NW'").trim();
        assertTrue(code, code.startsWith("KH_"));
        // The saved row joins the address with the ward, district and province names, stores their
        // codes, takes Lat and Lng from the fix, and is unsynced.
        assertEquals("Tạp hóa Cô Ba|RE|5 Pasteur,Phường Bến Thành,Quận 1,TP Hồ Chí Minh|26740|760|79|GT|10.776|106.7|false\n",
                query("SELECT CustName, CustTypeCode, Addr1, WardCode, DistrictCode, ProvinceCode, Channel, Lat, Lng, IsSync FROM Customer WHERE Code = '" + code + "'"));
        assertEquals("1\n", query("SELECT COUNT(*) FROM CustomerImage WHERE CustomerCode = '" + code + "' AND Image LIKE '" + code + "_%.jpg'"));
        // The saved frequency is F2 on Monday only, with MonSort 3 from edt_sort and VisitSort 5.
        // It spans from the earliest cycle start to the latest cycle end.
        assertEquals("F2|1|0|0|3|5|" + query("SELECT MIN(FromDate) || '|' || MAX(ToDate) FROM SI_Cycle"),
                query("SELECT Frequency, Monday, Tuesday, Sunday, MonSort, VisitSort, FromDate || '|' || ToDate FROM OM_Frequency WHERE CustomerCode = '" + code + "'"));

        d.back();
        d.click("action_sync");
        d.settle(120);
        d.click("btn_close");
        // The sync uploaded the customer, its image and its frequency; each server table has a row
        // for the new code.
        for (String table : new String[]{"Customer", "CustomerImage", "OM_Frequency"}) {
            String key = table.equals("Customer") ? "Code" : "CustomerCode";
            assertTrue(table, server.server().table(table).stream().anyMatch(row -> row.get(key).getAsString().equals(code)));
        }
        d.menu("action_setting");
        // After the sync the row shows the spaced address and status SY. Opening it only shows a
        // notice, and deleting it is refused.
        assertTrue(d.screen().contains("| 5 Pasteur, Phường Bến Thành, Quận 1, TP Hồ Chí Minh | SY"));
        d.item("recycleview_customer", 0);
        assertTrue(d.screen().contains("\"Khách hàng đã được đồng bộ. Đang chờ kích hoạt\""));
        d.click("btn_close");
        d.swipe("recycleview_customer", 0);
        d.click("view_delete");
        assertTrue(d.screen().contains("\"Bạn không thể xóa khách hàng này!\""));
        d.click("btn_close");
        assertEquals("1\n", query("SELECT COUNT(*) FROM Customer WHERE Status = 'NW'"));
    }

    /** A new customer not yet synced is edited in place and then deleted with its photo rows. */
    @Test
    public void unsyncedNewCustomerIsEditedAndDeleted() {
        Device d = synced("SM01");
        newCustomers(d);
        d.menu("action_add_customer");
        fill(d, "Tạp hóa Cô Ba");
        d.item("spinner_frequency", 0);
        d.click("cb_day");
        d.click("btn_add");
        d.click("btn_close");
        // No fix was given, so Lat and Lng are saved as 0.
        assertEquals("0|0\n", query("SELECT Lat, Lng FROM Customer WHERE Status = 'NW'"));
        d.type("search_customer_input", "Không có");
        assertTrue(d.screen().contains("recycleview_customer RecyclerView, 0 rows"));
        d.type("search_customer_input", "");
        assertTrue(d.screen().contains("recycleview_customer RecyclerView, 1 rows"));
        String code = query("SELECT Code FROM Customer WHERE Status = 'NW'").trim();
        // The screen turns while the customer is edited: the app starts again at home.
        d.item("recycleview_customer", 0);
        d.rotate();
        assertTrue(d.screen().contains("== MainActivity\n"));
        newCustomers(d);
        d.item("recycleview_customer", 0);
        String edit = d.screen();
        assertTrue(edit, edit.contains("\"Tạp hóa Cô Ba\"") && edit.contains("btn_add AppCompatButton \"Cập nhật\""));
        d.type("name_cust_input", "Tạp hóa Cô Ba Hai");
        d.click("img_view");
        photo(d);
        d.click("btn_add");
        assertTrue(d.screen().contains("\"Cập nhật KH Thành công\""));
        d.click("btn_close");
        // The edit keeps the code and the unsynced flag, and leaves one image and one Monday
        // frequency row.
        assertEquals(code + "|Tạp hóa Cô Ba Hai|false|1|1\n", query("SELECT Code, CustName, IsSync, (SELECT COUNT(*) FROM CustomerImage),"
                + " (SELECT COUNT(*) FROM OM_Frequency WHERE Monday = 1) FROM Customer WHERE Status = 'NW'"));
        d.swipe("recycleview_customer", 0);
        d.click("view_delete");
        d.click("btn_ok");
        assertTrue(d.screen().contains("\"Xóa thành công\""));
        d.click("btn_close");
        assertTrue(d.screen().contains("recycleview_customer RecyclerView, 0 rows"));
        // Deleting the unsynced customer also removes its image rows.
        assertEquals("0|0\n", query("SELECT (SELECT COUNT(*) FROM Customer WHERE Status = 'NW'), (SELECT COUNT(*) FROM CustomerImage)"));
    }

    /** An unsynced past order shows its lines, bottles, gifts and totals and is deleted; a synced one offers no delete. */
    @Test
    public void pastOrderShowsItsLinesAndOnlyAnUnsyncedOneIsDeleted() {
        Device d = synced("SM01");
        // Discounts of 5000 + 3000 + 2000 take OrigAmt 150000 down to Amount 140000, which the
        // screen shows as sum 150.000, sub 10.000 and total 140.000.
        exec("INSERT INTO [Order] (Code, CpnyCode, CustCode, OrderDate, ShipDate, Salesman, OrigAmt, LineDisc, GroupDisc, DocDisc, Amount, Note, Status, IsSync)"
                + " VALUES ('SM01_T15', 'APL', 'KH002', ?, '2030-01-02', 'SM01', '150000', '5000', '3000', '2000', '140000', 'Giao sáng', 'N', 'false')", TODAY + "T10:00:00");
        // The parameters fill Code, ProductCode, ProductType, FreeItem, Qty, Price, Amount and
        // LineDisc, in that order.
        String line = "INSERT INTO OrderDetail (Code, OrderCode, CpnyCode, ProductCode, ProductType, FreeItem, Qty, Price, Amount, LineDisc, Unit, QtyCS, QtyEA, UnitRate, LineDiscManual)"
                + " VALUES (?, 'SM01_T15', 'APL', ?, ?, ?, ?, ?, ?, ?, 'Chai', '0', '10', '20', '0')";
        // A paid item line, shown as 15.000 × 10 with a net of 145.000, which is Amount 150000
        // less LineDisc 5000.
        exec(line, "1", "P005", "I", "0", "10", "15000", "150000", "5000");
        // ProductType B puts this line in the bottle list.
        exec(line, "2", "V001", "B", "0", "10", "0", "0", "0");
        // FreeItem 1 puts this line in the gift list.
        exec(line, "3", "P001", "I", "1", "6", "0", "0", "0");
        d.click("view_list_cust");
        // Row 1 of today's route is KH002, the customer of the inserted order.
        d.item("recycleview_customer", 1);
        d.item("recycleview_order", 0);
        String order = d.screen();
        assertTrue(order, order.contains("menu: action_edit action_delete") && order.contains("txt_ship_date AppCompatTextView \"02/01/2030\"")
                && order.contains("\"Giao sáng\"") && order.contains("recycleview_order RecyclerView, 1 rows") && order.contains("#0 1 | P005\nBia Apollo 450ml | 15.000 | 10 | 145.000")
                && order.contains("recycleview_order_bottle RecyclerView, 1 rows") && order.contains("V001\nVỏ chai bia 450ml")
                && order.contains("recycleview_order_gift RecyclerView, 1 rows") && order.contains("P001\nNước suối Apollo 500ml")
                && order.contains("txt_sum AppCompatTextView \"150.000 đ\"") && order.contains("txt_sub AppCompatTextView \"10.000 đ\"")
                && order.contains("txt_total AppCompatTextView \"140.000 đ\""));
        d.menu("action_delete");
        d.click("btn_ok");
        assertTrue(d.screen().contains("\"Xóa thành công\""));
        d.click("btn_close");
        // Deleting removes both the order header and its detail lines.
        assertEquals("0|0\n", query("SELECT (SELECT COUNT(*) FROM [Order] WHERE Code = 'SM01_T15'), (SELECT COUNT(*) FROM OrderDetail WHERE OrderCode = 'SM01_T15')"));

        d.back();
        // KH001's synced history order has only action_synced in its menu, so it offers no delete.
        d.item("recycleview_customer", 0);
        d.item("recycleview_order", 0);
        String synced = d.screen();
        assertTrue(synced, synced.contains("menu: action_synced\n") && synced.contains("txt_total AppCompatTextView \"336.000 đ\""));
    }

    /** The app after the login of user (password 123456) and a sync, on the home screen. */
    private static Device synced(String user) {
        // Device's log goes to the console.
        Device d = Device.launch(System.out);
        d.login(user, "123456");
        d.sync();
        return d;
    }

    /** From the home screen to the new customers, through the visit list's menu. */
    private static void newCustomers(Device d) {
        d.click("view_sale");
        d.menu("action_setting");
    }

    /** The required fields of the new-customer form, in Quận 1, Phường Bến Thành, with visit sort 5. */
    private static void fill(Device d, String name) {
        d.type("name_cust_input", name);
        d.item("spinner_type", 0);
        d.type("address_input", "5 Pasteur");
        d.item("spinner_district", 0);
        d.item("spinner_ward", 1);
        d.type("visit_sort_input", "5");
    }

    private static void photo(Device d) {
        // The IOException is wrapped as unchecked so that tests which do not declare it can take
        // photos.
        try {
            d.settle(5);
            d.photo();
            d.settle(5);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The marker drawable of row n of the customer list, 0 when it is hidden. */
    private static int marker(Device d, int n) {
        RecyclerView list = (RecyclerView) d.find("recycleview_customer");
        // Row n must already be laid out; otherwise no view holder is found for it.
        ImageView img = list.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.img_color);
        // Robolectric's shadow gives the resource id the dot's drawable was loaded from.
        return img.getVisibility() != View.VISIBLE ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private static SQLiteDatabase db() {
        // The same database file the app uses; it is opened again on each call.
        return Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db");
    }

    private static void exec(String sql, Object... args) {
        // The args are bound as SQL parameters rather than put into the text.
        db().execSQL(sql, args);
    }

    /** The rows of the query, columns joined by '|', each row ending in a new line. */
    private static String query(String sql) {
        StringBuilder out = new StringBuilder();
        // Every column is read with getString, so numbers come back as text and a NULL column is
        // appended as "null".
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                out.append('\n');
            }
        }
        return out.toString();
    }
}
