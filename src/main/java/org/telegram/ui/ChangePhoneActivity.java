/*
 * Builds the first screen of a phone number change: a centred help text and one full-width button.
 * The button replaces this screen with CheckPayPwdActivity. Only the back item of the action bar
 * is handled, and it closes the fragment.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * First step of changing the phone number: tells what moves to the new number and goes on to the
 * pay password check, which leads to {@link ChangePhoneFinalActivity}.
 */
public class ChangePhoneActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("ChangePhoneNumber", R.string.ChangePhoneNumber));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the bar's back button, the only item set up here.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // 24dp side margins and 40dp above the help text; the button gets its own 40dp gap below
        // the text.
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(40), AndroidUtilities.dp(24), 0);
        TextView help = new TextView(context);
        help.setText(LocaleController.getString("PhoneNumberHelp", R.string.PhoneNumberHelp));
        help.setTextSize(15);
        help.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        help.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(help);
        TextView button = new TextView(context);
        button.setText(LocaleController.getString("ChangePhoneNumber", R.string.ChangePhoneNumber));
        button.setTextSize(16);
        button.setTextColor(0xffffffff);
        button.setGravity(Gravity.CENTER);
        // The button is a plain TextView with a drawable background, so it needs no button styling
        // to undo.
        button.setBackgroundResource(R.drawable.shape_settings_button);
        // This screen gives way to the password check, so back from there returns to the number.
        button.setOnClickListener(v -> presentFragment(new CheckPayPwdActivity(), true));
        // Full width and 44dp tall, with 40dp of space above it.
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 0, 40, 0, 0));
        fragmentView = layout;
        return fragmentView;
    }
}
