/*
 * Shows and edits one account's privacy and security settings: who sees last-seen, who can call,
 * who can add the user to groups, passcode lock, blocked users, contact sync, contact suggestions,
 * cloud drafts and account deletion. onFragmentCreate asks for privacy rules and password info,
 * snapshots the sync and suggest flags, and subscribes to privacyRulesUpdated. createView inflates
 * the layout and initView binds every row to this class as click listener. updateData rewrites the
 * rows' right-hand text and switch states on resume, after clicks, and when rules or password info
 * arrive. Switch changes stay pending in fields until onFragmentDestroy compares them with the
 * snapshot and persists only what differs.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.voip.VoIPHelper;

/**
 * One listener handles every row, branching on the clicked view's id, and the notification
 * delegate refreshes the summaries once privacy rules reload.
 */
public class PrivacySafeActivity extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

    /**
     * Row views bound in initView; updateData and the click handlers dereference them, so they are
     * only usable after createView has run.
     */
    private CommonItemView mItemOnlineState;
    private CommonItemView mItemVoiceCall;
    private CommonItemView mItemGroup;
    private CommonItemView mItemTwoStepVerify;
    private CommonItemView mItemPwdLock;
    private CommonItemView mItemDelContacts;
    private CommonItemView mItemSyncContacts;
    private CommonItemView mItemRecommendContacts;
    private CommonItemView mItemBlockedUser;
    private CommonItemView mItemAccountCancellation;
    private CommonItemView mItemDelDraft;

    /**
     * Pending switch values the user sees; they start equal to the saved values and are written
     * out only when the screen closes.
     */
    private boolean newSync;
    private boolean newSuggest;
    /**
     * Saved values captured at open; onFragmentDestroy acts only where new differs from current,
     * so toggling a switch twice (true to false to true) saves and sends nothing.
     */
    private boolean currentSync;
    private boolean currentSuggest;
    /**
     * Kept as a field so the deleteAllContacts completion Runnable can dismiss the same dialog it
     * was shown with.
     */
    AlertDialog progressDialog;

    @Override
    public boolean onFragmentCreate() {
        // Starts loading the rules; while they load the getLoading* flags make updateData print
        // Loading, and the privacyRulesUpdated notification triggers the later refresh.
        ContactsController.getInstance(currentAccount).loadPrivacySettings();
        // Chained assignment makes the pending and saved copies start identical.
        newSync = currentSync = UserConfig.getInstance(currentAccount).syncContacts;
        newSuggest = currentSuggest = UserConfig.getInstance(currentAccount).suggestContacts;
        // Paired with the removeObserver call in onFragmentDestroy; without that removal the
        // notification center would keep calling a dead fragment.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.privacyRulesUpdated);
        // Fetches whether the account has secure values; the result only updates UserConfig and
        // refreshes the rows.
        loadPasswordSettings();
        VoIPHelper.upgradeP2pSetting(currentAccount);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.privacyRulesUpdated);
        // Sync is saved only if changed; turning it on also forces a full contact import and shows
        // a toast if the fragment is still attached, while turning it off just stores the flag.
        if (currentSync != newSync) {
            UserConfig.getInstance(currentAccount).syncContacts = newSync;
            UserConfig.getInstance(currentAccount).saveConfig(false);
            if (newSync) {
                ContactsController.getInstance(currentAccount).forceImportContacts();
                if (getParentActivity() != null) {
                    ToastUtil.show(LocaleController.getString("SyncContactsAdded", R.string.SyncContactsAdded));
                }
            }
        }
        if (newSuggest != currentSuggest) {
            // When suggestions are switched off, locally cached top peers are cleared before the
            // flag is saved.
            if (!newSuggest) {
                DataQuery.getInstance(currentAccount).clearTopPeers();
            }
            UserConfig.getInstance(currentAccount).suggestContacts = newSuggest;
            UserConfig.getInstance(currentAccount).saveConfig(false);
            // The server is told the new suggestion state; the empty callback means a failed
            // request is neither retried nor reported.
            TLRPC.TL_contacts_toggleTopPeers req = new TLRPC.TL_contacts_toggleTopPeers();
            req.enabled = newSuggest;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {

            });
        }
        // Super is called last so the comparisons above run while the account objects are still in
        // use by this fragment.
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("PrivacyAndSecurity", R.string.PrivacyAndSecurity));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set above, which closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));

        // A plain FrameLayout wraps the inflated layout so it fills the fragment's whole area.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        // Inflated with a null root; its layout params come from LayoutHelper.createFrame when it
        // is added.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_privacy_safe, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Must run before the view is returned, since onResume calls updateData, which reads the
        // rows bound here.
        initView(view);
        return fragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made in the child screens opened from onClick,
        // such as rule editors, passcode setup and the blocked list.
        updateData();
    }

    /**
     * Binds each row, sets its localized left label and section headings, and routes clicks on all
     * eleven rows to onClick.
     */
    private void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_privacy)).setText(LocaleController.getString("PrivacyTitle", R.string.PrivacyTitle));
        mItemBlockedUser = view.findViewById(R.id.item_blocked_user);
        mItemBlockedUser.setLeftText(LocaleController.getString("BlacklistedUsers", R.string.BlacklistedUsers));
        mItemOnlineState = view.findViewById(R.id.item_online_state);
        mItemOnlineState.setLeftText(LocaleController.getString("PrivacyLastSeen", R.string.PrivacyLastSeen));
        mItemVoiceCall = view.findViewById(R.id.item_voice_call);
        mItemVoiceCall.setLeftText(LocaleController.getString("Calls", R.string.Calls));
        mItemGroup = view.findViewById(R.id.item_group);
        mItemGroup.setLeftText(LocaleController.getString("Group", R.string.Group));
        ((TextView) view.findViewById(R.id.tv_who_can_invite)).setText(LocaleController.getString("ControlWhoCanInviteYouToTheGroup", R.string.ControlWhoCanInviteYouToTheGroup));


        ((TextView) view.findViewById(R.id.tv_safe)).setText(LocaleController.getString("SecurityTitle", R.string.SecurityTitle));
        mItemPwdLock = view.findViewById(R.id.item_pwd_lock);
        mItemPwdLock.setLeftText(LocaleController.getString("PasswordLock", R.string.PasswordLock));
        ((TextView) view.findViewById(R.id.tv_contacts)).setText(LocaleController.getString("Contacts", R.string.Contacts));
        mItemTwoStepVerify = view.findViewById(R.id.item_two_step_verify);
        mItemDelContacts = view.findViewById(R.id.item_del_contacts);
        mItemDelContacts.setLeftText(LocaleController.getString("SyncContactsDelete", R.string.SyncContactsDelete));
        mItemSyncContacts = view.findViewById(R.id.item_sync_contacts);
        mItemSyncContacts.setLeftText(LocaleController.getString("SyncContacts", R.string.SyncContacts));
        ((TextView) view.findViewById(R.id.tv_sync_hint)).setText(LocaleController.getString("SyncHint", R.string.SyncHint));
        ((TextView) view.findViewById(R.id.tv_account_hint)).setText(LocaleController.getString("AccountHint", R.string.AccountHint));
        mItemRecommendContacts = view.findViewById(R.id.item_recommend_contacts);
        mItemDelDraft = view.findViewById(R.id.item_del_draft);
        mItemDelDraft.setLeftText(LocaleController.getString("DeleteAllCloudDrafts", R.string.DeleteAllCloudDrafts));
        mItemAccountCancellation = view.findViewById(R.id.item_account_cancellation);
        mItemAccountCancellation.setLeftText(LocaleController.getString("AccountCancellation", R.string.AccountCancellation));

        mItemBlockedUser.setOnClickListener(this);
        mItemOnlineState.setOnClickListener(this);
        mItemVoiceCall.setOnClickListener(this);
        mItemGroup.setOnClickListener(this);
        mItemPwdLock.setOnClickListener(this);
        mItemTwoStepVerify.setOnClickListener(this);
        mItemDelContacts.setOnClickListener(this);
        mItemSyncContacts.setOnClickListener(this);
        mItemRecommendContacts.setOnClickListener(this);
        mItemAccountCancellation.setOnClickListener(this);
        mItemDelDraft.setOnClickListener(this);
    }

    /**
     * Rebuilds every right-hand value from current controller and config state, so it is safe to
     * call repeatedly from onResume, onClick, the notification and the password callback.
     */
    private void updateData() {
        // online state
        if (ContactsController.getInstance(currentAccount).getLoadingLastSeenInfo()) {
            mItemOnlineState.getTvRight().setText(LocaleController.getString("Loading", R.string.Loading));
        } else {
            mItemOnlineState.getTvRight().setText(formatRulesString(0));
        }
        // voice call
        if (ContactsController.getInstance(currentAccount).getLoadingCallsInfo()) {
            mItemVoiceCall.getTvRight().setText(LocaleController.getString("Loading", R.string.Loading));
        } else {
            mItemVoiceCall.getTvRight().setText(formatRulesString(2));
        }
        // group
        if (ContactsController.getInstance(currentAccount).getLoadingGroupInfo()) {
            mItemGroup.getTvRight().setText(LocaleController.getString("Loading", R.string.Loading));
        } else {
            mItemGroup.getTvRight().setText(formatRulesString(1));
        }

        // passcode
        if (SharedConfig.passcodeHash.length() > 0) {
            mItemPwdLock.getTvRight().setText(LocaleController.getString("Open", R.string.Open));
        } else {
            mItemPwdLock.getTvRight().setText(LocaleController.getString("Close", R.string.Close));
        }
        // blocked user
        int count = MessagesController.getInstance(currentAccount).blockedUsers.size();
        if (count == 0) {
            mItemBlockedUser.setRightText(LocaleController.getString("EmptyExceptions", R.string.EmptyExceptions));
        } else {
            mItemBlockedUser.setRightText(LocaleController.formatString("UserNum", R.string.UserNum, count));
        }

        // Switches show the pending values, not the ones saved in UserConfig, so unsaved changes
        // stay visible on refresh.
        mItemSyncContacts.getMySwitch().setChecked(newSync);
        mItemRecommendContacts.getMySwitch().setChecked(newSuggest);
    }


    /**
     * Turns a rule list into a summary string by counting users in allow and disallow lists and
     * noting the general rule. Trace: AllowAll plus DisallowUsers with 3 users gives type2 0 and
     * minus 3, so LastSeenEverybodyMinus with 3. Any other general rule with AllowUsers of 2 users
     * gives type2 2 and plus 2, so LastSeenContactsPlus with 2.
     */
    private String formatRulesString(int type) {
        ArrayList<TLRPC.PrivacyRule> rules = ContactsController.getInstance(currentAccount).getPrivacyRules(type);
        String text;
        // An empty rule list is shown as nobody.
        if (rules.size() == 0) {
            return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
        }

        int plus = 0;
        int minus = 0;
        // -1 means no general rule was seen; 0 is allow-all, 1 is disallow-all and 2 is any other
        // non-user rule.
        int type2 = -1;
        for (int a = 0; a < rules.size(); a++) {
            TLRPC.PrivacyRule rule = rules.get(a);
            if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
                // User counts add up across all lists of the same kind, so two AllowUsers rules
                // with 2 and 1 users give plus 3.
                plus += rule.users.size();
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
                minus += rule.users.size();
            } else {
                if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                    type2 = 0;
                } else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
                    type2 = 1;
                } else {
                    type2 = 2;
                }
            }
        }
        // With no general rule, any disallowed users put the summary in the everybody branch.
        if (type2 == 0 || (type2 == -1 && minus > 0)) {
            if (minus == 0) {
                text = LocaleController.getString("LastSeenEverybody", R.string.LastSeenEverybody);
            } else {
                text = LocaleController.formatString("LastSeenEverybodyMinus", R.string.LastSeenEverybodyMinus, minus);
            }
        } else if (type2 == 2 || (type2 == -1 && minus > 0 && plus > 0)) {
            if (plus == 0 && minus == 0) {
                text = LocaleController.getString("LastSeenContacts", R.string.LastSeenContacts);
            } else if (plus != 0 && minus != 0) {
                text = LocaleController.formatString("LastSeenContactsMinusPlus", R.string.LastSeenContactsMinusPlus, minus, plus);
            } else if (minus != 0) {
                text = LocaleController.formatString("LastSeenContactsMinus", R.string.LastSeenContactsMinus, minus);
            } else {
                text = LocaleController.formatString("LastSeenContactsPlus", R.string.LastSeenContactsPlus, plus);
            }
        } else if (type2 == 1 || plus > 0) {
            if (plus == 0) {
                text = LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
            } else {
                text = LocaleController.formatString("LastSeenNobodyPlus", R.string.LastSeenNobodyPlus, plus);
            }
        } else {
            // Reached when the list is non-empty but has no general rule and its user lists are
            // all empty.
            text = "unknown";
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_account_cancellation:
                // Account deletion happens only after the user confirms; cancelling does nothing.
                MessageDialog messageDialog = new MessageDialog(getParentActivity());
                messageDialog.setMessageContent(LocaleController.getString("ConfirmClearAccount", R.string.ConfirmClearAccount));
                messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
                messageDialog.setConfirmTextColor(R.color.red);
                messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                    @Override
                    public void onClick(boolean ok) {
                        if (ok) {
                            MessagesController.getInstance(currentAccount).userDestruction();
                        }
                    }
                });
                messageDialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
                messageDialog.show();
                break;
            case R.id.item_blocked_user:
                presentFragment(new BlockedUsersActivity());
                break;
            case R.id.item_del_contacts:
                // The dialogs need the activity; returning here also skips the updateData call at
                // the end.
                if (getParentActivity() == null) {
                    return;
                }
                messageDialog = new MessageDialog(getParentActivity());
                messageDialog.setMessageTitle(LocaleController.getString("SyncContactsDelete", R.string.SyncContactsDelete));
                messageDialog.setMessageContent(LocaleController.getString("SyncContactsDeleteHint", R.string.SyncContactsDeleteHint));
                messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
                messageDialog.setConfirmTextColor(R.color.red);
                messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                    @Override
                    public void onClick(boolean ok) {
                        if (ok) {
                            // The progress dialog cannot be cancelled by touch or back, so it
                            // stays until the deleteAllContacts callback dismisses it.
                            AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(getParentActivity(), 1);
                            progressDialogBuilder.setMessage(LocaleController.getString("Loading", R.string.Loading));
                            progressDialog = progressDialogBuilder.show();
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            // Any pending sync change is committed now, so onFragmentDestroy sees
                            // no difference and does not force a re-import right after the
                            // contacts were deleted.
                            if (currentSync != newSync) {
                                currentSync = newSync;
                                UserConfig.getInstance(currentAccount).syncContacts = newSync;
                                UserConfig.getInstance(currentAccount).saveConfig(false);
                            }
                            ContactsController.getInstance(currentAccount).deleteAllContacts(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                            mItemSyncContacts.getMySwitch().setChecked(newSync);
                        }
                    }
                });
                messageDialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
                messageDialog.show();
                break;
            case R.id.item_del_draft:
                messageDialog = new MessageDialog(getParentActivity());
                messageDialog.setMessageTitle(LocaleController.getString("DeleteAllCloudDrafts", R.string.DeleteAllCloudDrafts));
                messageDialog.setMessageContent(LocaleController.getString("DeleteAllCloudDraftsHint", R.string.DeleteAllCloudDraftsHint));
                messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
                messageDialog.setConfirmTextColor(R.color.red);
                messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                    @Override
                    public void onClick(boolean ok) {
                        if (ok) {
                            // Whether the request succeeds or fails, the callback clears local
                            // drafts on the UI thread.
                            TLRPC.TL_messages_clearAllDrafts req = new TLRPC.TL_messages_clearAllDrafts();
                            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> DataQuery.getInstance(currentAccount).clearAllDrafts()));
                        }
                    }
                });
                messageDialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
                messageDialog.show();
                break;
            case R.id.item_group:
                // Index 1 opens the group-invite rules, matching formatRulesString(1) above.
                presentFragment(new PrivacyControlActivity(1));
                break;
            case R.id.item_online_state:
                presentFragment(new PrivacyControlActivity(0));
                break;
            case R.id.item_pwd_lock:
                // A set passcode opens LockPwdActivity with mode 2, otherwise mode 0.
                if (SharedConfig.passcodeHash.length() > 0) {
                    presentFragment(new LockPwdActivity(2));
                } else {
                    presentFragment(new LockPwdActivity(0));
                }
                break;
            case R.id.item_recommend_contacts:
                // Only switching suggestions off asks for confirmation; switching on flips at once.
                if (newSuggest) {
                    messageDialog = new MessageDialog(getParentActivity());
                    messageDialog.setMessageContent(LocaleController.getString("SuggestContactsAlert", R.string.SuggestContactsAlert));
                    messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
                    messageDialog.setConfirmTextColor(R.color.red);
                    messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
                        @Override
                        public void onClick(boolean ok) {
                            if (ok) {
                                // Suggestions go off (TL_contacts_toggleTopPeers) when the screen
                                // closes, like every pending switch change.
                                newSuggest = !newSuggest;
                                mItemRecommendContacts.getMySwitch().setChecked(newSuggest);
                            }
                        }
                    });
                    messageDialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
                    messageDialog.show();
                } else {
                    // Turning suggestions on needs no confirmation and stays pending until close.
                    newSuggest = !newSuggest;
                    mItemRecommendContacts.getMySwitch().setChecked(newSuggest);
                }
                break;
            case R.id.item_sync_contacts:
                // Sync flips freely; saving and importing happen in onFragmentDestroy.
                newSync = !newSync;
                mItemSyncContacts.getMySwitch().setChecked(newSync);
                break;
            case R.id.item_two_step_verify:
                // The two-step row opens TwoStepVerificationActivity with mode 0.
                presentFragment(new TwoStepVerificationActivity(0));
                break;
            case R.id.item_voice_call:
                presentFragment(new PrivacyControlActivity(2));
                break;
        }
        // Refreshes after each handled click; dialogs confirmed later update their own switch
        // because this runs before the user answers.
        updateData();
    }

    /**
     * Runs only while hasSecureData is false; once true it is saved and the request is not sent
     * again.
     */
    private void loadPasswordSettings() {
        if (!UserConfig.getInstance(currentAccount).hasSecureData) {
            TLRPC.TL_account_getPassword req = new TLRPC.TL_account_getPassword();
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                // A null response, as on error, leaves the config untouched.
                if (response == null) {
                    return;
                }
                TLRPC.TL_account_password resp = (TLRPC.TL_account_password) response;
                if (resp.has_secure_values) {
                    // Config is written and rows refreshed on the UI thread because the request
                    // callback runs off it.
                    AndroidUtilities.runOnUIThread(() -> {
                        UserConfig.getInstance(currentAccount).hasSecureData = true;
                        UserConfig.getInstance(currentAccount).saveConfig(false);
                        updateData();
                    });
                }

            }, 10);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only privacyRulesUpdated is subscribed, and it re-renders the rule summaries once
        // loading flags clear.
        if (id == NotificationCenter.privacyRulesUpdated) {
            updateData();
        }
    }
}
