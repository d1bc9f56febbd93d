/*
 * Shows another user's profile: avatar, name, online status, masked phone, username, signature,
 * contact tags and up to three moment thumbnails, with buttons to message, call, add as contact,
 * report, edit the nickname or open the user's posts and moments. onFragmentCreate reads the
 * arguments and registers observers, and createView inflates the layout and starts the thumbnail
 * request. onResume then fills the views from the cached user through updateProfileData and asks
 * the server for tags. NotificationCenter events re-run updateProfileData or close the screen when
 * this user is deleted from contacts. A PhotoViewer provider lets the avatar open full-size and
 * animate from its place on screen.
 */
package org.telegram.ui.profile;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.AddFriendProfileActivity;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.voip.VoIPHelper;
import org.telegram.ui.MediaActivity;
import org.telegram.ui.MomentLineActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.UserPostActivity;

public class NewProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {
    private AvatarDrawable avatarDrawable;
    private BackupImageView ivHead;
    private TextView tvName, tvState, tvUserName, tvPhone, tvSignature;
    private CommonItemView civPostProduct, mCivComplaintReporting;
    private TextView tvVoiceCommunication, tvSendMessage,tvAddContact;
    private TLRPC.EncryptedChat currentEncryptedChat;
    private RelativeLayout mRlGrouping;
    private TextView mTvTagName;

    /**
     * Zero when the arguments carry no dialog id; otherwise its high 32 bits name the encrypted
     * chat looked up in onFragmentCreate, and the send-message button compares it with user_id.
     */
    private long dialog_id;
    private int user_id;
    private boolean isContact;
    private boolean creatingChat;
    /**
     * Per-type media counts where -1 means not known yet; onClick merges each entry with the
     * matching mediaMergeCount entry before opening the media screen.
     */
    private int mediaCount[] = new int[]{-1, -1, -1, -1, -1};
    private int mediaMergeCount[] = new int[]{-1, -1, -1, -1, -1};
    /**
     * From the "basic_info" argument; when true the extra section and the username row stay
     * hidden.
     */
    private boolean basic;
    private View other;
    /**
     * From the "fromChannel" argument; when true the name row shows the user's nickname first, if
     * it has one.
     */
    private boolean formChannel = false;

    public NewProfileActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // A zero user_id skips the user-specific observers here and in onFragmentDestroy, so
        // registration and removal stay paired.
        user_id = getArguments().getInt("user_id", 0);
        basic = getArguments().getBoolean("basic_info", false);
        formChannel = getArguments().getBoolean("fromChannel", false);
        if (user_id != 0) {
            dialog_id = getArguments().getLong("dialog_id", 0);
            if (dialog_id != 0) {
                // Shifting right by 32 keeps the high half, so a dialog_id of (5L << 32) looks up
                // encrypted chat 5.
                currentEncryptedChat = MessagesController.getInstance(currentAccount).getEncryptedChat((int) (dialog_id >> 32));
            }
            // Returning false before any observer is added means a refused fragment leaves nothing
            // registered behind.
            if (MessagesController.getInstance(currentAccount).getUser(user_id) == null) {
                return false;
            }
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoaded);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.encryptedChatCreated);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.encryptedChatUpdated);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.blockedUsersDidLoaded);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.botInfoDidLoaded);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.userInfoDidLoaded);
        }

        // These five observers are registered for every user_id, zero included, and
        // onFragmentDestroy removes the same five unconditionally.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.mediaCountDidLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.delContacts);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.addContacts);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.mediaCountDidLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.delContacts);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.addContacts);
        if (user_id != 0) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoaded);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.encryptedChatCreated);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.encryptedChatUpdated);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.blockedUsersDidLoaded);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.botInfoDidLoaded);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.userInfoDidLoaded);
            // Stops any pending full-user load for this profile, since the screen that would show
            // it is going away.
            MessagesController.getInstance(currentAccount).cancelLoadFullUser(user_id);
        }
    }

    @Override
    public View createView(Context context) {
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        // The user is read straight from the cache; onFragmentCreate already returned false when
        // it was missing for a non-zero id.
        isContact = user != null && user.contact && !user.deleted;

        // Verified users get no menu item at all. A non-contact gets a text "Edit" item with id
        // 11. A contact gets the overflow icon with id 10, unless it is the account's own user.
        if (!user.verified) {
            if (!isContact) {
                actionBar.createMenu().addItem(11, LocaleController.getString("Edit", R.string.Edit), R.color.blue);
            } else if (user_id != UserConfig.getInstance(currentAccount).getClientUserId()){
                actionBar.createMenu().addItem(10, R.drawable.ic_ab_other);
            }
        }
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View v = LayoutInflater.from(context).inflate(R.layout.activity_new_profile, null);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ContactInformation", R.string.ContactInformation));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button; 10 and 11 match the items added above.
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    presentFragment(new ProfileEditActivity(args), false);
                } else if (id == 11) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    presentFragment(new EditNickNameActivity(args), false);
                }
            }
        });
        // Views must be bound before the thumbnail request, whose callback looks them up through
        // fragmentView.
        init(v);
        frameLayout.addView(v, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getMomentPhotoList();
        return fragmentView;
    }

    private void init(View view) {
        ivHead = view.findViewById(R.id.iv_head);
        tvName = view.findViewById(R.id.tv_name);
        tvState = view.findViewById(R.id.tv_state);
        tvUserName = view.findViewById(R.id.tv_user_name);
        mRlGrouping = view.findViewById(R.id.rl_grouping);
        mTvTagName = view.findViewById(R.id.tv_tag_name);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvSignature = view.findViewById(R.id.tv_signature);
        mCivComplaintReporting = view.findViewById(R.id.civ_complaint_reporting);
        tvVoiceCommunication = view.findViewById(R.id.tv_voice_communication);
        tvVoiceCommunication.setText(LocaleController.getString("Calls", R.string.Calls));
        tvSendMessage = view.findViewById(R.id.tv_send_message);
        tvSendMessage.setText(LocaleController.getString("SendMsg", R.string.SendMsg));
        tvAddContact = view.findViewById(R.id.tv_add_contact);
        tvAddContact.setText(LocaleController.getString("AddContactChat", R.string.AddContactChat));
        civPostProduct = view.findViewById(R.id.civ_post_product);
        civPostProduct.setLeftText(LocaleController.getString("PostProduct", R.string.PostProduct));
        ivHead.setOnClickListener(this);
        civPostProduct.setOnClickListener(this);
        tvVoiceCommunication.setOnClickListener(this);
        tvSendMessage.setOnClickListener(this);
        tvAddContact.setOnClickListener(this);
        mRlGrouping.setOnClickListener(this);
        mCivComplaintReporting.setOnClickListener(this);
        other = view.findViewById(R.id.other);
        // The "other" section is hidden when the fragment was opened with basic_info set.
        other.setVisibility(basic ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.rlMomentPhoto).setOnClickListener(this);
    }

    /**
     * Asks the server for the user's moment thumbnails and hands the reply to handleResult on the
     * UI thread, because that method touches views.
     */
    private void getMomentPhotoList() {
        TLRPC.TL_friend_circle_getUserDynamicThumbnails req = new TLRPC.TL_friend_circle_getUserDynamicThumbnails();
        req.user_id = user_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(response, error);
                    }
                });
            }
        }, 10);
    }

    /**
     * View ids of the three thumbnail slots, in display order; their count caps how many
     * thumbnails handleResult shows.
     */
    private static int[] sMomentPhotoIds = new int[]{
            R.id.ivMomentPhoto1, R.id.ivMomentPhoto2, R.id.ivMomentPhoto3
    };

    /**
     * Errors, a null response and an empty list are only logged and leave the placeholders as they
     * are. Otherwise the first three URLs are loaded with Glide into the slots.
     */
    private void handleResult(TLObject response, TLRPC.TL_error error) {
        if (error != null) {
            FileLog.e("TL_friend_circle_getUserDynamicThumbnails error : " + error.code + " = " + error.text);
            return;
        }
        if (response == null) {
            FileLog.e("TL_friend_circle_getUserDynamicThumbnails response is null");
            return;
        }
        TLRPC.TL_friend_circle_UserDynamicThumbnails res = (TLRPC.TL_friend_circle_UserDynamicThumbnails) response;
        if (res.thumbnail_list.isEmpty()) {
            FileLog.d("TL_friend_circle_getUserDynamicThumbnails thumbnail_list is empty");
            return;
        }
        // Stops at the shorter of the list and the three slots, so a list of five fills slots one
        // to three and drops the rest.
        for (int i = 0; i < res.thumbnail_list.size() && i < 3; i++) {
            ImageView imageView = fragmentView.findViewById(sMomentPhotoIds[i]);
            String url = res.thumbnail_list.get(i);
            // A blank URL leaves its slot untouched while later slots still load, so the list [a,
            // "", c] fills slots one and three.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(imageView).load(url).into(imageView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both refreshes run on every resume, so changes made on the edit or nickname screens show
        // up once the user comes back.
        updateProfileData();
        updateTagData();
    }

    /**
     * Fetches the tags this account set for the user and shows them comma-joined in the grouping
     * row; on error the row keeps its current text.
     */
    private void updateTagData() {
        TLRPC.UserGetContactsTagRequest mRrequest = new TLRPC.UserGetContactsTagRequest();
        mRrequest.user_id = user_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(mRrequest, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    TLRPC.UserGetContactsTagResponse tagResponse = (TLRPC.UserGetContactsTagResponse) response;
                    ArrayList<TLRPC.UserTag> tags = tagResponse.tags;
                    String tagName = "";
                    if (tags != null && tags.size() > 0) {
                        for (int i = 0; i < tags.size(); i++) {
                            // The comma goes in only once tagName already holds text, so tags "A"
                            // and "B" give "A,B" with no leading or trailing comma.
                            if (!TextUtils.isEmpty(tagName)) {
                                tagName += ",";
                            }
                            tagName = tagName + tags.get(i).tag_name;
                        }
                    }
                    // An empty result clears the row, so a tag removed elsewhere no longer shows
                    // after resume.
                    if (!TextUtils.isEmpty(tagName)) {
                        mTvTagName.setText(tagName);
                    } else {
                        mTvTagName.setText("");
                    }
                    return;
                }
            });
        }, 10);
    }

    /**
     * Fills every profile view from the cached user and the cached full-user info. It is safe to
     * call repeatedly, and resume, updateInterfaces, addContacts and contactsDidLoaded all call
     * it.
     */
    private void updateProfileData() {
        if (user_id == 0) {
            return;
        }
        final TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        if (user == null) {
            return;
        }

        // Recomputed on each refresh, so adding or deleting the contact switches the button set
        // below without reopening the screen.
        isContact = user.contact && !user.deleted;
        if (user.verified) {
            // Verified users show the launcher icon instead of their own avatar.
            this.ivHead.setImage((TLObject) null, "50_50", ivHead.getResources().getDrawable(R.drawable.ic_launcher));
        } else {
            final TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
            final TLRPC.FileLocation photoBig = user.photo != null ? user.photo.photo_big : null;
            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);

            ivHead.setRoundRadius(AndroidUtilities.dp(4));
            ivHead.setImage(photo, "78_78", avatarDrawable);
            // While PhotoViewer is showing this user's big photo, the small avatar stays hidden so
            // the viewer appears to have lifted it; willHidePhotoViewer shows it again.
            ivHead.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);

        }

        // Contacts get message, call and grouping but no add or report. Non-contacts get add,
        // message and report, with no call or grouping.
        if (isContact) {
            tvAddContact.setVisibility(View.GONE);
            tvSendMessage.setVisibility(View.VISIBLE);
            tvVoiceCommunication.setVisibility(View.VISIBLE);
            mCivComplaintReporting.setVisibility(View.GONE);
            mRlGrouping.setVisibility(View.VISIBLE);
        } else {
            tvAddContact.setVisibility(View.VISIBLE);
            mRlGrouping.setVisibility(View.GONE);
            tvSendMessage.setVisibility(View.VISIBLE);
            tvVoiceCommunication.setVisibility(View.GONE);
            mCivComplaintReporting.setVisibility(View.VISIBLE);
        }
        // For this one fixed user id the add-contact button is hidden even though the branch above
        // may have shown it.
        if (user.id == 777000) {
            tvAddContact.setVisibility(View.GONE);
        }
        String text;
        if (user == null || user.phone == null || user.phone.length() == 0) {
            text = LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
        } else {
            text = PhoneFormat.getInstance().format("+" + user.phone);
            // mask the number, leaving only four inner characters visible
            if (text.length() > 10) {
                text = "*****" + text.substring(text.length() - 9, text.length() - 5) + "****";
            }
        }

        tvPhone.setText(text);
        // From a channel the nickname wins when present; everywhere else, and when the nickname is
        // empty, the regular display name is used.
        if (formChannel) {
            if (!TextUtils.isEmpty(user.getNickName())) {
                tvName.setText(user.getNickName());
            } else {
                tvName.setText(UserObject.getUserName(user));
            }
        } else {
            tvName.setText(UserObject.getUserName(user));
        }

        if (!TextUtils.isEmpty(user.username) && !basic) {
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText("" + user.username);
        } else {
            tvUserName.setVisibility(View.GONE);
        }

        tvState.setText(LocaleController.formatUserStatus(currentAccount, user));

        // The signature falls back in order: the full-user "about", then the basic user's "about",
        // then the empty-signature string.
        final TLRPC.TL_userFull userFull = MessagesController.getInstance(currentAccount).getUserFull(user_id);
        if (userFull != null && !TextUtils.isEmpty(userFull.about)) {
            tvSignature.setText(userFull.about);
        } else if (!TextUtils.isEmpty(user.about)) {
            tvSignature.setText(user.about);
        } else {
            tvSignature.setText(R.string.EmptySingnature);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args;
        // Each case is keyed on a view id wired in init; the add-contact, send-message, call,
        // report, grouping and moments views react only when visible.
        switch (v.getId()) {
            case R.id.civ_media_file:
                args = new Bundle();
                if (user_id != 0) {
                    args.putLong("dialog_id", dialog_id != 0 ? dialog_id : user_id);
                }
                // Each total is the sum of both counts when both are known, either one when only
                // one is known, and -1 when neither is; for example 3 and -1 give 3, and 2 and 4
                // give 6.
                int[] mediaCountTotal = new int[5];
                for (int a = 0; a < 5; a++) {
                    mediaCountTotal[a] = mediaCount[a];
                    if (mediaCount[a] < 0 || mediaMergeCount[a] < 0) {
                        if (mediaCount[a] >= 0) {
                            mediaCountTotal[a] = mediaCount[a];
                        } else if (mediaMergeCount[a] >= 0) {
                            mediaCountTotal[a] = mediaMergeCount[a];
                        } else {
                            mediaCountTotal[a] = -1;
                        }
                    } else {
                        mediaCountTotal[a] = mediaCount[a] + mediaMergeCount[a];
                    }
                }
                presentFragment(new MediaActivity(args, mediaCountTotal));
                break;
            case R.id.iv_head:
                if (user_id != 0) {
                    final TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    if (user.photo != null && user.photo.photo_big != null) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        // The provider below supplies the avatar's on-screen position so the
                        // viewer can animate from it.
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, provider);
                    }
                }
                break;
            case R.id.rl_grouping:
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", user_id);
                presentFragment(new EditNickNameActivity(bundle));
                break;
            case R.id.tv_add_contact:
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                Bundle bundleQ = new Bundle();
                // Passes the whole user object, not just the id, to the add-friend screen.
                bundleQ.putSerializable("user", user);
                presentFragment(new AddFriendProfileActivity(bundleQ));
                break;

            case R.id.tv_send_message:
                Bundle bundles = new Bundle();
                bundles.putInt("user_id", user_id);
                // When this profile was opened with the user's own dialog id, that chat is already
                // underneath, so closing this screen returns to it.
                if (user_id == dialog_id) {
                    finishFragment();
                    return;
                }
                if (MessagesController.getInstance(currentAccount).checkCanOpenChat(bundles, this)) {
                    // closeChats is posted before the new chat is presented, so chat screens
                    // already open are told to close first.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                    presentFragment(new ChatActivity(bundles), true);
                }
                break;
            case R.id.tv_voice_communication:
                final TLRPC.User tmp = MessagesController.getInstance(currentAccount).getUser(user_id);
                if (tmp != null) {
                    VoIPHelper.startCall(tmp, getParentActivity(), MessagesController.getInstance(currentAccount).getUserFull(tmp.id));
                }
                break;
            case R.id.civ_post_product:
                Bundle mBundle = new Bundle();
                mBundle.putInt("id", user_id);
                presentFragment(new UserPostActivity(mBundle));
                break;
            case R.id.civ_complaint_reporting:
                ProfileEditActivity.showReport(this, user_id);
                break;

            case R.id.rlMomentPhoto:
                Bundle args2 = new Bundle();
                args2.putInt("user_id", user_id);
                // sub_flags tells the moments screen whether it shows the account's own timeline
                // (1) or another user's (2).
                if (user_id == UserConfig.getInstance(currentAccount).clientUserId) {
                    args2.putInt("sub_flags", 1);
                } else {
                    args2.putInt("sub_flags", 2);
                }
                presentFragment(new MomentLineActivity(args2));
                break;

        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            final int mask = (Integer) args[0];
            // Any of the four bits 1, 2, 4 or 0x20 triggers a refresh; a mask of 0x21 refreshes,
            // while a mask of 8 alone does not.
            if (user_id != 0 && ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0 || (mask & 0x20) != 0)) {
                updateProfileData();
            }
        } else if (id == NotificationCenter.encryptedChatCreated) {
            // Acts only while creatingChat is set, so encrypted chats created from other screens
            // don't open a chat from here.
            if (creatingChat) {
                AndroidUtilities.runOnUIThread(() -> {
                    // Removed as an observer first, so the closeChats it posts next doesn't reach
                    // this fragment.
                    NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);

                    TLRPC.EncryptedChat encryptedChat = (TLRPC.EncryptedChat) args[0];
                    Bundle args1 = new Bundle();
                    args1.putInt("enc_id", encryptedChat.id);
                    presentFragment(new ChatActivity(args1), true);
                });
            }
        } else if (id == NotificationCenter.encryptedChatUpdated) {
            TLRPC.EncryptedChat chat = (TLRPC.EncryptedChat) args[0];
            // Only the chat cached for this profile is replaced; updates for other encrypted chats
            // are ignored.
            if (currentEncryptedChat != null && chat.id == currentEncryptedChat.id) {
                currentEncryptedChat = chat;
            }
        } else if (id == NotificationCenter.didReceivedNewMessages) {
            long did = (Long) args[0];
            if (did == dialog_id) {
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                for (int a = 0; a < arr.size(); a++) {
                    MessageObject obj = arr.get(a);
                    if (currentEncryptedChat != null && obj.messageOwner.action instanceof TLRPC.TL_messageEncryptedAction && obj.messageOwner.action.encryptedAction instanceof TLRPC.TL_decryptedMessageActionSetMessageTTL) {
                        TLRPC.TL_decryptedMessageActionSetMessageTTL action = (TLRPC.TL_decryptedMessageActionSetMessageTTL) obj.messageOwner.action.encryptedAction;
                    }
                }
            }
        } else if (id == NotificationCenter.addContacts) {
            updateProfileData();
        } else if (id == NotificationCenter.contactsDidLoaded) {
            updateProfileData();
        } else if (id == NotificationCenter.delContacts) {
            // The payload is a list of deleted user ids; if it holds this profile's user, the
            // fragment removes itself from the stack, and the loop stops at the first match.
            if (args != null && args.length > 0) {
                List<Integer> ids = (List<Integer>) args[0];
                if (ids != null && ids.size() > 0) {
                    for (Integer userId : ids) {
                        // userId is unboxed to int for the comparison, so the values are compared
                        // rather than object identity.
                        if (userId == user_id) {
                            removeSelfFromStack();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects PhotoViewer to the avatar view: it reports where the big photo sits on screen and
     * shows the avatar again when the viewer closes.
     */
    private PhotoViewer.PhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {

        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            // Returns null when there is no location or when it is not this user's current big
            // photo, so the viewer opens without an animation from the avatar.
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
            // The photo is matched on local_id, volume_id and dc_id together; a match on only some
            // of the three is treated as a different file.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] coords = new int[2];
                ivHead.getLocationInWindow(coords);
                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                object.viewX = coords[0];
                // On SDK versions below 21 the status bar height is subtracted from the window y
                // coordinate; on 21 and up it is used as is.
                object.viewY = coords[1] - (Build.VERSION.SDK_INT >= 21 ? 0 : AndroidUtilities.statusBarHeight);
                object.parentView = ivHead;
                object.imageReceiver = ivHead.getImageReceiver();
                if (user_id != 0) {
                    object.dialogId = user_id;
                }
                // The avatar's current bitmap is the viewer's thumbnail, and the radius and scale
                // are copied so the transition matches the rounded avatar.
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
            // Undoes the hiding done in updateProfileData when the big photo was on screen.
            ivHead.getImageReceiver().setVisible(true, true);
        }
    };
}
