/*
 * Full-screen two-choice dialog whose message, detail and button labels travel in the arguments
 * bundle. newInstance writes them under the ARG_ keys, onCreate reads them back into fields, and
 * initData puts them on the views. The OK button reports yesOption(), and the close button,
 * labelled with noButton, reports noOption(). Both buttons dismiss the dialog before reporting.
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

public class YesNoDialog extends DialogFragment {
    private String message;
    private String detail;
    private String yesButton;
    private String noButton;
    private TextView txtMessage;
    private TextView txtDetail;
    private Button btnClose;
    private Button btnOk;
    private PopupInterface popupInterface;
    /**
     * newInstance writes each text under these keys and onCreate reads it back, so both sides must
     * use the same constant.
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_DETAIL = "detail";
    private static final String ARG_YES_BUTTON = "yesButton";
    private static final String ARG_NO_BUTTON = "noButton";
    /**
     * Texts and button labels are kept in the arguments bundle; the callback sits only in a field,
     * so recreation loses it.
     */
    public static YesNoDialog newInstance(String message, String detail, PopupInterface popupInterface, String yesButton, String noButton) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_DETAIL, detail);
        args.putString(ARG_YES_BUTTON, yesButton);
        args.putString(ARG_NO_BUTTON, noButton);
        YesNoDialog fragment = new YesNoDialog();
        fragment.popupInterface = popupInterface;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // The texts are read here and not only set in newInstance. The system restores arguments
        // when it recreates a fragment, so a recreated dialog still gets its texts. getString
        // returns null for any value that was passed as null.
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString(ARG_MESSAGE);
            detail = args.getString(ARG_DETAIL);
            yesButton = args.getString(ARG_YES_BUTTON);
            noButton = args.getString(ARG_NO_BUTTON);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
        View view = inflater.inflate(R.layout.dialog_yesno, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);

        initData(view);

        // Here the close button acts as the "no" choice and carries the caller's noButton label,
        // so both visible buttons reach the callback.
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                YesNoDialog.this.dismiss();
                if (popupInterface != null) {
                    popupInterface.noOption();
                }
            }
        });
        btnOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                YesNoDialog.this.dismiss();
                if (popupInterface != null) {
                    popupInterface.yesOption();
                }
            }
        });
        return view;
    }

    private void initData(View view) {
        this.txtDetail = view.findViewById(R.id.txt_detail);
        this.txtMessage = view.findViewById(R.id.txt_message);
        this.btnClose = view.findViewById(R.id.btn_close);
        this.btnOk = view.findViewById(R.id.btn_ok);

        txtMessage.setText(message);
        // The detail is rendered as HTML through the one-argument fromHtml, so tags in it show as
        // formatting.
        txtDetail.setText(Html.fromHtml(detail));
        // The caller's labels replace the ones in the layout; a null label leaves that button
        // without text.
        btnOk.setText(yesButton);
        btnClose.setText(noButton);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
