package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.start.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Van sale as the stub server's van-sale salesman VS01 runs it: Configurations
 * IsVanSale, the van's stock in OrderSalesman (P001 240, P002 120, P003 96, P005 40) and a synced
 * van order VS01_HIST0001.
 */
@RunWith(RobolectricTestRunner.class)
public class VanSaleJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** Shipping by the stock rules: the van delivers what it holds, the rest waits; deleting the delivery gives the stock back. */
    @Test
    public void shippingDeliversFromTheVanAndDeletingTheDeliveryRestoresItsStock() {
        Device d = vanSeller();
        checkInAtKH101(d);
        // A cleared search on the order screen lists every product again.
        String rows = d.screen().replaceAll("(?s).*(recycleview_product RecyclerView, \\d+ rows).*", "$1");
        d.type("search_input", "Bia");
        assertFalse(d.screen().contains(rows));
        d.type("search_input", "");
        assertTrue(d.screen().contains(rows));
        order(d, 0, "2", "");
        order(d, 3, "1", "");
        d.click("btn_accept");
        d.click("dialog_selectPromotion_btn_pass");
        d.type("note_input", "Giao ngay");
        d.click("btn_save_next");
        String ship = d.screen();
        assertTrue(ship, ship.contains("\"Giao hàng\"") && ship.contains("Xe không đủ hàng, số lượng chờ giao:\nV001 - Vỏ chai bia 450ml: 20"));
        d.click("btn_ship");
        assertTrue(d.screen().contains("\"Danh sách khách hàng\""));
        String code = query("SELECT Code FROM [Order] WHERE CustCode = 'KH101' AND Status = 'N'").trim();
        assertEquals(code + "|N||0\n" + code + "_NV|NV|" + code + "|540000\n",
                query("SELECT Code, Status, IFNULL(OrderFull, ''), CAST(Amount AS INT) FROM [Order] WHERE CustCode = 'KH101' ORDER BY Code"));
        assertEquals("P001|48|" + code + "_NV\nP005|20|" + code + "_NV\nV001|20|" + code + "\n",
                query("SELECT ProductCode, Qty, OrderCode FROM OrderDetail WHERE OrderCode LIKE '" + code + "%' ORDER BY ProductCode"));
        assertEquals("P001|192\nP002|120\nP003|96\nP005|20\n", query("SELECT ProductCode, Qty FROM OrderSalesman ORDER BY ProductCode"));
        assertEquals("1\n", query("SELECT COUNT(*) FROM LocationTracking WHERE CustCode = 'KH101' AND Type = 'CO'"));

        vanDeliveriesInTheSalesReport(d);
        d.swipe("recycleview_order", 0);
        d.click("view_delete");
        d.click("btn_ok");
        d.click("btn_close");
        assertEquals("P001|240\nP002|120\nP003|96\nP005|40\n", query("SELECT ProductCode, Qty FROM OrderSalesman ORDER BY ProductCode"));
        assertEquals(code + "|N|540000\n", query("SELECT Code, Status, CAST(Amount AS INT) FROM [Order] WHERE CustCode = 'KH101'"));
        assertEquals("P001|48\nP005|20\nV001|20\n",
                query("SELECT ProductCode, Qty FROM OrderDetail WHERE OrderCode = '" + code + "' ORDER BY ProductCode"));
    }

    /** A delivery with a gift: leaving it keeps one gift and one bottle line; an edited delivery replaces the old one. */
    @Test
    public void leavingTheDeliveryKeepsItsLinesAndAnEditedDeliveryReplacesTheOldOne() {
        Device d = vanSeller();
        checkInAtKH101(d);
        order(d, 0, "1", "");
        order(d, 3, "1", "");
        d.click("btn_accept");
        d.item("dialog_selectPromotion_recycleview", 0);
        d.click("dialog_selectPromotion_btn_save");
        d.click("btn_save_next");
        d.back();
        d.click("btn_save_next");
        d.click("btn_ship");
        String code = query("SELECT Code FROM [Order] WHERE CustCode = 'KH101' AND Status = 'N'").trim();
        assertEquals("P001|24|0\nP003|24|1\nP005|20|0\nV001|20|0\n",
                query("SELECT ProductCode, Qty, FreeItem FROM OrderDetail WHERE OrderCode LIKE '" + code + "%' ORDER BY ProductCode"));

        vanDeliveriesInTheSalesReport(d);
        d.item("recycleview_order", 0);
        d.menu("action_edit");
        order(d, 0, "2", "");
        d.click("btn_accept");
        d.click("dialog_selectPromotion_btn_pass");
        d.click("btn_save_next");
        d.click("btn_ship");
        // Both parts of the old delivery went, and their stock came back before the new one took its own.
        assertEquals("N|V001|20\nNV|P001|48\nNV|P005|20\n", query("SELECT o.Status, d.ProductCode, d.Qty FROM OrderDetail d"
                + " INNER JOIN [Order] o ON o.Code = d.OrderCode WHERE o.CustCode = 'KH101' ORDER BY o.Status, d.ProductCode"));
        assertEquals("P001|192\nP002|120\nP003|96\nP005|20\n", query("SELECT ProductCode, Qty FROM OrderSalesman ORDER BY ProductCode"));
        assertEquals("P001|240\nV001|20\n", query("SELECT ProductCode, QtyAvail FROM ItemSite WHERE ProductCode IN ('P001', 'V001') ORDER BY ProductCode"));
    }

    /** The stock request is saved for the salesman's own account; an empty cart or date is refused. */
    @Test
    public void stockRequestIsSavedOnlyWithACartAndADate() {
        Device d = vanSeller();
        d.click("view_van_sale");
        d.click("btn_add");
        d.click("btn_accept");
        String empty = d.screen();
        assertTrue(empty, empty.contains("toast \"Đơn hàng trống\"") && empty.contains("\"Tạo phiếu xuất kho\""));
        order(d, 3, "2", "6");
        d.click("btn_accept");
        d.type("date_wrapper", "");
        d.click("btn_save_next");
        assertTrue(d.screen().contains("txt_warn_date"));
        assertEquals("0\n", query("SELECT COUNT(*) FROM [Order] WHERE IsSync = 'false'"));
        d.type("date_wrapper", "20/12/2030");
        d.type("note_input", "Lấy hàng buổi chiều");
        d.click("btn_save_next");
        String list = d.screen();
        assertTrue(list, list.contains("\"Phiếu xuất kho\"") && list.contains(" | 54 | 270.000 đ | NW"));
        assertEquals("KHVS01|VS01|N|54.0|270000|Lấy hàng buổi chiều|XE01\n",
                query("SELECT CustCode, Salesman, Status, TotalQty, CAST(Amount AS INT), Note, SiteCode FROM [Order] WHERE IsSync = 'false'"));
        assertEquals("P001|54|2|6\n", query("SELECT ProductCode, Qty, QtyCS, QtyEA FROM OrderDetail WHERE IsSync = 'false'"));

        // A van whose own customer record is wholesale takes the wholesale price (4.500 đ).
        Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db").execSQL("UPDATE Customer SET CustClassCode = 'WS' WHERE Code = 'KHVS01'");
        d.click("btn_add");
        order(d, 3, "1", "");
        d.click("btn_accept");
        d.click("btn_save_next");
        assertEquals("24|4500\n", query("SELECT Qty, CAST(Price AS INT) FROM OrderDetail WHERE IsSync = 'false' AND Qty = 24"));
    }

    /** The van orders, one's detail, editing and deleting an unsynced one; a synced one is read-only. */
    @Test
    public void vanOrdersCanBeEditedAndDeletedUntilSynced() {
        Device d = vanSeller();
        d.click("view_van_sale");
        d.click("btn_add");
        order(d, 3, "1", "");
        d.click("btn_accept");
        d.click("btn_save_next");
        String list = d.screen();
        assertTrue(list, list.contains("recycleview_order RecyclerView, 2 rows") && list.contains(" | 24 | 120.000 đ | NW")
                && list.contains("2 | VS01_HIST0001 | ") && list.contains(" | 48 | 480.000 đ | SY"));
        String code = query("SELECT Code FROM [Order] WHERE IsSync = 'false'").trim();

        d.item("recycleview_order", 0);
        assertTrue(d.screen().contains("menu: action_edit action_delete"));
        d.menu("action_edit");
        // Back drops the cart, so a second edit does not add the order to it twice.
        d.back();
        d.item("recycleview_order", 0);
        d.menu("action_edit");
        order(d, 2, "1", "");
        d.click("btn_accept");
        d.type("note_input", "Thêm nước ngọt");
        d.click("btn_save_next");
        assertEquals(code + "|336000|Thêm nước ngọt\n", query("SELECT Code, CAST(Amount AS INT), Note FROM [Order] WHERE IsSync = 'false'"));
        assertEquals("P001|24\nP002|24\n", query("SELECT ProductCode, Qty FROM OrderDetail WHERE OrderCode = '" + code + "' ORDER BY ProductCode"));

        d.item("recycleview_order", 0);
        String detail = d.screen();
        assertTrue(detail, detail.contains("\"Chi tiết phiếu xuất kho\"") && detail.contains("txt_total AppCompatTextView \"336.000 đ\""));
        d.menu("action_delete");
        d.click("btn_ok");
        d.click("btn_close");
        assertEquals("0\n", query("SELECT COUNT(*) FROM OrderDetail WHERE OrderCode = '" + code + "'"));
        assertTrue(d.screen().contains("recycleview_order RecyclerView, 1 rows"));

        d.item("recycleview_order", 0);
        String synced = d.screen();
        assertTrue(synced, synced.contains("menu: action_synced") && synced.contains("txt_note AppCompatTextView \"Nhận hàng đầu ngày\""));
        d.back();
        d.swipe("recycleview_order", 0);
        d.click("view_delete");
        assertTrue(d.screen().contains("Đơn hàng đã được đồng bộ, Bạn không thể xóa đơn hàng này"));
        assertEquals("1\n", query("SELECT COUNT(*) FROM [Order] WHERE Code = 'VS01_HIST0001'"));

        // The screen turns while a quantity is asked for: the app starts again at home.
        d.click("btn_close");
        d.click("btn_add");
        d.item("recycleview_product", 3);
        d.rotate();
        assertTrue(d.screen().contains("view_van_sale"));
    }

    /** The van's stock from the report menu, with search. */
    @Test
    public void vanStockReportListsTheVanStockAndSearches() {
        Device d = vanSeller();
        d.click("view_report1");
        d.click("view_report_vansale");
        String stock = d.screen();
        assertTrue(stock, stock.contains("\"Tồn kho vansale\"") && stock.contains("recycleview_product RecyclerView, 4 rows")
                && stock.contains("P005\nBia Apollo 450ml | 20\nChai | 40") && stock.contains("P001\nNước suối Apollo 500ml | 24\nChai | 240"));
        d.type("search_input", "cola");
        String found = d.screen();
        assertTrue(found, found.contains("recycleview_product RecyclerView, 1 rows") && found.contains("P002\nNước ngọt Apollo Cola 330ml | 24\nLon | 120"));
    }

    /** VS01 logged in and synced, on the home screen with the van-sale tiles. */
    private static Device vanSeller() {
        Device d = Device.launch(System.out);
        d.login("VS01", "123456");
        d.sync();
        d.click("action_home");
        return d;
    }

    /** A fix at KH101, the first customer of the visit list, and its check-in. */
    private static void checkInAtKH101(Device d) {
        d.gps(10.7751, 106.7001, 5);
        d.click("view_sale1");
        d.item("recycleview_customer", 0);
        d.click("img_checkin");
    }

    /** From the visit list back home, to the sales report, searched for the van's part of the deliveries. */
    private static void vanDeliveriesInTheSalesReport(Device d) {
        d.click("layout_back");
        d.click("view_report1");
        d.click("view_report_sale");
        d.type("search_input", "_NV");
    }

    /** Orders boxes and odd units of the product in row n of the product list. */
    private static void order(Device d, int n, String boxes, String odd) {
        d.item("recycleview_product", n);
        d.type("edt_box", boxes);
        d.type("edt_odd", odd);
        d.click("btn_save1");
    }

    /** The rows of the query, one a line, the columns joined with '|'. */
    static String query(String sql) {
        SQLiteDatabase db = Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db");
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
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
