package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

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

import java.util.List;

/**
 * Taking an order (products, promotions, save), editing and deleting it from the
 * sales report, the promotion catalogue, products and prices. Orders are taken at customers of
 * tomorrow's route (KH004 retail, KH005 wholesale): off today's route, their visit steps need no
 * photos, so the order step is four taps after the check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** Logs in as SM01, syncs, checks in at the customer found by name on tomorrow's route and walks the visit steps to the order step. */
    static Device orderStep(String customer) {
        Device d = Device.launch(System.out);
        d.login("SM01", "123456");
        d.sync();
        d.gps(10.7743, 106.7009, 10);
        d.click("view_sale");
        d.item("spinner_tuyen", 1);
        d.type("customer_input", customer);
        d.click("view_checkin");
        d.click("btn_checkin");
        d.settle(10);
        d.click("btn_save");
        d.click("dialog_selectDisplay_btn_pass");
        d.click("btn_next");
        d.click("btn_save");
        assertEquals("Đặt Hàng 4", text(d, "txtTitle"));
        return d;
    }

    /** Orders boxes (and odd units) of the product in row n of the order step. */
    static void order(Device d, int n, String boxes, String odd) {
        d.item("recycleview_product", n);
        d.type("edt_box", boxes);
        d.type("edt_odd", odd);
        d.click("btn_save1");
    }

    static String text(Device d, String id) {
        View v = d.find(id);
        return ((TextView) (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : v)).getText().toString();
    }

    /** The review's or report's sum, discount and payable total (in đ) on the screen; null skips one. */
    static void totals(Device d, String sum, String discount, String total) {
        String screen = d.screen();
        String[] ids = {"txt_sum", "txt_sub", "txt_total"};
        String[] values = {sum, discount, total};
        for (int i = 0; i < 3; i++) {
            assertTrue(screen, values[i] == null || screen.contains(ids[i] + " AppCompatTextView \"" + values[i] + " đ\"\n"));
        }
    }

    /** The rows of the query, one string each, columns joined with "|". */
    static String rows(String sql, String... args) {
        SQLiteDatabase db = Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db");
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void pickProductsByTheCustomersPricesAndStock() {
        Device d = orderStep("Bảy Hiền");
        // KH005's own price list (CC) comes before the company's (VV)
        String list = d.screen();
        assertTrue(list, list.contains("P001\nNước suối Apollo 500ml | 24\nChai | 4.300") && list.contains("Lon | 9.000"));
        d.click("btn_accept");
        assertTrue(d.screen().contains("toast \"Đơn hàng trống\""));
        // P004 has no stock: the sold-out question, then the quantity is capped by the stock
        d.item("recycleview_product", 3);
        assertTrue(text(d, "txt_detail").contains("P004 - Trà xanh Apollo 450ml đã hết"));
        d.click("btn_ok");
        assertEquals("0", text(d, "edt_box_stock"));
        d.type("edt_box", "1");
        d.click("btn_save1");
        assertEquals("Số lượng sản phẩm không đủ để đặt hàng", text(d, "txt_detail"));
        d.click("btn_close");
        d.back();
        // 2 boxes and 29 bottles of 24 a box: 77 bottles
        order(d, 0, "2", "29");
        assertTrue(d.screen().contains("Chai | 4.300 | 77"));
        d.click("view_sale");
        String promotions = d.screen();
        assertTrue(promotions, promotions.contains("PromotionForItemDialog") && promotions.contains("Khuyến mãi tặng hàng")
                && promotions.contains("Mua 10 Thùng | 1 Thùng Nước suối Apollo 500ml"));
        d.back();
        order(d, 1, "1", "");
        d.click("btn_accept");
        // a wholesale customer pays WholePriceVAT: 77 x 4,300 and 24 x 8,000
        String review = d.screen();
        assertTrue(review, review.contains("P001\nNước suối Apollo 500ml | 4.300 | 77 | 331.100")
                && review.contains("P002\nNước ngọt Apollo Cola 330ml | 8.000 | 24 | 192.000"));
        totals(d, "523.100", "0", "523.100");
    }

    @Test
    public void reviewSaveReportAndUploadAnOrder() throws Exception {
        Device d = orderStep("Hòa Bình");
        order(d, 0, "10", "");
        order(d, 1, "5", "");
        d.click("btn_accept");
        d.item("dialog_selectPromotion_recycleview", 0);
        d.click("dialog_selectPromotion_btn_save");
        // 10 boxes of P001 at 5,000 and 5 of P002 at 9,000: 1 free box of P001, 3 % off P002
        String review = d.screen();
        assertTrue(review, review.contains("P002\nNước ngọt Apollo Cola 330ml | 9.000 | 120 | 1.047.600")
                && review.contains("recycleview_product_gift RecyclerView, 1 rows\n  #0 1 | P001\nNước suối Apollo 500ml | 24 | Chai"));
        totals(d, "2.280.000", "32.400", "2.247.600");
        String shipDate = text(d, "date_wrapper");
        d.type("date_wrapper", "");
        d.click("btn_save_next");
        assertEquals("Vui lòng chọn ngày giao hàng", text(d, "txt_warn_date"));
        d.type("date_wrapper", shipDate);
        d.click("btn_save_next");
        d.settle(10);
        assertEquals("Danh sách khách hàng", text(d, "txtTitle"));

        String code = rows("SELECT Code FROM [Order] WHERE CustCode = 'KH004'").trim();
        assertEquals("KH004|384.0|2280000.0|2072727.27|207272.73|32400.0|2247600.0|" + shipDate + "|N|false\n",
                rows("SELECT CustCode, TotalQty, OrigAmt, TxbAmt, printf('%.2f', TaxAmt), LineDisc, Amount, ShipDate, Status, IsSync FROM [Order] WHERE Code = ?", code));
        assertEquals("P001|240|0|0.0\nP001|24|1|0\nP002|120|0|32400.0\n",
                rows("SELECT ProductCode, Qty, FreeItem, LineDisc FROM OrderDetail WHERE OrderCode = ? ORDER BY Code", code));
        assertEquals("2136\n1080\n", rows("SELECT QtyAvail FROM ItemSite WHERE ProductCode IN ('P001', 'P002') ORDER BY ProductCode"));
        assertEquals("CO\n", rows("SELECT Type FROM LocationTracking WHERE CustCode = 'KH004' AND Type = 'CO'"));

        d.click("layout_back");
        d.click("view_report");
        d.click("view_report_sale");
        assertTrue(d.screen().contains(code + " | KH004\nSiêu thị mini Hòa Bình | "));
        d.item("recycleview_order", 0);
        totals(d, null, null, "2.247.600");

        d.back();
        d.back();
        d.back();
        d.sync();
        List<JsonObject> uploaded = server.server().table("Order");
        assertTrue(uploaded.stream().anyMatch(o -> o.get("Code").getAsString().equals(code) && o.get("Amount").getAsDouble() == 2247600));
        assertEquals(3, server.server().table("OrderDetail").stream().filter(o -> o.get("OrderCode").getAsString().equals(code)).count());
        // once synced, the order is shown as such and can no longer be edited or deleted
        d.click("view_report");
        d.click("view_report_sale");
        d.item("recycleview_order", 0);
        String menu = d.screen();
        assertTrue(menu, menu.contains("toolbar menu: action_synced\n"));
    }

    /** Takes an order of 2 crates of P005 (and their empty bottles) at KH004 and opens it from today's sales report. */
    private static Device orderToReport() {
        Device d = orderStep("Hòa Bình");
        order(d, 4, "2", "");
        d.click("btn_accept");
        d.click("btn_save_next");
        d.settle(10);
        d.click("layout_back");
        d.click("view_report");
        d.click("view_report_sale");
        d.item("recycleview_order", 0);
        return d;
    }

    @Test
    public void editAnUnsyncedOrder() {
        Device d = orderToReport();
        String old = rows("SELECT Code FROM [Order] WHERE CustCode = 'KH004'").trim();
        d.menu("action_edit");
        assertEquals("Đặt Hàng 5", text(d, "txtTitle"));
        d.item("recycleview_product", 4);
        assertEquals("2", text(d, "edt_box"));
        d.type("edt_box", "3");
        d.click("btn_save1");
        d.click("btn_accept");
        // 3 crates of P005 at 15,000 with their 60 empty bottles, in place of the old order
        totals(d, null, null, "900.000");
        d.click("btn_save_next");
        d.settle(10);
        assertEquals("900000.0|false\n", rows("SELECT Amount, IsSync FROM [Order] WHERE CustCode = 'KH004'"));
        assertEquals("", rows("SELECT * FROM OrderDetail WHERE OrderCode = ?", old));
        assertEquals("P005|60|I\nV001|60|B\n", rows("SELECT d.ProductCode, d.Qty, d.ProductType FROM OrderDetail d"
                + " INNER JOIN [Order] o ON o.Code = d.OrderCode WHERE o.CustCode = 'KH004' ORDER BY d.Code"));
        // The stock of 400 and 1,000 less the new order's 60 each: the old order's 40 came back.
        assertEquals("340\n940\n", rows("SELECT QtyAvail FROM ItemSite WHERE ProductCode IN ('P005', 'V001') ORDER BY ProductCode"));
    }

    @Test
    public void deleteAnUnsyncedOrderRestoresItsStock() {
        Device d = orderToReport();
        assertEquals("360\n960\n", rows("SELECT QtyAvail FROM ItemSite WHERE ProductCode IN ('P005', 'V001') ORDER BY ProductCode"));
        d.menu("action_delete");
        d.click("btn_ok");
        assertEquals("Xóa thành công", text(d, "txt_message"));
        d.click("btn_close");
        assertEquals("", rows("SELECT * FROM [Order] WHERE CustCode = 'KH004'") + rows("SELECT * FROM OrderDetail WHERE ProductCode = 'P005'"));
        assertEquals("400\n1000\n", rows("SELECT QtyAvail FROM ItemSite WHERE ProductCode IN ('P005', 'V001') ORDER BY ProductCode"));
    }

    @Test
    public void promotionCatalogueAndDetail() {
        Device d = Device.launch(System.out);
        d.login("SM01", "123456");
        d.sync();
        // A second level of the combo with neither a discount nor a gift.
        Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db").execSQL("INSERT INTO DiscBreak (DiscID, DiscSeqID, LineRef, Descr, BreakAmt, BreakQty, DiscAmt)"
                + " VALUES ('KM04', 'S01', '00002', 'Combo thứ hai', 0, 2, 0)");
        d.click("view_sale_off");
        String list = d.screen();
        assertTrue(list, list.contains("recycleview_sale RecyclerView, 7 rows") && list.contains("#1 2 | S01 | Từ 1.000.000đ giảm 3% | "));
        d.item("recycleview_sale", 3);
        assertEquals("1 thùng nước suối + 1 két bia tặng 1 thùng nước cam", text(d, "txt_descr"));
        assertEquals("1 : P001 - Nước suối Apollo 500ml\n2 : P005 - Bia Apollo 450ml", text(d, "txt_product_apply"));
        String detail = d.screen();
        assertTrue(detail, detail.contains("#0 1 | Mỗi combo tặng 1 thùng nước cam | 1 Thùng Nước cam Apollo 330ml")
                && detail.contains("#1 2 | Combo thứ hai") && !detail.contains("Combo thứ hai | 1 Thùng"));
    }

    @Test
    public void productsAndPricesWithSearchAndDetail() {
        Device d = Device.launch(System.out);
        d.login("SM01", "123456");
        d.sync();
        d.click("view_product");
        assertTrue(d.screen().contains("recycleview_product RecyclerView, 5 rows"));
        d.type("search_input", "cam");
        String found = d.screen();
        assertTrue(found, found.contains("recycleview_product RecyclerView, 1 rows\n  #0 1 | P003\nNước cam Apollo 330ml | 24\nLon | 3 | 10.000 đ"));
        d.item("recycleview_product", 0);
        assertEquals("Nước cam Apollo 330ml", text(d, "tv_ProductDetail_ProductName"));
        assertEquals("10.000 đ", text(d, "tv_ProductDetail_Price"));
        assertEquals("Thùng", text(d, "tv_ProductDetail_Unit1"));
    }
}
