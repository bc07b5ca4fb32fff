package com.evroro.dmsapollo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.daimajia.swipe.SwipeLayout;
import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.MyFirebaseMessagingService;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.stubserver.StubServer;
import com.google.android.material.tabs.TabLayout;

import libcore.content.type.MimeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The phone the app runs on, under Robolectric: launches the app as Android would, keeps its
 * activity stack, runs its main looper, answers what the system and the user would (permissions,
 * GPS fixes, the camera, taps, typing, Back) and shows the top window as text. Used by the start
 * and by the job tests; the calls that find no view or item throw IllegalArgumentException.
 */
public class Device {
    private static StubServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final PrintStream log;
    private ShadowActivity.PermissionsRequest answered;
    private ShadowActivity.IntentSenderRequest confirmed;
    private Activity captureActivity;
    private Intent capture;
    private int toastsShown;
    private long lastPhoto;

    private Device(PrintStream log) {
        this.log = log;
    }

    /** Starts the stub server on a free port of 127.0.0.1 with stubs/server/data and points dmsapollo.api at it, once. */
    public static StubServer serve() throws IOException {
        if (server == null) {
            server = StubServer.start(0, Paths.get("stubs/server/data"));
            System.setProperty("dmsapollo.api", server.baseUrl());
        }
        return server;
    }

    /** Clears the static fields that the app keeps the user, the visit and the carts in, as a new process has them. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(SettingsMy.class, "sharedPref", null);
        ReflectionHelpers.setStaticField(SettingsMy.class, "saveData", null);
        SettingsMy.activeUser = null;
        ReflectionHelpers.setStaticField(GlobaDataHolder.class, "globaDataHolder", null);
        ReflectionHelpers.setStaticField(GlobaDataHolder1.class, "globaDataHolder", null);
        GlobaDataHolder.lat = GlobaDataHolder.lng = GlobaDataHolder.accuracy = 0;
    }

    /** Switches the phone on (automatic time, GPS) and starts the manifest's launcher activity, then settles; log gets the notes. */
    public static Device launch(PrintStream log) {
        Device device = new Device(log);
        newProcess();
        // FileProvider keeps the folders of the first app it served; each launch has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A phone's media store takes any type of file into Documents; Robolectric's only those its MIME map knows.
        MimeMap withDb = MimeMap.getDefault().buildUpon().addMimeMapping("application/x-sqlite3", "db").build();
        MimeMap.setDefaultSupplier(() -> withDb);
        // Robolectric's own Spinner.setSelection calls the listener at once, and again after the layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        shadowOf(device.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Media.install();
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                device.requests.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                device.requests.decrementAndGet();
            }
        });
        device.open(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
        device.settle(60);
        return device;
    }

    /** The app's process ends and the launcher starts it again, with the phone's data kept: the new phone state. */
    public Device restart() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        clear();
        return launch(log);
    }

    /** Logs in on the login screen with user and password, then settles. */
    public void login(String user, String password) {
        type("login_email_phone_wrapper", user);
        type("login_email_password_wrapper", password);
        click("login_email_confirm");
        settle(60);
    }

    /** Runs the full sync from the bottom bar's sync tab and closes its success dialog. */
    public void sync() {
        click("action_sync");
        settle(120);
        click("btn_close");
    }

    /** The activity on top of the stack, or null when the app has closed. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The latest dialog shown over the top activity and still showing, or null. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == activity() && d.isShowing() && d.getWindow().getDecorView().isAttachedToWindow()) {
                return d;
            }
        }
        return null;
    }

    /** The root view of the top window: the dialog's, else the activity's. */
    public View window() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private Activity top() {
        if (activity() == null) {
            throw new IllegalArgumentException("the app has closed");
        }
        return activity();
    }

    /**
     * Runs the main-looper tasks due now, follows the activities the app starts or finishes, grants
     * its permission requests and confirms its media delete requests.
     */
    public void idle() {
        for (int round = 0; round < 100; round++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            Activity top = activity();
            if (top == null) {
                return;
            }
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                start(top, started.intent);
                continue;
            }
            if (finishOne()) {
                continue;
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                continue;
            }
            ShadowActivity.IntentSenderRequest sent = shadowOf(top).getLastIntentSenderRequest();
            if (sent != null && sent != confirmed && Media.confirm(sent.intentSender)) {
                confirmed = sent;
                shadowOf(top).callOnActivityResult(sent.requestCode, Activity.RESULT_OK, new Intent());
                continue;
            }
            if (looper.isIdle()) {
                return;
            }
        }
    }

    /** Runs the app in real time until no request is in flight and nothing is due for 300 ms; false if seconds pass first. */
    public boolean settle(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        long last = System.currentTimeMillis();
        long quietSince = last;
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            idle();
            if (requests.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = now;
            } else if (now - quietSince >= 300) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The first shown view of the top window whose id name is id. */
    public View find(String id) {
        for (View v : shown(window(), new ArrayList<>())) {
            if (id.equals(idName(v))) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + id);
    }

    /** Types text into the text field id (or the first one inside the view id), replacing what it held. */
    public void type(String id, String text) {
        View v = find(id);
        for (View inner : shown(v, new ArrayList<>())) {
            if (inner instanceof EditText) {
                v = inner;
                break;
            }
        }
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException(id + " takes no text");
        }
        before();
        v.requestFocus();
        ((TextView) v).setText(text);
        after();
    }

    /** Taps the view id (or the nearest clickable view that holds it); a disabled view ignores the tap. */
    public void click(String id) {
        View v = find(id);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            throw new IllegalArgumentException(id + " is disabled");
        }
        before();
        v.performClick();
        after();
    }

    /** Taps row n of the list id (RecyclerView, ListView), picks entry n of the spinner id, or selects tab n of the tabs id. */
    public void item(String id, int n) {
        View v = find(id);
        before();
        if (v instanceof RecyclerView) {
            tap(row(id, v, n));
        } else if (v instanceof TabLayout) {
            // A tapped tab scrolls its pager there, which nothing draws here: the pager jumps.
            ViewPager pager = ReflectionHelpers.getField(v, "viewPager");
            if (pager != null) {
                pager.setCurrentItem(n, false);
            } else {
                ((TabLayout) v).getTabAt(n).select();
            }
        } else if (v instanceof AutoCompleteTextView) {
            AutoCompleteTextView spinner = (AutoCompleteTextView) v;
            ListAdapter adapter = spinner.getAdapter();
            // The drop-down list the tap would come from: listeners read the entry from it.
            ListView parent = new ListView(spinner.getContext());
            parent.setAdapter(adapter);
            spinner.setText(((Filterable) adapter).getFilter().convertResultToString(adapter.getItem(n)), false);
            if (spinner.getOnItemClickListener() != null) {
                spinner.getOnItemClickListener().onItemClick(parent, null, n, adapter.getItemId(n));
            }
        } else if (v instanceof AbsListView) {
            ((AbsListView) v).performItemClick(row(id, v, n), n, ((AbsListView) v).getItemIdAtPosition(n));
        } else if (v instanceof AdapterView) {
            ((AdapterView<?>) v).setSelection(n);
        } else {
            throw new IllegalArgumentException(id + " is not a list or spinner");
        }
        after();
    }

    /** Swipes row n of the list id open, showing the buttons under it. */
    public void swipe(String id, int n) {
        View row = row(id, find(id), n);
        before();
        for (View v : shown(row, new ArrayList<>())) {
            if (v instanceof SwipeLayout) {
                ((SwipeLayout) v).open();
                after();
                return;
            }
        }
        throw new IllegalArgumentException("row " + n + " of " + id + " does not swipe");
    }

    /** Taps the item id of the options menu in the top activity's toolbar. */
    public void menu(String id) {
        int itemId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        for (View v : shown(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(itemId) != null) {
                before();
                ((Toolbar) v).getMenu().performIdentifierAction(itemId, 0);
                after();
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + id);
    }

    /** Presses Back: the dialog on top gets it, else the top activity. */
    public void back() {
        before();
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            top().onBackPressed();
        }
        after();
    }

    /** The screen turns: the top activity is recreated from its saved state, as Android does. */
    public void rotate() {
        before();
        stack.get(stack.size() - 1).recreate();
        after();
    }

    /** A fix from the GPS provider at lat, lng with the accuracy in metres. */
    public void gps(double lat, double lng, float accuracy) {
        gps(lat, lng, accuracy, false);
    }

    /** The same fix, from a mock location provider when mock is true. */
    public void gps(double lat, double lng, float accuracy, boolean mock) {
        // The tracker asks for a fix every 3 s: the next one comes that much later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        after();
    }

    /** The camera's answer to the pending capture: a small JPEG written at its EXTRA_OUTPUT, then RESULT_OK. */
    public void photo() throws IOException {
        if (capture == null) {
            throw new IllegalArgumentException("no photo was asked for");
        }
        // A person takes a photo at most once a second, and the app names its photos by the second.
        if (System.currentTimeMillis() / 1000 == lastPhoto / 1000) {
            try {
                Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastPhoto = System.currentTimeMillis();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent asked = capture;
        capture = null;
        shadowOf(captureActivity).receiveResult(asked, Activity.RESULT_OK, new Intent());
        after();
    }

    /** The push service hands the app's messaging service, created as Android creates it, a new token. */
    public void token(String token) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        after();
    }

    /** Writes a PNG of the top window to file (needs @GraphicsMode(NATIVE)). */
    public void shot(File file) throws IOException {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The top window as text: its name, the toolbar's title and menu, each shown view, list rows, and the toasts not yet reported. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = activity();
        if (top == null) {
            return "(the app has closed)\n";
        }
        out.append("== ").append(top.getClass().getSimpleName());
        Dialog d = dialog();
        if (d != null) {
            String name = top instanceof FragmentActivity ? dialogName(((FragmentActivity) top).getSupportFragmentManager(), d) : null;
            out.append(" > ").append(name != null ? name : d.getClass().getSimpleName());
        }
        out.append('\n');
        for (View v : shown(top.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof Toolbar) {
                Toolbar bar = (Toolbar) v;
                out.append("toolbar");
                if (bar.getTitle() != null && bar.getTitle().length() > 0) {
                    out.append(" \"").append(bar.getTitle()).append('"');
                }
                String items = "";
                Menu menu = bar.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible()) {
                        items += " " + name(item.getItemId());
                    }
                }
                out.append(items.isEmpty() ? "" : " menu:" + items);
                out.append('\n');
            }
        }
        dump(window(), out, false, null);
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            out.append("toast \"").append(text).append("\"\n");
        }
        return out.toString();
    }

    // What the phone does between the calls

    /** Opens an activity of the app from intent over the top one, as Android would. */
    private void open(Intent intent) {
        Activity below = activity();
        if (below != null) {
            stack.get(stack.size() - 1).pause();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            clear();
        } else if (below != null) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(opened);
    }

    /** Ends the activities of the stack, whose top is paused: the top stops, then each is destroyed from the top down. */
    private void clear() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).stop();
            }
            stack.get(i).destroy();
        }
        stack.clear();
    }

    /** An intent the app started: its own activities open, a capture waits for photo(), the rest is noted (idle() answers permission and media requests). */
    private void start(Activity from, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            open(intent);
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            captureActivity = from;
            capture = intent;
            log.println("(the camera is open: photo answers it)");
        } else if ("create_delete_request".equals(intent.getAction())) {
            log.println("(the phone asks to delete " + intent.getClipData().getItemCount() + " items: the user confirms)");
        } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            log.println("(started outside the app: " + intent + ")");
        }
    }

    /**
     * Destroys one activity that has finished, bringing back the one below when it was on top; one
     * that called finishAffinity takes those below it along.
     */
    private boolean finishOne() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                boolean affinity = c.get() == TaskShadow.finishingAffinity;
                if (i == stack.size()) {
                    c.pause();
                    if (!stack.isEmpty() && !affinity) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    c.stop();
                }
                c.destroy();
                for (int j = i - 1; affinity && j >= 0; j--) {
                    stack.get(j).get().finish();
                    stack.remove(j).destroy();
                }
                return true;
            }
        }
        return false;
    }

    /** A person's taps come a second apart: the app's clock moves on by one second. */
    private void before() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    /** The screen redraws after an action: the app runs 100 ms on. */
    private void after() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
    }

    /** Row n of the list v (RecyclerView, ListView), scrolled into view. */
    private static View row(String id, View v, int n) {
        View row = null;
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            list.scrollToPosition(n);
            relayout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            row = holder == null ? null : holder.itemView;
        } else if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            list.setSelection(n);
            relayout(list);
            row = list.getChildAt(n - list.getFirstVisiblePosition());
        }
        if (row == null) {
            throw new IllegalArgumentException(id + " has no row " + n);
        }
        return row;
    }

    private static void relayout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** A tap in a row: the row if it listens for clicks, else its first view that does. */
    private static void tap(View row) {
        for (View v : shown(row, new ArrayList<>())) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        row.performClick();
    }

    // Reading the window

    /** v and its shown descendants in order, with only the current page of a ViewPager. */
    private static List<View> shown(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return into;
        }
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!offPage(group, group.getChildAt(i))) {
                    shown(group.getChildAt(i), into);
                }
            }
        }
        return into;
    }

    private static boolean offPage(ViewGroup parent, View child) {
        return parent instanceof ViewPager && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                && child.getLeft() != parent.getScrollX();
    }

    /**
     * One line per shown text field and per shown view with an id of the app or a text; lists give
     * their rows, a clickable group its texts, a text field without an id the id of its holder.
     */
    private void dump(View v, StringBuilder out, boolean inClickable, String holder) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        boolean own = id != null && !"android".equals(v.getResources().getResourcePackageName(v.getId()));
        if (v instanceof EditText && id == null) {
            id = holder;
        }
        if (v instanceof RecyclerView || v instanceof AbsListView) {
            int count = v instanceof RecyclerView
                    ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : (((AbsListView) v).getAdapter() == null ? 0 : ((AbsListView) v).getAdapter().getCount());
            out.append(id != null ? id : "-").append(' ').append(v.getClass().getSimpleName()).append(", ").append(count).append(" rows\n");
            ViewGroup list = (ViewGroup) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int position = v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(row)
                        : ((AbsListView) v).getPositionForView(row);
                out.append("  #").append(position).append(' ').append(texts(row)).append('\n');
            }
            return;
        }
        boolean group = v instanceof ViewGroup && v.isClickable();
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : group ? texts(v) : "";
        if ((own && (!(v instanceof ViewGroup) || group)) || v instanceof EditText || (!inClickable && text.length() > 0)) {
            out.append(id != null ? id : "-").append(' ').append(v.getClass().getSimpleName());
            if (text.length() > 0) {
                out.append(" \"").append(text).append('"');
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                out.append(" hint \"").append(((EditText) v).getHint()).append('"');
            }
            if (v instanceof AdapterView) {
                AdapterView<?> spinner = (AdapterView<?>) v;
                out.append(" item ").append(spinner.getSelectedItemPosition()).append(" of ").append(spinner.getCount());
            }
            if (v instanceof Checkable) {
                out.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            }
            if (!v.isEnabled()) {
                out.append(" disabled");
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (!offPage(parent, parent.getChildAt(i))) {
                    dump(parent.getChildAt(i), out, inClickable || group, own ? id : holder);
                }
            }
        }
    }

    /** The texts of the shown text views in v, joined with " | ". */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        for (View child : shown(v, new ArrayList<>())) {
            if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
                out.append(out.length() > 0 ? " | " : "").append(((TextView) child).getText());
            }
        }
        return out.toString();
    }

    private static String idName(View v) {
        return v.getId() == View.NO_ID ? null : name(v.getId());
    }

    /** The entry name of the resource id, or null for an id made at run time. */
    private static String name(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The class of the DialogFragment that shows d, looked up in fm and its children. */
    private static String dialogName(FragmentManager fm, Dialog d) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == d) {
                return f.getClass().getSimpleName();
            }
            String name = f.isAdded() ? dialogName(f.getChildFragmentManager(), d) : null;
            if (name != null) {
                return name;
            }
        }
        return null;
    }
}
