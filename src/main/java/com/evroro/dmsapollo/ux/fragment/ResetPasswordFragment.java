/*
 * Runs a two-step password reset screen inside MainActivity. The user enters a phone or email, a
 * new password and the password again, and presses confirm. The fields are checked, then the
 * phone/email is posted to the reset-request endpoint. When the server reports success, a modal
 * dialog asks for the code it sent. That code, the phone/email and the new password go to the
 * reset-password endpoint, and a success pops this fragment off the back stack. Both requests
 * share one progress dialog and one request-queue tag, so a single cancel call in onDestroy stops
 * either of them.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.OnTouchPasswordListener;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A fragment that takes over the shared toolbar and bottom bar of MainActivity while it is shown,
 * and casts getActivity() to MainActivity throughout.
 */
public class ResetPasswordFragment extends Fragment {
    private TextInputLayout resetPasswordWrapper,resetRePasswordWrapper;
    private TextInputLayout reset_phone_wrapper;
    private User activeUser;
    public LinearLayout view_reset_code;
    /**
     * Created in onCreateView and used by both network steps: it is shown before each request is
     * queued and cancelled in every success or error callback.
     */
    private ProgressDialog progressDialog;
    /**
     * The argument bundle is empty, so the fragment needs no input and can be recreated without
     * losing anything.
     */
    public static ResetPasswordFragment newInstance() {
        Bundle args = new Bundle();
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not be called and the activity's menu items
        // would stay visible.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("%s - OnCreateView", getClass().getSimpleName());
        // Configures the activity's toolbar for this screen, including the title and a back button
        // that delegates to the activity's back handling. It then binds the three input wrappers.
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        ((MainActivity)getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity)getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity)getActivity()).txtTitle.setText("Đổi mật khẩu");
        ((MainActivity)getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).navigationBack.setImageResource(R.drawable.ic_chevron_left);
        ((MainActivity)getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Replaces the bottom bar's reselect listener, so reselecting a tab while this screen is
        // open is handled by the code below.
        setTab();
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
        resetPasswordWrapper=view.findViewById(R.id.reset_password_wrapper);
        EditText resetPassword = resetPasswordWrapper.getEditText();
        if (resetPassword != null) {
            resetPassword.setOnTouchListener(new OnTouchPasswordListener(resetPassword));
        }
        resetRePasswordWrapper=view.findViewById(R.id.reset_re_password_wrapper);
        EditText resetRePassword = resetRePasswordWrapper.getEditText();
        if (resetRePassword != null) {
            resetRePassword.setOnTouchListener(new OnTouchPasswordListener(resetRePassword));
        }
        reset_phone_wrapper=view.findViewById(R.id.reset_phone_wrapper);
        EditText resetPhone = reset_phone_wrapper.getEditText();
        Button reset_code_confirm=view.findViewById(R.id.reset_code_confirm);
        reset_code_confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Validation runs on every tap and sets or clears the error state on each field
                // before any request is sent.
                if (isRequiredPasswordFields(reset_phone_wrapper,resetPasswordWrapper,resetRePasswordWrapper)) {
                    // The trimmed phone/email becomes the userName argument, which is posted as
                    // "PhoneEmail". The trimmed password is only carried forward to the second
                    // request.
                    resetPassword(resetPhone.getText().toString().trim(), resetPassword.getText().toString().trim());
                }
            }
        });
        return view;
    }
    /**
     * Each home, account, notification and location reselect calls the matching MainActivity
     * method. The NullPointerException catch covers the case where getActivity() returns null
     * because the fragment is no longer attached. The sync tab opens a ProgressSyncDialog whose
     * callbacks only show a short toast for success or failure.
     */
    private void setTab() {
        ((MainActivity)getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.action_home: {
                        try {
                            ((MainActivity)getActivity()).onHomeSelected();
                        }catch (NullPointerException ex){
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case R.id.action_account:{
                        try {
                            ((MainActivity)getActivity()).onAccountSelected();
                        }catch (NullPointerException ex){
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case R.id.action_notification:{
                        try {
                            ((MainActivity)getActivity()).onNotificationSelected();
                        }catch (NullPointerException ex){
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case R.id.action_location:{
                        try {
                            ((MainActivity)getActivity()).onMapSelected();
                        }catch (NullPointerException ex){
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case R.id.action_sync:{
                        // The dialog is shown on the fragment manager of this fragment under a
                        // fixed tag.
                        ProgressSyncDialog.newInstance(new SyncInterface() {
                            @Override
                            public void onSyncSuccess() {
                                MsgUtils.showToast(getActivity(),1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                            }
                            @Override
                            public void onSyncFail() {
                                MsgUtils.showToast(getActivity(),1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                            }
                        }).show(getFragmentManager(),"ProgressSyncDialog");
                        break;
                    }
                }
            }
        });
    }
    @Override
    public void onPause() {
        // Hides the soft keyboard before the screen is paused, so it does not stay open over
        // whatever screen comes next. This only happens when some view currently has focus.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);
        }
        super.onPause();
    }
    /**
     * Returns true only when the phone field is non-empty, both password fields pass the length
     * check, and the two passwords are equal. Each field's error is set or cleared separately, so
     * all problems appear at once.
     */
    private boolean isRequiredPasswordFields(@Nullable TextInputLayout phone,@Nullable TextInputLayout textInputLayoutPassword,@Nullable TextInputLayout textInputLayouRePassword) {
        int length;
        boolean validPass = false;
        boolean validPhone = false;
        boolean validRePass = false;
        // Null wrappers or null inner EditTexts log an exception, show a generic toast and fail
        // validation without marking any field.
        if( phone == null || textInputLayoutPassword == null || textInputLayouRePassword == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(),2, null, MsgUtils.ToastLength.LONG);
            return false;
        }
        EditText editText1 = phone.getEditText();
        EditText editText2 = textInputLayoutPassword.getEditText();
        EditText editText3 = textInputLayouRePassword.getEditText();
        if(editText2 == null || editText1 == null || editText3 == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(),2, null, MsgUtils.ToastLength.LONG);
            return false;
        }
        if(editText1.getText().toString().equalsIgnoreCase("")) {
            phone.setErrorEnabled(true);
            phone.setError(getResources().getString(R.string.Required_field));
            validPhone = false;
        } else {
            phone.setErrorEnabled(false);
            validPhone = true;
        }
        // Length is counted before trimming. For example, "abc" (3 characters) gets the
        // Required_password error, while "abcdef" passes.
        length = editText2.getText().toString().length();
        if(editText2.getText().toString().equalsIgnoreCase("") || length < 6) {
            textInputLayoutPassword.setErrorEnabled(true);
            textInputLayoutPassword.setError(getString(R.string.Required_password));
            validPass = false;
        } else {
            textInputLayoutPassword.setErrorEnabled(false);
            validPass = true;
        }
        length = editText2.getText().toString().length();
        if(editText3.getText().toString().equalsIgnoreCase("") || length < 6) {
            textInputLayouRePassword.setErrorEnabled(true);
            textInputLayouRePassword.setError(getString(R.string.Required_password));
            validRePass = false;
        } else {
            textInputLayouRePassword.setErrorEnabled(false);
            validRePass = true;
        }
        // The equality check is case-sensitive and runs after the per-field errors are set. For
        // example, "abcdef" and "abcdeF" both pass the length check but fail here, and a short
        // toast is shown. The field error states are left as they were set above.
        if(!editText2.getText().toString().equals(editText3.getText().toString())){
            Toast.makeText(getActivity(), R.string.The_entries_must_match, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only when the passwords match, so the result depends on the three per-field
        // flags.
        return validPass && validPhone && validRePass;
    }
    /**
     * First network step: asks the server to start a reset for the given phone/email. On success
     * it opens the code dialog, passing along the phone and the password that was already
     * validated.
     */
    private void resetPassword(String userName,String password) {
        String tag_json_obj = "login_dialog_requests";
        String url = EndPoints.USER_RESET_REQUEST;
        // The progress dialog is shown before the body is built, and the JSONException branch
        // returns without cancelling it.
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // "UserName" is always sent empty; the account is identified only by "PhoneEmail".
            jsonObject.put("UserName", "");
            jsonObject.put("PhoneEmail", userName);
            // "CreatedScreen" tags the request with "android_" followed by the app version from
            // Utils.
            jsonObject.put("CreatedScreen", "android_"+Utils.getVersion(getActivity()));
        } catch (JSONException e) {
            Timber.e(e, "Parse resetPassword exception");
            MsgUtils.showToast(getActivity(),2, null, MsgUtils.ToastLength.SHORT);
            return;
        }
        // Volley delivers the callbacks on the main thread, so the fragment's views and dialogs
        // can be touched directly inside them.
        JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Timber.d("Reset password on url success. Response: %s", response.toString());
                progressDialog.cancel();
                try {
                    // "Success" is read as a string and compared case-insensitively, so a JSON
                    // boolean false and the text "False" both count as failure. A missing
                    // "Success" or "MessageCode" key throws JSONException, which is only printed,
                    // after the progress dialog has already been cancelled.
                    if (response.getString("Success").equalsIgnoreCase("false")) {
                        String strMgsCode = response.getString("MessageCode");
                        // Two known server codes are mapped to localized strings. Any other code
                        // is shown to the user as the raw text the server sent.
                        switch (strMgsCode){
                            case "WrongCode":{
                                strMgsCode=getString(R.string.Wrong_code);
                                break;
                            }
                            case "UserNotExist":{
                                strMgsCode=getString(R.string.Email_exist);
                                break;
                            }
                        }
                        MsgUtils.showMessage(getActivity(),strMgsCode);
                    } else {
                        showdialog(userName,password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The ErrorListener covers network and HTTP errors. Server-side refusals arrive in
                // onResponse.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        });
        // Caching is turned off so every attempt reaches the server. The tag ties the request to
        // the cancel call in onDestroy.
        jsonObjReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonObjReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
    /**
     * Second step: a modal dialog that collects the reset code and submits it together with the
     * phone/email and new password from the first step.
     */
    private void showdialog(String phone, String pass){
        Dialog dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close it. It closes only through the close icon
        // or a successful reset.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_resent_code);
        // Copying the current window attributes and then overriding them stretches the dialog to
        // full width and centres it. This is done after setContentView, so the layout's own size
        // does not take precedence.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        EditText edt_code=dialog.findViewById(R.id.login_registration_code_wrapper);
        Button button=dialog.findViewById(R.id.login_registration_code_confirm);
        ImageView img_close=dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Uses the same tag as the first step, so onDestroy cancels this request as well.
                String tag_json_obj = "login_dialog_requests";
                String url = EndPoints.USER_RESET_PASSWORD;
                progressDialog.show();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("UserName", "");
                    jsonObject.put("PhoneEmail", phone);
                    jsonObject.put("Password", pass);
                    // The code is trimmed before it is sent. An empty code is not checked here and
                    // is left for the server to reject.
                    jsonObject.put("ActivationCode", edt_code.getText().toString().trim());
                    jsonObject.put("CreatedScreen", "android_"+Utils.getVersion(getActivity()));
                } catch (JSONException e) {
                    Timber.e(e, "Parse resetPassword exception");
                    MsgUtils.showToast(getActivity(),2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Timber.d("Reset password on url success. Response: %s", response.toString());
                        progressDialog.cancel();
                        try {
                            // On failure the raw "MessageCode" is shown and the dialog stays open,
                            // so the user can correct the code and submit again.
                            if (response.getString("Success").equalsIgnoreCase("false")) {
                                String strMgsCode = response.getString("MessageCode");
                                MsgUtils.showMessage(getActivity(),strMgsCode);
                            } else {
                                // On success the dialog is dismissed, a completion message is
                                // shown, and popBackStackImmediate removes this fragment
                                // synchronously, returning to the previous screen.
                                dialog.dismiss();
                                MsgUtils.showMessage(getActivity(),getString(R.string.ms_complete));
                                FragmentManager fm = getFragmentManager();
                                fm.popBackStackImmediate();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                });
                jsonObjReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonObjReq.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

            }
        });

        // The dialog is shown only after both click listeners are attached.
        dialog.show();
    }


    @Override
    public void onStop() {
        // Cleanup progress dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Cancels only the "account_edit_requests" tag. Requests sent under
        // "login_dialog_requests" keep running until onDestroy, and their callbacks may call
        // getActivity() after stop.
        MyApplication.getInstance().cancelPendingRequests("account_edit_requests");
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Cancels every request queued under "login_dialog_requests", which covers both reset
        // steps.
        MyApplication.getInstance().cancelPendingRequests("login_dialog_requests");
        super.onDestroy();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides all six activity-level actions, because none of them apply to this screen.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
    /**
     * Returns true when the string fully matches at least one of three patterns. Each pattern
     * accepts an optional "1-" prefix and optional hyphens between the digit groups.
     */
    private boolean validatePhone(String phone) {
        Pattern patternMobile = Pattern.compile("^(1\\-)?[0]{1}\\-?[1]{1}\\-?[2||6||8]{1}\\-?[0-9]{4}\\-?[0-9]{4}$");
        Pattern patternMobile2 = Pattern.compile("^(1\\-)?[0]{1}\\-?[9]{1}\\-?[0||1||2||3||4||6||7||8||9]{1}\\-?[0-9]{3}\\-?[0-9]{4}$");
        Pattern patternPhone = Pattern.compile("^(1\\-)?[0]{1}\\-?[2]{1}\\-?[0-9]{2}\\-?[0-9]{7}$");
        Matcher matcherMobile = patternMobile.matcher(phone);
        Matcher matcherMobile2 = patternMobile2.matcher(phone);
        Matcher matcherPhone = patternPhone.matcher(phone);
        return (matcherMobile.matches() || matcherMobile2.matches() ||matcherPhone.matches());
    }
}
