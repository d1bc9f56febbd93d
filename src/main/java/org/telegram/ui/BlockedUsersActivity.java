/*
 * Shows the account's blocked users as a scrolling column of rows, read from the blocked-user map
 * that MessagesController holds. The fragment subscribes to blockedUsersDidLoaded before asking
 * the controller to fetch the list. Each notification rebuilds the rows through updateList, and
 * createView also builds them once from whatever is already cached. Tapping a row opens a
 * confirmation dialog whose positive button sends unblockUser for that user.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The users this account blocked; tapping one offers to unblock them.
 */
public class BlockedUsersActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Holds one row per shown user. It is null until createView runs, and updateList treats that
     * as its cue to do nothing.
     */
    private LinearLayout listLayout;
    /**
     * Fixed-height hint under the rows; updateList shows it only while no row was added.
     */
    private TextView emptyView;

    @Override
    public boolean onFragmentCreate() {
        // The observer is registered before the fetch starts, so the reply is seen whenever it is
        // posted. It is removed again in onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.blockedUsersDidLoaded);
        MessagesController.getInstance(currentAccount).getBlockedUsers();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.blockedUsersDidLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("BlacklistedUsers", R.string.BlacklistedUsers));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(listLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoBlocked", R.string.NoBlocked));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        emptyView.setGravity(Gravity.CENTER);
        // The hint is a 120dp band placed below the rows inside the same scrolling column.
        content.addView(emptyView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 120));
        fragmentView = scrollView;
        // The first fill uses whatever the controller already has cached; later fills come from
        // blockedUsersDidLoaded.
        updateList();
        return fragmentView;
    }

    private void updateList() {
        if (listLayout == null) {
            return;
        }
        // Rows are rebuilt from scratch on every call, so repeated notifications never duplicate
        // them.
        listLayout.removeAllViews();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // Walks the sparse map by position and uses each key as a user id.
        for (int a = 0; a < controller.blockedUsers.size(); a++) {
            TLRPC.User user = controller.getUser(controller.blockedUsers.keyAt(a));
            // Ids whose user object is not cached are skipped. So there can be fewer rows than map
            // entries, and with no cached users the empty hint shows even though the map is not
            // empty.
            if (user == null) {
                continue;
            }
            CommonItemView row = new CommonItemView(listLayout.getContext());
            row.setLeftText(UserObject.getUserName(user));
            if (user.phone != null) {
                // The phone is stored without its plus sign, so one is put in front, e.g. 15551234
                // is shown as +15551234.
                row.setSubText("+" + user.phone);
            }
            row.setOnClickListener(v -> confirmUnblock(user));
            // The 1px bottom margin lets the gray scroll background show through as a separator
            // between rows.
            listLayout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 1));
        }
        // Decided from the rows actually added, not from the size of the map.
        emptyView.setVisibility(listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void confirmUnblock(TLRPC.User user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(UserObject.getUserName(user));
        builder.setMessage(LocaleController.getString("UnblockUserQuestion", R.string.UnblockUserQuestion));
        // Only the unblock request is sent here; the rows change when a later
        // blockedUsersDidLoaded triggers updateList.
        builder.setPositiveButton(LocaleController.getString("Unblock", R.string.Unblock), (dialog, which) -> MessagesController.getInstance(currentAccount).unblockUser(user.id));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.blockedUsersDidLoaded) {
            updateList();
        }
    }
}
