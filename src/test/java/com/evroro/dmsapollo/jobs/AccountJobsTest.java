/*
 * Robolectric tests that drive the whole app through a Device helper against the stub server that
 * StubServerRule runs. Before each test, logIn clears SettingsMy's static state, launches the app
 * with its output going into log and logs in as SM01. The tests read the screen as a text dump
 * from d.screen(), and check the local Notice table through notice(). Connectivity is cut by
 * setting the shadow ConnectivityManager's active network to null. codeFor captures the
 * password-reset code that the server prints to System.out.
 */
package com.evroro.dmsapollo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evroro.dmsapollo.LoginPageActivity;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.StubServerRule;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.start.Device;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The notification inbox and a notice, the account screen, the password change and the
 * logout, logged in as SM01 against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The screen dump of the bottom bar's notification tab up to its quoted label. The label is
     * the unread count, " | " and the title, or only the title once nothing is unread.
     */
    private static final String INBOX = "action_notification BottomBarTab \"";

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Device writes its output here, including the intents it fires; the media test searches it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private Device d;

    @Before
    public void logIn() {
        // SettingsMy keeps the preferences and the user in static fields, which outlive a test.
        ReflectionHelpers.setStaticField(SettingsMy.class, "sharedPref", null);
        SettingsMy.activeUser = null;
        // The PrintStream flushes automatically, so log already holds each line when a test reads
        // it.
        d = Device.launch(new PrintStream(log, true));
        d.login("SM01", "123456");
    }

    @Test
    public void theInboxShowsTheNoticesWithTheUnreadBadgeAndDeletesOneOrAll() {
        d.click("action_notification");
        d.settle(30);
        String screen = d.screen();
        // Both notices are listed and both count as unread.
        assertTrue(screen, screen.contains("2 rows") && screen.contains(INBOX + "2 | Thông báo\""));

        // Swiping row 0 shows its delete button. Deleting it leaves one row and an unread count of
        // 1, and the local row stays with Status "IN" rather than being removed.
        d.swipe("recycleView_notification", 0);
        d.click("view_delete");
        screen = d.screen();
        assertTrue(screen, screen.contains("1 rows\n  #0 Họp nhân viên bán hàng") && screen.contains(INBOX + "1 | Thông báo\""));
        assertEquals("IN", notice("TB001", "Status"));

        // After the refresh the badge has no count and TB002 is stored as read.
        d.menu("action_refresh");
        assertTrue(d.screen().contains(INBOX + "Thông báo\""));
        assertEquals("true", notice("TB002", "IsRead"));

        // Online again, the inbox keeps what was read and deleted.
        d.click("action_home");
        d.click("action_notification");
        d.settle(30);
        screen = d.screen();
        assertTrue(screen, screen.contains("1 rows\n  #0 Họp nhân viên bán hàng") && screen.contains(INBOX + "Thông báo\""));

        // Offline the inbox shows what the phone keeps.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        d.click("action_home");
        d.click("action_notification");
        screen = d.screen();
        assertTrue(screen, screen.contains("1 rows\n  #0 Họp nhân viên bán hàng") && screen.contains(INBOX + "Thông báo\""));

        // Deleting all, once confirmed, replaces the list with the offline view and marks TB002
        // "IN" as well.
        d.menu("action_delete");
        d.click("btn_ok");
        screen = d.screen();
        assertTrue(screen, screen.contains("view_offline") && !screen.contains("recycleView_notification"));
        assertEquals("IN", notice("TB002", "Status"));
    }

    @Test
    public void aNoticeShowsItsHtmlBodyAndMediaAndIsMarkedRead() throws Exception {
        List<JsonObject> notices = server.server().table("Notice");
        // The first notice gets an HTML body, which must show as plain text with exactly one
        // clickable span.
        notices.get(0).addProperty("TotalDescr", "<p>Mua 10 thùng <b>tặng 1</b>, xem <a href=\"http://apollo.example/km\">chi tiết</a></p>");
        server.server().put("Notice", notices);
        d.click("action_notification");
        d.settle(30);
        d.item("recycleView_notification", 0);
        TextView body = (TextView) d.find("txt_content");
        assertEquals("Mua 10 thùng tặng 1, xem chi tiết", body.getText().toString().trim());
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class).length);
        // Opening a notice marks only that one as read, so the badge drops from 2 to 1.
        assertEquals("true", notice("TB001", "IsRead"));
        assertEquals("false", notice("TB002", "IsRead"));
        assertTrue(d.screen().contains(INBOX + "1 | Thông báo\""));

        d.click("btn_Media");
        // The media button fires a VIEW intent for an address on the stub server, which Device
        // reports to log.
        assertTrue(log.toString(), log.toString().contains("act=android.intent.action.VIEW dat=" + server.server().baseUrl()));
        d.back();
        d.settle(30);
        // The second notice has no media, so its screen has no media button.
        d.item("recycleView_notification", 1);
        assertFalse(d.screen().contains("btn_Media"));
    }

    @Test
    public void theAccountScreenShowsTheUserAndLeadsOnButLogsOutOnlyAfterASync() throws Exception {
        d.click("action_account");
        String screen = d.screen();
        assertTrue(screen, screen.contains("txt_name AppCompatTextView \"Nguyễn Văn An\"")
                && screen.contains("\"Phiên bản : 1.0\"") && screen.contains("txtTitle AppCompatTextView \"Tài khoản\""));
        d.click("clear_cache");
        // With no images stored, clearing the cache only shows a toast.
        assertTrue(d.screen().contains("toast \"Không có hình ảnh nào để xóa\""));

        // With the server down, logout first tries a sync, which fails, so the user stays logged
        // in.
        server.server().down(true);
        d.click("logout");
        d.click("btn_ok");
        d.settle(60);
        assertTrue(d.screen().contains("Đồng bộ thất bại"));
        d.click("btn_close");

        // Offline, logout is refused with a no-network message before any sync.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        d.click("logout");
        d.click("btn_ok");
        assertTrue(d.screen().contains("Không có kết nối mạng"));
        d.click("btn_close");
        assertTrue(d.activity() instanceof MainActivity);
        // After both refusals the app is still in MainActivity with SM01 as the active user.
        assertEquals("SM01", SettingsMy.getActiveUser().getUserCode());

        d.click("change_pass");
        assertTrue(d.screen().contains("txtTitle AppCompatTextView \"Đổi mật khẩu\""));
    }

    @Test
    public void theNewPasswordWorksAfterTheLogoutAndTheOldOneNoLonger() {
        d.click("action_account");
        d.click("change_pass");
        d.type("reset_phone_wrapper", "0901000001");
        d.type("reset_password_wrapper", "654321");
        d.type("reset_re_password_wrapper", "654321");
        // The request click runs inside codeFor, so the code the server prints is captured and
        // then typed into the code field.
        d.type("login_registration_code_wrapper", codeFor(() -> d.click("reset_code_confirm")));
        d.click("login_registration_code_confirm");
        d.settle(30);
        String screen = d.screen();
        assertTrue(screen, screen.contains("toast \"Đổi mật khẩu thành công.\"") && screen.contains("\"Phiên bản : 1.0\""));

        d.click("logout");
        d.click("btn_ok");
        // With the server up, logout syncs and then goes to the login page with no active user.
        d.settle(120);
        d.click("btn_close");
        assertTrue(d.activity() instanceof LoginPageActivity);
        assertNull(SettingsMy.getActiveUser());

        // The old password is refused once the new one has been saved on the server.
        d.login("SM01", "123456");
        assertTrue(d.screen().contains("Đăng nhập thất bại"));
        d.click("btn_close");
        d.login("SM01", "654321");
        assertTrue(d.activity() instanceof MainActivity);
    }

    @Test
    public void thePasswordFormRefusesBadEntriesAndTheServersCodes() {
        d.click("action_account");
        d.click("change_pass");
        d.click("reset_code_confirm");
        String screen = d.screen();
        assertTrue(screen, screen.contains("\"Vui lòng nhập thông tin này\"")
                && screen.split("Mật khẩu phải có ít nhất 6 ký tự", -1).length == 3);

        d.type("reset_phone_wrapper", "0901000001");
        // Five characters is below the six-character minimum.
        d.type("reset_password_wrapper", "12345");
        d.type("reset_re_password_wrapper", "12345");
        d.click("reset_code_confirm");
        assertTrue(d.screen().contains("\"Mật khẩu phải có ít nhất 6 ký tự\""));

        d.type("reset_password_wrapper", "654321");
        d.type("reset_re_password_wrapper", "654322");
        d.click("reset_code_confirm");
        assertTrue(d.screen().contains("toast \"Mật khẩu nhập lại không khớp\""));

        // The form is valid, but the server knows no account for this phone.
        d.type("reset_phone_wrapper", "0909999999");
        d.type("reset_re_password_wrapper", "654321");
        d.click("reset_code_confirm");
        d.settle(30);
        assertTrue(d.screen().contains("toast \"Tài khoản không tồn tại.\""));

        d.type("reset_phone_wrapper", "0901000001");
        // The right phone gets a code, but a wrong one is typed; the server's answer is shown as a
        // toast.
        codeFor(() -> d.click("reset_code_confirm"));
        d.type("login_registration_code_wrapper", "xyz");
        d.click("login_registration_code_confirm");
        d.settle(30);
        assertTrue(d.screen().contains("toast \"WrongCode\""));
    }

    /** The code the server issues (to its log, since it sends no SMS) when action asks for one. */
    private String codeFor(Runnable action) {
        // System.out is swapped because the stub server prints the code there. The finally block
        // restores it even if the action throws.
        PrintStream out = System.out;
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(serverLog, true));
        try {
            action.run();
            d.settle(30);
        } finally {
            System.setOut(out);
        }
        // Takes the digits of the first "reset code for <id>: <digits>" line; if there is none,
        // the assertion fails and shows the captured log.
        Matcher code = Pattern.compile("reset code for \\S+: (\\d+)").matcher(serverLog.toString());
        assertTrue(serverLog.toString(), code.find());
        return code.group(1);
    }

    private static String notice(String code, String column) {
        SQLiteDatabase db = Database.initDatabase(RuntimeEnvironment.getApplication(), "dmsapollo.db");
        // The column name is put into the SQL text, so it must be a real Notice column; the code
        // is bound. A missing row gives null.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM Notice WHERE Code = ?", new String[]{code})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
