/*
 * Shows the login screen: an email-or-phone field prefilled from stored settings, a password
 * field, a login button, a version label that starts a data export, and a link that removes old
 * app images. A login request passes through isRequiredFields and then goes to
 * loginDialogInterface.login. The host supplies that interface through newInstance or, after the
 * fragment is recreated, by being the activity. The login button only proceeds when the device
 * clock is set automatically; otherwise a warning dialog offers the date settings. The image
 * cleanup queries MediaStore for week-old images in the app folder and deletes them through a
 * system request on Android 11 and later, or one by one before that.
 */
package com.evroro.dmsapollo.ux.fragment.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.interfaces.LoginDialogInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LoginFragment extends Fragment {

    public static final String MSG_RESPONSE = "response: %s";

    /**
     * Receives the login and export calls. It is set by newInstance or, failing that, from the
     * host activity in onCreate, and cleared in onDetach.
     */
    private LoginDialogInterface loginDialogInterface;

    /**
     * Kept as fields so invokeLoginWithEmail can read their text and isRequiredFields can set
     * their error state.
     */
    private TextInputLayout loginEmailPasswordWrapper;
    private TextInputLayout loginEmailPhoneWrapper;

    /**
     * txtCopyright shows the app version and starts an export when tapped; txtClearCache starts
     * the image cleanup.
     */
    private TextView txtCopyright, txtClearCache;

    /**
     * The interface is held in a plain field, not in arguments, so a fragment recreated by the
     * system after process death takes its host activity as the loginDialogInterface.
     */
    public static LoginFragment newInstance(LoginDialogInterface loginDialogInterface) {

        LoginFragment fragment = new LoginFragment();
        fragment.loginDialogInterface = loginDialogInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the interface only when newInstance did not, such as after the system recreates
        // the fragment, and only if the activity implements LoginDialogInterface.
        if (loginDialogInterface == null && getActivity() instanceof LoginDialogInterface) {
            loginDialogInterface = (LoginDialogInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("%s - OnCreateView", this.getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Login with email fields.
        prepareInputBoxes(view);

        // Must follow prepareInputBoxes, because it writes the version into txtCopyright, which
        // prepareInputBoxes looks up.
        prepareActionButtons(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity;
        if ((activity = this.getActivity()) != null) {
            // Resizing the window for the soft keyboard keeps the fields and button above the
            // keyboard instead of under it.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Prepares the email's and password's input boxes.
     *
     * @param view The root view of the fragment.
     */
    private void prepareInputBoxes(View view) {
        txtCopyright = (TextView) view.findViewById(R.id.txt_copyright);
        txtClearCache = (TextView) view.findViewById(R.id.txt_clearCache);
        this.loginEmailPhoneWrapper = (TextInputLayout) view.findViewById(R.id.login_email_phone_wrapper);
        EditText loginEmailEditText = loginEmailPhoneWrapper.getEditText();

        if (loginEmailEditText != null) {
            // Prefills the email/phone field with the hint value stored in SettingsMy.
            loginEmailEditText.setText(SettingsMy.getUserEmailHint());
        }

        this.loginEmailPasswordWrapper = (TextInputLayout) view.findViewById(R.id.login_email_password_wrapper);
        EditText loginPasswordEditText = loginEmailPasswordWrapper.getEditText();

        if (loginPasswordEditText != null) {
            loginPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Either the IME send action or action id 124 submits the form; returning true
                    // consumes the event so it is not handled further.
                    if (i == EditorInfo.IME_ACTION_SEND || i == 124) {
                        invokeLoginWithEmail();
                        return true;
                    }
                    return false;
                }
            });
        }

        txtCopyright.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Export is handed to the host through the interface; this fragment does no export
                // work itself.
                loginDialogInterface.exportData();
            }
        });
        txtClearCache.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clearData();
            }
        });
    }

    /**
     * Prepares the login button.
     *
     * @param view The root view of the fragment.
     */
    private void prepareActionButtons(View view) {

        // The label reads "V" plus the versionName, or just "V" when getVersion could not find the
        // package.
        txtCopyright.setText("V"+getVersion());
        Button loginEmailConfirmButton = view.findViewById(R.id.login_email_confirm);
        loginEmailConfirmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Login goes ahead only when Utils.isTimeAutomatic reports that the device time is
                // set automatically; otherwise a WarnDialog is shown and no login is attempted.
                if(Utils.isTimeAutomatic(getContext())) {
                    invokeLoginWithEmail();
                }else{
                    WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai",getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void warnDialog() {
                            // Only this callback acts: it opens the system date and time settings,
                            // while the other three callbacks do nothing.
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }
                    }).show(getParentFragmentManager(), "WarnDialog");
                }
            }
        });
    }
    /**
     * Reads versionName for this app's own package from the package manager; returns an empty
     * string if the lookup throws NameNotFoundException.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Verifies the fields and invokes the type of login accordingly.
     */
    private void invokeLoginWithEmail() {
        // The keyboard is closed first, whether or not the fields then pass validation.
        hideSoftKeyboard();
        if (isRequiredFields(loginEmailPhoneWrapper, loginEmailPasswordWrapper)) {
            // Sends the raw, untrimmed field texts to the host; calling getEditText() here relies
            // on isRequiredFields having confirmed that both edit texts exist.
            loginDialogInterface.login(loginEmailPhoneWrapper.getEditText().getText().toString(), loginEmailPasswordWrapper.getEditText().getText().toString());
        }
    }


    private void hideSoftKeyboard() {
        // Needs the activity for the input method service and the fragment view for its window
        // token; before the view exists or after detaching, it does nothing.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Verifies that both {@link TextInputLayout}s have values.
     *
     * @param emailWrapper    the email/phone {@link TextInputLayout}.
     * @param passwordWrapper the password {@link TextInputLayout}.
     * @return true if both fields are filled. False otherwise.
     */
    private boolean isRequiredFields(TextInputLayout emailWrapper, TextInputLayout passwordWrapper) {
        if (emailWrapper != null && passwordWrapper != null) {
            EditText emailEditText = emailWrapper.getEditText();
            EditText passwordEditText = passwordWrapper.getEditText();
            if (emailEditText != null && passwordEditText != null) {
                boolean emailOk;
                // Only an exactly empty string fails, so text of spaces alone counts as filled.
                // Both fields are checked before returning, so an empty email and an empty
                // password mark both wrappers at once.
                if (emailEditText.getText().toString().equalsIgnoreCase("")) {
                    emailWrapper.setErrorEnabled(true);
                    emailWrapper.setError(getString(R.string.Required_field));
                    emailOk = false;
                } else {
                    // Clearing the error state removes a message left by an earlier failed
                    // attempt.
                    emailWrapper.setErrorEnabled(false);
                    emailOk = true;
                }
                boolean passwordOk;
                if (passwordEditText.getText().toString().equalsIgnoreCase("")) {
                    passwordWrapper.setErrorEnabled(true);
                    passwordWrapper.setError(getString(R.string.Required_field));
                    passwordOk = false;
                } else {
                    passwordWrapper.setErrorEnabled(false);
                    passwordOk = true;
                }
                if (emailOk && passwordOk) {
                    return true;
                }
                Timber.e("Some fields are required.");
                return false;
            }
            // Null edit texts inside the wrappers are logged with a stack trace and reported by
            // toast, and validation fails.
            Timber.e(new RuntimeException(), "Called isRequiredFields with null editTexts in wrappers.");
            MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.LONG);
            return false;
        }
        Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
        MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.LONG);
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the fragment stops, cancels every request tagged "login_dialog_requests" on the
        // shared request queue, so work started for this screen is not left pending.
        MyApplication.getInstance().getRequestQueue().cancelAll("login_dialog_requests");
    }

    @Override
    public void onDetach() {
        // Drops the reference to the host so a detached fragment does not keep holding it.
        this.loginDialogInterface = null;
        super.onDetach();
    }

    /**
     * The different log in form states.
     */
    private enum FormState {
        BASE,
        REGISTRATION,
        EMAIL,
        FORGOTTEN_PASSWORD,
        CODE,
    }

    /**
     * Collects week-old images from the app image folder, then deletes them; if none match, it
     * shows a toast and stops before any delete is requested.
     */
    private void clearData() {
        // Delete images in the app's image folder that were added more than 7 days ago
        List<Uri> imageUris = new ArrayList<>();

        String selection;
        Uri collection;

        // Android 10 and later match the folder against relative_path; earlier versions match it
        // against the full file path in _data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            selection = "date_added < ? AND mime_type LIKE 'image/%' AND relative_path LIKE ?";
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = "date_added < ? AND mime_type LIKE 'image/%' AND _data LIKE ?";
        }
        String[] projection = new String[]{
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media._ID
        };
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which fits in an int, so the product does not
        // overflow before it is subtracted from the long time.
        long sevenDaysAgo = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
        // date_added is in seconds, hence the division by 1000; for a current time of
        // 1,000,000,000,000 ms, the cutoff argument is 999395200. The second argument matches any
        // path that contains the image folder name followed by a slash.
        String[] selectionArgs = new String[]{
                String.valueOf(sevenDaysAgo / 1000),
                "%"+Utils.getFolderImages()+"/%"
        };
        // Try-with-resources closes the cursor once all IDs are read.
        try (Cursor cursor = getActivity().getContentResolver().query(collection, projection, selection, selectionArgs, "")) {

            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                // Each row becomes the external images content URI with its row ID appended, which
                // is the form both delete paths take.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                imageUris.add(contentUri);
            }
        }
        if(imageUris.isEmpty()){
            MsgUtils.showToast(getActivity(), 1, "Không có hình ảnh nào để xóa", MsgUtils.ToastLength.SHORT);
            return;
        }
        // On Android 11 and later, createDeleteRequest lets the system ask the user to confirm
        // deleting the whole batch; the outcome comes back to this fragment under request code
        // 124.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getActivity().getContentResolver(), imageUris);
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), 124, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
            }
        }else {
            // Before Android 11 the images are deleted directly, one URI at a time.
            deleteMultipleFiles(imageUris);
        }
    }
    public void deleteMultipleFiles(List<Uri> uris) {
        // A SecurityException on one URI is logged, and the loop moves on to the rest.
        for (Uri uri : uris) {
            try {
                int deleted = getActivity().getContentResolver().delete(uri, null, null);
                if (deleted > 0) {
                    // File deleted successfully
                    Log.d("FileDeletion", "delete file success: " + uri.toString());
                } else {
                    // File was not deleted
                    Log.d("FileDeletion", "Failed to delete file: " + uri.toString());
                }
            } catch (SecurityException e) {
                // Permission not granted
                Log.e("FileDeletion", "Permission denied for file: " + uri.toString(), e);
            }
        }
        // The toast appears after the loop, whatever the per-file results were.
        MsgUtils.showToast(getActivity(), 1, "Hình đã được xóa thành công", MsgUtils.ToastLength.SHORT);

    }
}
