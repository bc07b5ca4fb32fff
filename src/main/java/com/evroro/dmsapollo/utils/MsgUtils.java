package com.evroro.dmsapollo.utils;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evroro.dmsapollo.R;

import timber.log.Timber;

/**
 * Toast messages for the user.
 */
public class MsgUtils {
    public enum ToastLength {
        SHORT, LONG
    }

    private MsgUtils() {

    }

    /**
     * Type 1 shows the message; type 2 is an internal error and shows the message, or the generic
     * error text when there is none. Nothing is shown without an activity, such as from a screen
     * already closed.
     */
    public static void showToast(Activity activity, int type, String message, ToastLength length) {
        if (activity == null) {
            return;
        }
        // Only type 2 falls back to the generic text; every other type shows message as given.
        String text = type == 2 && message == null ? activity.getString(R.string.Internal_error) : message;
        Toast.makeText(activity, text, length == ToastLength.LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        showToast(activity, 1, message, ToastLength.LONG);
    }

    /**
     * A null error means the answer could not be used and shows the generic error text.
     */
    public static void logAndShowErrorMessage(Activity activity, VolleyError error) {
        // Logged even when there is no activity left to show the toast.
        Timber.e(error, "Request failed");
        // Checked before networkResponse, since these errors come without any answer from the
        // server.
        if (error instanceof NetworkError || error instanceof TimeoutError) {
            showToast(activity, 1, "Lỗi kết nối mạng, vui lòng thử lại", ToastLength.SHORT);
        } else if (error != null && error.networkResponse != null) {
            // For example, a 500 answer shows "Lỗi máy chủ (500), vui lòng thử lại".
            showToast(activity, 1, "Lỗi máy chủ (" + error.networkResponse.statusCode + "), vui lòng thử lại", ToastLength.SHORT);
        } else {
            showToast(activity, 2, null, ToastLength.SHORT);
        }
    }
}
