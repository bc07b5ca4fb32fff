/*
 * Fills StatisticReportFragment's view fields from a source view and clears them again. The
 * constructor looks up each id with findRequiredViewAsType, which throws when a view is missing or
 * has the wrong type. unbind sets the same six fields to null and works only once.
 */
package com.evroro.dmsapollo.ux.fragment.report_kpi;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.evroro.dmsapollo.R;

public class StatisticReportFragment_ViewBinding implements Unbinder {
  private StatisticReportFragment target;

  public StatisticReportFragment_ViewBinding(StatisticReportFragment target, View source) {
    this.target = target;

    target.cbStartToCurrent = Utils.findRequiredViewAsType(source, R.id.cb_start_to_current, "field 'cbStartToCurrent'", CheckBox.class);
    target.cbCurrent = Utils.findRequiredViewAsType(source, R.id.cb_current, "field 'cbCurrent'", CheckBox.class);
    target.txtDayCurrent = Utils.findRequiredViewAsType(source, R.id.txt_day_curent, "field 'txtDayCurrent'", TextView.class);
    target.txtDayOfWork = Utils.findRequiredViewAsType(source, R.id.txt_dayofwork, "field 'txtDayOfWork'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", TextRoundCornerProgressBar.class);
    target.recyclerViewKPI_Overview = Utils.findRequiredViewAsType(source, R.id.recycleview_kpi_overview, "field 'recyclerViewKPI_Overview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StatisticReportFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a later unbind sees that the bindings are gone.
    this.target = null;

    target.cbStartToCurrent = null;
    target.cbCurrent = null;
    target.txtDayCurrent = null;
    target.txtDayOfWork = null;
    target.progress = null;
    target.recyclerViewKPI_Overview = null;
  }
}
