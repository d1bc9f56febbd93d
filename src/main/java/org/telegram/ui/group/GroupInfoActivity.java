/*
 * Shows a group's card reached through a QR code and lets the user ask to join it. The constructor
 * copies name, count, owner_id, qrcode_no and chat_id out of the Bundle, and createView shows the
 * passed name and count at once. When a code number exists, it starts a two-step lookup:
 * getChannelInfoByNo asks for the code's info, getChannelInfoById uses that reply's access_hash to
 * fetch the full channel, and setGroupInfo repaints the card. The join button sends the same
 * owner_id and code number, and handleJoinGroupResp routes the reply's ret_code to the chat, a
 * toast or a dialog. Each server error ends in showErrorMsg.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.TipDialog;

public class GroupInfoActivity extends BaseFragment {

    /**
     * These views are first filled from the Bundle values, then overwritten by setGroupInfo from
     * the server reply.
     */
    private BackupImageView channel_image;
    private TextView channel_name;
    private TextView channel_person_num;
    private TextView btn_request_join;

    /**
     * These are raw strings from the Bundle. channel_id and owner_id go through Integer.parseInt
     * before each request, so by then they must hold decimal integers.
     */
    private String channel_id;
    private String name;
    private String count;
    private String owner_id;
    private String qrcode_no;

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupInfo", R.string.GroupInfo));

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        View child = LayoutInflater.from(context).inflate(R.layout.activity_group_info, null);
        frameLayout.addView(child, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back arrow reports id -1; any other item id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // initView must run before the lookup starts, since setGroupInfo writes into the views it
        // binds.
        initView(child);

        // Without a code number nothing is fetched, and the card keeps only the Bundle's name and
        // count.
        if (!TextUtils.isEmpty(qrcode_no)) {
            getChannelInfoByNo();
        }

        return fragmentView;
    }

    private void initView(View view) {
        channel_image = view.findViewById(R.id.channel_image);
        channel_image.setRoundRadius(AndroidUtilities.dp(8));

        channel_name = view.findViewById(R.id.channel_name);
        // An empty or missing value leaves the layout's default text in place.
        if (!TextUtils.isEmpty(name)) {
            channel_name.setText(name);
        }

        channel_person_num = view.findViewById(R.id.channel_person_num);
        if (!TextUtils.isEmpty(count)) {
            channel_person_num.setText(count);
        }

        btn_request_join = view.findViewById(R.id.request_join);
        btn_request_join.setOnClickListener(v -> {
            // This sends the join request built from owner_id and qrcode_no. The button is live
            // while the card lookup is still running.
            joinGroup(null);
        });
    }

    /**
     * Bundle.getString returns null for a missing key, so each absent argument leaves its field
     * null.
     */
    public GroupInfoActivity(Bundle args) {
        super(args);

        name = args.getString("name");
        count = args.getString("count");
        owner_id = args.getString("owner_id");
        qrcode_no = args.getString("qrcode_no");
        channel_id = args.getString("chat_id");
    }


    /**
     * This is the second step of the lookup. channel_id comes from the Bundle, while access_hash
     * comes from the QR-code reply, falling back to 0 when that reply is null. A failure shows a
     * toast but keeps the screen open.
     */
    private void getChannelInfoById(TLRPC.TL_QRCodeInfoResp qrCodeInfo) {
        final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();
        TLRPC.TL_channels_getFullChannel channels_getFullChannel = new TLRPC.TL_channels_getFullChannel();
        TLRPC.TL_inputChannel inputChannel = new TLRPC.TL_inputChannel();
        inputChannel.channel_id = Integer.parseInt(channel_id);
        inputChannel.access_hash = qrCodeInfo == null ? 0 : qrCodeInfo.access_hash;
        channels_getFullChannel.channel = inputChannel;
        ConnectionsManager.getInstance(currentAccount).sendRequest(channels_getFullChannel, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                // The reply is handed to runOnUIThread before the dialog and views are touched.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (error == null) {
                            setGroupInfo((TLRPC.TL_messages_chatFull) response);
                        } else {
                            showErrorMsg(error.text);
                        }
                    }
                });
            }
        });
    }

    /**
     * This is the first step of the lookup, sent with owner_id and the code number from the
     * Bundle. On success, the reply goes straight to getChannelInfoById. On any error, the screen
     * closes after the message is shown.
     */
    private void getChannelInfoByNo() {
        final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();
        TLRPC.TL_admin_getQRCodeInfo qrCodeInfo = new TLRPC.TL_admin_getQRCodeInfo();
        qrCodeInfo.owner_id = Integer.parseInt(owner_id);
        qrCodeInfo.qrcode_no = qrcode_no;
        ConnectionsManager.getInstance(currentAccount).sendRequest(qrCodeInfo, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (error == null) {
                            getChannelInfoById((TLRPC.TL_QRCodeInfoResp) response);
                        } else {
                            String text=error.text;
                            // Only a 400 error whose text is exactly QRCODE_NO_EXPIRED gets the
                            // localized expiry message; other errors show the server's own text.
                            if(error.code == 400 && "QRCODE_NO_EXPIRED".equals(error.text)) {
                                text=LocaleController.getString("ExpireQrcode", R.string.ExpireQrcode);
                            }
                            showErrorMsg(text);
                            finishFragment();
                        }
                    }
                });
            }
        });
    }

    /**
     * The method returns with nothing changed when the reply carries no chats. Otherwise it stores
     * each chat in MessagesController first. The card then shows the first chat's title, its
     * participant count with a fixed suffix, and its small photo, with the default group drawable
     * as placeholder.
     */
    private void setGroupInfo(TLRPC.TL_messages_chatFull msg_chatFull) {
        if (msg_chatFull.chats.isEmpty()) return;
        for (TLRPC.Chat chat : msg_chatFull.chats) {
            MessagesController.getInstance(currentAccount).putChat(chat, false);
        }

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                channel_name.setText(msg_chatFull.chats.get(0).title);
                channel_person_num.setText(msg_chatFull.chats.get(0).participants_count + "人");
                channel_image.setImage(msg_chatFull.chats.get(0).photo.photo_small, "50_50",
                        getParentActivity().getResources().getDrawable(R.drawable.ic_head_default_group));
            }
        });
    }

    /**
     * Shows a loading dialog and sends the join request. A successful reply goes to
     * handleJoinGroupResp; a failed one only shows a toast and leaves the screen open.
     */
    private void joinGroup(TLRPC.TL_channel channel) {
        final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();
        TLRPC.TL_admin_sendGroupJoinQRCode qrCodeInfo = new TLRPC.TL_admin_sendGroupJoinQRCode();
        qrCodeInfo.owner_id = Integer.parseInt(owner_id);
        qrCodeInfo.qrcode_no = qrcode_no;

        ConnectionsManager.getInstance(currentAccount).sendRequest(qrCodeInfo, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (error == null) {
                            handleJoinGroupResp((TLRPC.TL_GroupJoinQRCodeResp) response);
                        } else {
                            showErrorMsg(error.text);
                        }
                    }
                });
            }
        });
    }

    /**
     * An empty or null message is replaced by the localized server-error text, so the toast is
     * never blank.
     */
    private void showErrorMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = LocaleController.getString("ServerError", R.string.ServerError);
        }
        Toast.makeText(getParentActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Only ret_code 2 leaves this screen open, showing a dialog for the user to dismiss. Codes 0
     * and 4 open ChatActivity for peer_id. Every other value, listed or not, shows a toast and
     * closes the screen.
     */
    private void handleJoinGroupResp(final TLRPC.TL_GroupJoinQRCodeResp resp) {
        if (resp.ret_code == 0 || resp.ret_code == 4) { //0、4-直接进群
            Bundle args = new Bundle();
            args.putInt("chat_id", resp.peer_id);
            presentFragment(new ChatActivity(args), true);

        } else if (resp.ret_code == 1) { //1-管理员审核中
            ToastUtil.show(LocaleController.getString("UnderReviewByAdmin", R.string.UnderReviewByAdmin));
            finishFragment();
        } else if (resp.ret_code == 2) {//2-禁止加群
            TipDialog dialog = new TipDialog(getParentActivity());
            dialog.setContent(LocaleController.getString("ForbidedJoinGroup", R.string.ForbidedJoinGroup));
            dialog.setBtn(LocaleController.getString("HadKnown", R.string.HadKnown));
            dialog.show();
        } else if (resp.ret_code == 3) {//3-无效码
            ToastUtil.show(LocaleController.getString("InvalidQrcode", R.string.InvalidQrcode));
            finishFragment();
        } else if (resp.ret_code == 5) {//5-管理员不允许邀请
            ToastUtil.show(LocaleController.getString("AdminDisallowInvite", R.string.AdminDisallowInvite));
            finishFragment();
        } else if (resp.ret_code == 6) {//6-二维码过期
            ToastUtil.show(LocaleController.getString("ExpireQrcode", R.string.ExpireQrcode));
            finishFragment();
        } else {
            ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
            finishFragment();
        }

    }

}
