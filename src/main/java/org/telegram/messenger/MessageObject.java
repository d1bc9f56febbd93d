/*
 * Wraps a TLRPC.Message for the screens. The constructor chooses one type code and a label text by
 * testing, in order, for a service action, photo media, document media refined by its attributes,
 * red packet, transfer and venue media, and otherwise plain text. Service labels name the sender
 * through the MessagesController and UserConfig of the account passed in. getDialogId derives the
 * dialog id once and stores it on the message; the other getters read messageOwner or its
 * document.
 */
package org.telegram.messenger;

import com.legocity.longchat.R;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * A message as the screens show it: its kind (type), the text shown for it (messageText) and,
 * for photos and videos, the sizes to show (photoThumbs).
 */
public class MessageObject {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_FILE = 9;
    public static final int TYPE_SERVICE = 10;
    public static final int TYPE_MUSIC = 14;
    public static final int TYPE_RED_PACKET = 20;
    public static final int TYPE_TRANSFER = 21;
    public static final int TYPE_LOCATION = 22;

    public int currentAccount;
    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    public int type;
    /**
     * This is null for service, text, red packet, transfer and location messages. For a photo it
     * is a new list of the photo's sizes, or an empty list when the photo is null. For a document
     * it holds the thumb alone, or is empty.
     */
    public ArrayList<TLRPC.PhotoSize> photoThumbs;

    public MessageObject(int account, TLRPC.Message message, boolean generateLayout) {
        currentAccount = account;
        messageOwner = message;
        TLRPC.MessageMedia media = message.media;
        // The action test comes first, so a message carrying both an action and media is a service
        // message.
        if (message.action != null) {
            type = TYPE_SERVICE;
            messageText = serviceText(message);
        } else if (media instanceof TLRPC.TL_messageMediaPhoto) {
            type = TYPE_PHOTO;
            messageText = LocaleController.getString("AttachPhoto", R.string.AttachPhoto);
            TLRPC.Photo photo = ((TLRPC.TL_messageMediaPhoto) media).photo;
            // This is a new list, so changes to photoThumbs leave photo.sizes as it is.
            photoThumbs = photo != null ? new ArrayList<>(photo.sizes) : new ArrayList<>();
        } else if (media instanceof TLRPC.TL_messageMediaDocument && ((TLRPC.TL_messageMediaDocument) media).document != null) {
            TLRPC.Document document = ((TLRPC.TL_messageMediaDocument) media).document;
            photoThumbs = new ArrayList<>();
            if (document.thumb != null) {
                photoThumbs.add(document.thumb);
            }
            // File is the default; the attribute loop below may turn it into video, voice or
            // music.
            type = TYPE_FILE;
            messageText = LocaleController.getString("AttachDocument", R.string.AttachDocument);
            // The loop does not stop at a match, so the last video or audio attribute wins:
            // attributes [video, voice audio] give TYPE_VOICE.
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (attribute instanceof TLRPC.TL_documentAttributeVideo) {
                    type = TYPE_VIDEO;
                    messageText = LocaleController.getString("AttachVideo", R.string.AttachVideo);
                } else if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                    type = attribute.voice ? TYPE_VOICE : TYPE_MUSIC;
                    messageText = LocaleController.getString(attribute.voice ? "AttachAudio" : "AttachMusic", attribute.voice ? R.string.AttachAudio : R.string.AttachMusic);
                }
            }
        } else if (media instanceof TLRPC.TL_messageMediaRedPacket) {
            type = TYPE_RED_PACKET;
            String remark = ((TLRPC.TL_messageMediaRedPacket) media).remark;
            // The remark, if any, follows the label with no separator; a null remark adds nothing.
            messageText = LocaleController.getString("AttachRedPacket", R.string.AttachRedPacket) + (remark != null ? remark : "");
        } else if (media instanceof TLRPC.TL_messageMediaTransfer) {
            type = TYPE_TRANSFER;
            messageText = LocaleController.getString("AttachTransfer", R.string.AttachTransfer);
        } else if (media instanceof TLRPC.TL_messageMediaVenue) {
            type = TYPE_LOCATION;
            messageText = LocaleController.getString("AttachLocation", R.string.AttachLocation) + (media.title != null ? media.title : "");
        } else {
            type = TYPE_TEXT;
            // This branch is also reached by media of other kinds, and by document media whose
            // document is null, since these fail the branches above.
            messageText = message.message != null ? message.message : "";
        }
    }

    private String serviceText(TLRPC.Message message) {
        TLRPC.User from = MessagesController.getInstance(currentAccount).getUser(message.from_id);
        // The account's own messages use the FromYou text; others use the in-memory user with that
        // from_id.
        String name = message.from_id == UserConfig.getInstance(currentAccount).getClientUserId()
                ? LocaleController.getString("FromYou", R.string.FromYou) : UserObject.getUserName(from);
        TLRPC.MessageAction action = message.action;
        if (action instanceof TLRPC.TL_messageActionScreenShotNotice) {
            return LocaleController.formatString("ActionTakeScreenshot", R.string.ActionTakeScreenshot, name);
        } else if (action instanceof TLRPC.TL_messageActionRedPacket) {
            return LocaleController.formatString("ActionRedPacketOpened", R.string.ActionRedPacketOpened, name);
        } else if (action instanceof TLRPC.TL_messageActionGroupTransfer) {
            return LocaleController.formatString("ActionGroupTransfer", R.string.ActionGroupTransfer, name);
        } else if (action instanceof TLRPC.TL_messageActionGroupKickOut) {
            return LocaleController.formatString("ActionGroupKickOut", R.string.ActionGroupKickOut, name);
        } else if (action instanceof TLRPC.TL_messageActionGroupAdminRights) {
            return LocaleController.formatString("ActionGroupAdminRights", R.string.ActionGroupAdminRights, name);
        } else if (action instanceof TLRPC.TL_messageActionGroupDefaultBannedRights) {
            return LocaleController.formatString("ActionGroupBannedRights", R.string.ActionGroupBannedRights, name);
        }
        // Actions not listed above fall back to the message text, or to an empty string when it is
        // null.
        return message.message != null ? message.message : "";
    }

    /**
     * The dialog a message belongs to: -chat id for a group, else the other user's id. Computed
     * once from the peer and kept in dialog_id.
     */
    public static long getDialogId(TLRPC.Message message) {
        // The id is computed only while dialog_id is 0 and to_id is set; any other stored value is
        // returned as is. A caller that wants it derived afresh must set dialog_id to 0 first, as
        // processNewMessages does.
        if (message.dialog_id == 0 && message.to_id != null) {
            if (message.to_id.chat_id != 0) {
                // Groups are negative: chat_id 42 gives -42.
                message.dialog_id = -message.to_id.chat_id;
            } else {
                // Both sides of a private chat land in one dialog: the account sending to user 9
                // (out, to_id.user_id 9) and user 9 writing to it (from_id 9) both give 9.
                message.dialog_id = message.out ? message.to_id.user_id : message.from_id;
            }
        }
        return message.dialog_id;
    }

    public long getDialogId() {
        return getDialogId(messageOwner);
    }

    public int getId() {
        return messageOwner.id;
    }

    public int getFromId() {
        return messageOwner.from_id;
    }

    public boolean isOut() {
        return messageOwner.out;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /** The document of a voice, video, music or file message, else null. */
    public TLRPC.Document getDocument() {
        return messageOwner.media instanceof TLRPC.TL_messageMediaDocument ? ((TLRPC.TL_messageMediaDocument) messageOwner.media).document : null;
    }

    /** The length in seconds of a voice, music or video message. */
    public int getDuration() {
        // Returns the first nonzero duration among the attributes; no document, or no attribute
        // with a duration, gives 0.
        TLRPC.Document document = getDocument();
        if (document != null) {
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (attribute.duration != 0) {
                    return attribute.duration;
                }
            }
        }
        return 0;
    }
}
