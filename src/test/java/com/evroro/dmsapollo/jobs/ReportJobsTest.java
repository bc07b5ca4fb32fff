/*
 * Drives the app as SM01 through Device and checks the report screens against the synced data and
 * the database. Every test starts from salesman(), which logs in, syncs and ends on the home
 * screen. The sales-report test first takes a real order by check-in, photos and promotion choice,
 * then reads it back in the day, week and month tabs and deletes it by swipe. Database checks go
 * through VanSaleJobsTest.query, and tab() and order() are shared steps.
 */
package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.start.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Reports and KPI for the stub server's salesman SM01 after a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Each test gets its own stub server, holding the SM01 data that the sync loads.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The report menu of a salesman without van sale has no van stock tile. */
    @Test
    public void reportMenuShowsTheVanStockTileOnlyInVanSale() {
        Device d = salesman();
        d.click("view_report");
        String menu = d.screen();
        assertTrue(menu, menu.contains("\"Báo cáo\"") && menu.contains("view_report_kpi") && menu.contains("view_report_sale")
                && menu.contains("view_report_sellout"));
        // Only a van-sale salesman gets this tile, and SM01 is not one.
        assertFalse(menu, menu.contains("view_report_vansale"));
    }

    /** An order taken today, the week's and the month's orders, each with its detail. */
    @Test
    public void salesReportListsTheOrdersOfTheDayWeekAndMonth() throws IOException {
        Device d = salesman();
        d.gps(10.7725, 106.6980, 5);
        d.click("view_sale");
        // Row 2 of the visit list is KH003, the customer the report rows are checked against
        // below.
        d.item("recycleview_customer", 2);
        d.click("img_checkin");
        // Selects each of the first three image types in turn and takes one photo for each before
        // the check-in is saved.
        for (int type = 0; type < 3; type++) {
            d.item("spinner_image", type);
            d.click("img_view");
            d.photo();
        }
        d.click("btn_save");
        d.click("dialog_selectDisplay_btn_pass");
        d.type("edt_qty", "1");
        d.type("edt_position", "Quầy");
        d.type("edt_status", "Tốt");
        d.click("img_take_photo");
        d.photo();
        d.click("btn_next");
        d.click("btn_save");
        // 10 boxes of P001 at 5,000 (1,200,000), 5 of P002 at 9,000 (1,080,000) and a crate of
        // P005 at 15,000 (300,000) give the 2,580,000 sum checked below.
        order(d, 0, "10");
        order(d, 1, "5");
        order(d, 4, "1");
        d.click("btn_accept");
        // Row 0 is the promotion that adds the free box of P001 seen in the detail.
        d.item("dialog_selectPromotion_recycleview", 0);
        d.click("dialog_selectPromotion_btn_save");
        d.type("note_input", "Giao buổi sáng");
        d.click("btn_save_next");
        d.click("layout_back");
        d.click("view_report");
        d.click("view_report_sale");
        String today = d.screen();
        // The day's total is 2,580,000 less 3 % of P002's 1,080,000 (32,400), which is 2,547,600.
        assertTrue(today, today.contains("recycleview_order RecyclerView, 1 rows") && today.contains(" | KH003\nCửa hàng Thu Hà | ")
                && today.contains(" | 2.547.600 đ"));
        d.item("recycleview_order", 0);
        String detail = d.screen();
        // An unsynced order offers edit and delete; its crate of P005 brings 20 empty bottles of
        // V001 as a separate line.
        assertTrue(detail, detail.contains("menu: action_edit action_delete")
                && detail.contains("txt_note AppCompatTextView \"Giao buổi sáng\"")
                && detail.contains("recycleview_order RecyclerView, 3 rows")
                && detail.contains("P002\nNước ngọt Apollo Cola 330ml | 9.000 | 120 | 1.047.600")
                && detail.contains("recycleview_order_gift RecyclerView, 1 rows\n  #0 1 | P001\nNước suối Apollo 500ml | 24 | Chai")
                && detail.contains("recycleview_order_bottle RecyclerView, 1 rows\n  #0 1 | V001\nVỏ chai bia 450ml | 20 | Chai")
                && detail.contains("txt_sum AppCompatTextView \"2.580.000 đ\"") && detail.contains("txt_sub AppCompatTextView \"32.400 đ\"")
                && detail.contains("txt_total AppCompatTextView \"2.547.600 đ\""));
        d.back();
        tab(d, 1);
        String week = d.screen();
        // The week adds the synced history order SM01_HIST0002 of KH005.
        assertTrue(week, week.contains("recycleview_order RecyclerView, 2 rows") && week.contains("#1 2 | SM01_HIST0002 | KH005\nĐại lý Bảy Hiền | "));
        tab(d, 2);
        String month = d.screen();
        assertTrue(month, month.contains("recycleview_order RecyclerView, 3 rows") && month.contains("#1 2 | SM01_HIST0002 | ")
                && month.contains("#2 3 | SM01_HIST0001 | KH001\nTạp hóa Minh Anh | ") && month.contains(" | 336.000 đ"));
        // Row 2 of the month list is the synced SM01_HIST0001, whose menu offers no edit.
        d.item("recycleview_order", 2);
        String synced = d.screen();
        assertTrue(synced, synced.contains("menu: action_synced") && synced.contains("txt_total AppCompatTextView \"336.000 đ\""));
        // Deleting today's order from the month's list takes its lines with it.
        d.back();
        tab(d, 2);
        // IsSync = 'false' singles out the order just taken, since the history orders are synced.
        String code = VanSaleJobsTest.query("SELECT Code FROM [Order] WHERE CustCode = 'KH003' AND IsSync = 'false'").trim();
        // Row 0 of the month list is today's order, the history orders being rows 1 and 2.
        d.swipe("recycleview_order", 0);
        d.click("view_delete");
        d.click("btn_ok");
        d.click("btn_close");
        // Both counts must be 0, so the order row and its detail lines are gone.
        assertEquals("0|0\n", VanSaleJobsTest.query("SELECT (SELECT COUNT(*) FROM [Order] WHERE Code = '" + code + "'),"
                + " (SELECT COUNT(*) FROM OrderDetail WHERE OrderCode = '" + code + "')"));
    }

    /** The day's overview and work-day progress, the KPI list, the customers without sales. */
    @Test
    public void kpiReportShowsTheOverviewTheKpisAndTheCustomersWithoutSales() {
        Device d = salesman();
        d.click("view_report");
        d.click("view_report_kpi");
        LocalDate day = LocalDate.now();
        int all = 0;
        int done = 0;
        // all counts the month's days other than Sundays, and done counts those up to and
        // including today. For a 30-day month starting on a Monday, all is 26, and on the 10th
        // done is 9.
        for (LocalDate x = day.withDayOfMonth(1); x.getMonth() == day.getMonth(); x = x.plusDays(1)) {
            all += x.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : 1;
            done += x.getDayOfWeek() == DayOfWeek.SUNDAY || x.isAfter(day) ? 0 : 1;
        }
        String overview = d.screen();
        // The progress is a percentage with one decimal: 9 of 26 gives round(346.15) / 10 = 34.6%.
        assertTrue(overview, overview.contains("txt_day_curent AppCompatTextView \"" + done + "\"")
                && overview.contains("txt_dayofwork AppCompatTextView \"" + all + "\"")
                && overview.contains("tv_progress AppCompatTextView \"" + Math.round(done * 1000f / all) / 10f + "%\"")
                && overview.contains("\"Lũy kế đến " + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "\" [x]")
                && overview.contains("Doanh số | 50.000.000 | 18.500.000 | 31.500.000 | 37")
                && overview.contains("Số đơn hàng | 60 | 24 | 36 | 40"));
        // Unticking the cumulative box changes only the actual column, to 0, since no sale was
        // taken in this test.
        d.click("cb_current");
        String current = d.screen();
        assertTrue(current, current.contains("Doanh số | 50.000.000 | 0 | 31.500.000 | 37"));
        tab(d, 1);
        String kpi = d.screen();
        assertTrue(kpi, kpi.contains("recycleview_kpi_report RecyclerView, 2 rows\n  #0 Số khách hàng viếng thăm | 120 | 54.0\n"
                + "  #1 Số khách hàng phát sinh doanh số | 80 | 31.0"));
        tab(d, 2);
        String customers = d.screen();
        // KH004 is the only customer without sales.
        assertTrue(customers, customers.contains("recycleview_noorder RecyclerView, 1 rows\n  #0 1 | KH004\nSiêu thị mini Hòa Bình | "));
        // "hoa binh" without accents still finds KH004.
        d.type("customer_input", "hoa binh");
        assertTrue(d.screen().contains("recycleview_noorder RecyclerView, 1 rows"));
        // KH003 is not in this list at all.
        d.type("customer_input", "Thu Hà");
        assertTrue(d.screen().contains("recycleview_noorder RecyclerView, 0 rows"));
    }

    /** The sell-out of the previous and the current period by quantity and by sales. */
    @Test
    public void sellOutReportShowsQuantitiesAndSales() {
        Device d = salesman();
        d.click("view_report");
        d.click("view_report_sellout");
        String quantity = d.screen();
        // Each sell-out row shows the previous and the current period for one product.
        assertTrue(quantity, quantity.contains("\"SL kỳ trước\"") && quantity.contains("recycleview_selloutQty_overview RecyclerView, 3 rows\n"
                + "  #0 Nước suối Apollo 500ml | 960 | 480.0\n  #1 Nước ngọt Apollo Cola 330ml | 720 | 312.0\n  #2 Bia Apollo 450ml | 400 | 160.0"));
        tab(d, 1);
        String sales = d.screen();
        assertTrue(sales, sales.contains("\"DS kỳ trước\"") && sales.contains("recycleview_selloutSales_overview RecyclerView, 3 rows\n"
                + "  #0 Nước suối Apollo 500ml | 4.800.000 đ | 2.400.000 đ\n  #1 Nước ngọt Apollo Cola 330ml | 6.480.000 đ | 2.808.000 đ\n"
                + "  #2 Bia Apollo 450ml | 6.000.000 đ | 2.400.000 đ"));
    }

    /** SM01 logged in and synced, on the home screen. */
    private static Device salesman() {
        Device d = Device.launch(System.out);
        d.login("SM01", "123456");
        d.sync();
        // Opens the home screen, where every test starts.
        d.click("action_home");
        return d;
    }

    /** Orders boxes of the product in row n of the product list. */
    private static void order(Device d, int n, String boxes) {
        // Unlike OrderJobsTest's order, it leaves the odd-unit field untouched.
        d.item("recycleview_product", n);
        d.type("edt_box", boxes);
        d.click("btn_save1");
    }

    /** Selects tab n of the screen's tab bar. */
    private static void tab(Device d, int n) {
        d.item("tabs", n);
        // Lets the device settle after switching tabs, before the next screen read.
        d.settle(5);
    }
}
