/*
 * Lets the current user set the nickname they show inside one group, and sends it to the server.
 * onFragmentCreate finds the group from the "chat_id" argument. createView builds the screen and
 * fills it from that group and the current user. The field's text watcher keeps the clear and
 * use-group-name buttons in step with what is typed. Pressing finish sends the trimmed text; on a
 * true reply a non-empty name is cached and broadcast, interfaces are told to update, the full
 * group info is reloaded and the screen closes.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.PhotoViewer;

/**
 * 设置本人在群内的昵称
 */
public class GroupRemarksActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Prefix of the preference key for a saved nickname; the group id is appended, so group 42 is
     * stored under "group-remark42".
     */
    public static String key = "group-remark";
    private ImageView delete;
    private TextView input;
    private TextView name, finish;
    private EditText remark;
    private TLRPC.Chat chat;
    private int chat_id;
    private LoadingDialog loadingDialog;
    private String groupName;
    private BackupImageView image;
    private AvatarDrawable avatarDrawable;

    public GroupRemarksActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // The group must already be cached in MessagesController for this account, because
        // initView reads its title and photo, and requestSetRemark its access hash, with no null
        // check.
        chat_id = arguments.getInt("chat_id");
        chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupMyNickName", R.string.GroupMyNickName));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        View content = LayoutInflater.from(context).inflate(R.layout.activity_group_remarks, null);
        initView(content);
        frameLayout.addView(content, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fragmentView = frameLayout;

        // The loading dialog is created after the views and is only shown once finish is tapped.
        loadingDialog = new LoadingDialog(getParentActivity());
        return fragmentView;
    }

    void initView(View content) {
        input = (TextView) content.findViewById(R.id.input);
        image = (BackupImageView) content.findViewById(R.id.image);
        name = (TextView) content.findViewById(R.id.name);
        remark = (EditText) content.findViewById(R.id.remark);
        delete = (ImageView) content.findViewById(R.id.delete);
        finish = (TextView) content.findViewById(R.id.finish);
        input.setOnClickListener(this);
        delete.setOnClickListener(this);
        finish.setOnClickListener(this);
        // The watcher is attached before the field is prefilled below, so the prefill itself runs
        // afterTextChanged and sets the first visibility of the clear and group-name buttons.
        remark.addTextChangedListener(watcher);

        groupName = chat.title;
        name.setText(String.format("群聊名：%s", groupName));

        TLRPC.FileLocation photoSmall = null;
        TLRPC.FileLocation photoBig = null;
        if (chat.photo != null) {
            photoSmall = chat.photo.photo_small;
            photoBig = chat.photo.photo_big;
        }
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        avatarDrawable.setInfo(chat);
        // Shows the small group photo at 50 by 50, or the default group icon when the group has no
        // photo.
        image.setImage(photoSmall, "50_50",
                getParentActivity().getResources().getDrawable(R.drawable.ic_head_default_group));
        // Hides this copy of the avatar while the photo viewer is showing the big version of the
        // same photo.
        image.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);

        TLRPC.User user = MessagesController.getInstance(currentAccount)
                .getUser(UserConfig.getInstance(currentAccount).clientUserId);
        // The field starts with the user's nickname if one is set. Otherwise first and last name
        // are joined with no space, and a missing part counts as empty, so "Ann" and "Lee" become
        // "AnnLee".
        if (TextUtils.isEmpty(user.getNickName())) {
            remark.setText((user.first_name != null ? user.first_name : "")
                    + (user.last_name != null ? user.last_name : ""));
        } else {
            remark.setText(user.getNickName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete) {
            remark.setText("");
        } else if (id == R.id.finish) {
            requestSetRemark();
        } else if (id == R.id.input) {
            // Copies the group's title into the field, which makes the watcher hide this button.
            remark.setText(groupName);
        }
    }

    private void requestSetRemark() {
        // Surrounding whitespace is trimmed before sending; an all-blank entry is still sent, as
        // an empty nickname.
        final String content = remark.getText().toString().trim();
        loadingDialog.setContent("正在修改昵称");
        loadingDialog.show();
        TLRPC.GroupNickNameRequest req = new TLRPC.GroupNickNameRequest();
        req.peerId = chat_id;
        req.peerType = 4;
        req.access_hash = chat.access_hash;
        req.nickName = content;
        ConnectionsManager.getInstance(currentAccount)
                .sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    loadingDialog.dismiss();
                    if (error == null) {
                        // Only a TL_boolTrue reply counts as success; any other reply that comes
                        // without an error gets the generic failure toast.
                        if (response instanceof TLRPC.TL_boolTrue) {
                            // An empty nickname is neither cached nor broadcast through
                            // GroupRemark. The interface update, chat reload and close still
                            // happen.
                            if (!TextUtils.isEmpty(content)) {
                                saveToLocal(content); // 缓存到本地
                                NotificationCenter.getInstance(currentAccount)
                                        .postNotificationName(NotificationCenter.GroupRemark, chat_id, content);
                            }
                            NotificationCenter.getInstance(currentAccount)
                                    .postNotificationName(NotificationCenter.updateInterfaces, 1535);
                            MessagesController.getInstance(currentAccount).loadFullChat(chat_id, classGuid, true);
                            finishFragment();
                        } else {
                            ToastUtil.show("设置失败");
                        }
                    } else {
                        // Timeouts get their own toast; every other error shows the same failure
                        // text as a false reply.
                        if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                            ToastUtil.show("设置超时");
                        } else {
                            ToastUtil.show("设置失败");
                        }
                    }
                }));
    }

    public void saveToLocal(String remarks) {
        // The nickname goes into the group settings preferences with apply, which updates memory
        // at once and writes to disk in the background.
        SharedPreferences settings = MessagesController.getGroupSettings(currentAccount);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key + chat_id, remarks);
        editor.apply();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the field has text. The group-name button hides
            // only when the text equals the group's title exactly, so adding a trailing space
            // brings it back.
            if (!TextUtils.isEmpty(s)) {
                if (delete.getVisibility() == View.INVISIBLE) {
                    delete.setVisibility(View.VISIBLE);
                }
                String remark = GroupRemarksActivity.this.remark.getText().toString();
                if (remark.equals(groupName)) {
                    input.setVisibility(View.GONE);
                } else {
                    if (input.getVisibility() == View.GONE)
                        input.setVisibility(View.VISIBLE);
                }
            } else {
                delete.setVisibility(View.INVISIBLE);
                if (input.getVisibility() == View.GONE)
                    input.setVisibility(View.VISIBLE);
            }
        }
    };
}
