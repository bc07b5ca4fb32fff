/*
 * Shows weekday route entries, starting empty until addItem appends them and redraws. To replace
 * the days, a caller calls clear and then addItem. Binding copies each RouteCheckbox's name, tick
 * and visit order into its row. A tick change is written into that same RouteCheckbox before
 * onItemCheck or onItemDis is called. Typed order text goes out by row position through the
 * holder's own watcher.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.RouteCheckbox;
import com.evroro.dmsapollo.interfaces.CheckboxFrequencyRouteInterface;
import com.evroro.dmsapollo.interfaces.SortInputInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell per weekday of the visit route: a tick for the day and its visit order. Ticks are
 * written into the caller's RouteCheckbox objects; the visit order goes back through
 * SortInputInterface.
 */
public class CheckFrequencyRouteRecycleviewAdapter extends RecyclerView.Adapter<CheckFrequencyRouteRecycleviewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    /**
     * Filled only by addItem. The adapter keeps the caller's RouteCheckbox objects, so tick
     * changes are visible to anyone else holding them.
     */
    private List<RouteCheckbox> list = new ArrayList<>();
    private CheckboxFrequencyRouteInterface checkboxInterface;
    private SortInputInterface sortInputInterface;

    public CheckFrequencyRouteRecycleviewAdapter(Context context, CheckboxFrequencyRouteInterface checkboxInterface, SortInputInterface sortInputInterface) {
        this.context = context;
        this.checkboxInterface = checkboxInterface;
        this.sortInputInterface = sortInputInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is refreshed from the parent on every creation, while the inflater is made
        // once and reused for later holders.
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_check_frequency_route, parent, false);
        return new ViewHolder(view, sortInputInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RouteCheckbox item = list.get(position);
        holder.bindContent(item);
        holder.cbDay.setText(item.getName());
        // The listener is removed while the stored tick is shown, so a rebind does not report it.
        holder.cbDay.setOnCheckedChangeListener(null);
        holder.cbDay.setChecked(item.isCheck());
        // The lambda captures this bind's item, so a recycled holder updates only the entry it was
        // last bound to. The item is updated before the interface call, so the callback sees the
        // new state.
        holder.cbDay.setOnCheckedChangeListener((compoundButton, b) -> {
            item.setCheck(b);
            if (b) {
                checkboxInterface.onItemCheck(item);
            } else {
                checkboxInterface.onItemDis(item);
            }
        });
        // Setting the text also fires the holder's text watcher, which passes this value to
        // onTextEnd when the holder has a position.
        holder.edtSort.setText(String.valueOf(item.getFre()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        // Empties the entries without redrawing. A following addItem calls notifyDataSetChanged
        // for both steps.
        list.clear();
    }

    public void addItem(List<RouteCheckbox> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbDay;
        private EditText edtSort;
        private RouteCheckbox routeCheckbox;

        public ViewHolder(View itemView, final SortInputInterface sortInputInterface) {
            super(itemView);
            cbDay = itemView.findViewById(R.id.cb_day);
            edtSort = itemView.findViewById(R.id.edt_sort);
            // Added once per holder; it reports the text for the row the holder shows now.
            edtSort.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits that arrive while the holder has no adapter position are dropped. The
                    // position is read again for the call, and the text is passed as typed,
                    // possibly empty.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        sortInputInterface.onTextEnd(getAdapterPosition(), s.toString());
                    }
                }
            });
        }

        public void bindContent(RouteCheckbox routeCheckbox) {
            this.routeCheckbox = routeCheckbox;
        }
    }
}
