/*
 * Connects NotificationFragment's three bound fields to views found by id in the inflated root,
 * and clears them in unbind. findRequiredView fails when an id is absent from the layout.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroro.dmsapollo.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    target.viewOffline = Utils.findRequiredView(source, R.id.view_offline, "field 'viewOffline'");
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.recycleViewNotification = Utils.findRequiredViewAsType(source, R.id.recycleView_notification, "field 'recycleViewNotification'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    // unbind can run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewOffline = null;
    target.view = null;
    target.recycleViewNotification = null;
  }
}
