/*
 * Shows the logged-in account's phone number and opens ChangePhoneActivity when the change text is
 * tapped. createView inflates the layout and wires the back button and the click. onResume reloads
 * the number every time the screen is shown, so a number changed on the change screen appears
 * after returning.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class PhoneDetailActivity extends BaseFragment {
    private TextView mTvPhone;
    private TextView mTvChange;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.activity_phone_detail, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        mTvPhone = view.findViewById(R.id.tv_phone);
        mTvChange = view.findViewById(R.id.tv_change);
        mTvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(new ChangePhoneActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();
    }

    /**
     * Looks up the current account's own user by its client id. When a number is stored, a "+" is
     * put in front before PhoneFormat formats it, so the stored value is expected to be digits
     * without a plus. If the user is missing or the number is null or empty, the localized
     * NumberUnknown text is shown instead.
     */
    private void updateUserInfo() {
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
        String name;
        if (user != null && user.phone != null && user.phone.length() != 0) {
            name = PhoneFormat.getInstance().format("+" + user.phone);
        } else {
            name = LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
        }
        mTvPhone.setText(name);
    }
}
