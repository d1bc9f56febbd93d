/*
 * Shows and edits the current account's notification settings: show and preview switches and a
 * sound for private chats and for groups, in-app sound, vibrate and preview switches, and a reset
 * of everything. createView inflates the layout, initView binds the rows and sends every click to
 * onClick, and updateData copies the stored values into the rows. A toggle flips a boolean in the
 * account's notification SharedPreferences and commits it; private and group show or preview
 * toggles also push the new state to the server through updateServerNotificationsSettings. The
 * sound rows open the system ringtone picker, and onActivityResultFragment stores its result under
 * the matching keys and then refreshes the rows.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.MessageDialog;

public class NotificationSoundActivity extends BaseFragment implements View.OnClickListener {

    private CommonItemView mItemShowNotifi; //显示通知
    private CommonItemView mItemPreviewMsg; //消息预览
    private CommonItemView mItemSound;  //声音
    private CommonItemView mItemGroupShowNotifi; //群组显示通知
    private CommonItemView mItemGroupPreviewMsg; //群组消息预览
    private CommonItemView mItemGroupSound;  //群组声音

    private CommonItemView mItemAppSound;  //app 中播放声音
    private CommonItemView mItemAppShock;  //app 中震动
    private CommonItemView mItemAppPreview; //app中预览

    private CommonItemView mItemResetAll; //重置所有通知

    /**
     * Guards the reset request so a second confirm while one is in flight sends nothing; it is
     * cleared only when the server callback runs.
     */
    private boolean reseting = false; //是否处于重置的中间状态

    /**
     * Request codes for the two ringtone pickers; onClick and onActivityResultFragment use the
     * literal values 1 and 2 rather than these fields, so the values must stay equal.
     */
    private final int MSG_SOUND = 1;
    private final int GROUP_SOUND = 2;

    @Override
    public View createView(Context context) {


        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("NoticeAndVoice", R.string.NoticeAndVoice));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the action bar's back button, which simply closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root params are dropped; the MATCH_PARENT
        // frame below supplies them.
        View view = inflater.inflate(R.layout.activity_notifycation_voice, null);

        frameLayout.addView(view, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // initView must run before updateData, because updateData dereferences the row fields that
        // initView assigns.
        initView(view);
        updateData();


        return fragmentView;
    }

    private void initView(View view) {

        TextView tv_notification = (TextView) view.findViewById(R.id.tv_notification);
        tv_notification.setText(LocaleController.getString("MessageNotifications", R.string.MessageNotifications));
        mItemShowNotifi = (CommonItemView) view.findViewById(R.id.item_show_notification);
        mItemShowNotifi.setLeftText(LocaleController.getString("ShowNotification", R.string.ShowNotification));
        mItemPreviewMsg = (CommonItemView) view.findViewById(R.id.item_preview_msg);
        mItemPreviewMsg.setLeftText(LocaleController.getString("MessagePreview", R.string.MessagePreview));
        mItemSound = (CommonItemView) view.findViewById(R.id.item_sound);
        mItemSound.setLeftText(LocaleController.getString("Sound", R.string.Sound));

        TextView tv_group_notification = (TextView) view.findViewById(R.id.tv_group_notification);
        tv_group_notification.setText(LocaleController.getString("GroupNotification", R.string.GroupNotification));
        mItemGroupShowNotifi = (CommonItemView) view.findViewById(R.id.item_group_show_notification);
        mItemGroupShowNotifi.setLeftText(LocaleController.getString("ShowNotification", R.string.ShowNotification));
        mItemGroupPreviewMsg = (CommonItemView) view.findViewById(R.id.item_group_preview_msg);
        mItemGroupPreviewMsg.setLeftText(LocaleController.getString("MessagePreview", R.string.MessagePreview));
        mItemGroupSound = (CommonItemView) view.findViewById(R.id.item_group_sound);
        mItemGroupSound.setLeftText(LocaleController.getString("Sound", R.string.Sound));

        TextView tv_app_notification = (TextView) view.findViewById(R.id.tv_app_notification);
        tv_app_notification.setText(LocaleController.getString("InAppNotifications", R.string.InAppNotifications));
        mItemAppSound = (CommonItemView) view.findViewById(R.id.item_app_sound);
        mItemAppSound.setLeftText(LocaleController.getString("InAppPlayVoice", R.string.InAppPlayVoice));
        mItemAppShock = (CommonItemView) view.findViewById(R.id.item_app_shock);
        mItemAppShock.setLeftText(LocaleController.getString("InAppShock", R.string.InAppShock));
        mItemAppPreview = (CommonItemView) view.findViewById(R.id.item_app_preview);
        mItemAppPreview.setLeftText(LocaleController.getString("InAppPreview", R.string.InAppPreview));

        // The reset row has no switch that updateData reads; clicking it only opens a confirmation
        // dialog.
        mItemResetAll = (CommonItemView) view.findViewById(R.id.item_reset_all);
        mItemResetAll.setLeftText(LocaleController.getString("ResetAllSelect", R.string.ResetAllSelect));
        TextView tv_reset_all_hint = (TextView) view.findViewById(R.id.tv_reset_all_hint);
        tv_reset_all_hint.setText(LocaleController.getString("ResetAllHint", R.string.ResetAllHint));


        // All ten rows share this fragment as their listener; onClick tells them apart by view id.
        mItemShowNotifi.setOnClickListener(this);
        mItemPreviewMsg.setOnClickListener(this);
        mItemSound.setOnClickListener(this);
        mItemGroupShowNotifi.setOnClickListener(this);
        mItemGroupPreviewMsg.setOnClickListener(this);
        mItemGroupSound.setOnClickListener(this);
        mItemAppSound.setOnClickListener(this);
        mItemAppShock.setOnClickListener(this);
        mItemAppPreview.setOnClickListener(this);
        mItemResetAll.setOnClickListener(this);

    }

    /**
     * Every read carries a default, so a new or cleared preference file shows all switches on and
     * both sounds as the localized default name.
     */
    private void updateData() {
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        mItemShowNotifi.getMySwitch().setChecked(preferences.getBoolean("EnableAll", true));
        mItemPreviewMsg.getMySwitch().setChecked(preferences.getBoolean("EnablePreviewAll", true));
        // The right-hand text is the stored display name, not the path; after choosing no sound it
        // is the literal "NoSound".
        mItemSound.getTvRight().setText(preferences.getString("GlobalSound", LocaleController.getString("SoundDefault", R.string.SoundDefault)));
        mItemGroupShowNotifi.getMySwitch().setChecked(preferences.getBoolean("EnableGroup", true));
        mItemGroupPreviewMsg.getMySwitch().setChecked(preferences.getBoolean("EnablePreviewGroup", true));
        mItemGroupSound.getTvRight().setText(preferences.getString("GroupSound", LocaleController.getString("SoundDefault", R.string.SoundDefault)));
        mItemAppSound.getMySwitch().setChecked(preferences.getBoolean("EnableInAppSounds", true));
        mItemAppShock.getMySwitch().setChecked(preferences.getBoolean("EnableInAppVibrate", true));
        mItemAppPreview.getMySwitch().setChecked(preferences.getBoolean("EnableInAppPreview", true));
    }

    @Override
    public void onClick(View v) {

        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        // The editor is created before the switch because the reset callback captures it and uses
        // it later.
        final SharedPreferences.Editor editor = preferences.edit();

        switch (v.getId()) {
            case R.id.item_show_notification:
                // The toggle reads with the same default (true) as updateData, so the first click
                // on a never-set key stores false and the switch shows off.
                editor.putBoolean("EnableAll", !preferences.getBoolean("EnableAll", true));
                editor.commit();
                // false selects the private-chat peer; the request is built from the value just
                // committed.
                updateServerNotificationsSettings(false);
                break;
            case R.id.item_preview_msg:
                editor.putBoolean("EnablePreviewAll", !preferences.getBoolean("EnablePreviewAll", true));
                editor.commit();
                updateServerNotificationsSettings(false);
                break;
            case R.id.item_sound: {//声音设定
                // The picker is limited to notification sounds and offers a "default" entry that
                // maps to the system default notification URI.
                Intent tmpIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                Uri currentSound = null;

                // The default URI's path doubles as the preference default, so a never-set key and
                // the comparison below use the same string.
                String defaultPath = null;
                Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                if (defaultUri != null) {
                    defaultPath = defaultUri.getPath();
                }

                String path = preferences.getString("GlobalSoundPath", defaultPath);
                // Example: a never-set key yields defaultPath, which matches and preselects
                // defaultUri; "NoSound" leaves currentSound null so nothing is preselected; any
                // other string is a URI saved by onActivityResultFragment and parsed back.
                if (path != null && !path.equals("NoSound")) {
                    if (path.equals(defaultPath)) {
                        currentSound = defaultUri;
                    } else {
                        currentSound = Uri.parse(path);
                    }
                }
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound);
                // Request code 1 makes onActivityResultFragment write the GlobalSound keys.
                startActivityForResult(tmpIntent, 1);
                break;
            }
            case R.id.item_group_show_notification:
                editor.putBoolean("EnableGroup", !preferences.getBoolean("EnableGroup", true));
                editor.commit();
                updateServerNotificationsSettings(true);
                break;
            case R.id.item_group_preview_msg:
                editor.putBoolean("EnablePreviewGroup", !preferences.getBoolean("EnablePreviewGroup", true));
                editor.commit();
                updateServerNotificationsSettings(true);
                break;
            case R.id.item_group_sound: {
                // Same flow as the private sound row, but it reads GroupSoundPath and uses request
                // code 2 so the result lands in the GroupSound keys.
                Intent tmpIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                Uri currentSound = null;

                String defaultPath = null;
                Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                if (defaultUri != null) {
                    defaultPath = defaultUri.getPath();
                }

                String path = preferences.getString("GroupSoundPath", defaultPath);
                if (path != null && !path.equals("NoSound")) {
                    if (path.equals(defaultPath)) {
                        currentSound = defaultUri;
                    } else {
                        currentSound = Uri.parse(path);
                    }
                }
                tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound);
                startActivityForResult(tmpIntent, 2);

                break;
            }

            // The three in-app switches are stored only in local preferences; no server request
            // follows.
            case R.id.item_app_sound:
                editor.putBoolean("EnableInAppSounds", !preferences.getBoolean("EnableInAppSounds", true));
                editor.commit();
                break;
            case R.id.item_app_shock:
                editor.putBoolean("EnableInAppVibrate", !preferences.getBoolean("EnableInAppVibrate", true));
                editor.commit();
                break;
            case R.id.item_app_preview:
                editor.putBoolean("EnableInAppPreview", !preferences.getBoolean("EnableInAppPreview", true));
                editor.commit();
                break;

            case R.id.item_reset_all:
                final MessageDialog dialog = new MessageDialog(getParentActivity());
                dialog.setMessageContent(LocaleController.getString("AreYouSureResetAllNotificationPolicies", R.string.AreYouSureResetAllNotificationPolicies));
                dialog.setConfirmText(LocaleController.getString("Reset", R.string.Reset));
                dialog.setConfirmTextColor(R.color.red);
                // The listener gets true for the confirm button; any other button does nothing.
                dialog.setBottonClickListener(confirm -> {
                    if (confirm) {
                        if (reseting) {
                            return;
                        }

                        reseting = true;

                        final TLRPC.TL_account_resetNotifySettings req = new TLRPC.TL_account_resetNotifySettings();
                        // The reply is handled on the UI thread without checking error, so the
                        // local reset below runs whether or not the request succeeded.
                        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                            MessagesController.getInstance(currentAccount).enableJoined = true;
                            reseting = false;
                            // clear on the editor captured from onClick removes every key in this
                            // account's notification preferences, so updateData then shows all
                            // defaults.
                            editor.clear();
                            editor.commit();
                            updateData();
                            // The toast is shown only while the fragment is still attached to an
                            // activity.
                            if (getParentActivity() != null) {
                                ToastUtil.show(LocaleController.getString("ResetNotificationsText", R.string.ResetNotificationsText));
                            }
                        }));
                    }
                });
                dialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
                dialog.show();
                break;

        }
        // Runs after every click; for the sound and reset rows nothing has been stored yet, and
        // their later callbacks call updateData again.
        updateData();
    }


    /**
     * 更新服务器配置
     * @param isGroup
     */
    public void updateServerNotificationsSettings(boolean isGroup) {
        // Reads committed preferences, so callers must commit before calling or the old value is
        // sent.
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        TLRPC.TL_account_updateNotifySettings req = new TLRPC.TL_account_updateNotifySettings();
        req.settings = new TLRPC.TL_inputPeerNotifySettings();
        // The flags value is sent unchanged; both mute_until and show_previews are filled for
        // either peer.
        req.settings.flags = 5;
        if (!isGroup) {
            req.peer = new TLRPC.TL_inputNotifyUsers();
            // An enabled switch sends mute_until 0, a disabled one Integer.MAX_VALUE.
            req.settings.mute_until = preferences.getBoolean("EnableAll", true) ? 0 : Integer.MAX_VALUE;
            req.settings.show_previews = preferences.getBoolean("EnablePreviewAll", true);
        } else {
            // Groups use the chats peer together with the EnableGroup and EnablePreviewGroup keys.
            req.peer = new TLRPC.TL_inputNotifyChats();
            req.settings.mute_until = preferences.getBoolean("EnableGroup", true) ? 0 : Integer.MAX_VALUE;
            req.settings.show_previews = preferences.getBoolean("EnablePreviewGroup", true);
        }

        // The reply is not inspected; the local preference already holds the new value whatever
        // the server answers.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {

        });

    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves every preference and the rows unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // The picked URI is null when the user chose silence, which leads to the "NoSound"
            // branch below.
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            String name = null;
            if (ringtone != null) {
                // The Ringtone is used only to read a title and is stopped afterwards; if it
                // cannot be resolved, name stays null.
                Ringtone rng = RingtoneManager.getRingtone(getParentActivity(), ringtone);
                if (rng != null) {
                    // The system default URI is shown as the localized "default" label rather than
                    // the title of whatever sound it currently points to.
                    if (ringtone.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
                        name = LocaleController.getString("SoundDefault", R.string.SoundDefault);
                    } else {
                        name = rng.getTitle(getParentActivity());
                    }
                    rng.stop();
                }
            }

            SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
            SharedPreferences.Editor editor = preferences.edit();
            if (requestCode == 1) {
                // Example: a picked URI titled "Chime" stores GlobalSound "Chime" and the URI
                // string as GlobalSoundPath; a null URI or title stores "NoSound" in both, which
                // onClick treats as no preselection.
                if (name != null && ringtone != null) {
                    editor.putString("GlobalSound", name);
                    editor.putString("GlobalSoundPath", ringtone.toString());
                } else {
                    editor.putString("GlobalSound", "NoSound");
                    editor.putString("GlobalSoundPath", "NoSound");
                }
            } else if (requestCode == 2) {
                if (name != null && ringtone != null) {
                    editor.putString("GroupSound", name);
                    editor.putString("GroupSoundPath", ringtone.toString());
                } else {
                    editor.putString("GroupSound", "NoSound");
                    editor.putString("GroupSoundPath", "NoSound");
                }
            }
            editor.commit();

            // A sound change also re-sends the show and preview state for the matching peer; code
            // 2 selects the group peer.
            if (requestCode == 1 || requestCode == 2) {
                updateServerNotificationsSettings(requestCode == 2);
            }
            updateData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so values changed while away are shown on return.
        updateData();
    }
}
