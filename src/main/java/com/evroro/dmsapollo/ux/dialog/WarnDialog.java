/*
 * Full-screen warning dialog with one button. A message and an optional HTML detail are passed to
 * newInstance, placed on the views in initData, and the close button dismisses the dialog and then
 * calls warnDialog() on the given PopupInterface. All three values live only in fields and the
 * arguments bundle stays empty, so a fragment recreated by the system comes back with them null.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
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

public class WarnDialog extends DialogFragment {
    private String message;
    private String detail;
    private TextView txtMessage;
    private TextView txtDetail;
    private Button btnClose;
    private PopupInterface popupInterface;

    /**
     * The values are written straight into the new instance's fields; the empty Bundle only gives
     * the fragment a non-null arguments object.
     */
    public static WarnDialog newInstance(String message, String detail, PopupInterface popupInterface) {
        Bundle args = new Bundle();
        WarnDialog fragment = new WarnDialog();
        fragment.message = message;
        fragment.detail = detail;
        fragment.popupInterface = popupInterface;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, and that happens after onCreate;
        // STYLE_NO_TITLE removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and the window exists
        // only once the dialog has been created, so sizing it to full screen happens here.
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
        View view = inflater.inflate(R.layout.dialog_warn, container, false);
        // Unlike onStart, this chains getDialog().getWindow() with no null checks, so the fragment
        // must be shown as a dialog.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);

        initData(view);

        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                WarnDialog.this.dismiss();
                if (popupInterface!=null){
                    popupInterface.warnDialog();
                }
            }
        });

        return view;
    }

    private void initData(View view) {
        this.txtMessage = view.findViewById(R.id.txt_message);
        this.txtDetail = view.findViewById(R.id.txt_detail);
        this.btnClose = view.findViewById(R.id.btn_close);

        txtMessage.setText(message);
        // A null detail leaves the layout's own text in place; any other detail is parsed as HTML,
        // so markup such as bold tags renders as styled text.
        if (detail!=null){
            txtDetail.setText(Html.fromHtml(detail, Html.FROM_HTML_MODE_LEGACY));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
