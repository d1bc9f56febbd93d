/*
 * Lets the user either send a friend request to a given user or accept one from them, while
 * choosing tags and a display name for the contact. The constructor reads the target user and a
 * mode from the arguments, and the mode decides which form fields show and which request the Send
 * button builds. Chosen tags arrive through a NotificationCenter event from the tag picker and are
 * shown as chips. After an accepted request succeeds, the contacts are reloaded, and the reload
 * event then opens a chat with that user.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.WarpLinearLayout;

/**
 * 发送添加朋友 同意添加好友
 */
public class SendAgreeFriendActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * mEtInfo holds the verification message, which only the send-request path reads; mEtRemarks
     * holds the name sent as first_name by both requests and starts filled with the user's own
     * first name.
     */
    private EditText mEtInfo, mEtRemarks;
    /**
     * Zero builds a UserAddSendContactsRequest; any other value builds a UserAddOkContactsRequest,
     * so the screen accepts a request.
     */
    private int mType;  //0 申请好友
    private TLRPC.User mUser;
    private WarpLinearLayout mLlContainer;
    /**
     * Replaced as a whole by each moveGroupName event rather than edited in place; it starts
     * empty, so sending before any tags are picked sends an empty tag_ids list.
     */
    private ArrayList<TLRPC.UserTag> mTags = new ArrayList<>();
    /** Set once the request is accepted: the contacts' reload then opens the chat. */
    private boolean accepted;

    /**
     * When "type" is missing from the bundle, getInt returns 0 and the screen opens in
     * send-request mode.
     */
    public SendAgreeFriendActivity(Bundle args) {
        super(args);
        mUser = (TLRPC.User) args.getSerializable("user");
        mType = args.getInt("type");
    }

    @Override
    public boolean onFragmentCreate() {
        // The three observers are removed again in onFragmentDestroy; moveGroupName brings back
        // the tag picker's selection, and contactsDidLoaded marks the end of the reload that
        // follows an acceptance.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.moveGroupName);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.moveGroupName);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
    }

    @Override
    public View createView(Context context) {
        // Item id 10 is the Send button handled below, and -1 is the back arrow.
        actionBar.createMenu().addItem(10, LocaleController.getString("Send", R.string.Send), R.color.blue);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("AddFriend", R.string.AddFriend));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    if (mType == 0) {
                        TLRPC.UserAddSendContactsRequest req = new TLRPC.UserAddSendContactsRequest();
                        req.user_id = mUser.id;
                        // Only tag_id values are sent, in the same order as mTags; for example,
                        // tags with ids 5 and 9 give tag_ids [5, 9].
                        ArrayList<Long> tagIds = new ArrayList<>();
                        if (mTags != null) {
                            for (int i = 0; i < mTags.size(); i++) {
                                tagIds.add(mTags.get(i).tag_id);
                            }
                        }
                        req.tag_ids = tagIds;
                        req.first_name = mEtRemarks.getText().toString();
                        req.verify_info = mEtInfo.getText().toString();
                        // The callback is moved to the UI thread before it touches views; an
                        // is_success value of 0 counts as success, so the toast shows and the
                        // screen closes.
                        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                            if (error == null) {
                                TLRPC.ReturnUnifyResponse res = (TLRPC.ReturnUnifyResponse) response;
                                if (res.is_success == 0) {
                                    ToastUtil.show("发送成功");
                                    finishFragment();
                                } else {
                                    ToastUtil.show("添加失败");
                                }
                            }
                        }), 10);

                    } else {
                        // Unlike the send path, this one sets state to 1 and carries no
                        // verification info.
                        TLRPC.UserAddOkContactsRequest req = new TLRPC.UserAddOkContactsRequest();
                        req.user_id = mUser.id;
                        req.state = 1;
                        ArrayList<Long> tagIds = new ArrayList<>();
                        if (mTags != null) {
                            for (int i = 0; i < mTags.size(); i++) {
                                tagIds.add(mTags.get(i).tag_id);
                            }
                        }
                        req.tag_ids = tagIds;
                        req.first_name = mEtRemarks.getText().toString();
                        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                            if (error == null) {
                                TLRPC.ReturnUnifyResponse res = (TLRPC.ReturnUnifyResponse) response;
                                if (res.is_success == 0) {
                                    // Set before the reload starts, so that the contactsDidLoaded
                                    // event it triggers opens the chat; this screen stays open
                                    // until then.
                                    accepted = true;
                                    ContactsController.getInstance(currentAccount).loadContacts(false, 0);
                                    ToastUtil.show("成功");
                                } else {
                                    ToastUtil.show("失败");
                                }
                            }
                        }), 10);

                    }
                }
            }
        });
        fragmentView = new FrameLayout(context);
        // The inflated layout fills a plain FrameLayout, and that FrameLayout becomes the
        // fragment's view.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_send_agree_friend, null);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        BackupImageView head = (BackupImageView) view.findViewById(R.id.iv_head);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        mEtInfo = (EditText) view.findViewById(R.id.et_info);
        mEtRemarks = (EditText) view.findViewById(R.id.et_remarks);
        RelativeLayout rlGroup = (RelativeLayout) view.findViewById(R.id.rl_group);
        mLlContainer = (WarpLinearLayout) view.findViewById(R.id.ll_container);
        LinearLayout llVerify = (LinearLayout) view.findViewById(R.id.ll_verify_info);
        // The verification box shows only in send mode, since only UserAddSendContactsRequest
        // carries verify_info.
        if (mType == 0) {
            llVerify.setVisibility(View.VISIBLE);
        } else {
            llVerify.setVisibility(View.GONE);
        }
        if (mUser != null) {
            TLRPC.FileLocation photo = null;
            TLRPC.FileLocation photoBig = null;
            // With no profile photo, both locations stay null and the AvatarDrawable built from
            // the user draws the header.
            if (mUser.photo != null) {
                photo = mUser.photo.photo_small;
                photoBig = mUser.photo.photo_big;
            }

            AvatarDrawable avatarDrawable = new AvatarDrawable(mUser, true);
            avatarDrawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
            head.setImage(photo, "50_50", avatarDrawable);
            // Hides the header avatar while the PhotoViewer is showing this user's big photo.
            head.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
            name.setText(mUser.first_name);
            mEtRemarks.setText(mUser.first_name);
        }
        rlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The current selection is passed in, and the picker's result comes back later
                // through the moveGroupName event, not as a return value.
                args.putSerializable("tags", mTags);
                presentFragment(new MoveToGroupingActivity(args), false);
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.moveGroupName) {
            // Example: a list of two tags clears the container and adds two chips in list order; a
            // null or empty list only hides the container and leaves any old chips inside it.
            mTags = (ArrayList<TLRPC.UserTag>) args[0];
            if (mTags != null && mTags.size() > 0) {
                mLlContainer.removeAllViews();
                for (int i = 0; i < mTags.size(); i++) {
                    addTextview(mTags.get(i).tag_name);
                }
                mLlContainer.setVisibility(View.VISIBLE);
            } else {
                mLlContainer.setVisibility(View.GONE);
            }
        } else if (id == NotificationCenter.contactsDidLoaded && accepted) {
            Log.i("wxy1", "contactsDidLoaded");
            // closeChats is posted before the ChatActivity for mUser.id is presented.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", mUser.id);
            presentFragment(new ChatActivity(bundle), true);
        }
    }

    /**
     * Builds one tag chip: 14sp text, 26dp high, 8dp side padding and a rounded blue outline,
     * added to the end of the container; it needs getParentActivity, so it only works while the
     * fragment is attached.
     */
    public void addTextview(String content) {
        TextView textView = new TextView(getParentActivity());
        textView.setTextSize(14);
        textView.setHeight(AndroidUtilities.dp(26));
        textView.setTextColor(Color.parseColor("#2A70E5"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        textView.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_stroke_blue_radius13));
        textView.setText(content);
        mLlContainer.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 0));
    }
}
