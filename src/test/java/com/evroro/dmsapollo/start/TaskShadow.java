package com.evroro.dmsapollo.start;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's activity shadow (robolectric.properties names it), plus the task's part of
 * finishAffinity, which Robolectric's lacks: Device finishes the activities below the one that
 * called it.
 */
@Implements(Activity.class)
public class TaskShadow extends ShadowActivity {
    static Activity finishingAffinity;

    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        // The activity is recorded after super runs. The field is static, so it outlives that
        // activity, and here it is only overwritten, never cleared.
        finishingAffinity = realActivity;
    }
}
