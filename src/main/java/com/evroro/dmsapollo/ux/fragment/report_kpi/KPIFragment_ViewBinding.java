/*
 * Copies the two views from the inflated layout into KPIFragment's bound fields, and clears them
 * again on unbind; ButterKnife.bind constructs it.
 */
package com.evroro.dmsapollo.ux.fragment.report_kpi;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroro.dmsapollo.R;

public class KPIFragment_ViewBinding implements Unbinder {
    private KPIFragment target;

    public KPIFragment_ViewBinding(KPIFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with a message naming the field if the id is missing or the
        // view has the wrong type.
        target.cbStartToCurrent = Utils.findRequiredViewAsType(source, R.id.cb_start_to_current, "field 'cbStartToCurrent'", CheckBox.class);
        target.recyclerViewKPI_Report = Utils.findRequiredViewAsType(source, R.id.recycleview_kpi_report, "field 'recyclerViewKPI_Report'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        KPIFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cbStartToCurrent = null;
        target.recyclerViewKPI_Report = null;
    }
}
