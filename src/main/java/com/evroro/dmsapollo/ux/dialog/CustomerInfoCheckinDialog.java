/*
 * Shows a full-screen dialog with a customer's code, name and address and a check-in button.
 * newInstance stores the customer and the callback in fields. onCreateView finds the views, sets
 * the listeners and fills the texts from the customer. Tapping check-in dismisses the dialog and
 * then passes the same customer to onCheckinCustomerSelected.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.interfaces.CustomerInterface;

public class CustomerInfoCheckinDialog extends DialogFragment implements View.OnClickListener {
    public static String cpnyCode, sessionNbr, code, name, custCode, custClassCode;
    private Button btnCheckin;
    private TextView txtAddress, txtCust;
    private Customer customer;
    private CustomerInterface customerInterface;
    private SQLiteDatabase database;
    private View view;

    private double lat = 0;
    private double lng = 0;
    private double accuracy = 0;

    public static CustomerInfoCheckinDialog newInstance(Customer customer, CustomerInterface customerInterface) {
        Bundle args = new Bundle();
        CustomerInfoCheckinDialog fragment = new CustomerInfoCheckinDialog();
        fragment.setArguments(args);
        fragment.customer = customer;
        fragment.customerInterface = customerInterface;
        return fragment;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is the value of DialogFragment.STYLE_NO_TITLE, so the dialog has no title area.
        setStyle(1, R.style.mydialog1);
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = -1;
                int height = -1;
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the window fills the screen in
                // both directions.
                window.setLayout(width, height);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_customer_info_checkin, viewGroup, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(view);
        // Reads the customer passed to newInstance, which must therefore be non-null when the view
        // is created.
        setData(customer);
        return view;
    }

    private void setData(Customer customer) {
        txtCust.setText(customer.getCode() + "\n" + customer.getCustName());
        // The two address lines are joined with no separator, so "12 Main St" and "Apt 4" show as
        // "12 Main StApt 4".
        txtAddress.setText(customer.getAddr1() + customer.getAddr2());
    }

    private void initData(View view) {
        // Opens the app database by file name and keeps the handle in a field.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        btnCheckin = view.findViewById(R.id.btn_checkin);
        txtAddress = view.findViewById(R.id.txt_address);
        txtCust = view.findViewById(R.id.txt_cust);
        View layout = view.findViewById(R.id.dialog_layout);
        btnCheckin.setOnClickListener(this);
        // The root layout also sends clicks to onClick, but onClick has no case for its id, so
        // taps there do nothing.
        layout.setOnClickListener(this);
    }


    public void onPause() {
        super.onPause();
    }

    public void onClick(View view) {
        // Only the check-in button acts; it dismisses the dialog before handing the customer to
        // the callback.
        switch (view.getId()) {
            case R.id.btn_checkin:
                dismiss();
                customerInterface.onCheckinCustomerSelected(customer);
                break;
        }
    }
}
