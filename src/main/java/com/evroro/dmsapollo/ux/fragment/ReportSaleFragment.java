/*
 * Shows a tabbed sales report screen inside MainActivity, with one page for the day's orders and
 * two pages that list orders by period. Creating the view retitles and shows the activity's
 * toolbar, points its back control at the report section and installs a bottom-bar reselect
 * handler. It then links a ViewPager of child fragments to a TabLayout. While the screen is shown,
 * six toolbar actions are hidden through the options menu, and all activity access casts
 * getActivity() to MainActivity.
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
import com.evroro.dmsapollo.ux.fragment.report_sale.ListOrderFragment;
import com.evroro.dmsapollo.ux.fragment.report_sale.OrderInDayFragment;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.OnTabReselectListener;

public class ReportSaleFragment extends Fragment {
    /**
     * Filled by initView and read by setViewPager; it stays null until onCreateView runs.
     */
    private TabLayout tab;
    private ViewPager viewPager;
    /**
     * Adapter pages: index 0 shows the day's orders, and indexes 1 and 2 are the two
     * ListOrderFragment instances.
     */
    private ViewPagerAdapter adapter;

    /**
     * Creates the fragment with an empty argument bundle, which nothing here reads.
     */
    public static ReportSaleFragment newInstance() {
        ReportSaleFragment fragment = new ReportSaleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options-menu callbacks; otherwise onPrepareOptionsMenu below is
        // never invoked for it.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment manager attaches the returned view, hence attachToRoot false. The lines
        // below change the activity's own title, home icon, step view, toolbar and back arrow.
        View view = inflater.inflate(R.layout.fragment_report_sale, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Báo cáo bán hàng");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // Here the back control does not perform a plain back press. It navigates to the
            // report section through MainActivity.onReportSelected.
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onReportSelected();
            }
        });
        // The order of the last two calls matters: setViewPager uses viewPager and tab, which
        // initView assigns.
        setTab();
        initView(view);
        setViewPager();
        return view;
    }

    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            // Called only when the user taps the bottom-bar tab that is already selected. Each
            // case maps a tab id to a MainActivity method, and unknown ids pass through the switch
            // with no action.
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.action_account: {
                        // getActivity() is null once the fragment is detached, which makes the
                        // cast call throw. Catching the NullPointerException keeps the tap from
                        // crashing, and the home, location and notification cases repeat this
                        // guard.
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
                    case R.id.action_sync: {
                        // No sync is attempted offline: the network check decides between the
                        // progress dialog and the warning dialog.
                        if (Utils.checkNetwork(getContext())) {
                            // The progress dialog reports back through SyncInterface; success and
                            // failure each produce a short toast on the activity.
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
                            // text. The dialog callbacks do nothing, so the dialog only informs
                            // the user.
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
        // Pages live in the child fragment manager, which ties them to this fragment's lifecycle.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(OrderInDayFragment.newInstance(), "ĐH trong ngày");
        // The same list fragment class serves two tabs, told apart only by the code passed to
        // newInstance, "W" or "M".
        adapter.addFrag(ListOrderFragment.newInstance("W"), "ĐH trong tuần");
        adapter.addFrag(ListOrderFragment.newInstance("M"), "ĐH trong tháng");
        viewPager.setAdapter(adapter);
        // Creates one tab per page from the adapter's page titles and keeps tab selection and
        // paging in sync.
        tab.setupWithViewPager(viewPager);
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        tab = view.findViewById(R.id.tabs);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each id must be present in the activity's menu: findItem yields null for a missing id,
        // and setVisible would then throw.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
