// Stand-in for com.daimajia.swipe:library's SimpleSwipeListener (not served by any registry here):
// override the calls you need.
package com.daimajia.swipe;

/**
 * Only onOpen and onClose exist here, unlike the library's listener, which has more calls.
 */
public class SimpleSwipeListener {
    public void onOpen(SwipeLayout layout) {
    }

    public void onClose(SwipeLayout layout) {
    }
}
