/*
 * Shows one notification's HTML body and, when a media name is present, a button that opens it
 * through an ACTION_VIEW intent on EndPoints.NOTICE_IMAGE followed by that name. newInstance
 * stores both strings as arguments, onCreate copies them into fields, and onCreateView and
 * initView read those fields, so the view must not be built before onCreate has run. The shared
 * MainActivity toolbar is set to a back-arrow state whose back area calls onBackPressed, and this
 * screen hides every menu item it refers to.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.Utils;

import timber.log.Timber;

public class NotifyInfoFragment extends Fragment {
    public TextView pageContent;
    public ImageButton btnOpenMedia;
    public LinearLayout viewMedia;
    private ProgressDialog progressDialog;
    /**
     * The empty defaults mean no body and no media when the fragment has no arguments.
     */
    private String PAGE_NOTIFY = "";
    private String PAGE_MEDIA = "";

    /**
     * Both values go into args, so they survive if the system recreates the fragment; onCreate
     * copies them into the fields.
     */
    public static NotifyInfoFragment newInstance(String notiData, String notiMedia) {
        Bundle args = new Bundle();
        NotifyInfoFragment fragment = new NotifyInfoFragment();
        args.putString("notiMedia", notiMedia);
        args.putString("notiData", notiData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            PAGE_MEDIA = getArguments().getString("notiMedia");
            PAGE_NOTIFY = getArguments().getString("notiData");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Timber logs the concrete class name each time the view is built.
        Timber.d("%s - onCreateView",getClass().getSimpleName());
        View rootView = inflater.inflate(R.layout.fragment_noty_info, container, false);

        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setImageResource(R.drawable.ic_chevron_left);
        ((MainActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.Notify));

        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The dialog is only created here; onStop cancels it when it exists.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);

        pageContent = (TextView) rootView.findViewById(R.id.txt_content);

        // An empty body leaves the layout's own text in place. Otherwise the HTML is parsed in
        // legacy mode, its links are rebuilt by Utils.safeURLSpanLinks, and LinkMovementMethod
        // lets the user click the resulting spans.
        if (!PAGE_NOTIFY.equalsIgnoreCase("")) {
            Spanned sp = Html.fromHtml(PAGE_NOTIFY, Html.FROM_HTML_MODE_LEGACY);
            SpannableString renderer = Utils.safeURLSpanLinks(sp, getActivity());
            pageContent.setMovementMethod(LinkMovementMethod.getInstance());
            pageContent.setText(renderer);
        }
        // initView runs after inflation because it looks up the media views in rootView.
        initView(rootView);

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancelling here keeps the dialog from staying on screen after the fragment stops.
        if (progressDialog != null) progressDialog.cancel();
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // All six items are hidden; unlike the list screen, the menu is not stored for later use.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }


    void initView(View view) {
        btnOpenMedia = view.findViewById(R.id.btn_Media);
        viewMedia = view.findViewById(R.id.view_Media);

        // The media section is shown only when a media name was passed in.
        if (PAGE_MEDIA.equalsIgnoreCase("")) {
            viewMedia.setVisibility(View.GONE);
        } else viewMedia.setVisibility(View.VISIBLE);


        btnOpenMedia.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The name is appended to NOTICE_IMAGE as is, and startActivity throws when no
                // installed app can handle the resulting URI.
                String current_image_path = EndPoints.NOTICE_IMAGE + PAGE_MEDIA;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(current_image_path));
                startActivity(intent);
            }
        });
    }

}
