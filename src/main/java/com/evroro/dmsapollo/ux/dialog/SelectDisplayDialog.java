/*
 * Shows a full-screen list of display items for one customer, lets the user tick items and pick
 * one break per item, and on save writes one DisplayDetail row per ticked item in a single
 * transaction. The caller passes in the list, the customer and company codes and a callback.
 * onCreateView builds lstSelected to match the list and wires an adapter callback that keeps those
 * flags and the break choices current. It then sets up the buttons: save reports onSaveDisplay
 * only after a commit and then dismisses, while cancel dismisses and then calls onCancel. The back
 * key only shows a toast, so the buttons are the only way out.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.DisplayBreak;
import com.evroro.dmsapollo.entities.DisplayImage;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SelectDisplayInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.ux.adapter.SelectDisplayImageRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectDisplayDialog extends DialogFragment {
    /**
     * Each item's DisplayBreak objects are changed in place by onChangeDisplayBreak, and save
     * later reads those same objects to find the chosen break.
     */
    private List<DisplayImage> lstDisplay = new ArrayList<>();
    private SelectDisplayImageRecycleViewAdapter adapter;
    private RecyclerView recycleviewSelectDisplay;
    private Button btnSave;
    private Button btnCancel;
    private SelectDisplayInterface selectDisplayInterface;

    /**
     * Holds one flag per lstDisplay index, in the same order, so index i tells whether item i is
     * ticked; it is filled in onCreateView and read by save.
     */
    private List<Boolean> lstSelected = new ArrayList<>();
    /**
     * Opened in initData and used only by the save handler.
     */
    SQLiteDatabase database;
    private String custCode;
    private String cpnyCode;


    /**
     * The inputs are stored straight into fields and the arguments Bundle stays empty.
     */
    public static SelectDisplayDialog newInstance(List<DisplayImage> lstDisplay,
                                                  String custCode, String cpnyCode,
                                                  SelectDisplayInterface selectDisplayInterface) {
        SelectDisplayDialog f = new SelectDisplayDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        f.lstDisplay = lstDisplay;
        f.selectDisplayInterface = selectDisplayInterface;
        f.custCode = custCode;
        f.cpnyCode = cpnyCode;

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
                // Makes the dialog window fill the screen in both directions.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.dialogFragmentAnimation); // Sử dụng animation đã định nghĩa
            }
        }
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Overrides back so it never dismisses; it only shows the "please select a display"
            // toast, which leaves save or cancel as the only exits.
            return new Dialog(getActivity(), getTheme()){
                @Override
                public void onBackPressed() {
                    MsgUtils.showToast(getActivity(), 1, getContext().getString(R.string.pls_select_display), MsgUtils.ToastLength.SHORT);
                }
            };
        }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sử dụng inset Controller để ẩn thanh back, home
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Only on API 35 and above: the content draws under the system bars, and a hidden
                // navigation bar comes back briefly on a swipe.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM){
                    window.setDecorFitsSystemWindows(false);
                    if (window.getInsetsController() != null) {
                        window.getInsetsController().hide(WindowInsets.Type.navigationBars());
                        window.getInsetsController().setSystemBarsBehavior(
                                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        );
                    }
                }

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_select_display, container, false);
        // DialogFragment has already created the dialog before it inflates this view, so
        // getDialog() has a window here.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        // Must run first, because the buttons, the list and the database it assigns are all used
        // below.
        initData(root);

        // Gives one false flag per item so indices line up with lstDisplay; with an empty list no
        // flags exist and save always ends at the toast.
        for (int i = 0; i < lstDisplay.size(); i++){
            lstSelected.add(false);
        }

        adapter = new SelectDisplayImageRecycleViewAdapter(getContext(), lstDisplay, new SelectDisplayInterface() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onProductSelected(int position, String displayCode, boolean selected) {
                // The adapter reports problems through negative positions: -1 shows an
                // internal-error toast, -2 opens an out-of-budget warning whose callbacks do
                // nothing, and any other value is a real index.
                if (position == -1){
                    MsgUtils.showToast(getActivity(), 1, getContext().getString(R.string.Internal_error), MsgUtils.ToastLength.SHORT);
                }
                else if (position == -2){
                    WarnDialog warnDialog = WarnDialog.newInstance(getContext().getString(R.string.Notify),
                            getContext().getString(R.string.outOfBudget), new PopupInterface() {
                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void yesOption() {

                                }
                            });
                    warnDialog.show(getFragmentManager(), "WarnDialog");

                }else{
                    // Remove-then-insert at the same index replaces the flag and keeps the list
                    // length equal to lstDisplay, e.g. position 2 with true turns
                    // [false,false,false] into [false,false,true].
                    lstSelected.remove(position);
                    lstSelected.add(position, selected);
                }
            }

            @Override
            public void onChangeDisplayBreak(int position, int index, String displayCode) {
                // Leaves the break at index as the only one marked "true" for that item; the marks
                // are strings, not booleans. With three breaks and index 1 they become
                // "false","true","false".
                List<DisplayBreak> lstBreak = lstDisplay.get(position).getLstDisplayBreak();
                for (int i = 0; i < lstBreak.size(); i++){
                    lstBreak.get(i).setSelected("false");
                }
                lstBreak.get(index).setSelected("true");

            }

            @Override
            public void onSaveDisplay() {

            }
        });

        recycleviewSelectDisplay.setAdapter(adapter);

        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Gathers the ticked items in list order by walking the parallel flags.
                List<DisplayImage> lstSelectedDisplay = new ArrayList<>();
                for (int i = 0; i < lstSelected.size(); i++){
                    if (lstSelected.get(i)){
                        lstSelectedDisplay.add(lstDisplay.get(i));
                    }
                }
                // With nothing ticked the handler shows a toast, writes nothing and leaves the
                // dialog open.
                if (lstSelectedDisplay.size() == 0){
                    MsgUtils.showToast(getActivity(), 1, getContext().getString(R.string.pls_select_display), MsgUtils.ToastLength.SHORT);
                }else {
                    // All inserts share one transaction, so the rows are committed together or not
                    // at all.
                    database.beginTransactionNonExclusive();
                    try {

                        for (int i = 0; i < lstSelectedDisplay.size(); i++){
                            ContentValues values = new ContentValues();
                            values.put("DisplayCode", lstSelectedDisplay.get(i).getDisplayCode());
                            values.put("CustCode", custCode);
                            values.put("Status", "1");
                            values.put("CpnyCode", cpnyCode);
                            values.put("IsSync", "false");
                            List<DisplayBreak> lstDisplayBreak = lstSelectedDisplay.get(i).getLstDisplayBreak();
                            // Takes the first break whose mark equals "true"; if none is marked,
                            // the row is inserted without a DisplayBreakCode value.
                            for (int j = 0; j < lstDisplayBreak.size(); j++){
                                if (lstDisplayBreak.get(j).getSelected().equals("true")){
                                    values.put("DisplayBreakCode", lstDisplayBreak.get(j).getDisplayBreakCode());
                                    break;
                                }
                            }
                            database.insert("DisplayDetail", null, values);
                        }

                        // Only after this call will endTransaction commit instead of rolling back.
                        database.setTransactionSuccessful();

                    }catch (Exception e){
                        // A failure is shown as a toast and the dialog stays open; the caller is
                        // not told of a save that was rolled back.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }finally {
                        // Runs on both paths, including after the return in catch, so the
                        // transaction is always closed.
                        database.endTransaction();
                    }
                    // Reached only after a commit, and the caller is told before the dialog
                    // closes.
                    selectDisplayInterface.onSaveDisplay();
                    dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Cancel writes nothing; it closes the dialog first and then notifies the caller.
                dismiss();
                selectDisplayInterface.onCancel();
            }
        });

        return root;
    }

    /**
     * Binds the two buttons and the list, gives the list a vertical, auto-measuring layout with
     * nested scrolling turned off, and opens the app database.
     */
    private void initData(View view){
        btnSave = view.findViewById(R.id.dialog_selectDisplay_btn_save);
        btnCancel = view.findViewById(R.id.dialog_selectDisplay_btn_pass);
        recycleviewSelectDisplay = view.findViewById(R.id.dialog_selectDisplay_recycleview);
        recycleviewSelectDisplay.setHasFixedSize(false);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        layoutManager.setAutoMeasureEnabled(true);
        recycleviewSelectDisplay.setLayoutManager(layoutManager);
        recycleviewSelectDisplay.setItemAnimator(new DefaultItemAnimator());
        recycleviewSelectDisplay.setNestedScrollingEnabled(false);

        database = Database.initDatabase(getContext(), "dmsapollo.db");
    }
}
