package com.evroro.dmsapollo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.ux.adapter.Order2RecycleviewAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: dates in the formats the database and the server use, number formats, device
 * state, and the settings read from the Configurations table.
 */
public class Utils {
    /**
     * Date-time of the server and of the local dates that are parsed back, e.g.
     * "2024-05-10T08:30:00".
     */
    private static final String DATE_TIME_T = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Used only for number symbols and the geocoder. Dates use Locale.US so that patterns such as
     * "EEE" stay in English on every device.
     */
    private static final Locale VIETNAM = new Locale("vi", "VN");

    /**
     * Made on first use without locking; two threads at once may each build one, and both behave
     * alike.
     */
    private static Gson gson;

    private Utils() {

    }

    // Dates

    /**
     * Today as "yyyy-MM-dd", the form the queries compare with strftime('%Y-%m-%d', …).
     */
    public static String getCurrentDay() {
        return formatDate("yyyy-MM-dd", new Date());
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDay() {
        return formatDate("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /**
     * Now as "yyyy-MM-dd'T'HH:mm:ss", which convertStringToDate reads back.
     */
    public static String getDay1() {
        return formatDate(DATE_TIME_T, new Date());
    }

    /**
     * Today as shown to the user, "dd/MM/yyyy".
     */
    public static String getCurrentDayVN() {
        return formatDate("dd/MM/yyyy", new Date());
    }

    /**
     * Tomorrow as "yyyy-MM-dd".
     */
    public static String GetNextDay() {
        // Calendar rolls over the ends of months and years, so the last day of a month gives the
        // first of the next.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return formatDate("yyyy-MM-dd", calendar.getTime());
    }

    public static String getHour() {
        return formatDate("HH:mm:ss", new Date());
    }

    /**
     * Now to the millisecond, as a number that codes of new orders, customers and sessions end
     * with.
     */
    public static String getDayNBR() {
        // 17 digits; two calls within the same millisecond give the same value.
        return formatDate("yyyyMMddHHmmssSSS", new Date());
    }

    /**
     * Today's weekday as "Mon"…"Sun", the form of the routes' DayofWeek.
     */
    public static String getWeekday() {
        return formatDate("EEE", new Date());
    }

    /**
     * The month number, "1"…"12".
     */
    public static String getMonth() {
        // Calendar.MONTH counts from 0, hence the +1; there is no leading zero.
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /**
     * The part of a photo's file name taken from the date, "yyyyMMddHHmmss".
     */
    public static String convertDateString(Date date) {
        return formatDate("yyyyMMddHHmmss", date);
    }

    /**
     * An order date-time as "dd/MM/yyyy HH:mm".
     */
    public static String convertDateString(String date) throws ParseException {
        // A space or a 'T' may separate date and time. A text without seconds throws
        // ParseException, and anything after the seconds is ignored.
        return formatDate("dd/MM/yyyy HH:mm", convertStringToDate(date.replace(" ", "T")));
    }

    /**
     * The date part of a date or date-time, as "yyyy-MM-dd".
     */
    public static String convertDateString1(String date) throws ParseException {
        return formatDate("yyyy-MM-dd", parseDay(date));
    }

    /**
     * The date part of a date or date-time, as "dd/MM/yyyy". Single-digit months and days are
     * read too, as the date picker writes them.
     */
    public static String convertDateString3(String date) throws ParseException {
        return formatDate("dd/MM/yyyy", parseDay(date));
    }

    public static String convertDateString4(String date) throws ParseException {
        return convertDateString3(date);
    }

    public static Date convertStringToDate(String date) throws ParseException {
        // A new SimpleDateFormat on each call, as one instance must not be shared between threads;
        // the device's time zone applies.
        return new SimpleDateFormat(DATE_TIME_T, Locale.US).parse(date);
    }

    /**
     * Reads the leading "yyyy-MM-dd" of the text; a time after it is ignored.
     */
    private static Date parseDay(String date) throws ParseException {
        // Parsing is lenient, so one-digit months and days are read, and out-of-range values roll
        // over: month 13 becomes January of the next year.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    private static String formatDate(String pattern, Date date) {
        // Locale.US keeps ASCII digits and English names in every pattern.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    // Numbers, written the Vietnamese way: "1.250.000", "12,5"

    /**
     * A price, without decimals.
     */
    public static String currencyToString(double value) {
        return formatNumber("#,##0", value);
    }

    /**
     * A price or a figure of the reports, with up to two decimals.
     */
    public static String formatCurrency(double value) {
        return formatNumber("#,##0.##", value);
    }

    /**
     * An order total, without decimals.
     */
    public static String formatCurrency1(double value) {
        return formatNumber("#,##0", value);
    }

    /**
     * An amount of money, without decimals.
     */
    public static String formatCurrency2(double value) {
        return formatNumber("#,##0", value);
    }

    /**
     * A quantity, with up to two decimals.
     */
    public static String formatCurrency3(double value) {
        return formatNumber("#,##0.##", value);
    }

    /**
     * A percentage, with up to two decimals and no grouping.
     */
    public static String formatCurrency4(double value) {
        // No grouping, so 1250.5 gives "1250,5".
        return formatNumber("0.##", value);
    }

    /**
     * A plain number, with up to two decimals and no grouping.
     */
    public static String formatString(double value) {
        return formatNumber("0.##", value);
    }

    public static double roundTo(double value, int places) {
        double scale = Math.pow(10, places);
        // 1.005 to 2 places gives 1.0, because 1.005 * 100 is just below 100.5 as a double.
        return Math.round(value * scale) / scale;
    }

    private static String formatNumber(String pattern, double value) {
        // A new DecimalFormat per call, as it is not thread-safe. Halves round to even, so 2.5
        // with "#,##0" gives "2" and 3.5 gives "4".
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(VIETNAM)).format(value);
    }

    // Text

    /**
     * The text without its accents, for searches.
     */
    public static String unAccent(String s) {
        return Order2RecycleviewAdapter.unAccent(s);
    }

    public static String getTextFromInputLayout(TextInputLayout inputLayout) {
        // getEditText is null when the layout has no EditText child, and then this call throws.
        return inputLayout.getEditText().getText().toString();
    }

    public static void setTextToInputLayout(TextInputLayout inputLayout, String text) {
        inputLayout.getEditText().setText(text);
    }

    /**
     * The same text, with links that show a toast instead of failing when no app can open them.
     */
    public static SpannableString safeURLSpanLinks(Spanned spanned, Activity activity) {
        SpannableString text = new SpannableString(spanned);
        // Each span is replaced with one of the same range and URL, but whose onClick catches the
        // missing-app case.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    try {
                        super.onClick(widget);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Không có ứng dụng để mở liên kết này", Toast.LENGTH_SHORT).show();
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static Gson getGsonParser() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String getShortExceptionInfo(Exception e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /**
     * The HTTP status, when the server answered, and the error.
     */
    public static String getShortVolleyError(VolleyError error) {
        // Only errors that got an answer carry a networkResponse; a 404 starts the text with "HTTP
        // 404 ".
        String status = error.networkResponse != null ? "HTTP " + error.networkResponse.statusCode + " " : "";
        return status + getShortExceptionInfo(error);
    }

    // Location

    /**
     * Straight-line distance in metres, computed as CustomerAdapter.distance does.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        // 3958.75 miles times 1609 metres per mile, about 6,369,629 m.
        final double radius = 3958.75 * 1609;
        double latitude = Math.toRadians(lat2 - lat1);
        double longitude = Math.toRadians(lon2 - lon1);
        // The haversine formula: a is the square of half the chord, and c the central angle in
        // radians.
        double a = Math.sin(latitude / 2) * Math.sin(latitude / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(longitude / 2) * Math.sin(longitude / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // The value passes through float, so it keeps about 7 significant digits.
        return Double.valueOf(radius * c).floatValue();
    }

    /**
     * Whether the GPS provider is on; a network-only position counts as off.
     */
    public static boolean onOffGps(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the user to turn the GPS on, with a button to the location settings.
     */
    public static void showDialogErrorGPS(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Không xác định được vị trí")
                .setMessage("Vui lòng bật GPS để tiếp tục")
                .setPositiveButton("Mở cài đặt", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Hủy", (dialog, which) -> dialog.cancel()).show();
    }

    /**
     * The first address line found for the position, or "" when none is found.
     */
    public static String getAddressString(Context context, double lat, double lng) {
        try {
            // The lookup waits on the network, so a call from the main thread holds the UI until
            // it ends. No network or no geocoder service gives an IOException and then "".
            List<Address> addresses = new Geocoder(context, VIETNAM).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Device

    public static boolean checkNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as online here, unlike in checkNetworkStatus.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * The kind of the active network: "WIFI", "MOBILE", or "NONE" when offline.
     */
    public static String checkNetworkStatus(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "NONE";
        }
        // Every type that is not Wi-Fi, Ethernet included, reports "MOBILE".
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static int getBatteryPercentage(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // 0 to 100. A device that cannot report it gives Integer.MIN_VALUE, or 0 for apps
        // targeting below P.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Whether the date and time are set automatically by the network.
     */
    public static boolean isTimeAutomatic(Context context) {
        // An absent setting reads as 0, which counts as manual time.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * The app's versionName, or "" if the package lookup fails.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static void hideSoftKeyboard(Activity activity, EditText... editTexts) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        for (EditText editText : editTexts) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static ProgressDialog generateProgressDialog(Context context, boolean cancelable) {
        return generateprogressDialog(context, cancelable, "Đang tải");
    }

    public static ProgressDialog generateprogressDialog(Context context, boolean cancelable, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    // Files

    /**
     * Whether at least 10 MB are free for a new photo.
     */
    public static boolean IsThereStorageSpace() {
        // Usable space, which leaves out blocks reserved for the system; 10 MB is 10,485,760
        // bytes.
        return Environment.getExternalStorageDirectory().getUsableSpace() > 10L * 1024 * 1024;
    }

    /**
     * The image folder in the form the media store queries need: the relative path from Android
     * Q on, the absolute path before.
     */
    public static String getFolderImages() {
        return ImageUtils.getFolderImages(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    public static Uri getUriFromFile(String fileName, Context context) {
        return ImageUtils.getUriFromFile(fileName, context);
    }

    /**
     * A database copy exported to Documents/ApolloDMSFIT/Database, or null.
     */
    public static Uri getUriFromDocument(String fileName, Context context) {
        // The Files collection covers every type, since an exported database is not an image.
        List<Uri> uris = ImageUtils.queryMediaStore(context, MediaStore.Files.getContentUri("external"),
                Environment.DIRECTORY_DOCUMENTS + "/ApolloDMSFIT/Database/", fileName);
        return uris.isEmpty() ? null : uris.get(0);
    }

    /**
     * Whether the photo is still there: in the media store from Android Q on, as a file before.
     */
    public static boolean isFilePresent(String imagePath, String imageName, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on only the name is looked up and imagePath is not used.
            return ImageUtils.getUriFromFile(imageName, context) != null;
        }
        return new File(imagePath).exists();
    }

    // Local database

    /**
     * Whether the query finds a row for the customer on the day: sql takes the customer code and
     * the day ("yyyy-MM-dd") as its two '?' arguments.
     */
    public static boolean checkVisitCustomer(Context context, String sql, String custCode, String day) {
        // A row whose first column is NULL still counts as found, since queryFirstValue gives ""
        // for it.
        return queryFirstValue(context, sql, custCode, day) != null;
    }

    /**
     * The quantity of the product in stock, 0 when it has no ItemSite row.
     */
    public static int getItemSite(Context context, String productCode) {
        // A NULL QtyAvail also reads as 0, through the "" of queryFirstValue.
        return parseInt(queryFirstValue(context, "SELECT QtyAvail FROM ItemSite WHERE ProductCode = ?", productCode));
    }

    // Settings of the Configurations table. A missing row reads as 0, "" or false.

    /**
     * The largest accuracy radius, in metres, that a position may have for a check-in or a
     * check-out.
     */
    public static double getAccuracyConfig(Context context) {
        // Read from VarInt and widened, so the metres are whole numbers.
        return getConfigInt(context, "Accuracy");
    }

    /**
     * 1 when a visit of a customer with a distance rule needs the internet.
     */
    public static int getRequiredInternet(Context context) {
        return getConfigInt(context, "RequiredInternet");
    }

    /**
     * The latest time of a check-in, as "1900-01-01T17:00:00"; "" for no limit.
     */
    public static String getCheckinTime(Context context) {
        String value = getConfiguration(context, "CheckinTime", "VarDateTime1");
        // A missing row gives null from getConfiguration, which is turned into "" here.
        return value == null ? "" : value;
    }

    /**
     * The shortest visit, in seconds, before a check-out; 0 for no limit.
     */
    public static int getCheckoutTime(Context context) {
        return getConfigInt(context, "CheckoutTime");
    }

    /**
     * Whether a visit off today's route may go on without its photos.
     */
    public static boolean isTakePhotoOffline(Context context) {
        return getConfigBoolean(context, "IsTakePhotoOffline");
    }

    /**
     * Whether a new customer is given its route days and visit frequency.
     */
    public static boolean IsAddRoute(Context context) {
        return getConfigBoolean(context, "IsAddRoute");
    }

    /**
     * Whether new customers are listed for orders in today's route.
     */
    public static boolean IsAllowNewCustOrder(Context context) {
        return getConfigBoolean(context, "IsAllowNewCustOrder");
    }

    /**
     * 0 or 1: order without looking at the stock; 2: ask before ordering a sold-out product; any
     * other value: refuse it.
     */
    public static int checkStock(Context context) {
        return getConfigInt(context, "CheckStock");
    }

    /**
     * 0: list every product for the order; 1: only those in stock.
     */
    public static int checkVisibleProdNoStock(Context context) {
        return getConfigInt(context, "CheckVisibleProdNoStock");
    }

    /**
     * Whether check-in is offered only near the customer.
     */
    public static boolean isCalculateDistanceToSell(Context context) {
        return getConfigBoolean(context, "IsCalculateDistanceToSell");
    }

    /**
     * How near, in metres, for isCalculateDistanceToSell.
     */
    public static double getDistanceToSell(Context context) {
        return getConfigInt(context, "IsCalculateDistanceToSell");
    }

    private static int getConfigInt(Context context, String code) {
        // A missing row and a NULL VarInt both read as 0; text that is not an integer throws
        // NumberFormatException.
        return parseInt(getConfiguration(context, code, "VarInt"));
    }

    private static boolean getConfigBoolean(Context context, String code) {
        // Only the text "true", in any case, counts; "1", NULL or a missing row reads as false.
        return "true".equalsIgnoreCase(getConfiguration(context, code, "VarBoolean"));
    }

    private static String getConfiguration(Context context, String code, String column) {
        // The column name is put into the SQL text, so it must be one of the fixed names above;
        // only the code is bound.
        return queryFirstValue(context, "SELECT " + column + " FROM Configurations WHERE Code = ?", code);
    }

    private static int parseInt(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /**
     * The first column of the first row, "" when it is NULL, or null when there is no row.
     */
    private static String queryFirstValue(Context context, String sql, String... args) {
        // The database is opened and closed for every value read. The cursor closes first, as the
        // try-with-resources ends before the finally.
        SQLiteDatabase database = Database.initDatabase(context, "dmsapollo.db");
        try (Cursor cursor = database.rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // getString on a NULL column gives null, so isNull tells a NULL value apart from no
            // row.
            return cursor.isNull(0) ? "" : cursor.getString(0);
        } finally {
            database.close();
        }
    }
}
