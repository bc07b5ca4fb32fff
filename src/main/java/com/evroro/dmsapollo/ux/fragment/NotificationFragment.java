/*
 * Shows the user's notifications as a list backed by the local Notice table of the dmsapollo.db
 * database. When the view is created, checkInternet either requests the server list through
 * loadNotice, whose callback prunes and inserts rows before reading them back through getNotice,
 * or goes straight to getNotice when offline. Each item or menu action (mark read, hide with
 * Status "IN") runs in its own non-exclusive transaction and ends in updateUI, which clears the
 * adapter and reloads from the table. The adapter, lstNoti, database and the static menu are
 * shared state: getNotice only appends to the adapter, so every reload clears it first, and
 * getNotice toggles items on the last menu seen by onPrepareOptionsMenu.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.GsonRequest;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Notification;
import com.evroro.dmsapollo.entities.NotificationResponse;
import com.evroro.dmsapollo.interfaces.NotifyRecyclerInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.EndlessRecyclerScrollListener;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.NotificationRecyclerAdapter;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists notifications from the local Notice table, refreshing that table from the server copy when
 * online; rows are hidden by setting Status to "IN" rather than being deleted.
 */
public class NotificationFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and outlives the view; onPrepareOptionsMenu sets
     * it, and getNotice skips toggling menu items while it is still null.
     */
    public static Menu menu;
    @BindView(R.id.recycleView_notification)
    public RecyclerView recycleViewNotification;
    @BindView(R.id.view_offline)
    public View viewOffline;
    @BindView(R.id.view)
    public View view;
    /**
     * Created in onCreate, shown for the duration of a server request and cancelled by both
     * request callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to 0 before each full reload; nothing in this class ever moves it past 0.
     */
    private int startIndex = 0;
    /**
     * Scratch list that every getNotice call clears and refills; it is created in initView, so
     * getNotice cannot run before onCreateView.
     */
    private List<Notification> lstNoti;
    private EndlessRecyclerScrollListener endlessRecyclerScrollListener;
    private NotificationRecyclerAdapter adapter;
    /**
     * Opened in initView; every read and write below wraps its work in a begin/end transaction
     * pair on this handle.
     */
    private SQLiteDatabase database;

    /**
     * The fragment takes no arguments; the empty Bundle only gives getArguments a non-null value.
     */
    public static NotificationFragment newInstance() {
        Bundle args = new Bundle();
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the system never calls onPrepareOptionsMenu, and the menu field would
        // stay null.
        setHasOptionsMenu(true);
        progressDialog = Utils.generateProgressDialog(getActivity(), false);

        // The adapter is built in onCreate and lives with the fragment rather than the view, which
        // is why checkInternet and updateUI clear it before each reload.
        adapter = new NotificationRecyclerAdapter(getActivity(), new NotifyRecyclerInterface() {
            @Override
            public void notifySelected(Notification notifyItem) {
                ((MainActivity) getActivity()).onNotifyInfoSelected(notifyItem);
            }

            @Override
            public void delete(Notification notification) {
                // Any mode other than "UD" takes the hiding branch of updateNoti, so only this one
                // row gets Status "IN".
                updateNoti(notification, "DL");
            }
        });

    }

    /**
     * Mode "UD" sets IsRead to "true" only when it currently reads "false", so an already read
     * item skips the write; any other mode hides the row by setting Status "IN". Both paths end in
     * updateUI, which reloads the list even when the write was skipped or failed.
     */
    private void updateNoti(Notification notification, String s) {
        if (s.equalsIgnoreCase("UD")) {
            if (notification.getIsRead().equalsIgnoreCase("false")) {
                try {
                    database.beginTransactionNonExclusive();
                    ContentValues values = new ContentValues();
                    values.put("IsRead", "true");
                    // The row is matched by Code, and update returns the number of rows it
                    // changed.
                    long result = database.update("Notice",
                            values,
                            "Code = ?",
                            new String[]{String.valueOf(notification.getCode())});
                    if (result != -1) {
                        Log.i("kqua", "Newly update OM_Frequency row id: " + result);
                    }
                    // Marking success is what lets endTransaction commit; when an exception skips
                    // this line, the finally block rolls the change back.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                } finally {
                    database.endTransaction();
                }
            }
        } else {
            // Same transaction pattern as above, writing Status instead of IsRead.
            try {
                database.beginTransactionNonExclusive();
                ContentValues values = new ContentValues();
                values.put("Status", "IN");
                long result = database.update("Notice",
                        values,
                        "Code = ?",
                        new String[]{String.valueOf(notification.getCode())});
                if (result != -1) {
                    Log.i("kqua", "Newly update OM_Frequency row id: " + result);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }
        }
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife must bind before setToolBar and initView touch the bound views, and initView
        // must open the database and create lstNoti before checkInternet can read the table, so
        // these calls keep this order.
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        ButterKnife.bind(this, rootView);

        setToolBar();
        initView(rootView);
        checkInternet();
        return rootView;
    }

    /**
     * Shows the progress dialog and queues a GET for the active user's notifications for the
     * current day. The list is filled only in the callbacks, so this method returns before any
     * data arrives. On success with items, rows missing from the server list are deleted and new
     * ones inserted; an empty result or an error shows the cached rows instead.
     */
    public void loadNotice(final int index) {
        progressDialog.show();

        String URL = String.format(EndPoints.NOTIFICATION, SettingsMy.getActiveUser().getUserCode(), Utils.getCurrentDay());
        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET,
                URL,
                null,
                NotificationResponse.class,

                response -> {
                    // The dialog is cancelled before the isAdded check, so it closes even when the
                    // screen has already been left.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // The screen may have been left while the request ran.
                    if (!isAdded()) {
                        return;
                    }
                    // The table is refreshed only when the server returns at least one item, so an
                    // empty or null list keeps the cached rows instead of clearing them.
                    if (response.getNotifications() != null && response.getNotifications().size() > 0) {
                        // Notices the server no longer sends are dropped; those it still sends
                        // keep their rows, read or deleted.
                        deleteNotice(response.getNotifications());
                        insertNotice(response.getNotifications(), index);

                    } else getNotice(index);

                }, e -> {
            // The error path closes the dialog the same way, then shows the cached rows before
            // reporting the error.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (!isAdded()) {
                return;
            }
            getNotice(index);
            MsgUtils.logAndShowErrorMessage(getActivity(), e);
        }, getFragmentManager(), null);
        // With caching off, Volley neither stores nor reuses this response, so every call goes to
        // the network.
        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        // Access the RequestQueue through your singleton class.
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");

    }

    /**
     * All rows are written in one transaction; an exception on any row rolls back the whole batch.
     * Only new notices are inserted, with IsRead "false"; a stored one keeps its read state and
     * status across a refresh.
     */
    private void insertNotice(List<Notification> notifyItems, int index) {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < notifyItems.size(); i++) {
                ContentValues contentValues = new ContentValues();
                // BriefDescr is filled from getNotification and Media from getImage; getNotice
                // maps these columns back to the same setters.
                contentValues.put("Code", notifyItems.get(i).getCode());
                contentValues.put("Descr", notifyItems.get(i).getDescr());
                contentValues.put("BriefDescr", notifyItems.get(i).getNotification());
                contentValues.put("TotalDescr", notifyItems.get(i).getTotalDescr());
                contentValues.put("FromDate", notifyItems.get(i).getFromDate());
                contentValues.put("ToDate", notifyItems.get(i).getToDate());
                contentValues.put("Media", notifyItems.get(i).getImage());
                contentValues.put("IsRead", "false");

                // A notice already stored (Code is the key) is skipped, and insert returns -1.
                long result = database.insertWithOnConflict("Notice", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                if (result != -1) {
                    Log.i("kqua", "Newly inserted Notice row id: " + result);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Rows are read back only after the write commits or rolls back; this relies on the caller
        // having already cleared the adapter.
        getNotice(index);
    }

    /**
     * Each call starts a full reload, and the adapter is cleared because getNotice only appends.
     * Online, the list view is shown at once and the rows arrive through loadNotice's callback;
     * offline, the table is read directly and getNotice chooses between the list and the offline
     * view.
     */
    private void checkInternet() {
        startIndex = 0;
        adapter.clear();
        if (Utils.checkNetwork(getActivity())) {
            showView(true);
            loadNotice(startIndex);
        } else {
            getNotice(startIndex);
        }

    }

    /**
     * Switches the shared MainActivity toolbar to this screen's state: title visible, home icon,
     * back arrow and step view hidden. The back area gets a listener that does nothing, which
     * replaces any listener another screen left on it.
     */
    private void setToolBar() {
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(getActivity().getResources().getString(R.string.Notify));
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);

        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }
        });

    }

    /**
     * Rebuilds lstNoti from the Notice rows not deleted (Status "IN"), then appends it to the
     * adapter; callers must clear the adapter first or rows appear twice.
     */
    private void getNotice(int index) {
        lstNoti.clear();
        try {
            database.beginTransactionNonExclusive();
            // All rows are fetched and Status is filtered in Java, so a row whose Status is null
            // or any value other than "IN" is listed.
            Cursor cursor = database.rawQuery("SELECT * FROM Notice", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if ("IN".equals(cursor.getString(cursor.getColumnIndexOrThrow("Status")))) {
                    continue;
                }
                int Code = cursor.getColumnIndexOrThrow("Code");
                int Descr = cursor.getColumnIndexOrThrow("Descr");
                int BriefDescr = cursor.getColumnIndexOrThrow("BriefDescr");
                int TotalDescr = cursor.getColumnIndexOrThrow("TotalDescr");
                int FromDate = cursor.getColumnIndexOrThrow("FromDate");
                int ToDate = cursor.getColumnIndexOrThrow("ToDate");
                int IsRead = cursor.getColumnIndexOrThrow("IsRead");
                int Media = cursor.getColumnIndexOrThrow("Media");

                Notification notification = new Notification();
                notification.setCode(cursor.getString(Code));
                notification.setDescr(cursor.getString(Descr));
                notification.setNotification(cursor.getString(BriefDescr));
                notification.setTotalDescr(cursor.getString(TotalDescr));
                notification.setFromDate(cursor.getString(FromDate));
                notification.setToDate(cursor.getString(ToDate));
                notification.setIsRead(cursor.getString(IsRead));
                notification.setImage(cursor.getString(Media));

                lstNoti.add(notification);
            }
            // The transaction only wraps a read; marking it successful commits nothing.
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            // A failure is only logged; rows already added to lstNoti before it are still shown
            // below.
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }

        // Only a non-empty read reaches the adapter; MainActivity's unread count is refreshed at
        // the same time.
        if (lstNoti.size() > 0) {
            adapter.addNotifications(lstNoti);
            adapter.notifyDataSetChanged();
            ((MainActivity) getActivity()).getCountNewNotice();
        }

        // The choice uses the adapter's total rather than lstNoti, so rows already in the adapter
        // still count. With no rows, delete and refresh are hidden and the offline view doubles as
        // the empty state.
        if (adapter.getItemCount() > 0) {
            if (menu != null) {
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_refresh).setVisible(true);
            }
            showView(true);
        } else {
            if (menu != null) {
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_refresh).setVisible(false);
            }
            showView(false);
        }
    }


    /**
     * Deletes every row whose Code is absent from the server list, binding one placeholder per
     * code. Example: codes A and B give "Code NOT IN (?,?)" with arguments {A, B}. Its only caller
     * passes a non-empty list, so the clause never becomes "NOT IN ()".
     */
    private void deleteNotice(List<Notification> notifyItems) {
        try {
            database.beginTransactionNonExclusive();
            String[] codes = new String[notifyItems.size()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = notifyItems.get(i).getCode();
            }
            database.delete("Notice", "Code NOT IN (" + TextUtils.join(",", Collections.nCopies(codes.length, "?")) + ")", codes);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * true shows the list container and hides the offline view; false does the reverse.
     */
    public void showView(boolean b) {
        if (b) {
            view.setVisibility(View.VISIBLE);
            viewOffline.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
            viewOffline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The update has no where clause, so every row is marked read, hidden rows included, before
     * the list is reloaded.
     */
    private void updateAll() {
        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("IsRead", "true");
            long result = database.update("Notice",
                    values,
                    null,
                    null);
            if (result != -1) {
                Log.i("kqua", "Newly update OM_Frequency row id: " + result);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        updateUI();
    }

    /**
     * Full local reload with no network request: reset the index, clear the adapter because
     * getNotice appends, re-read the table, then refresh MainActivity's count.
     */
    private void updateUI() {
        startIndex = 0;
        adapter.clear();
        getNotice(startIndex);
        ((MainActivity) getActivity()).getCountNewNotice();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Kept so getNotice can hide or show delete and refresh later, after this method has made
        // them visible.
        this.menu = menu;
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(true);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(true);
        menu.findItem(R.id.action_synced).setVisible(false);
        // The refresh item is given a notification icon and marks everything read instead of
        // reloading.
        menu.findItem(R.id.action_refresh).setIcon(R.drawable.notify_white);

        // Returning true consumes the click, so the hosting activity's onOptionsItemSelected is
        // not called for this item.
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateAll();
                return true;
            }
        });


        menu.findItem(R.id.action_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only yesOption acts; the other callbacks are empty, so cancelling the dialog
                // leaves the table untouched.
                YesNoDialog.newInstance("Xóa thông báo", "Bạn có chắc muốn xóa tất cả thông báo không?", new PopupInterface() {
                    @Override
                    public void yesOption() {
                        deleteNotification();
                    }

                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void warnDialog() {

                    }

                    @Override
                    public void successDialog() {

                    }
                }, "Đồng ý", "Hủy bỏ").show(getFragmentManager(), "YesNoDialog");
                return true;
            }
        });
    }

    /**
     * Sets Status "IN" on all rows; they are not removed, and stay hidden while the server still
     * sends them.
     */
    private void deleteNotification() {
        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("Status", "IN");
            database.update("Notice",
                    values,
                    null,
                    null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        updateUI();
    }

    private void initView(View rootView) {
        // The database and lstNoti are created here because getNotice, reached from checkInternet
        // right after this method, uses both.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        lstNoti = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Auto-measure and a non-fixed size let the list's height follow its content.
        layoutManager.setAutoMeasureEnabled(true);
        recycleViewNotification.setLayoutManager(layoutManager);
        recycleViewNotification.setItemAnimator(new DefaultItemAnimator());
        recycleViewNotification.setHasFixedSize(false);

        // onLoadMore is empty, so reaching the end of the list loads nothing more; the listener is
        // kept so onStop can reset its loading state.
        endlessRecyclerScrollListener = new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
            }
        };

        recycleViewNotification.addOnScrollListener(endlessRecyclerScrollListener);
        recycleViewNotification.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).selectTab(1);
    }

    @Override
    public void onStop() {
        if (endlessRecyclerScrollListener != null) {
            endlessRecyclerScrollListener.resetLoading();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (recycleViewNotification != null) {
            // Removes the scroll listener from the old view; initView adds it again on the next
            // onCreateView.
            recycleViewNotification.clearOnScrollListeners();
        }
        super.onDestroyView();
    }
}
