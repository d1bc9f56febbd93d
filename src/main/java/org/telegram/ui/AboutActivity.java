/*
 * Builds the About screen: an action bar whose back button closes the fragment, and an inflated
 * layout showing the app name, the version, a channel label and two agreement rows. Tapping a row
 * opens AgreementActivity with a title and a text read from an asset: "privacy" for the privacy
 * policy and "userAgreement" for the terms of service.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * 关于界面
 */
public class AboutActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("About", R.string.About));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1, the back button set above, is handled; any other menu id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        // Inflated with no parent, so the layout's own root params are dropped; addView supplies
        // match-parent size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_about, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        TextView tv_version = view.findViewById(R.id.tv_version);
        TextView tv_Channel_No = view.findViewById(R.id.tv_Channel_No);
        // Shows BuildVars.APP_ID after a fixed label, so for an APP_ID of 6 the text reads
        // ChannleNo:6.
        tv_Channel_No.setText("ChannleNo:" + BuildVars.APP_ID);
        // getParentActivity is usable here because initView runs from createView while the
        // fragment is attached; the version name is shown after a "Version " prefix.
        String versionName = AndroidUtilities.getAppVersionName(getParentActivity());
        tv_version.setText("Version " + versionName);
        TextView tv_service_agreement = view.findViewById(R.id.tv_service_agreement);
        tv_service_agreement.setText(LocaleController.getString("TermsOfService", R.string.TermsOfService));
        TextView tv_app_name = view.findViewById(R.id.tv_app_name);
        tv_app_name.setText(LocaleController.getString("AppName", R.string.AppName));
        TextView tv_privacy_agreement = view.findViewById(R.id.tv_privacy_agreement);
        tv_privacy_agreement.setText(LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy));
        RelativeLayout rl_service_agreement = view.findViewById(R.id.rl_service_agreement);
        RelativeLayout rl_privacy_agreement = view.findViewById(R.id.rl_privacy_agreement);

        //隐私条款
        rl_privacy_agreement.setOnClickListener(view1 -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy));
            // The asset text is read again on every tap and passed whole to the next screen under
            // the content key.
            bundle.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "privacy"));
            presentFragment(new AgreementActivity(bundle));
        });

        //服务协议
        rl_service_agreement.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", LocaleController.getString("TermsOfService", R.string.TermsOfService));
            // Uses the same title and content keys as the privacy row, so AgreementActivity reads
            // both screens the same way.
            bundle.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "userAgreement"));
            presentFragment(new AgreementActivity(bundle));
        });
    }
}
