/*
 * Shows the sell-out report as two tabbed pages after setting up the host activity's shared
 * toolbar for a report screen. onCreateView sets MainActivity's title, icons and back handler,
 * then fills a ViewPagerAdapter with the quantity page and the sales page and binds the TabLayout
 * to the pager. onPrepareOptionsMenu hides the activity's action items while this screen is shown.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.ux.adapter.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Sell-out report screen: the quantity and sales pages of ReportSellOut, as tabs, with the same
 * toolbar handling as the sale report screen.
 */
public class ReportSellOutFragment extends Fragment {
    private TabLayout tab;
    private ViewPager viewPager;

    public static ReportSellOutFragment newInstance() {
        ReportSellOutFragment fragment = new ReportSellOutFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu below is never called for this fragment, and the
        // activity's action items would stay visible.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the sale report's layout, which must contain the viewpager and tabs views looked
        // up below.
        View view = inflater.inflate(R.layout.fragment_report_sale, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Báo cáo sell-out");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // Back goes through the activity to the report menu instead of popping the back stack.
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onReportSelected();
            }
        });
        viewPager = view.findViewById(R.id.viewpager);
        tab = view.findViewById(R.id.tabs);
        // The child fragment manager nests the two pages inside this fragment, so they are created
        // and destroyed with it rather than with the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Pages appear in the order addFrag is called: quantity at index 0, sales at index 1.
        adapter.addFrag(ReportSellOutQuantityFragment.newInstance(), "Sản lượng");
        adapter.addFrag(ReportSellOutSalesFragment.newInstance(), "Doanh số");
        viewPager.setAdapter(adapter);
        // Binds the tabs to the pager's pages, so tapping a tab and swiping a page stay in step.
        tab.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each findItem expects the activity's menu to hold this id; a missing id returns null and
        // the setVisible call would throw.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
