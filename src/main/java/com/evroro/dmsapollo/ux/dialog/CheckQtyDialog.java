/*
 * Shows a full-screen dialog with a product's stock quantity, which can be edited, and its
 * suggested quantity, which is read-only. newInstance keeps the product, both starting texts and
 * the callback in fields and leaves the arguments Bundle empty. onCreateView finds the views, sets
 * the save listener and fills both fields. Saving hides the keyboard, dismisses the dialog and
 * passes the product and both texts to the callback. Pressing back dismisses the dialog and calls
 * onBack instead.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.interfaces.CheckQtyInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.Utils;

public class CheckQtyDialog extends DialogFragment {
    private EditText edtQtyStock, edtQtySuggest;
    private Button btnSave;
    private Product product;
    private String stock;
    private String suggest;
    private CheckQtyInterface checkQtyInterface;

    /**
     * Every later lifecycle method reads these fields, so the dialog should be created only
     * through this factory.
     */
    public static CheckQtyDialog newInstance(Product product, String stock, String suggest, CheckQtyInterface checkQtyInterface) {
        Bundle args = new Bundle();
        CheckQtyDialog fragment = new CheckQtyDialog();
        fragment.setArguments(args);
        fragment.product = product;
        fragment.checkQtyInterface = checkQtyInterface;
        fragment.stock = stock;
        fragment.suggest = suggest;
        return fragment;
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Runs in onStart because the dialog's window is set up by then; MATCH_PARENT in
                // both directions makes the dialog fill the screen.
                window.setLayout(width, height);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the fragment's theme whose back press first dismisses the dialog and
        // then tells the caller through onBack.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
                checkQtyInterface.onBack();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_check_qty, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        // Must run before the listener below is set, because it assigns btnSave.
        initData(view);
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Utils.hideSoftKeyboard(getActivity(), edtQtyStock, edtQtySuggest);
                dismiss();
                // The stock text is trimmed and the suggested text is not, so " 5 " arrives as "5"
                // and " 5 " respectively; the last two arguments are always 0.0.
                checkQtyInterface.onQtyChecked(product, edtQtyStock.getText().toString().trim(), edtQtySuggest.getText().toString(), 0.0, 0.0);
            }
        });
        // Runs after initData because it writes into the fields found there, and it refills both
        // fields each time the view is created.
        setData();
        return view;
    }

    private void setData() {
        edtQtyStock.setText(stock);
        edtQtySuggest.setText(suggest);
    }

    private void initData(View view) {
        edtQtyStock = view.findViewById(R.id.edt_qty_stock);
        edtQtySuggest = view.findViewById(R.id.edt_qty_suggest);
        btnSave = view.findViewById(R.id.btn_save1);
        // The suggested quantity is shown read-only
        edtQtySuggest.setFocusable(false);
        // Together with setFocusable(false), this stops the field from taking focus or taps.
        edtQtySuggest.setClickable(false);
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
