/*
 * Shows a checkbox list of display images, each with a spinner of its display breaks, and reports
 * choices to SelectDisplayInterface. Checked state is kept per adapter position in
 * checkedPositions, so recycled rows show the right state. Each checkbox change runs
 * checkBudgetDisplay against the local database, which compares the budget already used by the
 * display code with its default budget. When the budget would be exceeded or the check fails, the
 * box is unchecked, and onProductSelected receives the negative result code in place of the
 * position. A spinner choice reports the row position, the chosen index and that break's code
 * through onChangeDisplayBreak.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.DisplayBreak;
import com.evroro.dmsapollo.entities.DisplayImage;
import com.evroro.dmsapollo.interfaces.SelectDisplayInterface;

import java.util.List;

public class SelectDisplayImageRecycleViewAdapter extends RecyclerView.Adapter<SelectDisplayImageRecycleViewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    private List<DisplayImage> lstDisplayImage;
    private SelectDisplayInterface selectDisplayInterface;
    SQLiteDatabase database;
    /**
     * Checked state by adapter position; positions never stored read as false.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();


    public SelectDisplayImageRecycleViewAdapter(Context context, List<DisplayImage> lstDisplayImage, SelectDisplayInterface selectDisplayInterface) {
        this.context = context;
        this.lstDisplayImage = lstDisplayImage;
        this.selectDisplayInterface = selectDisplayInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        // database is reassigned whenever a holder is created. checkBudgetDisplay relies on it,
        // which works because its callers only exist once a holder has been bound.
        database = Database.initDatabase(context, "dmsapollo.db");
        View view = layoutInflater.inflate(R.layout.item_select_display, viewGroup, false);
        return new ViewHolder(view, selectDisplayInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final DisplayImage displayImage = lstDisplayImage.get(position);
        viewHolder.bindContent(displayImage);
        viewHolder.cbDisplay.setText(displayImage.getDescr());
        // The listener is cleared before the checked state is restored, so a recycled holder does
        // not fire for its old item.
        viewHolder.cbDisplay.setOnCheckedChangeListener(null);
        viewHolder.cbDisplay.setChecked(checkedPositions.get(position));
        viewHolder.cbDisplay.setOnCheckedChangeListener((compoundButton, b) -> {
            // count starts as the row position and is replaced by -1 or -2 when the budget check
            // returns anything but -3.
            int count = position;
            // The budget check runs on unchecking as well as on checking.
            int exist = checkBudgetDisplay(displayImage.getDisplayCode());
            if (exist != -3) { // vượt ngân sách hoặc lỗi: trả mã kết quả thay cho vị trí
                // Because the listener is still attached, unchecking a checked box here runs this
                // same listener again with b false before the outer call continues.
                compoundButton.setChecked(false);
                count = exist;
            }
            // The state stored is the box's actual state after any revert, not b.
            checkedPositions.put(position, compoundButton.isChecked());
            // b is the state this change asked for, and it is passed even when the box was just
            // reverted.
            selectDisplayInterface.onProductSelected(count, displayImage.getDisplayCode(), b);
        });

        // ArrayAdapter labels each DisplayBreak in the spinner with its toString().
        ArrayAdapter<DisplayBreak> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, displayImage.getLstDisplayBreak());
        viewHolder.spDisBreak.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // i indexes the image's getLstDisplayBreak list, the same list the spinner's
                // adapter shows.
                selectDisplayInterface.onChangeDisplayBreak(position, i, displayImage.getLstDisplayBreak().get(i).getDisplayBreakCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        viewHolder.spDisBreak.setAdapter(arrayAdapter);
    }

    @Override
    public int getItemCount() {
        return lstDisplayImage.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbDisplay;
        private AppCompatSpinner spDisBreak;
        private DisplayImage product;

        public ViewHolder(View itemView, final SelectDisplayInterface selectDisplayInterface) {
            super(itemView);
            cbDisplay = itemView.findViewById(R.id.select_dialog_item_checkBox);
            spDisBreak = itemView.findViewById(R.id.select_dialog_item_spinner);
        }

        public void bindContent(DisplayImage product) {
            this.product = product;
        }

    }

    /**
     * Returns -3 when one more use fits, including an unlimited budget of 0. It returns -2 when
     * one more use would exceed the budget, and -1 when either query throws.
     */
    private int checkBudgetDisplay(String displayCode) {
        int budget = 0;
        int count = 0;

        try {
            database.beginTransactionNonExclusive();
            //budget already used by displayCode
            String query = String.format(context.getString(R.string.CountTotalDisplayDetail), DatabaseUtils.sqlEscapeString(String.valueOf(displayCode)));
            Cursor cursor = database.rawQuery(query, null);
            // If the query returns several rows, the last row's BudgetUsed wins; no rows leave
            // count at 0.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                count = cursor.getInt(cursor.getColumnIndexOrThrow("BudgetUsed"));
            }

            String query2 = String.format(context.getString(R.string.GetDefaultBudget), DatabaseUtils.sqlEscapeString(String.valueOf(displayCode)));
            Cursor cursor2 = database.rawQuery(query2, null);
            for (int i = 0; i < cursor2.getCount(); i++) {
                cursor2.moveToPosition(i);
                budget = cursor2.getInt(cursor2.getColumnIndexOrThrow("Budget"));
            }

            // Reached only when both queries succeed. Otherwise the catch returns -1, and finally
            // still ends the transaction before that return completes.
            database.setTransactionSuccessful();
            cursor2.close();
        } catch (Exception ex) {
            return -1;

        } finally {
            database.endTransaction();
        }
        if (budget == 0) { //Không giới hạn ngân sách
            return -3;
        }
        // Example: with a budget of 5, 4 already used gives 5 > 5, which is false, so -3; 5 used
        // gives 6 > 5, so -2.
        if (count + 1 > budget) { //Trả về vượt ghi đè
            return -2;
        } else { //Trả về đủ ngân sách
            return -3;
        }
    }
}
