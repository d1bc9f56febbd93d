/*
 * Edits and publishes a group notice. The text field starts with the notice passed in. Both the
 * Done item and leaving go through confirmation dialogs, and a confirmed publish sends a
 * GroupNoticeRequest for the chat with the trimmed text. On success it posts GroupNoticeChanged
 * with that text and closes. On failure it shows a toast and leaves the editor open with the text
 * kept.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;

public class GroupNoticeEditActivity extends BaseFragment {

    private int chat_id;
    /**
     * Set only when chat_id is nonzero; post reads its id and access_hash.
     */
    private TLRPC.Chat chat;
    private EditText content;
    private MessageDialog doneDialog;
    private MessageDialog exitDialog;
    private String notice;
    private LoadingDialog loadingDialog;

    public GroupNoticeEditActivity(Bundle arguments) {
        super(arguments);
    }

    @Override
    public boolean onFragmentCreate() {
        chat_id = arguments.getInt("chat_id", 0);
        if (chat_id != 0) {
            chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
        }
        notice = arguments.getString("notice", null);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupNotice", R.string.GroupNotice));
        actionBar.createMenu().addItem(1, LocaleController.getString("Done", R.string.Done), R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int i) {
                if (i == -1) {
                    // The back arrow asks before leaving, the same as the system back key.
                    exitDialog.show();
                } else if (i == 1) {
                    doneDialog.show();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_notice_edit, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        // Created after initView; post is reachable only through doneDialog, which needs this
        // view, so the dialog already exists when post runs.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent("公告发布中");
        return fragmentView;
    }

    void initView(View view) {
        content = (EditText) view.findViewById(R.id.content);
        exitDialog = new MessageDialog(getParentActivity());
        exitDialog.setMessageContent("退出本次编辑？");
        exitDialog.setCancleText("退出");
        exitDialog.setConfirmText("继续编辑");
        // In this dialog the confirm button keeps editing and the cancel button leaves the screen.
        exitDialog.setBottonClickListener(isConfirm -> {
            if (isConfirm) {
                exitDialog.dismiss();
            } else {
                finishFragment();
            }
        });
        doneDialog = new MessageDialog(getParentActivity());
        doneDialog.setMessageContent("发布公告会通知全部群成员，是否发布？");
        doneDialog.setCancleText("取消");
        doneDialog.setConfirmText("发布");
        // Confirming publishes; cancelling only closes the dialog.
        doneDialog.setBottonClickListener(isConfirm -> {
            if (isConfirm) {
                post();
            } else {
                doneDialog.dismiss();
            }
        });

        if (notice != null) {
            content.setText(notice);
        }
    }

    private void post() {
        // The text is trimmed, so input of only whitespace counts as empty and sends no request.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("内容不能为空");
        } else {
            loadingDialog.show();
            TLRPC.GroupNoticeRequest request = new TLRPC.GroupNoticeRequest();
            request.peerId = chat.id;
            request.peerType = 4;
            request.access_hash = chat.access_hash;
            request.group_notice = text;
            // The callback arrives off the UI thread and is moved onto it before touching the
            // dialogs or the fragment.
            ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                loadingDialog.dismiss();
                if (error == null) {
                    ToastUtil.show("发布成功");
                    // Sends the same trimmed text that was published, so GroupNoticeActivity shows
                    // exactly that.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupNoticeChanged, text);
                    finishFragment();
                } else {
                    // A timeout gets its own toast and any other error a generic one; in both
                    // cases the typed text stays for a retry.
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        ToastUtil.show("发布超时");
                    } else {
                        ToastUtil.show("发布失败");
                    }
                }

            }));
        }
    }

    @Override
    public boolean onBackPressed() {
        exitDialog.show();
        return false;
    }
}
