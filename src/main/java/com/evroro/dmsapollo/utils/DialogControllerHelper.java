/*
 * Shared helper that shows at most one no-internet warning dialog at a time, tracked by a flag
 * held in a single lazily created instance. openDialog shows the dialog only when the flag is
 * clear, and closeDialog clears it. The popup callbacks passed to the dialog are all empty, so
 * only closeDialog clears the flag, and callers must call it before another warning can appear.
 */
package com.evroro.dmsapollo.utils;

import androidx.fragment.app.FragmentManager;

import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;

public class DialogControllerHelper {
    private static DialogControllerHelper instance;

    private boolean dialogOpenned = false;

    public static DialogControllerHelper getInstance() {
        if (instance == null) {
            instance = new DialogControllerHelper();
        }
        return instance;
    }

    private DialogControllerHelper() {

    }

    public void closeDialog() {
        if (dialogOpenned) {
            dialogOpenned = false;
        }
    }

    public void openDialog(FragmentManager f) {
        // Returns without showing anything while an earlier warning is still flagged as open.
        if (!dialogOpenned) {
            dialogOpenned = true;
            WarnDialog warnDialog = WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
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
            });
            warnDialog.show(f,"WarnDialog");
        }
    }
}
