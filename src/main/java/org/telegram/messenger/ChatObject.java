package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/**
 * Helpers about groups. Every group of this app is a supergroup (megagroup).
 */
public class ChatObject {

    public static boolean isChannel(TLRPC.Chat chat) {
        // A null chat is not a channel. The megagroup flag alone decides.
        return chat != null && chat.megagroup;
    }

    public static boolean isChannel(int chatId, int currentAccount) {
        return isChannel(MessagesController.getInstance(currentAccount).getChat(chatId));
    }

    /** Whether the account may invite by link: the group's creator or an admin. */
    public static boolean canAddViaLink(TLRPC.Chat chat) {
        // Null gives false. Being the creator or an admin is enough on its own.
        return chat != null && (chat.creator || chat.admin);
    }
}
