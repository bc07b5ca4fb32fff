// Stand-in for com.roughike:bottom-bar's BottomBar (not served by any registry here): a row of
// tabs read from a tab XML, one selected at a time, with select and reselect listeners.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Unlike the library, the selected tab is not saved and restored with the instance state.
 */
public class BottomBar extends LinearLayout {
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private BottomBarTab currentTab;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows one tab per {@code <tab id="@+id/…" icon="@drawable/…" title="…"/>} of the XML
     * resource, in order, and selects the first without calling the select listener.
     */
    public void setItems(int xmlRes) {
        removeAllViews();
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    // Only id, icon and title are read; the library's other tab attributes, such
                    // as colours, are ignored here.
                    BottomBarTab tab = new BottomBarTab(getContext(),
                            parser.getAttributeResourceValue(null, "icon", 0),
                            parser.getAttributeValue(null, "title"));
                    tab.setId(parser.getAttributeResourceValue(null, "id", NO_ID));
                    tab.setOnClickListener(v -> selectTab((BottomBarTab) v));
                    tab.setActive(getChildCount() == 0);
                    addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException(e);
        } finally {
            parser.close();
        }
        currentTab = (BottomBarTab) getChildAt(0);
    }

    /**
     * As in the library, the listener is called at once for the tab already selected.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (currentTab != null) {
            listener.onTabSelected(currentTab.getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    /**
     * Same as a tap on the tab at this position: another tab calls the select listener, the
     * current one the reselect listener.
     */
    public void selectTabAtPosition(int position) {
        selectTab((BottomBarTab) getChildAt(position));
    }

    public int getCurrentTabPosition() {
        return indexOfChild(currentTab);
    }

    public BottomBarTab getTabWithId(int tabId) {
        return findViewById(tabId);
    }

    private void selectTab(BottomBarTab tab) {
        if (tab == currentTab) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tab.getId());
            }
            return;
        }
        currentTab.setActive(false);
        tab.setActive(true);
        currentTab = tab;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }
}
