// Stand-in for com.daimajia.swipe:library's SwipeLayout (not served by any registry here).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two children: the bottom view first, the surface view second. Closed, the surface covers
 * the layout and the bottom view is hidden. Open, the surface is moved towards the start by the
 * bottom view's width and the bottom view shows in the space it leaves, so the bottom view should
 * sit at the end (layout_gravity="end"). A horizontal swipe towards the start opens the layout and
 * one towards the end closes it.
 */
public class SwipeLayout extends FrameLayout {
    /**
     * Only LayDown exists here, unlike the library's ShowMode.
     */
    public enum ShowMode { LayDown }

    private final List<SimpleSwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(INVISIBLE);
    }

    /**
     * LayDown, the only mode used: the bottom view lies still under the surface.
     */
    public void setShowMode(ShowMode mode) {
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void open() {
        if (open) return;
        open = true;
        View bottomView = getChildAt(0);
        bottomView.setVisibility(VISIBLE);
        // The surface jumps into place at once, unlike the library, which animates the move and
        // lets the surface follow the finger.
        getChildAt(1).setTranslationX(-bottomView.getWidth());
        for (SimpleSwipeListener listener : swipeListeners) {
            listener.onOpen(this);
        }
    }

    public void close() {
        if (!open) return;
        open = false;
        getChildAt(1).setTranslationX(0);
        getChildAt(0).setVisibility(INVISIBLE);
        for (SimpleSwipeListener listener : swipeListeners) {
            listener.onClose(this);
        }
    }

    /**
     * Takes the gesture from the children once it moves sideways further than the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (dx < -touchSlop) {
                open();
            } else if (dx > touchSlop) {
                close();
            }
        }
        return true;
    }
}
