package org.telegram.ui;

import android.os.Bundle;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.dialog.OpenRedPacketDialog;

import java.util.ArrayList;

/**
 * Where money meets a chat: the chat menu's entries for sending a red packet (and, to a user, a
 * transfer), and what tapping a red packet or transfer message opens.
 */
public class ChatWalletHelper {

    /** Adds "Red packet" and, in a chat with a user, "Transfer" to the chat menu. */
    public static void addMenuItems(BaseFragment chat, int userId, int chatId, ArrayList<CharSequence> items, ArrayList<Runnable> actions) {
        // items and actions stay parallel: the entry added here runs the action added next, so
        // both lists must grow together.
        items.add(LocaleController.getString("sendRedPacket", R.string.sendRedPacket));
        actions.add(() -> {
            Bundle args = new Bundle();
            // In a group the chat id alone is passed, never the user id.
            if (chatId != 0) {
                args.putInt("chat_id", chatId);
            } else {
                args.putInt("user_id", userId);
            }
            chat.presentFragment(new SendRedPacketActivity(args));
        });
        // A transfer is offered only in a chat with one user.
        if (chatId == 0) {
            items.add(LocaleController.getString("transfer", R.string.transfer));
            actions.add(() -> {
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                chat.presentFragment(new TransferActivity(args));
            });
        }
    }

    /** Opens the tapped red packet or transfer; false for any other message. */
    public static boolean openMessage(BaseFragment chat, MessageObject messageObject) {
        TLRPC.MessageMedia media = messageObject.messageOwner.media;
        if (media instanceof TLRPC.TL_messageMediaTransfer) {
            TLRPC.Peer to = messageObject.messageOwner.to_id;
            // The name shown is that of the user in to_id; with no to_id, user 0 is looked up.
            TLRPC.User receiver = MessagesController.getInstance(chat.getCurrentAccount()).getUser(to != null ? to.user_id : 0);
            Bundle args = new Bundle();
            args.putInt("flowing_id", ((TLRPC.TL_messageMediaTransfer) media).flowing_id);
            args.putString("name", UserObject.getUserName(receiver));
            chat.presentFragment(new TransferDetailActivity(args));
            return true;
        }
        if (media instanceof TLRPC.TL_messageMediaRedPacket) {
            openRedPacket(chat, messageObject.getFromId(), ((TLRPC.TL_messageMediaRedPacket) media).flowing_id);
            return true;
        }
        return false;
    }

    private static void showDetail(BaseFragment chat, int flowingId) {
        Bundle args = new Bundle();
        args.putInt("flowing_id", flowingId);
        chat.presentFragment(new RedPacketDetailActivity(args));
    }

    /**
     * Shows who got a red packet the user already took (or sent to one person); otherwise the
     * red packet, to be opened while there is some left.
     */
    private static void openRedPacket(BaseFragment chat, int senderId, int flowingId) {
        int account = chat.getCurrentAccount();
        int self = UserConfig.getInstance(account).getClientUserId();
        TLRPC.TL_walletGetFlowingPackStateReq req = new TLRPC.TL_walletGetFlowingPackStateReq();
        req.flowing_id = flowingId;
        // The state and open requests both use flowing_type 1 for the same packet.
        req.flowing_type = 1;
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Nothing is shown if the request failed or the fragment has left its activity
            // meanwhile.
            if (error != null || chat.getParentActivity() == null) {
                return;
            }
            TLRPC.TL_walletGetFlowingStateResp state = (TLRPC.TL_walletGetFlowingStateResp) response;
            // The sender of a redpack_type 1 packet goes straight to the details; for other types,
            // the sender can still open one.
            boolean taken = senderId == self && state.redpack_type == 1;
            for (TLRPC.TL_walletFlowingReceiver receiver : state.receivers) {
                taken |= receiver.user != null && receiver.user.id == self;
            }
            if (taken) {
                showDetail(chat, flowingId);
                return;
            }
            OpenRedPacketDialog dialog = new OpenRedPacketDialog(chat.getParentActivity(), senderId);
            dialog.show();
            // 3 shows it as expired, any other non-zero state as finished, and only 0 shows the
            // remark with an open button.
            if (state.state == 3) {
                dialog.setOverTime();
            } else if (state.state != 0) {
                dialog.setComplete();
            } else {
                dialog.setTvMsg(state.remark);
            }
            dialog.setDetailClick(v -> {
                dialog.dismiss();
                showDetail(chat, flowingId);
            });
            dialog.setOpenClick(v -> {
                TLRPC.TL_walletOpenFlowingPackReq open = new TLRPC.TL_walletOpenFlowingPackReq();
                open.flowing_id = flowingId;
                open.flowing_type = 1;
                ConnectionsManager.getInstance(account).sendRequest(open, (result, openError) -> AndroidUtilities.runOnUIThread(() -> {
                    // On an error the dialog stays as it was.
                    if (openError != null) {
                        return;
                    }
                    // Only TL_boolTrue counts as opened; any other reply is shown as nothing left.
                    if (result instanceof TLRPC.TL_boolTrue) {
                        dialog.dismiss();
                        showDetail(chat, flowingId);
                    } else {
                        dialog.setComplete();
                    }
                }));
            });
        }));
    }
}
