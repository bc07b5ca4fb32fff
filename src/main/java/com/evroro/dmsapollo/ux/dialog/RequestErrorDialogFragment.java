/*
 * Builds a MaterialDialog for a failed request from a status code passed in the arguments: code 1
 * gives a network error message, and any other code gives a prompt to log in again. Both show a
 * Close button.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evroro.dmsapollo.R;

import timber.log.Timber;

public class RequestErrorDialogFragment extends DialogFragment {
    public static String STATUS_CODE = "STATUS_CODE";
    /**
     * The code is stored in the arguments Bundle under STATUS_CODE, which the fragment keeps
     * across recreation.
     */
    public static RequestErrorDialogFragment newInstance(int code) {
        Bundle args = new Bundle();
        args.putInt(STATUS_CODE, code);
        RequestErrorDialogFragment fragment = new RequestErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Timber.d("%s - OnCreateView", getClass().getSimpleName());

        Bundle b = getArguments();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // Missing arguments or a missing key read as 0 and fall to the login branch.
        if (b != null && b.getInt(STATUS_CODE,0) ==1) {
            builder.title(R.string.Network_error)
                    .content(R.string.Your_network_has_problem_Please_check_again)
                    .positiveText(R.string.Close);
            // builder.show() displays the built dialog and returns it as the fragment's dialog.
            return builder.show();
        }else{
            // The positive callback's body is empty, so Close does no more here than in the
            // network branch.
            builder.title(R.string.Oops_login_request)
                    .content(R.string.Please_log_in_again)
                    .positiveText(R.string.Close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    });
            return builder.show();
        }
    }
}
