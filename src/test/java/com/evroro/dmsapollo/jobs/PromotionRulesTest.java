package com.evroro.dmsapollo.jobs;

import static com.evroro.dmsapollo.jobs.OrderJobsTest.order;
import static com.evroro.dmsapollo.jobs.OrderJobsTest.orderStep;
import static com.evroro.dmsapollo.jobs.OrderJobsTest.text;
import static com.evroro.dmsapollo.jobs.OrderJobsTest.totals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.start.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The promotion rules of the order review (Order1Fragment) on the stub server's promotions, each
 * break tried below and at its threshold, with the figures worked out by hand:
 * KM01 10 boxes of P001 give 1 box free; KM02 P002 from 1,000,000 đ gives 3 %; KM03 10 boxes of
 * P002 and P003 together give 50,000 đ, shared by value; KM04 a box of P001 with a crate of P005
 * gives a box of P003; KM05 wholesale orders from 2,000,000 đ get 2 %; KM07 20 boxes of P003 give
 * a box, for the customer types its options allow. Going back from the review
 * to the products and forward again evaluates the cart afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionRulesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own stub server.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** Back from the review to the products, keeping the cart. */
    private static void backToProducts(Device d) {
        d.click("layout_back");
        assertEquals("Đặt Hàng 4", text(d, "txtTitle"));
    }

    @Test
    public void lineGroupAndBundleBreaksForARetailCustomer() {
        Device d = orderStep("Hòa Bình");
        // 9 boxes of P001 (216 x 5,000): below the quantity break, no choice offered, no gift
        order(d, 0, "9", "");
        d.click("btn_accept");
        assertFalse(d.screen().contains("Hàng khuyến mãi"));
        totals(d, null, null, "1.080.000");

        // 10 boxes reach it; with 4 boxes of P002 (864,000 < 1,000,000) and 5 of P003 the
        // group has 9 boxes: only the gift, and the bundle (no P005) is not offered
        backToProducts(d);
        order(d, 0, "10", "");
        order(d, 1, "4", "");
        order(d, 2, "5", "");
        d.click("btn_accept");
        // Only CT01 is offered, as row 0.
        assertTrue(d.screen().contains("dialog_selectPromotion_recycleview RecyclerView, 1 rows\n  #0 CT01\n"));
        d.item("dialog_selectPromotion_recycleview", 0);
        d.click("dialog_selectPromotion_btn_save");
        assertTrue(d.screen().contains("recycleview_product_gift RecyclerView, 1 rows\n  #0 1 | P001\nNước suối Apollo 500ml | 24 | Chai"));
        // 1,200,000 for P001, 96 x 9,000 = 864,000 for P002, and 120 x 10,000 = 1,200,000 for
        // P003.
        totals(d, "3.264.000", "0", null);

        // 5 boxes of P002 (1,080,000): 32,400 off it, and the group's 10 boxes share 50,000 by
        // value (23,684.21 and 26,315.79); a crate of P005 completes the bundle; the two gift
        // promotions exclude each other, and choosing the bundle drops the box of P001
        backToProducts(d);
        order(d, 1, "5", "");
        order(d, 4, "1", "");
        d.click("btn_accept");
        assertTrue(d.screen().contains("#0 CT01\n  #1 CT04\n"));
        d.item("dialog_selectPromotion_recycleview", 1);
        // Choosing CT04 disables the other box, since the two gift promotions exclude each other.
        assertFalse(d.find("cb_promotion").isEnabled());
        d.click("dialog_selectPromotion_btn_save");
        String review = d.screen();
        assertTrue(review, review.contains("P002\nNước ngọt Apollo Cola 330ml | 9.000 | 120 | 1.047.600")
                && review.contains("recycleview_product_gift RecyclerView, 1 rows\n  #0 1 | P003\nNước cam Apollo 330ml | 24 | Lon")
                && review.contains("recycleview_product_bottle RecyclerView, 1 rows\n  #0 1 | V001\nVỏ chai bia 450ml | 20 | Chai"));
        // Adding 20 x 15,000 = 300,000 for P005 gives 3,780,000. The discount is 32,400 + 50,000 =
        // 82,400.
        totals(d, "3.780.000", "82.400", "3.697.600");
    }

    @Test
    public void documentDiscountAndCustomerTypeOptionForAWholesaleCustomer() {
        Device d = orderStep("Bảy Hiền");
        // 19 boxes at KH005's 4,300: 1,960,800 stays below 2,000,000; one free box
        order(d, 0, "19", "");
        d.click("btn_accept");
        d.item("dialog_selectPromotion_recycleview", 0);
        d.click("dialog_selectPromotion_btn_save");
        assertTrue(d.screen().contains("Nước suối Apollo 500ml | 24 | Chai"));
        totals(d, null, "0", "1.960.800");

        // 20 boxes: 2,064,000, 2 % off the order, and two free boxes
        backToProducts(d);
        // 20 x 24 x 4,300 = 2,064,000. 2 % of that is 41,280, leaving 2,022,720.
        order(d, 0, "20", "");
        d.click("btn_accept");
        d.item("dialog_selectPromotion_recycleview", 0);
        d.click("dialog_selectPromotion_btn_save");
        assertTrue(d.screen().contains("Nước suối Apollo 500ml | 48 | Chai"));
        totals(d, null, "41.280", "2.022.720");

        // 20 boxes of P003 at 9,000 (4,320,000): the group's 20 boxes give 2 x 50,000, and 2 %
        // of the remaining 6,284,000 is 125,680; its first-order gift (CT07) excludes CT01 and
        // is then dropped, KH005 having no purchase history of P003
        backToProducts(d);
        order(d, 2, "20", "");
        d.click("btn_accept");
        assertTrue(d.screen().contains("#0 CT01\n  #1 CT07\n"));
        d.item("dialog_selectPromotion_recycleview", 1);
        d.click("dialog_selectPromotion_btn_save");
        assertFalse(d.screen().contains("Hàng khuyến mãi"));
        // 2,064,000 + 4,320,000 = 6,384,000, and 100,000 + 125,680 = 225,680 off.
        totals(d, "6.384.000", "225.680", "6.158.320");
    }
}
