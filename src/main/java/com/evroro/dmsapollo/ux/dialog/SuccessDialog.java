/*
 * Shows a full-screen message with one close button. The text passed to newInstance goes into
 * txtMessage. Closing dismisses the dialog and then calls successDialog on the callback if there
 * is one. The back key only shows a fixed toast, so the button is the only way out.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.MsgUtils;

public class SuccessDialog extends DialogFragment {

    private TextView txtMessage;
    private Button btnClose;
    private String message;

    private PopupInterface popupInterface;
    /**
     * The message and the callback are kept in fields, and the arguments Bundle stays empty.
     */
    public static SuccessDialog newInstance(String message, PopupInterface popupInterface) {

        Bundle args = new Bundle();
        SuccessDialog f = new SuccessDialog();
        f.message = message;
        f.popupInterface = popupInterface;

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);

    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Makes the window fill the screen in both directions.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.dialogFragmentAnimation); // Sử dụng animation đã định nghĩa
            }
        }
        }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_success, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(root);


        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                // Dismisses before calling back, and the callback is optional.
                dismiss();
                if (popupInterface != null) {
                    popupInterface.successDialog();
                }
            }
        });
        return root;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides back so it never dismisses; it shows a fixed toast asking the user to press
        // OK.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                MsgUtils.showToast(getActivity(), 1, "Vui lòng bấm nút OK để tiếp tục", MsgUtils.ToastLength.SHORT);
            }
        };
    }

    private void initData(View view){

        txtMessage = view.findViewById(R.id.txt_message);
        btnClose = view.findViewById(R.id.btn_close);
        // Runs after the views are bound in onCreateView; a null message is shown as empty text.
        txtMessage.setText(message);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
