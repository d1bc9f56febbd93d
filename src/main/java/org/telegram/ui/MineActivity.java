/*
 * Builds the Me screen: a header with the current user's name, phone and a check-in button, then a
 * column of rows that each open another fragment. The header is refilled from UserConfig when the
 * view is built, on every resume, and whenever mainUserInfoChanged or updateInterfaces arrives.
 * Each resume also asks the server for today's check-in state and sets the earn-gold dot. A tap on
 * check-in disables the button and sends the check-in request. A failed check-in shows a toast and
 * asks for the state again.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SettingHeadView;

/**
 * The Me tab: the signed-in user's header and one row for each screen that is reached from here.
 */
public class MineActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Null until createView has run; updateUserInfo and loadClockIn check for this before touching
     * it.
     */
    private SettingHeadView headView;
    private LinearLayout rowsLayout;
    /**
     * Kept so onResume can add or remove the dot on this row.
     */
    private TextView earnGoldRow;

    @Override
    public boolean onFragmentCreate() {
        // Both observers are removed in onFragmentDestroy, and both events only refresh the
        // header.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.mainUserInfoChanged);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.mainUserInfoChanged);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Me", R.string.Me));

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        headView = new SettingHeadView(context, null);
        content.addView(headView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // The header provides the check-in button, which leads to checkIn.
        headView.getSignIn().setOnClickListener(v -> checkIn());

        // addRow appends to this layout, so it must exist before any row is added. The 12dp top
        // margin separates the rows from the header.
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(rowsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));

        addRow(context, LocaleController.getString("FriendCircle", R.string.FriendCircle), v -> {
            // The user's own moments timeline (sub_flags 1), where moments are published.
            Bundle args = new Bundle();
            args.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
            args.putInt("sub_flags", 1);
            presentFragment(new MomentLineActivity(args));
        });
        addRow(context, LocaleController.getString("PhoneNumber", R.string.PhoneNumber), v -> presentFragment(new PhoneDetailActivity()));
        addRow(context, LocaleController.getString("Wallet", R.string.Wallet), v -> presentFragment(new WalletActivity()));
        // The only row whose view is kept, for the dot set in onResume.
        earnGoldRow = addRow(context, LocaleController.getString("EarnGold", R.string.EarnGold), v -> presentFragment(new EarnGoldActivity()));
        addRow(context, LocaleController.getString("MyOrder", R.string.MyOrder), v -> presentFragment(new OrderListActivity()));
        addRow(context, LocaleController.getString("IBought", R.string.IBought), v -> presentFragment(new MyBoughtActivity()));
        addRow(context, LocaleController.getString("ISold", R.string.ISold), v -> presentFragment(new MySoldActivity()));
        addRow(context, LocaleController.getString("MyPost", R.string.MyPost), v -> presentFragment(new MyPostActivity()));
        addRow(context, LocaleController.getString("MyQrcode", R.string.MyQrcode), v -> {
            Bundle args = new Bundle();
            args.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
            presentFragment(new QrcodeActivity(args));
        });
        addRow(context, LocaleController.getString("General", R.string.General), v -> presentFragment(new CurrencyActivity()));
        addRow(context, LocaleController.getString("NoticeAndVoice", R.string.NoticeAndVoice), v -> presentFragment(new NotificationSoundActivity()));
        addRow(context, LocaleController.getString("PrivacyAndSecurity", R.string.PrivacyAndSecurity), v -> presentFragment(new PrivacySafeActivity()));
        addRow(context, LocaleController.getString("About", R.string.About), v -> presentFragment(new AboutActivity()));

        fragmentView = scrollView;
        // Fills the header right away rather than waiting for a notification or resume.
        updateUserInfo();
        return fragmentView;
    }

    /**
     * Each row is 52dp tall with a 1dp bottom margin. The gray scroll background shows through
     * that gap, so it works as a divider between the white rows. The row is returned so a caller
     * can keep it.
     */
    private TextView addRow(Context context, String text, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        row.setBackgroundColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        row.setOnClickListener(listener);
        rowsLayout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, 0, 0, 0, 1));
        return row;
    }

    private void updateUserInfo() {
        // A notification can arrive before createView has built the header.
        if (headView == null) {
            return;
        }
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        TextView name = headView.findViewById(R.id.tv_name);
        TextView phone = headView.findViewById(R.id.tv_phone_num);
        // With no current user, both fields are cleared; a user without a phone also gets an empty
        // phone field.
        name.setText(user == null ? "" : UserObject.getUserName(user));
        phone.setText(user == null || user.phone == null ? "" : user.phone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so changes made on screens opened from here show on return.
        updateUserInfo();
        loadClockIn();
        if (earnGoldRow != null) {
            // The earn-gold row keeps a dot until the task list was loaded once.
            earnGoldRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, ApplicationLoader.isShowTaskPoint ? R.drawable.shape_gold_point : 0, 0);
        }
    }

    /** Asks whether today is checked in, for the header's check-in button. */
    private void loadClockIn() {
        TLRPC.TL_walletUserClockInInfoReq req = new TLRPC.TL_walletUserClockInInfoReq();
        req.tx_type_flag = 1;
        // The reply comes on a network callback and is posted to the UI thread before any view is
        // touched. An error or a reply of another type leaves the header as it was.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.TL_walletUserClockInInfoResp && headView != null) {
                headView.changeSignInState(((TLRPC.TL_walletUserClockInInfoResp) response).signed_today);
            }
        }));
    }

    /** Checks in for today: the server adds the day's coins and counts the streak. */
    private void checkIn() {
        // Disabled while the request is pending, so repeated taps send only one check-in.
        headView.getSignIn().setEnabled(false);
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_walletUserClockInReq(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Success is recognised by the reply's type, and its sign_count is placed in the toast
            // text.
            if (response instanceof TLRPC.TL_walletUserClockInInfoResp) {
                headView.changeSignInState(true);
                ToastUtil.show(LocaleController.formatString("CheckInDone", R.string.CheckInDone, ((TLRPC.TL_walletUserClockInInfoResp) response).sign_count));
            } else {
                ToastUtil.show(LocaleController.getString("CheckInFailed", R.string.CheckInFailed));
                // Asks for the state again after a failure, so the header reflects what the server
                // holds.
                loadClockIn();
            }
        }));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.mainUserInfoChanged || id == NotificationCenter.updateInterfaces) {
            updateUserInfo();
        }
    }
}
