/*
 * Full-screen dialog with three choices. newInstance puts the message, detail and callback into
 * fields, and onCreateView inflates the layout and fills both texts through initData. It then
 * wires three buttons, and each one dismisses the dialog and reports to a different PopupInterface
 * method. The arguments bundle stays empty, so a fragment the system recreates starts with all
 * three fields null.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;

/**
 * Three-button dialog: close maps to warnDialog(), yes to yesOption(), no to noOption(). Unlike
 * WarnDialog, the callback is required; if it is missing after recreation the buttons only dismiss.
 */
public class YesNoCancelDialog extends DialogFragment {
    private String message;
    private String detail;
    private TextView txtMessage;
    private TextView txtDetail;
    private Button btnClose;
    private Button btnOk;
    private Button btnNo;
    private PopupInterface popupInterface;

    /**
     * Nothing is put in the bundle, so the texts and callback exist only as long as this
     * particular instance does.
     */
    public static YesNoCancelDialog newInstance(String message, String detail, PopupInterface popupInterface) {
        Bundle args = new Bundle();
        YesNoCancelDialog fragment = new YesNoCancelDialog();
        fragment.message = message;
        fragment.detail = detail;
        fragment.popupInterface = popupInterface;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog object is created, and that creation follows
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window are only available from this point on. The checks let the
        // fragment skip full-screen sizing and the animation when it is not shown as a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_yesno_cancel, container, false);
        // This line calls getDialog() without a null check, so the fragment has to be shown as a
        // dialog and not embedded as a plain view.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);

        initData(view);

        // Each button dismisses first and then notifies the callback; a null popupInterface is
        // skipped after the dismiss.
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                YesNoCancelDialog.this.dismiss();
                if (popupInterface != null) {
                    popupInterface.warnDialog();
                }
            }
        });
        btnOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                YesNoCancelDialog.this.dismiss();
                if (popupInterface != null) {
                    popupInterface.yesOption();
                }
            }
        });
        btnNo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                YesNoCancelDialog.this.dismiss();
                if (popupInterface != null) {
                    popupInterface.noOption();
                }
            }
        });

        return view;
    }

    private void initData(View view) {
        this.txtDetail = view.findViewById(R.id.txt_detail);
        this.txtMessage = view.findViewById(R.id.txt_message);
        this.btnClose = view.findViewById(R.id.btn_close);
        // In this layout the positive button's id is btn_yes, while YesNoDialog looks up btn_ok.
        this.btnOk = view.findViewById(R.id.btn_yes);
        this.btnNo = view.findViewById(R.id.btn_no);

        txtMessage.setText(message);
        // The detail is set as plain text, so any HTML markup shows up literally here, unlike in
        // WarnDialog. A null detail leaves the view empty.
        txtDetail.setText(detail);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
