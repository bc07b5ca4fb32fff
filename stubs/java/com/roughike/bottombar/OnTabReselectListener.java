// Stand-in for com.roughike:bottom-bar's OnTabReselectListener (not served by any registry here).
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
