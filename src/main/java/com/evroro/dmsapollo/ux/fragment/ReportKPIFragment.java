/*
 * Shows a three-page tabbed KPI report screen inside MainActivity. When its view is created it
 * sets up the activity's shared toolbar and back control, installs a reselect handler on the
 * activity's bottom bar, and binds a ViewPager of three child report fragments to a TabLayout.
 * While the screen is shown, the options-menu hook hides six toolbar actions. Every activity
 * access casts getActivity() to MainActivity, so the fragment only works when hosted there.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.ViewPagerAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.fragment.report_kpi.KPIFragment;
import com.evroro.dmsapollo.ux.fragment.report_kpi.NOPSDSFragment;
import com.evroro.dmsapollo.ux.fragment.report_kpi.StatisticReportFragment;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.OnTabReselectListener;

public class ReportKPIFragment extends Fragment {

    /**
     * Tab strip bound to viewPager by setViewPager. It is assigned in initView, so it stays null
     * until onCreateView has run.
     */
    private TabLayout tab;

    private ViewPager viewPager;

    /**
     * Holds the three report pages in the order they were added. That order gives the page indexes
     * 0, 1 and 2 and the order of the tabs.
     */
    private ViewPagerAdapter adapter;

    /**
     * Factory that attaches an empty argument bundle; no arguments are read back by the code here.
     */
    public static ReportKPIFragment newInstance() {
        ReportKPIFragment fragment = new ReportKPIFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options-menu callbacks; without it onPrepareOptionsMenu below
        // would not be called and the six actions would stay visible.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself. The lines after it change views owned by MainActivity, so they assume
        // the fragment is attached to that activity when this runs.
        View view = inflater.inflate(R.layout.fragment_report_kpi, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Báo cáo KPI");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // On this screen the back control forwards to the activity's normal back handling.
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        // initView must run before setViewPager, which reads the viewPager and tab fields that
        // initView assigns. setTab touches only the activity, so its position before the return
        // does not matter.
        setTab();
        initView(view);
        setViewPager();
        return view;
    }

    /**
     * Registers a handler for taps on a bottom-bar tab that is already selected. Each listed tab
     * id goes to the matching MainActivity navigation method, and ids not in the switch are
     * ignored.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.action_account: {
                        // If the fragment has been detached, getActivity() returns null and the
                        // call throws. The catch logs the trace instead of crashing the tap
                        // handler, and the next three cases use the same guard.
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case R.id.action_home: {
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case R.id.action_location: {
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case R.id.action_notification: {
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    // Sync starts only when Utils.checkNetwork reports a connection; otherwise a
                    // warning dialog is shown and nothing is synced.
                    case R.id.action_sync: {
                        if (Utils.checkNetwork(getContext())) {
                            // ProgressSyncDialog reports back through this interface, and each
                            // outcome is shown to the user as a short toast.
                            ProgressSyncDialog.newInstance(new SyncInterface() {
                                @Override
                                public void onSyncSuccess() {
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                                }

                                @Override
                                public void onSyncFail() {
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                                }
                            }).show(getFragmentManager(), "ProgressSyncDialog");
                        } else {
                            // The title comes from a string resource and the message is fixed
                            // text. The four callbacks have no bodies, so closing the dialog
                            // leaves the screen as it is.
                            WarnDialog.newInstance(getString(R.string.No_network_connection), "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }
                            }).show(getFragmentManager(), "WarnDialog");
                        }
                        break;
                    }

                }
            }
        });
    }

    private void setViewPager() {
        // The child fragment manager nests the pages under this fragment, so their lifecycle
        // follows this fragment rather than the activity.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(StatisticReportFragment.newInstance(), "Thống kê chung");
        adapter.addFrag(KPIFragment.newInstance(), "Báo cáo KPIs");
        adapter.addFrag(NOPSDSFragment.newInstance(), "KH không PSDS");
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds one tab per adapter page, labelled with the adapter's page
        // titles, and keeps tab selection and page swipes in step. It runs after setAdapter so the
        // tabs come from the filled adapter.
        tab.setupWithViewPager(viewPager);
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        tab = view.findViewById(R.id.tabs);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null for an id that is absent from the menu, so each of these six ids
        // must exist in the activity's menu or this call throws.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
