/*
 * Shows, read-only, the no-order reason and note already recorded today for the current customer,
 * salesman and company, and offers two ways out. Add dismisses and calls
 * NoOrderInteface.OnCreateOrder when a callback is present. Close dismisses and tells MainActivity
 * onSaleSelected("0"). The session codes come from SaveData through static fields, which getData
 * fills before the query runs.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.NoOrderInteface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

public class NoOrderDialog1 extends DialogFragment {
    private SQLiteDatabase database;
    private User user;
    private NoOrderInteface noOrderInteface;
    /**
     * Static and shared by all instances. getData refreshes them from SaveData each time a view is
     * created, and loadReason uses custCode and cpnyCode as query parameters.
     */
    public static String custCode;
    public static String custClassCode;
    public static String sessionNbr;
    public static String cpnyCode;
    public static String code;
    public static String name;
    private SaveData saveData;
    private TextInputLayout noteInput;
    private Button btnAdd, btnClose;
    private TextView txtReason;

    /**
     * noOrderInteface is held only on the instance, so it is null after the fragment is recreated,
     * and the Add button then only closes the dialog.
     */
    public static NoOrderDialog1 newInstance(NoOrderInteface noOrderInteface) {
        Bundle arg = new Bundle();
        NoOrderDialog1 f = new NoOrderDialog1();
        f.noOrderInteface = noOrderInteface;
        f.setArguments(arg);
        return f;
    }

    public NoOrderDialog1() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // Both must be loaded before onCreateView, since getData reads saveData and loadReason
        // reads the user code.
        saveData = SettingsMy.getSaveData();
        user = SettingsMy.getActiveUser();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_no_order1, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        // initData opens the database and finds the views, and getData fills the codes. Both must
        // run before loadReason, which needs the database, the views and the codes.
        initData(root);
        getData();
        loadReason();

        btnAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
                if (noOrderInteface != null) {
                    noOrderInteface.OnCreateOrder();
                }
            }
        });

        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
                ((MainActivity) getActivity()).onSaleSelected("0");
            }
        });
        return root;
    }

    /**
     * Joins active Reason rows of type "NO" to today's OMNoOrder rows for this customer, salesman
     * and company. Each matching row overwrites the note and reason text, so the last one wins.
     * With no match the views keep their layout contents, and query errors are only logged.
     */
    private void loadReason() {
        try {
            database.beginTransactionNonExclusive();

            // strftime reduces VisitDate to year-month-day, and Utils.getCurrentDay must return
            // that same format for any row to match.
            Cursor cursor = database.rawQuery("select rs.Code,rs.Descr, no.Note from Reason rs\n" +
                    "        inner join OMNoOrder no on no.ReasonCode = rs.Code\n" +
                    "        where rs.Status = 'AC' and rs.Type = 'NO' and no.CustomerCode = ? AND no.SalesmanCode = ? AND no.CpnyCode = ? AND strftime('%Y-%m-%d', VisitDate) = ?",
                    new String[]{custCode, user.getUserCode(), cpnyCode, Utils.getCurrentDay()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String descr = cursor.getString(cursor.getColumnIndexOrThrow("Descr"));
                noteInput.getEditText().setText(note);
                txtReason.setText(descr);
            }
            database.setTransactionSuccessful();

            cursor.close();

        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void getData() {
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();
    }

    private void initData(View root) {
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        noteInput = root.findViewById(R.id.note_input);
        btnAdd = root.findViewById(R.id.btn_add);
        txtReason = root.findViewById(R.id.txt_reason);
        btnClose = root.findViewById(R.id.btn_close);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
