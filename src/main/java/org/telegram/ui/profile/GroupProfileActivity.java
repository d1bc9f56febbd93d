/*
 * Shows a group's profile screen: avatar, title, member count, notice, notification and
 * save-to-contacts switches, admin-only rows, a member list, and actions to add members, leave,
 * report or manage. onFragmentCreate resolves the chat, from the controller cache or by a blocking
 * read on the storage queue, and registers NotificationCenter observers. createView then builds
 * the views and starts the notice request. Full chat info arrives through setChatInfo or the
 * chatInfoDidLoaded notification and is kept in info. info drives which rows admins see, the
 * member count and the sorted member list, and updateInterfaces notifications refresh them.
 * Notification mute state is written both to the notification preferences and to the storage
 * dialog flags.
 */
package org.telegram.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.legocity.longchat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.L;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.ChangeChatNameActivity;
import org.telegram.ui.ChannelRightsEditActivity;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.dialog.TipDialog;
import org.telegram.ui.GroupMemberActivity;
import org.telegram.ui.MediaActivity;
import org.telegram.ui.NewContactsActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.QrcodeActivity;
import org.telegram.ui.SearchHistoryActivity;
import org.telegram.ui.group.GroupManageActivity;
import org.telegram.ui.group.GroupNoticeActivity;
import org.telegram.ui.group.GroupNoticeEditActivity;
import org.telegram.ui.group.GroupRemarksActivity;

public class GroupProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {
    /**
     * Per-slot media counts for this chat across five media kinds, where -1 means not yet known;
     * the media row adds them to mediaMergeCount slot by slot before opening the media screen.
     */
    private int[] mediaCount = new int[]{-1, -1, -1, -1, -1};
    /**
     * Media counts for the chat this group migrated from (mergeDialogId), with the same five slots
     * and the same -1 meaning as mediaCount.
     */
    private int[] mediaMergeCount = new int[]{-1, -1, -1, -1, -1};
    /**
     * User id picked by the last long press on a member row; the kick action in that dialog reads
     * it.
     */
    private int selectedUser;
    /**
     * Full chat info, null until setChatInfo or a chatInfoDidLoaded notification for this chat
     * supplies it; admin checks, the member list and the member-related requests all read it.
     */
    private TLRPC.ChatFull info;
    /**
     * Participants keyed by user id, filled by fetchUsersFromChannelInfo only for megagroups whose
     * full info is a TL_channelFull with a participant list.
     */
    private SparseArray<TLRPC.ChatParticipant> participantsMap = new SparseArray<>();
    /**
     * Indices into info.participants.participants ordered by online status; its size is the member
     * list's row count, and rows map a position to a participant through it.
     */
    private ArrayList<Integer> sortedUsers;
    /**
     * Negative id of the chat this group was migrated from, or 0 when none is known yet;
     * chatInfoDidLoaded requests media counts for it the first time it becomes non-zero.
     */
    private long mergeDialogId;
    private TipDialog tipDialog;
    /**
     * The current account's own user; the remarks row shows its nickname or names.
     */
    private TLRPC.User user;

    private int chat_id;
    private ActionBarMenuItem editItem;
    /**
     * Notification mode: 1 on, 2, 3 and 4 muted for 1 hour, 3 hours and 5 days when set, 5 muted
     * with no end; getShowType derives it back from preferences and setNotificationType writes it.
     */
    private int mType;
    private ListAdapter listAdapter;
    private ImageUpdater imageUpdater;
    private AvatarDrawable avatarDrawable;
    private TLRPC.Chat currentChat;

    private Context mContext;
    private TextView tvMemberCount, tvGroupName;
    private BackupImageView ivHead;
    private RecyclerView listView;
    private LoadingDialog loadingDialog;
    private View civQrCode;
    private CommonItemView civNotice, civRemarks, civNotification, civMediaFile, civMailList, civGroupHistory, civManage, civComplaintReporting;
    /**
     * The add-member picker last opened by openAddMember; updateProfileData keeps its ignore list
     * in step with current members while it exists.
     */
    private NewContactsActivity fragment;
    private LinearLayoutManager layoutManager;

    public GroupProfileActivity(Bundle args) {
        super(args);
    }

    /**
     * Returns false, so the fragment is not shown, when no chat_id is given or the chat is neither
     * cached nor in storage; otherwise it registers every observer that onFragmentDestroy removes.
     */
    @Override
    public boolean onFragmentCreate() {
        chat_id = arguments.getInt("chat_id", 0);
        if (chat_id != 0) {
            currentChat = MessagesController.getInstance(currentAccount).getChat(chat_id);
            if (currentChat == null) {
                // Storage reads run on the storage queue's thread, so this thread waits on the
                // latch until the runnable has stored the chat; an interrupted wait is logged and
                // the null check below still decides.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                MessagesStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
                    currentChat = MessagesStorage.getInstance(currentAccount).getChat(chat_id);
                    countDownLatch.countDown();
                });
                try {
                    countDownLatch.await();
                } catch (Exception e) {
                    FileLog.e(e);
                }
                if (currentChat == null) {
                    return false;
                }
                // Caches the chat read from storage so later getChat calls, such as in
                // updateProfileData, find it.
                MessagesController.getInstance(currentAccount).putChat(currentChat, true);
            }
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.chatInfoDidLoaded);

            sortedUsers = new ArrayList<>();
            // info is still null here, so this only leaves sortedUsers empty; the list fills once
            // full chat info arrives.
            updateOnlineCount();
            imageUpdater = new ImageUpdater();
            // When the user picks or takes a photo, the uploaded file becomes the chat avatar.
            imageUpdater.delegate = (file, size, thumbSize, thumbFile) -> {
                if (chat_id != 0)
                    MessagesController.getInstance(currentAccount).changeChatAvatar(chat_id, file);
            };
            imageUpdater.parentFragment = this;
            // For channels the full info is requested here; it comes back through the
            // chatInfoDidLoaded observer registered above.
            if (ChatObject.isChannel(currentChat)) {
                MessagesController.getInstance(currentAccount).loadFullChat(chat_id, classGuid, true);
            }

            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.mediaCountDidLoaded);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.GroupRemark);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.GroupPermissionChanged);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.GroupNoticeChanged);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.SearchHistoryMove);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.peerSettingsDidLoaded);
            // Replaces the updater created above with one configured the same way, so this is the
            // instance onActivityResultFragment and restoreSelfArgs use.
            imageUpdater = new ImageUpdater();
            imageUpdater.delegate = (file, size, thumbSize, thumbFile) -> {
                if (chat_id != 0)
                    MessagesController.getInstance(currentAccount).changeChatAvatar(chat_id, file);
            };
            imageUpdater.parentFragment = this;

            return true;
        }
        return false;
    }

    /**
     * Unregisters the same notifications onFragmentCreate registered; chatInfoDidLoaded and the
     * image updater are handled under the chat_id check because they are only set up for a
     * non-zero chat_id.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.mediaCountDidLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.GroupRemark);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.GroupPermissionChanged);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.GroupNoticeChanged);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.SearchHistoryMove);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.peerSettingsDidLoaded);
        if (chat_id != 0) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.chatInfoDidLoaded);
            imageUpdater.clear();
        }
    }

    @Override
    public View createView(Context context) {
        this.mContext = context;
        // Menu item 10 opens the rename screen; it starts visible only if info is already set and
        // says this user is an admin, and chatInfoDidLoaded updates it later.
        editItem = actionBar.createMenu().addItem(10, LocaleController.getString("Edit", R.string.Edit), R.color.blue);
        if (MessagesController.getInstance(currentAccount).isAdmin(info)) {
            editItem.setVisibility(View.VISIBLE);
        } else {
            editItem.setVisibility(View.GONE);
        }
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // Inflated with no parent, then added to the frame with match-parent layout params below.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_profile, null);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("EventLogFilterGroupInfo", R.string.EventLogFilterGroupInfo));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id.
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    Bundle args1 = new Bundle();
                    args1.putInt("chat_id", chat_id);
                    presentFragment(new ChangeChatNameActivity(args1));
                }
            }
        });

        init(view);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The loading dialog has to exist before getNotice, which shows it right away.
        loadingDialog = new LoadingDialog(getParentActivity());
        getNotice();


        return fragmentView;
    }

    /**
     * Looks up and labels every row, attaches this fragment as click listener, sets the switches
     * from stored settings, and hides the admin rows unless info marks the user as admin.
     */
    private void init(View view) {
        ivHead = view.findViewById(R.id.iv_head);
        tvGroupName = view.findViewById(R.id.tv_group_name);
        civManage = view.findViewById(R.id.civ_manage);
        civQrCode = view.findViewById(R.id.civ_groupQrCode);
        civNotice = view.findViewById(R.id.civ_groupNotice);
        civRemarks = view.findViewById(R.id.civ_remarks);
        civNotification = view.findViewById(R.id.civ_notification);
        civNotification.setLeftText(LocaleController.getString("Notifications", R.string.Notifications));
        civMailList = view.findViewById(R.id.civ_mail_list);
        civMailList.setLeftText("保存到通讯录");
        civMediaFile = view.findViewById(R.id.civ_media_file);
        civMediaFile.setLeftText(LocaleController.getString("SharedMedia", R.string.SharedMedia));
        tvMemberCount = view.findViewById(R.id.tv_member_count);
        listView = view.findViewById(R.id.rv_group_list);

        TextView tvAddMember = view.findViewById(R.id.tv_add_member);
        tvAddMember.setText(LocaleController.getString("AddMember", R.string.AddMember));
        tvAddMember.setOnClickListener(this);

        TextView tvDelGroup = view.findViewById(R.id.tv_del_group);
        tvDelGroup.setText(LocaleController.getString("DeleteAndExit", R.string.DeleteAndExit));
        tvDelGroup.setOnClickListener(this);

        ivHead.setOnClickListener(this);
        civGroupHistory = view.findViewById(R.id.civ_group_history);
        civManage.setOnClickListener(this);
        civQrCode.setOnClickListener(this);
        civNotice.setOnClickListener(this);
        civRemarks.setOnClickListener(this);
        civNotification.setOnClickListener(this);
        civMediaFile.setOnClickListener(this);
        civMailList.setOnClickListener(this);
        civMailList.setSwitchChecked(false);
        civGroupHistory.setOnClickListener(this);
        view.findViewById(R.id.civ_group_member).setOnClickListener(this);
        civComplaintReporting = view.findViewById(R.id.civ_complaint_reporting);
        civComplaintReporting.setLeftText(LocaleController.getString("ComplaintReporting", R.string.ComplaintReporting));
        civComplaintReporting.setOnClickListener(this);

        ivHead.setRoundRadius(AndroidUtilities.dp(4));
        // getShowType also sets mType, so the notification switch and the toggle in onClick start
        // from the stored mode; only mode 5 leaves it unchecked.
        civNotification.setSwitchChecked(getShowType() != 5);
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // Predictive item animations are turned off for the member list.
        layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listAdapter = new ListAdapter(mContext);
        listView.setAdapter(listAdapter);

        tipDialog = new TipDialog(getParentActivity());
        tipDialog.setContent(LocaleController.getString("GroupAdminAndOwner", R.string.GroupAdminAndOwner));
        tipDialog.setBtn(LocaleController.getString("GotIt", R.string.GotIt));
        setSaveToContactsSwitch();
        // The remarks row starts with the own first and last name joined with no separator;
        // updateTitle later prefers a nickname.
        user = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).clientUserId);
        civRemarks.setRightText(user.first_name + user.last_name);

        // Without full info isAdmin is asked about a null info, and the manage and remarks rows
        // start hidden until chatInfoDidLoaded shows them.
        if (MessagesController.getInstance(currentAccount).isAdmin(info)) {
            civManage.setVisibility(View.VISIBLE);
        } else {
            civManage.setVisibility(View.GONE);
            civRemarks.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProfileData();
    }

    /**
     * Refreshes avatar, member count, title and the picker's ignore list from the latest cached
     * chat, falling back to currentChat when the cache has none.
     */
    private void updateProfileData() {
        if (chat_id != 0) {
            TLRPC.FileLocation photoBig;
            TLRPC.FileLocation photo = null;
            TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
            if (chat != null) {
                currentChat = chat;
            } else {
                chat = currentChat;
            }

            if (chat.photo != null) {
                photo = chat.photo.photo_small;
                photoBig = chat.photo.photo_big;
            } else {
                photoBig = null;
            }
            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(chat);
            ivHead.setImage(photo, "50_50", avatarDrawable);
            // The small avatar is hidden while the photo viewer shows this chat's big photo.
            ivHead.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);

            // The loaded participant list wins over the chat's stored count; for example
            // participants_count 120 with 118 loaded participants shows 118 members.
            int count = chat.participants_count;
            if (info != null && info.participants != null) {
                if (info.participants.participants != null) {
                    count = info.participants.participants.size();
                }
            }

            tvMemberCount.setText(LocaleController.formatPluralString("Members", count));
            updateTitle();
        }
        // While the add-member picker exists, each current member is put into its ignore set so
        // newly added members stop being offered; this reads info.participants, so it depends on
        // full info being loaded.
        if (fragment != null) {
            for (int i = 0; i < info.participants.participants.size(); i++) {
                fragment.getIgnoreUsers().put(info.participants.participants.get(i).user_id, null);
            }
            fragment.notifyChange();
        }
    }

    /**
     * Dispatches clicks by view id; each row either opens another fragment with a Bundle keyed by
     * chat_id or starts a request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Adding members first fetches the group's banned users, so the picker can mark them;
            // the picker opens from that response.
            case R.id.tv_add_member:
                requestGetBlackList();
                break;
            case R.id.tv_del_group:
                leaveChatPressed();
                break;
            case R.id.iv_head:
                // Admins change the group's photo: the picture taken or picked is uploaded and set.
                if (MessagesController.getInstance(currentAccount).isAdmin(info) && getParentActivity() != null) {
                    AlertDialog.Builder photoBuilder = new AlertDialog.Builder(getParentActivity());
                    photoBuilder.setItems(new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera),
                            LocaleController.getString("FromGalley", R.string.FromGalley)}, (dialog, which) -> {
                        if (which == 0) {
                            imageUpdater.openCamera();
                        } else {
                            imageUpdater.openGallery(false, 1);
                        }
                    });
                    showDialog(photoBuilder.create());
                }
                break;
            // An empty notice lets admins open the editor and shows others a tip; a non-empty
            // notice opens the viewer with its author id and time from getNotice or the
            // GroupNoticeChanged notification.
            case R.id.civ_groupNotice:
                if (TextUtils.isEmpty(civNotice.getTvSubContent().getText())) {
                    if (MessagesController.getInstance(currentAccount).isAdmin(info)) {
                        Bundle args = new Bundle();
                        args.putInt("chat_id", chat_id);
                        args.putString("notice", civNotice.getTvSubContent().getText().toString().trim());
                        presentFragment(new GroupNoticeEditActivity(args));
                    } else {
                        tipDialog.show();
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean("isAdmin", MessagesController.getInstance(currentAccount).isAdmin(info));
                    args.putInt("user_id", noticeId);
                    args.putInt("chat_id", chat_id);
                    args.putString("createTime", noticeTime);
                    args.putString("notice", civNotice.getTvSubContent().getText().toString().trim());
                    presentFragment(new GroupNoticeActivity(args));
                }
                break;
            case R.id.civ_groupQrCode:
                Bundle args = new Bundle();
                args.putInt("chat_id", chat_id);
                presentFragment(new QrcodeActivity(args));
                break;
            case R.id.civ_remarks:
                Bundle args1 = new Bundle();
                args1.putInt("chat_id", chat_id);
                presentFragment(new GroupRemarksActivity(args1));
                break;
            // Toggles between mode 5 (muted with no end) and mode 1 (on); any timed mute 2 to 4
            // also goes to 5, so mType 3 becomes 5.
            case R.id.civ_notification:
                int type = 5;
                if (mType == 5) type = 1;
                setNotificationType(type);
                break;
            case R.id.civ_manage:
                GroupManageActivity fragment = new GroupManageActivity(info);
                presentFragment(fragment);
                break;
            // Passes every participant id and the title to the member screen; this reads
            // info.participants, so full info must be loaded.
            case R.id.civ_group_member:
                Bundle args2 = new Bundle();
                args2.putInt("chat_id", chat_id);
                int[] ids = new int[info.participants.participants.size()];
                for (int i = 0; i < info.participants.participants.size(); i++) {
                    ids[i] = info.participants.participants.get(i).user_id;
                }
                args2.putIntArray("member_ids", ids);
                args2.putString("title", currentChat.title);

                // basic_info is true only for a non-admin when the group's banned rights set
                // ban_whisper; an admin, or a group without banned rights, gets false.
                int type1 = 0;
                if (MessagesController.getInstance(currentAccount).isAdmin(info)) {
                    type1 = 0;
                } else {
                    if (MessagesController.getInstance(currentAccount).getChatBannedRights(info.id) != null) {
                        if (MessagesController.getInstance(currentAccount).getChatBannedRights(info.id).ban_whisper) {
                            type1 = 1;
                        } else {
                            type1 = 0;
                        }
                    }
                }
                args2.putBoolean("basic_info", type1 != 0);
                presentFragment(new GroupMemberActivity(args2));
                break;
            case R.id.civ_media_file:
                Bundle args3 = new Bundle();
                // Group dialogs are keyed by the negated chat id, as in setNotificationType and
                // getShowType.
                args3.putLong("dialog_id", -chat_id);
                int[] args_media = new int[5];
                // Per slot: both known gives the sum, one known gives that one, neither gives -1;
                // for example 4 and 2 give 6, 4 and -1 give 4.
                for (int a = 0; a < 5; a++) {
                    args_media[a] = mediaCount[a];
                    if (mediaCount[a] >= 0 && mediaMergeCount[a] >= 0) {
                        args_media[a] += mediaMergeCount[a];
                    } else if (mediaCount[a] >= 0) {
                        args_media[a] = mediaCount[a];
                    } else if (mediaMergeCount[a] >= 0) {
                        args_media[a] = mediaMergeCount[a];
                    } else {
                        args_media[a] = -1;
                    }
                }
                MediaActivity mediaActivity = new MediaActivity(args3, args_media);
                mediaActivity.setChatInfo(info);
                presentFragment(mediaActivity);
                break;
            case R.id.civ_mail_list:
                setSaveToContacts();
                break;
            case R.id.civ_group_history:
                Bundle argsHistory = new Bundle();
                // Searches history in the dialog keyed by the negated full-info id.
                argsHistory.putLong("dialog_id", -info.id);
                presentFragment(new SearchHistoryActivity(argsHistory));
                break;
            case R.id.civ_complaint_reporting:
                // Reports the group: the first reason is preselected, tapping a reason replaces
                // it, and confirming sends feedback type 4 with the reason code, the own phone
                // number and this chat id as text.
                List<TLRPC.TL_feedback_types> l = getDatas();
                // A one-element array so the item listener can replace the choice the confirm
                // callback reads.
                final TLRPC.TL_feedback_types[] feedback_types = {l.get(0)};
                new MessageDialog(mContext).setMessageTitle(LocaleController.getString("ComplaintReportingGroupTitle", R.string.ComplaintReportingGroupTitle)).setMessageContentGravity(Gravity.LEFT)
                        .setConfirmText(LocaleController.getString("OK", R.string.OK)).setTitleBold().setConfirmTextColor(R.color.blue).setCancleTextColor(R.color.color_131313)
                        .setMessageAdapter(mContext, l).setItemClickListener(new MessageDialog.OnItemClickListener() {
                    @Override
                    public void onClick(TLRPC.TL_feedback_types types, int position) {
                        feedback_types[0] = types;
                    }
                }).setBottonClickListener(confirm -> {
                    if (confirm) {
                        TLRPC.AuthFeedBackRequest request = new TLRPC.AuthFeedBackRequest();
                        request.content = "";
                        request.feedback_id = feedback_types[0].code;
                        request.feedback_type = 4;
                        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
                        request.phone_number = user.phone;
                        request.report_user = "";
                        L.e("-----------------------" + user.phone);
                        request.report_chat = chat_id + "";
                        // The answer's toasts and alerts are shown on the UI thread.
                        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                            // TL_boolTrue means the report was taken; errors with no text show
                            // nothing, known error texts map to localized alerts, and any other
                            // text is shown as it is.
                            if (response instanceof TLRPC.TL_boolTrue) {
                                ToastUtil.show(LocaleController.getString("ReportSuccess", R.string.ReportSuccess));
                            } else if (error != null) {
                                String text = error.text;
                                if (text != null) {
                                    if (error.text.contains("PHONE_NUMBER_INVALID")) {
                                        needShowInvalidAlert(request.phone_number, false);
                                    } else if (error.text.contains("PHONE_PASSWORD_FLOOD")) {
                                        needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                                    } else if (error.text.contains("PHONE_NUMBER_FLOOD")) {
                                        needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("PhoneNumberFlood", R.string.PhoneNumberFlood));
                                    } else if (error.text.contains("PHONE_NUMBER_BANNED")) {
                                        needShowInvalidAlert(request.phone_number, true);
                                    } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
                                        needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("InvalidCode", R.string.InvalidCode));
                                    } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
                                        needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("CodeExpired", R.string.CodeExpired));
                                    } else if (error.text.startsWith("FLOOD_WAIT")) {
                                        needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("FloodWait", R.string.FloodWait));
                                    } else {
                                        if (error.code != -1000) {
                                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text);
                                        } else {
                                            needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text);
                                        }
                                    }
                                }
                            }
                        }));
                    }
                }).show();
                break;
            default:
                break;
        }
    }


    /**
     * Shows a titled alert with an OK button; does nothing when the text is null or the fragment
     * has no parent activity.
     */
    private void needShowAlert(String title, String text) {
        if (text == null || getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Alerts that the phone number is banned or invalid, depending on banned; does nothing without
     * a parent activity.
     */
    private void needShowInvalidAlert(final String phoneNumber, final boolean banned) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        if (banned) {
            builder.setMessage(LocaleController.getString("BannedPhoneNumber", R.string.BannedPhoneNumber));
        } else {
            builder.setMessage(LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
        }
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Builds the five report reasons with codes 300000 to 300004 and localized labels; list order
     * matters because the report dialog preselects the first entry.
     */
    private List<TLRPC.TL_feedback_types> getDatas() {
        List<TLRPC.TL_feedback_types> l = new ArrayList<>();
        TLRPC.TL_feedback_types types1 = new TLRPC.TL_feedback_types();
        types1.code = 300000;
        types1.type = LocaleController.getString("GroupReport1", R.string.GroupReport1);
        l.add(types1);
        TLRPC.TL_feedback_types types2 = new TLRPC.TL_feedback_types();
        types2.code = 300001;
        types2.type = LocaleController.getString("GroupReport2", R.string.GroupReport2);
        l.add(types2);
        TLRPC.TL_feedback_types types3 = new TLRPC.TL_feedback_types();
        types3.code = 300002;
        types3.type = LocaleController.getString("GroupReport3", R.string.GroupReport3);
        l.add(types3);
        TLRPC.TL_feedback_types types4 = new TLRPC.TL_feedback_types();
        types4.code = 300003;
        types4.type = LocaleController.getString("GroupReport4", R.string.GroupReport4);
        l.add(types4);
        TLRPC.TL_feedback_types types5 = new TLRPC.TL_feedback_types();
        types5.code = 300004;
        types5.type = LocaleController.getString("GroupReport5", R.string.GroupReport5);
        l.add(types5);
        return l;
    }

    /**
     * Asks for up to 50 banned participants from offset 0 with an empty query, and passes the
     * returned users to openAddMember as the blacklist; the channel comes from info.id, so full
     * info must be loaded.
     */
    private void requestGetBlackList() {
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.show();
        TLRPC.TL_channels_getParticipants req = new TLRPC.TL_channels_getParticipants();
        req.filter = new TLRPC.TL_channelParticipantsBanned();
        req.filter.q = "";
        req.limit = 50;
        req.offset = 0;
        req.channel = MessagesController.getInstance(currentAccount).getInputChannel(info.id);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.channels_ChannelParticipants res = (TLRPC.channels_ChannelParticipants) response;
                List<TLRPC.User> users = res.users;
                openAddMember(users);
            } else {
                if (error.text.contains("NO_EDIT_CHAT_PERMISSION")) {
                    ToastUtil.show("您没有权限获取");
                } else {
                    ToastUtil.show("获取黑名单失败");
                }
            }
        }), ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Opens the contact picker for adding members, but only while the own user is still a
     * participant; otherwise it returns without showing anything.
     */
    private void openAddMember(List<TLRPC.User> users) {
        boolean isLeaveGroup = true;
        for (TLRPC.ChatParticipant p : info.participants.participants) {
            if (p.user_id == UserConfig.getInstance(currentAccount).clientUserId) {
                isLeaveGroup = false;
                break;
            }
        }
        if (isLeaveGroup) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("onlyUsers", true);
        args.putBoolean("destroyAfterSelect", true);
        args.putBoolean("returnAsResult", true);
        args.putBoolean("needForwardCount", !ChatObject.isChannel(currentChat));
        // The chat id goes to the picker only when the chat allows adding via link; the prompt
        // text is set for any positive chat id.
        if (chat_id > 0) {
            if (ChatObject.canAddViaLink(currentChat)) {
                args.putInt("chat_id", currentChat.id);
            }
            args.putString("selectAlertString", LocaleController.getString("AddToTheGroup", R.string.AddToTheGroup));
        }
        args.putBoolean("groupInfo", true);
        fragment = new NewContactsActivity(args);
        // A picked user is added to this chat; param, when present, is parsed as the forward
        // count, else 0 is used.
        fragment.setDelegate((user, param, activity) -> MessagesController.getInstance(currentAccount).addUserToChat(chat_id, user, info, param != null ? Utilities.parseInt(param) : 0, null, GroupProfileActivity.this));
        // These SparseArrays serve as id sets: only keys matter, values stay null. Banned users go
        // in as blackUsers and current members as ignoreUsers.
        SparseArray<TLRPC.User> selectedContacts = new SparseArray<>();
        for (int a = 0; a < users.size(); a++) {
            selectedContacts.put(users.get(a).id, null);
        }
        fragment.setBlackUsers(selectedContacts);
        if (info != null && info.participants != null) {
            SparseArray<TLRPC.User> selectedUsers = new SparseArray<>();
            for (int i = 0; i < info.participants.participants.size(); i++) {
                selectedUsers.put(info.participants.participants.get(i).user_id, null);
            }
            fragment.setIgnoreUsers(selectedUsers);
        }
        presentFragment(fragment);
    }

    /**
     * Asks for confirmation; OK calls kickUser(0), which means the own user leaves.
     */
    private void leaveChatPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setMessage(LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit));
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> kickUser(0));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * A non-zero uid removes that member. 0 means leave: the closeChats observer is removed first
     * because handling that notification calls removeSelfFromStack, and this method finishes the
     * fragment itself after leaving.
     */
    private void kickUser(int uid) {
        if (uid != 0) {
            MessagesController.getInstance(currentAccount).deleteUserFromChat(chat_id, MessagesController.getInstance(currentAccount).getUser(uid), info);
        } else {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
            // On tablets the close notice carries the negated chat id as its dialog id; on phones
            // it is sent with no arguments.
            if (AndroidUtilities.isTablet()) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats, -(long) chat_id);
            } else {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
            }
            MessagesController.getInstance(currentAccount).deleteUserFromChat(chat_id, MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId()), info);
            finishFragment();
        }
    }

    /**
     * Stores full chat info supplied from outside, records the migrated-from dialog id when there
     * is one, and fills participantsMap.
     */
    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        info = chatInfo;
        if (info != null) {
            if (info.migrated_from_chat_id != 0) {
                mergeDialogId = -info.migrated_from_chat_id;
            }
        }
        fetchUsersFromChannelInfo();
    }

    /**
     * Only megagroups whose info is a TL_channelFull with participants are indexed; existing keys
     * are overwritten, not cleared first.
     */
    private void fetchUsersFromChannelInfo() {
        if (currentChat != null && currentChat.megagroup && (info instanceof TLRPC.TL_channelFull && info.participants != null)) {
            for (int a = 0; a < info.participants.participants.size(); a++) {
                TLRPC.ChatParticipant chatParticipant = info.participants.participants.get(a);
                participantsMap.put(chatParticipant.user_id, chatParticipant);
            }
        }
    }

    /**
     * Rebuilds sortedUsers from the participant list and re-checks the manage row's visibility.
     * When info is null or has no usable list, sortedUsers is left empty.
     */
    private void updateOnlineCount() {
        ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        sortedUsers.clear();
        // && binds tighter than ||: any TL_chatFull qualifies, a TL_channelFull only with at most
        // 200 participants and a non-null list.
        if (info instanceof TLRPC.TL_chatFull || info instanceof TLRPC.TL_channelFull && info.participants_count <= 200 && info.participants != null) {
            for (int a = 0; a < info.participants.participants.size(); a++) {
                TLRPC.ChatParticipant chatParticipant = info.participants.participants.get(a);
                // Participants whose user is not cached are left out, so the row count can be
                // lower than the participant count.
                if (MessagesController.getInstance(currentAccount).getUser(chatParticipant.user_id) == null) {
                    continue;
                }
                sortedUsers.add(a);
            }
            try {
                // The comparator reads rhs into status1 and lhs into status2, so larger expiry
                // sorts first: positive statuses by descending expiry, then negative statuses by
                // descending value, then zero. The own user gets now plus 50000 and leads.
                // Example: lhs expiry 1000, rhs 900 gives -1, so lhs comes first.
                Collections.sort(sortedUsers, (lhs, rhs) -> {
                    TLRPC.User user1 = MessagesController.getInstance(currentAccount).getUser(info.participants.participants.get(rhs).user_id);
                    TLRPC.User user2 = MessagesController.getInstance(currentAccount).getUser(info.participants.participants.get(lhs).user_id);
                    int status1 = 0;
                    int status2 = 0;
                    if (user1 != null && user1.status != null) {
                        status1 = user1.id == UserConfig.getInstance(currentAccount).getClientUserId() ? ConnectionsManager.getInstance(currentAccount).getCurrentTime() + 50000 : user1.status.expires;
                    }
                    if (user2 != null && user2.status != null) {
                        status2 = user2.id == UserConfig.getInstance(currentAccount).getClientUserId() ? ConnectionsManager.getInstance(currentAccount).getCurrentTime() + 50000 : user2.status.expires;
                    }

                    if (status1 > 0 && status2 > 0) {
                        if (status1 > status2) {
                            return 1;
                        } else if (status1 < status2) {
                            return -1;
                        }
                        return 0;
                    } else if (status1 < 0 && status2 < 0) {
                        if (status1 > status2) {
                            return 1;
                        } else if (status1 < status2) {
                            return -1;
                        }
                        return 0;
                    } else if (status1 < 0 && status2 > 0 || status1 == 0 && status2 != 0) {
                        return -1;
                    } else if (status2 < 0 && status1 > 0 || status2 == 0 && status1 != 0) {
                        return 1;
                    }
                    return 0;
                });
            } catch (Exception e) {
                // Any exception from sorting is logged and the list keeps whatever order it had.
                FileLog.e(e);
            }
            // The rows are rebound, as many as there are sorted users.
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
        // The views are null when this runs from onFragmentCreate, so the visibility update waits
        // for a later call.
        if (civManage != null) {
            if (MessagesController.getInstance(currentAccount).isAdmin(info)) {
                civManage.setVisibility(View.VISIBLE);
            } else {
                civManage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the chosen mode on the notification row, then saves it to preferences and storage
     * flags, updates the cached dialog and sends the setting to the server. Modes 2 to 4 only
     * change the right text, not the switch.
     */
    private void setNotificationType(int type) {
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

        long dialog_id = -chat_id;
        // Turning notifications on clears the mode key to 0 and the storage flags to 0, and resets
        // the cached dialog's settings to defaults.
        if (type == 1) {
            SharedPreferences.Editor editor = MessagesController.getNotificationsSettings(currentAccount).edit();
            editor.putInt("notify2_" + dialog_id, 0);
            MessagesStorage.getInstance(currentAccount).setDialogFlags(dialog_id, 0);
            editor.commit();
            TLRPC.TL_dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(dialog_id);
            if (dialog != null) {
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
            }
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(dialog_id);
        } else {
            long setting;
            int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            // Mute end is the server time plus 3600, 10800 or 432000 seconds for modes 2 to 4, or
            // Integer.MAX_VALUE for mode 5.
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
            // Mode 5 stores 2 with flags 1 and no end time; timed mutes store 3 plus the end time,
            // for example an end of 1000 gives flags 1 | (1000L << 32).
            if (mType == 5) {
                editor.putInt("notify2_" + dialog_id, 2);
                setting = 1;
            } else {
                editor.putInt("notify2_" + dialog_id, 3);
                editor.putInt("notifyuntil_" + dialog_id, currentTime);
                // mute-until time goes into the high 32 bits of the dialog flags
                setting = 1 | ((long) currentTime << 32);
            }
            // Notifications already shown for this dialog are removed once it is muted.
            NotificationsController.getInstance(currentAccount).removeNotificationsForDialog(dialog_id, false);
            MessagesStorage.getInstance(currentAccount).setDialogFlags(dialog_id, setting);
            editor.commit();
            TLRPC.TL_dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(dialog_id);
            if (dialog != null) {
                dialog.notify_settings = new TLRPC.TL_peerNotifySettings();
                dialog.notify_settings.mute_until = currentTime;
            }
            NotificationsController.getInstance(currentAccount).updateServerNotificationsSettings(dialog_id);
        }
    }

    /**
     * The save-to-contacts switch starts from the stored per-chat flag, false when it was never
     * set.
     */
    private void setSaveToContactsSwitch() {
        SharedPreferences groupSettings = MessagesController.getGroupSettings(currentAccount);
        if(groupSettings!=null){
            boolean contact = groupSettings.getBoolean("save-contact" + chat_id, false);
            civMailList.getMySwitch().setChecked(contact);
        }
    }

    /**
     * Sends the opposite of the current switch state: checked means saved, so the request removes.
     * Only a TL_boolTrue reply flips the switch and stores the new state, so checked becomes
     * unchecked and false is saved.
     */
    private void setSaveToContacts() {
        loadingDialog.setContent("保存中......");
        loadingDialog.show();
        TLRPC.GroupAddContactRequest req = new TLRPC.GroupAddContactRequest();
        req.isRemove = civMailList.getMySwitch().isChecked();
        req.peerId = chat_id;
        // Peer type 4 is the same value getNotice sends for this group.
        req.peerType = 4;
        req.access_hash = currentChat.access_hash;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                        loadingDialog.dismiss();
                        if (error == null) {
                            if (response instanceof TLRPC.TL_boolTrue) {
                                civMailList.setSwitchChecked(!civMailList.getMySwitch().isChecked());
                                saveTolocal(civMailList.getMySwitch().isChecked());
                            } else {
                                ToastUtil.show("设置失败");
                            }
                        } else {
                            if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                                ToastUtil.show("设置超时");
                            } else {
                                ToastUtil.show("设置失败");
                            }
                        }
                    }
            );
        });
    }

    /**
     * Stores the per-chat save-to-contacts flag under the key setSaveToContactsSwitch reads; apply
     * writes in the background.
     */
    private void saveTolocal(boolean isChecked) {
        SharedPreferences.Editor editor = MessagesController.getGroupSettings(currentAccount).edit();
        editor.putBoolean("save-contact" + chat_id, isChecked);
        editor.apply();
    }

    /**
     * Derives mType from stored settings and returns it. A timed mute maps its time left: 0 or
     * less to 1, under an hour to 2, under a day to 3, under a year to 4. Stored 0 gives 1, stored
     * 2 gives 5, and other cases keep the previous mType.
     */
    private int getShowType() {
        long did = -chat_id;
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        int notifyType = preferences.getInt("notify2_" + did, 0);
        int stop_time = preferences.getInt("notifyuntil_" + did, 0);
        if ((notifyType == 3) && stop_time != Integer.MAX_VALUE) {
            int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            // For example, a mute ending 7200 seconds from now gives mode 3, so a 3-hour mute
            // reads as 3 until under an hour is left, then as 2.
            int time = stop_time - currentTime;
            if (time <= 0) {
                mType = 1;
            } else if (time < 60 * 60) {
                mType = 2;
            } else if (time < 60 * 60 * 24) {
                mType = 3;
            } else if (time < 60 * 60 * 24 * 365) {
                mType = 4;
            }
        } else if (notifyType == 0) {
            mType = 1;
        } else if (notifyType == 2) {
            mType = 5;
        }
        return mType;
    }

    /**
     * Camera and gallery results are handed to the image updater, which calls the avatar delegate
     * set in onFragmentCreate.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (chat_id != 0) {
            imageUpdater.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps the path of a photo being taken, so an in-progress capture survives recreation of the
     * fragment.
     */
    @Override
    public void saveSelfArgs(Bundle args) {
        if (chat_id != 0 && imageUpdater != null && imageUpdater.currentPicturePath != null) {
            args.putString("path", imageUpdater.currentPicturePath);
        }
    }

    /**
     * On restore the chat info is reloaded, arriving through chatInfoDidLoaded, and the saved
     * photo path is put back on the updater.
     */
    @Override
    public void restoreSelfArgs(Bundle args) {
        if (chat_id != 0) {
            MessagesController.getInstance(currentAccount).loadChatInfo(chat_id, null, false);
            if (imageUpdater != null) {
                imageUpdater.currentPicturePath = args.getString("path");
            }
        }
    }

    /**
     * Routes NotificationCenter events. Interface updates and loaded chat info refresh the screen;
     * close and history-move events remove this fragment; remark, permission type 2 and
     * peer-settings events request full chat info again.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            int mask = (Integer) args[0];
            if (chat_id != 0) {
                if ((mask & MessagesController.UPDATE_MASK_CHAT_ADMINS) != 0) {
                    TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
                    if (chat != null) {
                        currentChat = chat;
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                }
                // Channel, avatar, name, member and status changes rebuild the sorted list and the
                // header.
                if ((mask & MessagesController.UPDATE_MASK_CHANNEL) != 0 || (mask & MessagesController.UPDATE_MASK_CHAT_AVATAR) != 0 || (mask & MessagesController.UPDATE_MASK_CHAT_NAME) != 0 || (mask & MessagesController.UPDATE_MASK_CHAT_MEMBERS) != 0 || (mask & MessagesController.UPDATE_MASK_STATUS) != 0) {
                    updateOnlineCount();
                    updateProfileData();
                }
                if ((mask & MessagesController.UPDATE_MASK_CHANNEL) != 0) {
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                }
                // Avatar, name and status changes are applied to the visible cells in place,
                // without rebinding the list.
                if ((mask & MessagesController.UPDATE_MASK_AVATAR) != 0 || (mask & MessagesController.UPDATE_MASK_NAME) != 0 || (mask & MessagesController.UPDATE_MASK_STATUS) != 0) {
                    if (listView != null) {
                        int count = listView.getChildCount();
                        for (int a = 0; a < count; a++) {
                            View child = listView.getChildAt(a);
                            if (child instanceof UserCell) {
                                ((UserCell) child).update(mask);
                            }
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.chatInfoDidLoaded) {
            TLRPC.ChatFull chatFull = (TLRPC.ChatFull) args[0];
            // Info for other chats is ignored.
            if (chatFull.id == chat_id) {
                boolean byChannelUsers = (Boolean) args[2];
                if (chatFull instanceof TLRPC.TL_channelFull) {
                    // Channel full info may arrive without a participant list. The old list is
                    // carried over so the member rows do not go empty. Admin visibility follows
                    // the new info.
                    if (chatFull.participants == null && info != null) {
                        chatFull.participants = info.participants;
                    }
                    if (MessagesController.getInstance(currentAccount).isAdmin(chatFull)) {
                        civManage.setVisibility(View.VISIBLE);
                        civRemarks.setVisibility(View.VISIBLE);
                    } else {
                        civManage.setVisibility(View.GONE);
                        civRemarks.setVisibility(View.GONE);
                    }
                }
                info = chatFull;
                editItem.setVisibility(MessagesController.getInstance(currentAccount).isAdmin(info) ? View.VISIBLE : View.GONE);
                // Only the first time a migration is seen, the old chat's media counts are
                // requested.
                if (mergeDialogId == 0 && info.migrated_from_chat_id != 0) {
                    mergeDialogId = -info.migrated_from_chat_id;
                    DataQuery.getInstance(currentAccount).getMediaCount(mergeDialogId, 0, classGuid, true);
                }
                // Order matters: participantsMap and sortedUsers are rebuilt from the new info
                // before the list rebinds and the header refreshes.
                fetchUsersFromChannelInfo();
                updateOnlineCount();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
                updateProfileData();
                // The chat object is refreshed last so the next updates use the newest cached
                // copy.
                TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
                if (chat != null) {
                    currentChat = chat;
                }
            }
        } else if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.GroupRemark) {
            MessagesController.getInstance(currentAccount).loadFullChat(chat_id, 0, true);
        } else if (id == NotificationCenter.GroupPermissionChanged) {
            int type = (int) args[0];
            if (type == 2) {
                MessagesController.getInstance(currentAccount).loadFullChat(chat_id, 0, true);
            }
        } else if (id == NotificationCenter.GroupNoticeChanged) {
            // A changed notice is shown with the own user as author and the local current time in
            // yyyy-MM-dd HH:mm:ss as its creation time.
            noticeId = UserConfig.getInstance(currentAccount).clientUserId;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dt = new Date();
            noticeTime = sdf.format(dt);
            civNotice.setSubText(args[0].toString());
            civNotice.getTvSubContent().setVisibility(View.VISIBLE);
        } else if (id == NotificationCenter.SearchHistoryMove) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.peerSettingsDidLoaded) {
            MessagesController.getInstance(currentAccount).loadFullChat(chat_id, 0, true);
        }
    }

    /**
     * Sets the group title and re-reads the own user from the cache so the remarks row shows the
     * latest nickname, or first and last name joined when there is no nickname.
     */
    private void updateTitle() {
        tvGroupName.setText(currentChat.title);
        user = MessagesController.getInstance(currentAccount).getUser(user.id);
        if (TextUtils.isEmpty(user.getNickName())) {
            civRemarks.setRightText(user.first_name + user.last_name);
        } else {
            civRemarks.setRightText(user.getNickName());
        }
    }


    /**
     * Author id of the group notice, -1 until one loads; sent to the notice viewer along with
     * noticeTime.
     */
    private int noticeId = -1;
    private String noticeTime;

    /**
     * Fetches the group notice with peer type 4 and the chat's access hash. Its text is expected
     * as JSON with user_id, notice and create_time, and the notice row shows the content.
     */
    private void getNotice() {
        loadingDialog.setContent("获取群公告中");
        loadingDialog.show();
        TLRPC.GroupNoticeInfoRequest req = new TLRPC.GroupNoticeInfoRequest();
        req.peerId = chat_id;
        req.peerType = 4;
        req.access_hash = currentChat.access_hash;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GroupNoticeInfoResponse res = (TLRPC.GroupNoticeInfoResponse) response;
                // An empty notice leaves the row unchanged; onClick then treats the notice as
                // missing.
                if (!TextUtils.isEmpty(res.notice)) {
                    JsonParser parser = new JsonParser();

                    try {
                        JsonObject object = parser.parse(res.notice).getAsJsonObject();
                        noticeId = object.get("user_id").getAsInt();
                        String content = object.get("notice").getAsString();
                        noticeTime = object.get("create_time").getAsString();
                        civNotice.getTvSubContent().setMovementMethod(ScrollingMovementMethod.getInstance());
                        civNotice.getTvSubContent().setVisibility(View.VISIBLE);
                        civNotice.getTvSubContent().setText(content);
                    } catch (Exception e) {
                        // not JSON: show the raw notice text
                        civNotice.getTvSubContent().setMovementMethod(ScrollingMovementMethod.getInstance());
                        civNotice.getTvSubContent().setVisibility(View.VISIBLE);
                        civNotice.getTvSubContent().setText(res.notice);
                    }
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show("获取群公告超时");
                } else {
                    ToastUtil.show("获取群公告失败");
                }
            }
        }));
    }

    /**
     * Empty override, so no configuration change handling runs for this fragment.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

    }

    /**
     * Binds one UserCell per entry of sortedUsers; each position maps through sortedUsers to a
     * participant, or straight into the participant list when sortedUsers is empty.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        protected Context mContext;

        public ListAdapter(final Context context) {
            mContext = context;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = new UserCell(mContext, 15, 1, true);
            return new ListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ListAdapter.ViewHolder viewHolder, final int position) {
            View view = viewHolder.itemView;
            UserCell userCell = (UserCell) view;
            userCell.showTopDividerLine((position != 0));
            userCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TLRPC.ChatParticipant part;
                    if (!sortedUsers.isEmpty()) {
                        part = info.participants.participants.get(sortedUsers.get(position));
                    } else {
                        part = info.participants.participants.get(position);
                    }
                    int user_id = part.user_id;
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    // basic_info ends up true only for a non-admin in a group with ban_whisper
                    // set, looking at someone who is not the own user and not in the new-contacts
                    // list.
                    int basic = 0;
                    if (MessagesController.getInstance(currentAccount).isAdmin(info)) {
                        basic = 0;
                    } else {
                        if (MessagesController.getInstance(currentAccount).getChatBannedRights(info.id) != null) {
                            if (MessagesController.getInstance(currentAccount).getChatBannedRights(info.id).ban_whisper) {
                                basic = 1;
                            } else {
                                basic = 0;
                            }
                        }
                    }
                    if (user_id == UserConfig.getInstance(currentAccount).clientUserId) {
                        basic = 0;
                    }
                    for (NewContacts newContacts : ContactsController.getInstance(currentAccount).getNewContacts(true,false)) {
                        if (newContacts.id == user_id) {
                            basic = 0;
                            break;
                        }
                    }

                    args.putBoolean("basic_info", basic != 0);
                    args.putBoolean("fromChannel", true);
                    presentFragment(new NewProfileActivity(args));
                }
            });
            // Only admins get the member menu; returning false leaves the long press unhandled, so
            // no dialog appears.
            userCell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getParentActivity() == null)
                        return false;

                    if (!MessagesController.getInstance(currentAccount).isAdmin(info)) {
                        return false;
                    }
                    TLRPC.ChatParticipant user = null;
                    if (!sortedUsers.isEmpty()) {
                        user = info.participants.participants.get(sortedUsers.get(position));
                    } else {
                        user = info.participants.participants.get(position);
                    }
                    selectedUser = user.user_id;

                    // The int roles of self and target from isAdmin decide: role 1 may not act on
                    // targets of role 0 or 1, and role 3 may not act at all.
                    int selfType = MessagesController.getInstance(currentAccount).isAdmin(UserConfig.getInstance(currentAccount).clientUserId, info);
                    int userType = MessagesController.getInstance(currentAccount).isAdmin(selectedUser, info);
                    if (selfType == 1) {
                        if (userType == 0 || userType == 1) {
                            return false;
                        }
                    } else if (selfType == 3) {
                        return false;
                    }

                    TLRPC.ChannelParticipant channelParticipant = null;
                    // In channels the participant is taken as a TL_chatChannelParticipant, and the
                    // own row gets no menu.
                    if (ChatObject.isChannel(currentChat)) {
                        channelParticipant = ((TLRPC.TL_chatChannelParticipant) user).channelParticipant;
                        if (user.user_id == UserConfig.getInstance(currentAccount).getClientUserId()) {
                            return false;
                        }

                        MessagesController.getInstance(currentAccount).getUser(user.user_id);
                    } else {
                        // In basic groups a member can be acted on only if it is not the own user
                        // and either the own user is creator or it is a plain participant and the
                        // own user is an admin with admins enabled or invited it.
                        if (user.user_id == UserConfig.getInstance(currentAccount).getClientUserId() || !currentChat.creator && !(user instanceof TLRPC.TL_chatParticipant && (currentChat.admin && currentChat.admins_enabled || user.inviter_id == UserConfig.getInstance(currentAccount).getClientUserId()))) {
                            return false;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());

                    final ArrayList<String> items = new ArrayList<>();
                    final ArrayList<Integer> actions = new ArrayList<>();
                    // The menu holds a single entry, kick, with action 2.
                    items.add(chat_id > 0 ? LocaleController.getString("KickFromGroup", R.string.KickFromGroup) : LocaleController.getString("KickFromBroadcast", R.string.KickFromBroadcast));
                    actions.add(2);

                    if (items.isEmpty()) {
                        return false;
                    }
                    final TLRPC.ChatParticipant finalUser = user;
                    final TLRPC.ChannelParticipant finalChannelParticipant = channelParticipant;
                    builder.setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
                        // Action 2 kicks selectedUser through kickUser. Other actions open the
                        // rights editor, whose delegate updates the cached participant.
                        if (actions.get(which) == 2) {
                            kickUser(selectedUser);
                        } else {
                            ChannelRightsEditActivity fragment = new ChannelRightsEditActivity(finalUser.user_id, chat_id, finalChannelParticipant.admin_rights, finalChannelParticipant.banned_rights, actions.get(which), true);
                            fragment.setDelegate((rights, adminRights, bannedRights) -> {
                                // Action 0 replaces the participant's channel record with an admin
                                // one when rights is 1, else a plain one, copying the edited
                                // rights and keeping the join date.
                                if (actions.get(which) == 0) {
                                    TLRPC.TL_chatChannelParticipant channelParticipant1 = (TLRPC.TL_chatChannelParticipant) finalUser;
                                    if (rights == 1) {
                                        channelParticipant1.channelParticipant = new TLRPC.TL_channelParticipantAdmin();
                                    } else {
                                        channelParticipant1.channelParticipant = new TLRPC.TL_channelParticipant();
                                    }
                                    channelParticipant1.channelParticipant.inviter_id = UserConfig.getInstance(currentAccount).getClientUserId();
                                    channelParticipant1.channelParticipant.user_id = finalUser.user_id;
                                    channelParticipant1.channelParticipant.date = finalUser.date;
                                    channelParticipant1.channelParticipant.banned_rights = bannedRights;
                                    channelParticipant1.channelParticipant.admin_rights = adminRights;
                                } else if (actions.get(which) == 1 && rights == 0 && currentChat.megagroup && info != null && info.participants != null) {
                                    boolean changed = false;
                                    for (int a = 0; a < info.participants.participants.size(); a++) {
                                        TLRPC.TL_chatChannelParticipant p = (TLRPC.TL_chatChannelParticipant) info.participants.participants.get(a);
                                        if (p.channelParticipant.user_id == finalUser.user_id) {
                                            changed = true;
                                            if (info != null) {
                                                info.participants_count--;
                                            }
                                            info.participants.participants.remove(a);
                                            break;
                                        }
                                    }
                                    if (info != null && info.participants != null) {
                                        for (int a = 0; a < info.participants.participants.size(); a++) {
                                            TLRPC.ChatParticipant p = info.participants.participants.get(a);
                                            if (p.user_id == finalUser.user_id) {
                                                info.participants.participants.remove(a);
                                                changed = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (changed) {
                                        updateOnlineCount();
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            presentFragment(fragment);
                        }
                    });
                    showDialog(builder.create());
                    return true;
                }
            });

            // Role badge: creator 1, admin 2, others 0; in basic groups the admin badge shows only
            // when admins are enabled.
            TLRPC.ChatParticipant part = null;
            if (!sortedUsers.isEmpty()) {
                part = info.participants.participants.get(sortedUsers.get(position));
            } else {
                part = info.participants.participants.get(position);
            }

            if (part != null) {
                if (part instanceof TLRPC.TL_chatChannelParticipant) {
                    TLRPC.ChannelParticipant channelParticipant = ((TLRPC.TL_chatChannelParticipant) part).channelParticipant;
                    if (channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
                        userCell.setIsAdmin(1);
                    } else if (channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
                        userCell.setIsAdmin(2);
                    } else {
                        userCell.setIsAdmin(0);
                    }
                } else {
                    if (part instanceof TLRPC.TL_chatParticipantCreator) {
                        userCell.setIsAdmin(1);
                    } else if (currentChat.admins_enabled && part instanceof TLRPC.TL_chatParticipantAdmin) {
                        userCell.setIsAdmin(2);
                    } else {
                        userCell.setIsAdmin(0);
                    }
                }
                userCell.setData(MessagesController.getInstance(currentAccount).getUser(part.user_id), null, null, 0);
                userCell.setNameLength(12);
            }

        }

        /**
         * The row count is the size of sortedUsers, so participants without a cached user get no
         * row.
         */
        @Override
        public int getItemCount() {
            return sortedUsers.size();
        }

    }

}
