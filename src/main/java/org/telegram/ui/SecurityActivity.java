/*
 * Shows a Security screen from an inflated layout with two entries, forget password and update
 * password. Both entries currently open PayVerificationCodeActivity. The back button closes the
 * screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class SecurityActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Security", R.string.Security));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar sends for its back button; other ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_wallet_security, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        View forget_password = view.findViewById(R.id.forget_password);
        View update_password = view.findViewById(R.id.update_password);
        // Both entries push the same fragment with no arguments, so the next screen cannot tell
        // which entry was tapped.
        forget_password.setOnClickListener(v -> presentFragment(new PayVerificationCodeActivity()));
        update_password.setOnClickListener(v -> presentFragment(new PayVerificationCodeActivity()));
    }
}
