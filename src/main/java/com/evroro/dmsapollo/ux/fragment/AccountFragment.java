/*
 * Account screen hosted by MainActivity. It sets up the activity's shared toolbar and bottom bar,
 * shows the active user's name and the app version, and sends taps on three rows through onClick
 * to logout, password change and image cleanup. Logout runs through a chain of dialogs: a
 * YesNoDialog confirmation, then a network check, then either a ProgressSyncDialog whose success
 * callback calls MainActivity.logout(), or a WarnDialog when there is no network. Image cleanup
 * asks MediaStore for app images more than a week old and deletes them, through a system prompt on
 * Android 11 and later and directly on older versions.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends Fragment implements View.OnClickListener {
    public View logOut;
    public View changePass;
    public View clearData;

    private TextView txtName;
    private TextView txtVersion;

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment takes no part in menu preparation, and
        // onPrepareOptionsMenu would not be called to hide the items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to MainActivity and its shared views are set for this screen: the title
        // is shown, the home icon and back arrow are hidden, the step view keeps its space but is
        // invisible, and the bottom bar is shown.
        View view = inflater.inflate(R.layout.fragment_acount, container, false);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Tài khoản");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // The empty handler replaces whatever listener the back area had before, so tapping it
            // does nothing on this screen.
            @Override
            public void onSingleClick(View view) {
            }
        });
        initData(view);

        // When there is no active user, a fixed greeting is shown in place of the name.
        User user = SettingsMy.getActiveUser();
        if (user != null) {
            txtName.setText(user.getName());
        } else {
            txtName.setText("Xin chào bạn");
        }
        txtVersion.setText("Phiên bản : " + getVersion());
        return view;
    }

    /**
     * Reads versionName from the PackageManager. If the lookup fails the empty string is returned,
     * and the version label then ends right after its colon.
     */
    public String getVersion() {
        String s = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            s = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * All three rows use this fragment as their click listener, and onClick tells them apart by
     * view id.
     */
    private void initData(View view) {
        logOut = view.findViewById(R.id.logout);
        changePass = view.findViewById(R.id.change_pass);
        txtName = view.findViewById(R.id.txt_name);
        txtVersion = view.findViewById(R.id.version);
        clearData = view.findViewById(R.id.clear_cache);
        logOut.setOnClickListener(this);
        changePass.setOnClickListener(this);
        clearData.setOnClickListener(this);
    }
    /**
     * Each anonymous PopupInterface here implements all four callbacks. Only the confirmation's
     * yesOption does any work, and every callback of the offline WarnDialog is empty, so closing
     * it just returns to this screen.
     */
    private void showDialog() {
        YesNoDialog.newInstance("Bạn có chắc chắn muốn đăng xuất không?", "Tất cả dữ liệu sẽ bị xoá", new PopupInterface() {
            @Override
            public void yesOption() {
                // Logout is reached only through onSyncSuccess. onSyncFail is empty, so a failed
                // sync leaves the user on this screen, still logged in.
                if (Utils.checkNetwork(getActivity())) {
                    ProgressSyncDialog.newInstance(new SyncInterface() {
                        @Override
                        public void onSyncSuccess() {
                            ((MainActivity) getActivity()).logout();
                        }

                        @Override
                        public void onSyncFail() {

                        }
                    }).show(getParentFragmentManager(), "ProgressSyncDialog");
                } else {
                    WarnDialog.newInstance(getString(R.string.No_network_connection), "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                        @Override
                        public void yesOption() {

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
                    }).show(getParentFragmentManager(), "WarnDialog");
                }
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
        }, "Đồng ý", "Hủy bỏ").show(getParentFragmentManager(), "YesNoDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu must contain all six ids, because findItem's result is used without a null
        // check. The items are hidden again each time the menu is prepared.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logout:
                showDialog();
                break;
            case R.id.change_pass:
                ((MainActivity) getActivity()).onResetPasswordSelected();
                break;
            case R.id.clear_cache:
                clearData();
                break;
        }
    }

    /**
     * Collects the content Uris of the matching images, stops with a toast when there are none,
     * and otherwise deletes them in the way that fits the Android version.
     */
    private void clearData() {
        if (getActivity() == null) {
            MsgUtils.showToast(getActivity(), 2, "Vui lòng thử lại", MsgUtils.ToastLength.LONG);
            return;
        }
        List<Uri> uri = new ArrayList<>();
        Uri collection;
        String selection;
        // From Android 10 the folder is matched against RELATIVE_PATH on the primary external
        // volume. Older versions match it against the absolute file path stored in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            selection = MediaStore.Images.Media.DATE_ADDED + " < ? "
                    + "AND " + MediaStore.Images.Media.MIME_TYPE + " LIKE 'image/%' "
                    + "AND " + MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?";
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media.DATE_ADDED + " < ? "
                    + "AND " + MediaStore.Images.Media.MIME_TYPE + " LIKE 'image/%' "
                    + "AND " + MediaStore.Images.Media.DATA + " LIKE ?";
        }
        String[] projection = {
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.ImageColumns._ID
        };
        // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int. DATE_ADDED is stored in
        // seconds, so the cutoff is divided by 1000 below. For example, a current time of
        // 1,700,000,000,000 ms gives 1,699,395,200 seconds.
        long oneWeekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);
        String folderPath = Utils.getFolderImages();
        // The pattern puts % on both sides of the folder plus a trailing slash, so it matches any
        // path that contains the folder followed by a separator, including subfolders.
        String[] selectionArgs = {
                String.valueOf(oneWeekAgo / 1000),
                "%" + folderPath + "/%"
        };
        // try-with-resources closes the cursor even if reading it throws. Each _ID is appended to
        // EXTERNAL_CONTENT_URI to form that item's Uri.
        try (Cursor cursor = getActivity().getContentResolver().query(collection, projection, selection, selectionArgs, "")) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                uri.add(contentUri);
            }
        }
        if (uri.isEmpty()) {
            MsgUtils.showToast(getActivity(), 1, "Không có hình ảnh nào để xóa", MsgUtils.ToastLength.SHORT);
            return;
        }
        // createDeleteRequest covers every collected Uri in one PendingIntent. The user's answer
        // comes back to this fragment's onActivityResult under request code 124.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Scoped storage: the user has to confirm the deletion in a system dialog
            PendingIntent editPendingIntent = MediaStore.createDeleteRequest(getActivity().getContentResolver(), uri);
            try {
                startIntentSenderForResult(editPendingIntent.getIntentSender(), 124, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {

            }
        } else {
            // Below Android 11 there is no system prompt, and each Uri is removed directly through
            // the ContentResolver.
            deleteMultipleFiles(uri);
        }
    }
    /**
     * Deletes one Uri at a time and logs whether a row was removed. A SecurityException for one
     * file, such as the RecoverableSecurityException Android 10 raises for media the app does not
     * own, is logged and the loop goes on to the next file.
     */
    public void deleteMultipleFiles(List<Uri> filesToDelete) {
        for (Uri file : filesToDelete) {
            try {
                int deletedRows = getActivity().getContentResolver().delete(file, null, null);
                if (deletedRows > 0) {
                    Log.d("FileDeletion", "delete file success: " + file.toString());
                } else {
                    Log.d("FileDeletion", "Failed to delete file: " + file.toString());
                }
            } catch (SecurityException e) {
                Log.e("FileDeletion", "Permission denied for file: " + file.toString(), e);
            }
        }
        // A single toast follows the loop whatever each delete returned; the outcome for each file
        // appears only in the log.
        MsgUtils.showToast(getActivity(), 1, "Hình đã được xóa thành công", MsgUtils.ToastLength.SHORT);
    }

}
