/*
 * Shows the settings screen for one contact, chosen by the "user_id" argument: avatar, first and
 * last name, a notification switch, a blacklist switch, a delete-contact row and a report row.
 * onFragmentCreate checks that the user is cached and subscribes to interface-update and
 * contact-deletion events. createView inflates the layout and routes the rows to onClick, while
 * onResume and updateInterfaces events refill the header through updateProfileData. The
 * notification state lives in mType: getShowType reads it from the notification preferences, and
 * setNotificationType writes it to preferences, dialog storage and the server. The static
 * showReport builds a list of reasons and sends a feedback request, turning server errors into
 * alert dialogs, and the provider field lets PhotoViewer animate the big avatar out of the header
 * image.
 */
package org.telegram.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.L;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.PhotoViewer;

/**
 * Serves as both the NotificationCenter observer for the two events registered in onFragmentCreate
 * and the click listener for every row wired in init.
 */
public class ProfileEditActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    private BackupImageView ivHead;
    private TextView tvLastName;
    private TextView tvFirstName;
    private CommonItemView citNameGroup;
    private CommonItemView civNotification;
    private CommonItemView civAddBlacklist;
    private CommonItemView civDeleteContacts;
    private CommonItemView civComplaintReporting;
    /**
     * Id read from the "user_id" argument; with 0 the header refresh and the avatar tap do
     * nothing.
     */
    private int user_id;
    private Context mContext;
    private AvatarDrawable avatarDrawable;
    /**
     * Local copy of whether user_id is blocked, read once in init and flipped right after each
     * block or unblock call, so the switch follows the requested state without re-reading
     * MessagesController.
     */
    private boolean userBlocked;
    /**
     * Codes shared by getShowType, setNotificationType and onClick: 1 notifications on, 2 to 4
     * timed mutes (setNotificationType uses 1 hour, 3 hours and 5 days), 5 muted with no end time;
     * the field starts at 0 until getShowType assigns it.
     */
    private int mType;//通知的显示类型

    public ProfileEditActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Returning false for a non-zero id that is not in MessagesController's cache stops the
        // fragment from opening, so the screen only opens for id 0 or for a user that is cached at
        // that moment.
        user_id = arguments.getInt("user_id", 0);
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            if (user == null) {
                return false;
            }
        }
        // Both observers are removed in onFragmentDestroy; the two lists must stay in step, or
        // events would keep arriving after the fragment is destroyed.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.delContacts);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.delContacts);
    }

    @Override
    public View createView(Context context) {
        mContext = context;
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // Inflated with no parent, then added to the FrameLayout below with match-parent size in
        // both directions.
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_profile_edit, null);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);//左边按钮的样式
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ProfileSettings", R.string.ProfileSettings));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button; id 10 opens the nickname editor for the same user_id.
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    presentFragment(new EditNickNameActivity(args), false);
                }
            }
        });

        init(rootView);
        frameLayout.addView(rootView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    private void init(View rootView) {
        ivHead = (BackupImageView) rootView.findViewById(R.id.iv_head);
        tvLastName = (TextView) rootView.findViewById(R.id.tv_last_name);
        tvFirstName = (TextView) rootView.findViewById(R.id.tv_first_name);
        citNameGroup = (CommonItemView) rootView.findViewById(R.id.civ_name_group);
        citNameGroup.setLeftText(LocaleController.getString("SetUpNotesAndGroups", R.string.SetUpNotesAndGroups));
        citNameGroup.setOnClickListener(this);

        civNotification = (CommonItemView) rootView.findViewById(R.id.civ_notification);
        civNotification.setLeftText(LocaleController.getString("Notifications", R.string.Notifications));
        civAddBlacklist = (CommonItemView) rootView.findViewById(R.id.civ_add_blacklist);
        civAddBlacklist.setLeftText(LocaleController.getString("AddToBlacklist", R.string.AddToBlacklist));
        civDeleteContacts = (CommonItemView) rootView.findViewById(R.id.civ_delete_contacts);
        civDeleteContacts.getTvCenter().setTextColor(ContextCompat.getColor(mContext, R.color.color_f33925));
        civDeleteContacts.setCenterText(LocaleController.getString("RemoveContact", R.string.RemoveContact));
        // indexOfKey returns a negative value when the id is absent, so a result of 0 or more
        // means the user is blocked.
        userBlocked = MessagesController.getInstance(currentAccount).blockedUsers.indexOfKey(user_id) >= 0;
        civAddBlacklist.setSwitchChecked(userBlocked);
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            if (user != null) {
                // Bots get neither the blacklist row nor the notes-and-groups row.
                if (user.bot) {
                    civAddBlacklist.setVisibility(View.GONE);
                    citNameGroup.setVisibility(View.GONE);
                }
            }
        }
        civComplaintReporting = (CommonItemView) rootView.findViewById(R.id.civ_complaint_reporting);
        civComplaintReporting.setLeftText(LocaleController.getString("ComplaintReporting", R.string.ComplaintReporting));

        ivHead.setOnClickListener(this);
        civNotification.setOnClickListener(this);
        civAddBlacklist.setOnClickListener(this);
        civDeleteContacts.setOnClickListener(this);
        civComplaintReporting.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up name or avatar changes made while another screen,
        // such as the nickname editor, was on top.
        updateProfileData();
    }

    private void updateProfileData() {
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            TLRPC.FileLocation photo = null;
            TLRPC.FileLocation photoBig = null;
            // A user without a photo leaves both locations null.
            if (user.photo != null) {
                photo = user.photo.photo_small;
                photoBig = user.photo.photo_big;
            }
            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);
            ivHead.setRoundRadius(AndroidUtilities.dp(4));
            ivHead.setImage(photo, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
            // Hides the header image while PhotoViewer is showing this same big photo, so the
            // transition does not show two copies; willHidePhotoViewer makes it visible again.
            ivHead.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
            tvLastName.setText(user.last_name);
            tvFirstName.setText(user.first_name);
            // The switch shows as on for every state except 5, so a timed mute (2 to 4) also
            // appears as on.
            civNotification.setSwitchChecked(getShowType() != 5);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args;
        switch (v.getId()) {
            // Opens the full-size avatar when there is one.
            case R.id.iv_head:
                if (user_id != 0) {
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    if (user.photo != null && user.photo.photo_big != null) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, provider);
                    }
                }
                break;
            case R.id.civ_name_group:
                args = new Bundle();
                args.putInt("user_id", user_id);
                presentFragment(new EditNickNameActivity(args));
                break;
            case R.id.civ_notification:
                // Toggles only between 5 and 1, starting from mType as last set by getShowType or
                // an earlier tap; for example, a timed mute read as 3 goes to 5, and 5 goes back
                // to 1.
                setNotificationType(mType != 5 ? 5 : 1);
                break;
            case R.id.civ_add_blacklist:
                // Sends the block or unblock call, then flips the local flag at once, so the
                // switch shows the requested state rather than a server reply.
                if (!userBlocked) {
                    MessagesController.getInstance(currentAccount).blockUser(user_id);
                    userBlocked = true;
                } else {
                    MessagesController.getInstance(currentAccount).unblockUser(user_id);
                    userBlocked = false;
                }
                civAddBlacklist.setSwitchChecked(userBlocked);
                break;
            case R.id.civ_delete_contacts:
                String title = LocaleController.getString("RemoveContact", R.string.RemoveContact);
                String user_name = tvFirstName.getText().toString();
                // The name in the message is the first name shown in the header, or the last name
                // when the first is empty; for example, first "" and last "B" puts "B" into the
                // text.
                String message = LocaleController.formatString("RemoveContactAndMsg", R.string.RemoveContactAndMsg, TextUtils.isEmpty(user_name) ? tvLastName.getText().toString() : user_name);
                new MessageDialog(mContext).setMessageTitle(title).setMessageContent(message).setMessageContentGravity(Gravity.LEFT).setConfirmText(LocaleController.getString("Delete", R.string.Delete))
                        .setConfirmTextColor(R.color.color_f33925)
                        .setBottonClickListener(flag -> {
                            // A false flag returns without deleting anything.
                            if (!flag) {
                                return;
                            }
                            ArrayList<TLRPC.User> users = new ArrayList<>();
                            users.add(MessagesController.getInstance(currentAccount).getUser(user_id));
                            // Removes the chat with this user, then the contact; when a
                            // delContacts event then lists user_id, didReceivedNotification closes
                            // this screen.
                            MessagesController.getInstance(currentAccount).deleteDialog(user_id, 0);
                            ContactsController.getInstance(currentAccount).deleteContact(users);
                        }).show();
                break;
            case R.id.civ_complaint_reporting:
                showReport(this, user_id);
                break;
        }
    }

    /**
     * Asks for a reason and reports user_id to the server. A stranger's NewProfileActivity uses it
     * too.
     */
    static void showReport(BaseFragment fragment, int user_id) {
        // Takes the activity and account from the given fragment, so any BaseFragment can host the
        // dialog and send the request.
        Context mContext = fragment.getParentActivity();
        int currentAccount = fragment.getCurrentAccount();
        List<TLRPC.TL_feedback_types> datas = getDatas();
        // One-element array so the lambdas below can change the choice; it starts at the first
        // entry (code 200000), so confirming without tapping a row reports that reason.
        final TLRPC.TL_feedback_types[] type = {datas.get(0)};
        new MessageDialog(mContext).setMessageTitle(LocaleController.getString("ComplaintReportingTitle", R.string.ComplaintReportingTitle))
                .setMessageContentGravity(Gravity.LEFT)
                .setConfirmText(LocaleController.getString("OK", R.string.OK)).setTitleBold()
                .setConfirmTextColor(R.color.blue).setCancleTextColor(R.color.color_131313)
                .setMessageAdapter(mContext, datas).setItemClickListener((t, pos) -> {
            // Runs when a row is tapped and stores the chosen reason for the confirm handler.
            type[0] = t;
            L.e("-----------------------"+type[0].code);
            L.e("-----------------------"+type[0].type);
            L.e("-----------------------"+user_id);
        }).setBottonClickListener(flag -> {
            // Only a true flag builds and sends the request.
            if (flag) {
                TLRPC.AuthFeedBackRequest req = new TLRPC.AuthFeedBackRequest();
                req.content = "";
                req.feedback_id = type[0].code;
                req.feedback_type = 2;
                L.e("-----------------------"+type[0].code);
                // The reporter's phone number comes from the current account's own cached user
                // record.
                req.phone_number = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId()).phone;
                // The reported id is sent as decimal text; for example, 12345 becomes "12345".
                req.report_user = user_id + "";
                req.report_chat = "";

                // The callback arrives off the UI thread, so handling is posted to it before any
                // toast or dialog is shown.
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    // Only a TL_boolTrue response counts as success; any other response without
                    // error text shows nothing.
                    if (response instanceof TLRPC.TL_boolTrue) {
                        ToastUtil.show(LocaleController.getString("ReportSuccess", R.string.ReportSuccess));
                    } else {
                        // Error texts are checked by substring in this order, and FLOOD_WAIT by
                        // prefix, so any text starting with it matches; the invalid and banned
                        // phone cases go to needShowInvalidAlert with banned false or true.
                        if (error != null && error.text != null) {
                            if (error.text.contains("PHONE_NUMBER_INVALID")) {
                                needShowInvalidAlert(fragment, req.phone_number, false);
                            } else if (error.text.contains("PHONE_PASSWORD_FLOOD")) {
                                needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                            } else if (error.text.contains("PHONE_NUMBER_FLOOD")) {
                                needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("PhoneNumberFlood", R.string.PhoneNumberFlood));
                            } else if (error.text.contains("PHONE_NUMBER_BANNED")) {
                                needShowInvalidAlert(fragment, req.phone_number, true);
                            } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
                                needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("InvalidCode", R.string.InvalidCode));
                            } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
                                needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("CodeExpired", R.string.CodeExpired));
                            } else if (error.text.startsWith("FLOOD_WAIT")) {
                                needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                            } else {
                                // Texts that match none of the checks above are shown as they
                                // arrive.
                                if (error.code == -1000) {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), error.text);
                                } else {
                                    needShowAlert(fragment, LocaleController.getString("AppName", R.string.AppName), error.text);
                                }
                            }
                        }
                    }
                }));
            }
        }).show();
    }

    /**
     * Shows a one-button alert through the fragment, and does nothing when text is null or the
     * fragment has no activity, for example after it was closed.
     */
    private static void needShowAlert(BaseFragment fragment, String title, String text) {
        if (text != null && fragment.getParentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
            builder.setTitle(title);
            builder.setMessage(text);
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            fragment.showDialog(builder.create());
        }
    }

    /**
     * With no activity there is nothing to attach the dialog to, so it is skipped.
     */
    private static void needShowInvalidAlert(BaseFragment fragment, String phoneNumber, boolean banned) {
        if (fragment.getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        // The same dialog, with its message chosen by the banned flag.
        if (banned) {
            builder.setMessage(LocaleController.getString("BannedPhoneNumber", R.string.BannedPhoneNumber));
        } else {
            builder.setMessage(LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
        }
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        fragment.showDialog(builder.create());
    }

    /**
     * Builds a new list on each call with seven reasons, codes 200000 to 200006 paired in order
     * with labels UserReport1 to UserReport7; showReport depends on the list not being empty.
     */
    private static List<TLRPC.TL_feedback_types> getDatas() {
        List<TLRPC.TL_feedback_types> datas = new ArrayList<>();

        TLRPC.TL_feedback_types types = new TLRPC.TL_feedback_types();
        types.code = 200000;
        types.type = LocaleController.getString("UserReport1", R.string.UserReport1);
        datas.add(types);

        types = new TLRPC.TL_feedback_types();
        types.code = 200001;
        types.type = LocaleController.getString("UserReport2", R.string.UserReport2);
        datas.add(types);

        types = new TLRPC.TL_feedback_types();
        types.code = 200002;
        types.type = LocaleController.getString("UserReport3", R.string.UserReport3);
        datas.add(types);

        types = new TLRPC.TL_feedback_types();
        types.code = 200003;
        types.type = LocaleController.getString("UserReport4", R.string.UserReport4);
        datas.add(types);

        types = new TLRPC.TL_feedback_types();
        types.code = 200004;
        types.type = LocaleController.getString("UserReport5", R.string.UserReport5);
        datas.add(types);

        types = new TLRPC.TL_feedback_types();
        types.code = 200005;
        types.type = LocaleController.getString("UserReport6", R.string.UserReport6);
        datas.add(types);

        types = new TLRPC.TL_feedback_types();
        types.code = 200006;
        types.type = LocaleController.getString("UserReport7", R.string.UserReport7);
        datas.add(types);

        return datas;
    }

    private int getShowType() {//获取通知的显示方式
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        // notify2_<id> holds 0 for notifications on, 2 for a mute with no end and 3 for a timed
        // mute (the values setNotificationType writes); notifyuntil_<id> holds the end time in the
        // same seconds as getCurrentTime.
        int notifyOverride = preferences.getInt("notify2_" + user_id, 0);
        int value = preferences.getInt("notifyuntil_" + user_id, 0);
        int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        // The remaining seconds pick the type: for example, an end time of now+7200 leaves 7200,
        // which is not under 3600 but is under 86400, so mType becomes 3; a value of 0 or less
        // means the mute has run out and gives 1.
        if (notifyOverride == 3 && value != Integer.MAX_VALUE) {
            value = value - currentTime;
            if (value <= 0) {
                mType = 1;
            } else {
                if (value < 60 * 60) {
                    mType = 2;
                } else if (value < 60 * 60 * 24) {
                    mType = 3;
                } else if (value < 60 * 60 * 24 * 365) {
                    mType = 4;
                }
            }
        } else {
            // Any other notify2 value, a timed mute ending at Integer.MAX_VALUE, or one a year or
            // more away leaves mType as it was, which is 0 before any assignment.
            if (notifyOverride == 0) {
                mType = 1;
            } else if (notifyOverride == 2) {
                mType = 5;
            }
        }
        return mType;
    }

    private void setNotificationType(int type) {
        // First updates the row: 1 and 5 set the switch, and 2 to 4 set right-hand text for 1
        // hour, 3 hours or 5 days. The rest saves the choice; onClick only passes 1 or 5.
        mType = type;
        if (mType == 1) {
            civNotification.setSwitchChecked(true);
        } else if (mType == 2) {
            civNotification.setRightText(LocaleController.formatString("Hour", R.string.Hour, 1));
        } else if (mType == 3) {
            civNotification.setRightText(LocaleController.formatString("Hour", R.string.Hour, 3));
        } else if (mType == 4) {
            civNotification.setRightText(LocaleController.formatString("Day", R.string.Day, 5));
        } else if (mType == 5) {
            civNotification.setSwitchChecked(false);
        }

        if (mType == 1) {
            // Unmute: notify2 goes back to 0, the stored dialog flags are cleared, the cached
            // dialog gets default settings and the server is updated.
            SharedPreferences.Editor editor = MessagesController.getNotificationsSettings(currentAccount).edit();
            editor.putInt("notify2_" + user_id, 0);
            MessagesStorage.getInstance(currentAccount).setDialogFlags(user_id, 0);
            editor.commit();
            TLRPC.TL_dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(user_id);
            if (dialog != null) {
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
            }
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(user_id);
        } else {
            // Turns the type into an end time: now plus 3600, 10800 or 432000 seconds, or
            // Integer.MAX_VALUE for 5.
            int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            if (mType == 2) {
                currentTime += 60 * 60;
            } else if (mType == 3) {
                currentTime += 60 * 60 * 3;
            } else if (mType == 4) {
                currentTime += 60 * 60 * 24 * 5;
            } else if (mType == 5) {
                currentTime = Integer.MAX_VALUE;
            }
            SharedPreferences.Editor editor = MessagesController.getNotificationsSettings(currentAccount).edit();
            long flags;
            if (mType == 5) {
                flags = 1;
                editor.putInt("notify2_" + user_id, 2);
            } else {
                // The high 32 bits hold the end time and bit 0 marks the mute; for example, time
                // 1000 gives 1000 << 32 | 1 = 4294967296001. Type 5 stores only the bit and keeps
                // no notifyuntil key.
                flags = ((long) currentTime << 32) | 1;
                editor.putInt("notify2_" + user_id, 3);
                editor.putInt("notifyuntil_" + user_id, currentTime);
            }
            // Clears notifications already shown for this dialog, then writes the new flags and
            // preferences.
            NotificationsController.getInstance(currentAccount).removeNotificationsForDialog(user_id);
            MessagesStorage.getInstance(currentAccount).setDialogFlags(user_id, flags);
            editor.commit();
            TLRPC.TL_dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(user_id);
            if (dialog != null) {
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
                // mute_until gets the same end time, which is Integer.MAX_VALUE for type 5.
                dialog.notify_settings.mute_until = currentTime;
            }
            // Both branches end by pushing the setting for user_id to the server.
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(user_id);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // args[0] is the update bit mask; only the avatar, name or status bits refresh the
            // header.
            int mask = (Integer) args[0];
            if (user_id != 0 && ((mask & MessagesController.UPDATE_MASK_AVATAR) != 0 || (mask & MessagesController.UPDATE_MASK_NAME) != 0 || (mask & MessagesController.UPDATE_MASK_STATUS) != 0)) {
                updateProfileData();
            }
        } else if (id == NotificationCenter.delContacts) {
            // delContacts carries the removed ids as a List<Integer> in args[0]; missing or empty
            // lists are ignored.
            if (args == null || args.length <= 0) {
                return;
            }
            List<Integer> uids = (List<Integer>) args[0];
            if (uids == null || uids.size() <= 0) {
                return;
            }
            for (Integer uid : uids) {
                // uid is unboxed for the comparison; a match closes this screen, as happens after
                // the delete row is confirmed.
                if (uid == user_id) {//删除好友
                    finishFragment();
                    return;
                }
            }
        }
    }

    /**
     * This override and the three below have empty bodies, so the base class code for these calls
     * is not run here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void saveSelfArgs(Bundle args) {

    }

    @Override
    public void restoreSelfArgs(Bundle args) {

    }

    /**
     * Gives PhotoViewer the screen position of the header image when it opens this user's big
     * photo, and shows the header again when the viewer hides.
     */
    private PhotoViewer.PhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {

        /**
         * 大图小图共享元素动画处理
         */
        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            // With no location there is no starting point to give.
            if (fileLocation == null) {
                return null;
            }
            TLRPC.FileLocation photoBig = null;
            if (user_id != 0) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                if (user != null && user.photo != null && user.photo.photo_big != null) {
                    photoBig = user.photo.photo_big;
                }
            }
            // A location counts as this user's photo only when local_id, volume_id and dc_id all
            // match photo_big; any other location returns null, and the viewer opens without this
            // starting point.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] coords = new int[2];
                ivHead.getLocationInWindow(coords);
                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                object.viewX = coords[0];
                // Below API 21 the status bar height is taken off the window y position.
                object.viewY = coords[1] - (Build.VERSION.SDK_INT < 21 ? AndroidUtilities.statusBarHeight : 0);
                object.parentView = ivHead;
                object.imageReceiver = ivHead.getImageReceiver();
                if (user_id != 0) {
                    object.dialogId = user_id;
                }
                // The header's current bitmap serves as the thumbnail during the transition, and
                // radius and scale copy the header's rounding and scale.
                object.thumb = object.imageReceiver.getBitmapSafe();
                object.size = -1;
                object.radius = ivHead.getImageReceiver().getRoundRadius();
                object.scale = ivHead.getScaleX();
                return object;
            }
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
            // Makes the header visible again, undoing the hiding done in updateProfileData while
            // the viewer was showing this photo.
            ivHead.getImageReceiver().setVisible(true, true);
        }
    };
}
