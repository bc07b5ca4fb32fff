/*
 * Click listener that drops any click arriving less than 800 ms after the last accepted click and
 * passes every other click to onSingleClick.
 */
package com.evroro.dmsapollo.interfaces;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL=800;
    private long mLastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime=SystemClock.uptimeMillis();
        long elapsedTime=currentClickTime-mLastClickTime;

        // For clicks at 1000, 1500 and 1900 ms, the second is dropped because only 500 ms have
        // passed, and the third passes because 900 ms have passed since 1000.
        if(elapsedTime < MIN_CLICK_INTERVAL){
            return;
        }

        mLastClickTime = currentClickTime;
        onSingleClick(v);
    }
}
