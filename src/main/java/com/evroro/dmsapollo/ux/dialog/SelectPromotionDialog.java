/*
 * Lets the user choose which order promotions to keep. Unticked promotions have their ProductGift
 * rows deleted on save, and cancel deletes every ProductGift row. onCreateView runs initData
 * (views, empty parallel lists, database), then getListOrderPromotion (loads rows from a query
 * held in a string resource and sets the adapter), then the button handlers, then setupRunWith,
 * which fills each promotion's related names by index. The adapter callback keeps lstEnable and
 * lstSelected in step: a promotion with no related names excludes all others, while one with names
 * disables only the rows not named. Both exits dismiss and then call onSave or onCancel, even when
 * the database work failed.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.database.Cursor;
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
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.SelectPromotionInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.ux.adapter.SelectPromotionRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectPromotionDialog extends DialogFragment {
    /**
     * lstPromotion, lstSelected, lstEnable and lstRunWith are parallel: index i in each refers to
     * the same promotion, so they must grow together.
     */
    private List<PromotionC> lstPromotion;
    private SelectPromotionRecycleViewAdapter adapter;
    private RecyclerView recycleviewSelectPromotion;
    private Button btnSave;
    private Button btnCancel;
    private SelectPromotionInterface selectPromotionInterface;

    /**
     * lstSelected marks ticked rows, lstEnable marks rows that may be ticked, and lstRunWith holds
     * each row's related names as a ";"-prefixed list built by setupRunWith.
     */
    private List<Boolean> lstSelected;
    private List<Boolean> lstEnable;
    private List<String> lstRunWith;
    SQLiteDatabase database;
    private String custCode;
    private String cpnyCode;


    /**
     * Takes no promotion list, because the promotions are read from the database when the view is
     * created.
     */
    public static SelectPromotionDialog newInstance(
                                                  String custCode, String cpnyCode,
                                                  SelectPromotionInterface selectPromotionInterface) {
        SelectPromotionDialog f = new SelectPromotionDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        f.selectPromotionInterface = selectPromotionInterface;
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
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides back so it never dismisses; it only shows the "please select a promotion"
        // toast.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                MsgUtils.showToast(getActivity(), 1, getContext().getString(R.string.pls_select_promotion), MsgUtils.ToastLength.SHORT);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_select_promotion, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);

        // Get list promotion from database

        initData(root);
        // Must follow initData, which creates the lists and opens the database that this fills and
        // reads.
        getListOrderPromotion();
        setEventButton();
        // Runs after loading so lstRunWith already has one "" slot per promotion to overwrite;
        // lstRunWith is read only later, when a row is ticked.
        setupRunWith();

        return root;
    }

    private void initData(View view){
        btnSave = view.findViewById(R.id.dialog_selectPromotion_btn_save);
        btnCancel = view.findViewById(R.id.dialog_selectPromotion_btn_pass);
        recycleviewSelectPromotion = view.findViewById(R.id.dialog_selectPromotion_recycleview);
        recycleviewSelectPromotion.setHasFixedSize(false);
        lstPromotion = new ArrayList<>();
        lstSelected = new ArrayList<>();
        lstEnable = new ArrayList<>();
        lstRunWith = new ArrayList<>();
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        layoutManager.setAutoMeasureEnabled(true);
        recycleviewSelectPromotion.setLayoutManager(layoutManager);
        recycleviewSelectPromotion.setItemAnimator(new DefaultItemAnimator());
        recycleviewSelectPromotion.setNestedScrollingEnabled(false);

        database = Database.initDatabase(getContext(), "dmsapollo.db");
    }

    // Lấy ds promotion từ database
    private void getListOrderPromotion(){
        try{
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(getContext().getString(R.string.GetSelectedPromotion),null);
            for (int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                PromotionC promotion = new PromotionC();
                promotion.setBox(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                promotion.setCode(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                promotion.setName(cursor.getString(cursor.getColumnIndexOrThrow("SchemaNbr")));
                promotion.setOdd(cursor.getString(cursor.getColumnIndexOrThrow("NotRunWith")));
                lstPromotion.add(promotion);
                lstSelected.add(false);
                lstEnable.add(true);
                lstRunWith.add("");
            }
            database.setTransactionSuccessful();
            cursor.close();
            // The adapter is created only after every row has loaded; if the query throws, a toast
            // shows the message and no adapter is set.
            setAdapter();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }
    }


    private void setEventButton(){
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
               // Save needs at least one ticked row; otherwise it does nothing, with no message,
               // and the dialog stays open.
               boolean result = false;
                for (int i = 0; i < lstSelected.size(); i++){
                    if (lstSelected.get(i)){
                        result = true;
                        break;
                    }
                }
                if (result){
                    applyPromotionGift();
                }
            }
        });
        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
               onClickCancel();
            }
        });
    }

    private void onClickCancel(){
        // Cancel clears all gift rows rather than only those tied to listed promotions.
        deleteAllPromotionGift();
    }


    private void deleteAllPromotionGift(){
        try{
            database.beginTransactionNonExclusive();
            // A null where clause deletes every row of ProductGift.
            database.delete("ProductGift",null, null);
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

        }finally {

            // Dismissing and notifying sit in finally, so the caller gets onCancel even if the
            // delete threw.
            database.endTransaction();
            dismiss();
            if (selectPromotionInterface != null) {
                selectPromotionInterface.onCancel();
            }
        }
    }

    /**
     * For a promotion with a non-empty NotRunWith text, collects the name of every promotion where
     * either one's text contains the other's name; a promotion with empty text gets "". Example: A
     * has "B", B has "", C has "A", giving A ";B;C", B "" and C ";A".
     */
    private void setupRunWith(){

        for (int i = 0; i < lstPromotion.size(); i++){
            PromotionC promotion = lstPromotion.get(i);
            String runWithName = "";
            if (!promotion.getOdd().isEmpty()){
                for (int j = 0; j < lstPromotion.size(); j++){
                    PromotionC promotion2 = lstPromotion.get(j);
                    // contains is a substring test, so a name counts as a match wherever it
                    // appears inside the other text.
                    if (promotion.getOdd().contains(promotion2.getName()) || promotion2.getOdd().contains(promotion.getName())){
                        runWithName += ";" + promotion2.getName();
                    }
                }
            }
            lstRunWith.set(i, runWithName);
        }
    }


    /**
     * For each unticked promotion, looks up its DiscID/DiscSeqID pairs by name and deletes the
     * matching ProductGift rows, so only gifts of ticked promotions remain; all deletes share one
     * transaction.
     */
    private void applyPromotionGift(){
        try{
            database.beginTransactionNonExclusive();
            for (int i = 0; i < lstSelected.size(); i++){
                if (!lstSelected.get(i)){
                    // The string resource is a format whose argument is the promotion's name
                    // (SchemaNbr).
                    Cursor cursor = database.rawQuery(getContext().getString(R.string.GetOM_DiscSeq_OptWithSchemaNbr, lstPromotion.get(i).getName()),null);
                    for (int j = 0; j < cursor.getCount(); j++){
                        cursor.moveToPosition(j);
                        String discID = cursor.getString(cursor.getColumnIndexOrThrow("DiscID"));
                        String discSeqID = cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID"));
                        database.delete("ProductGift", "DiscID = ? AND DiscSeqID = ?",
                                new String[]{String.valueOf(discID), String.valueOf(discSeqID)});
                    }
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

        }finally {

            // Dismissing and onSave sit in finally, so the caller is told to go on even after a
            // rolled-back delete.
            database.endTransaction();
            dismiss();
            if (selectPromotionInterface != null) {
                selectPromotionInterface.onSave();
            }
        }
    }
    /**
     * The callback updates lstEnable and lstSelected, then asks the adapter to redraw the rows it
     * changed.
     */
    private void setAdapter(){

        adapter = new SelectPromotionRecycleViewAdapter(getContext(), lstPromotion, lstSelected, lstEnable, new SelectPromotionInterface() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSave() {

            }

            @Override
            public void onPromotionSelected(int position, PromotionC promotion, boolean selected) {
                // With no related names the row is exclusive: ticking it disables every other row
                // and unticking re-enables them all, while its own enabled flag is left alone.
                if (lstRunWith.get(position).isEmpty()){
                    for (int i = 0; i < lstEnable.size(); i++){
                        if (i != position){
                            lstEnable.set(i, !selected);
                            int index = i;
                            // Posting defers the redraw to a later main-thread pass instead of
                            // running it inside the adapter's own callback; index is copied so the
                            // lambda captures a fixed value.
                            recycleviewSelectPromotion.post(() -> adapter.notifyItemChanged(index));
                        }
                    }
                }else{
                    // With related names, only rows whose names do not appear in this row's text
                    // change: they are disabled on tick and re-enabled on untick. For A with
                    // ";B;C" among A, B, C and D, ticking A disables only D.
                    for (int i = 0; i < lstPromotion.size(); i++){
                        if (i != position){
                            PromotionC promotion2 = lstPromotion.get(i);
                            if (selected){
                                if (!lstRunWith.get(position).contains(promotion2.getName())){
                                    lstEnable.set(i, false);
                                    int index = i;
                                    recycleviewSelectPromotion.post(() -> adapter.notifyItemChanged(index));
                                }
                            }else{
                                if (!lstRunWith.get(position).contains(promotion2.getName())){
                                    lstEnable.set(i, true);
                                    int index = i;
                                    recycleviewSelectPromotion.post(() -> adapter.notifyItemChanged(index));
                                }
                            }
                        }
                    }
                }

                // Unticks every disabled row, then sets the touched row's own flag last, so its
                // new value holds even if that row is itself disabled.
                for (int i = 0; i < lstEnable.size(); i++){
                    if (!lstEnable.get(i)){
                        lstSelected.set(i, false);
                    }
                }
                lstSelected.set(position, selected);
                recycleviewSelectPromotion.post(() -> adapter.notifyItemChanged(position));
            }
        });


        recycleviewSelectPromotion.setAdapter(adapter);
    }

}
