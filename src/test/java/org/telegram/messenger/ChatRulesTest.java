/*
 * Checks chat rules end to end against a BackendServer seeded from stubs/server/seed.json. Each
 * request is sent over HTTP as JSON in the name of a chosen user, and the test asserts on the
 * answer or on the server's in-memory state. The server tests cover sending checks, dialogs and
 * history paging, read markers delivered through getDifference, and call states. The last test
 * feeds messages and updates straight into MessagesController and reads back the controller,
 * MessagesStorage and MessageObject. Each test starts its own server, and stop() shuts it down
 * after each test.
 */
package org.telegram.messenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.server.BackendServer;
import org.telegram.server.Seed;
import org.telegram.tgnet.TLJson;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of chats: the server's checks, dialogs, read markers, updates, calls; the app's dialog state. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * Set by start() so that stop() can shut the server down even when a test fails midway.
     */
    private BackendServer server;

    private BackendServer start() throws Exception {
        // The seed file is read as UTF-8, relative to the working directory.
        server = new BackendServer(Seed.parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8))).start(0);
        return server;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Sends the request as userId; the answer (a TL_error on failure). */
    private TLObject call(int userId, TLObject request) throws Exception {
        // Binding "session" + userId to the user before each request lets a test speak for any
        // user without signing in; the same string then goes out as the X-Session header.
        server.bind("session" + userId, userId);
        Request http = new Request.Builder().url(server.getUrl() + "/api").header("X-Session", "session" + userId)
                .post(RequestBody.create(MediaType.parse("application/json"), TLJson.toJson(request))).build();
        // try-with-resources closes the response once its body is read; a failing request comes
        // back as a TL_error object, which error() picks out.
        try (Response response = new OkHttpClient().newCall(http).execute()) {
            return TLJson.fromJson(response.body().string());
        }
    }

    private static String error(TLObject answer) {
        // Any answer that is not a TL_error gives null, so asserting null checks success.
        return answer instanceof TLRPC.TL_error ? ((TLRPC.TL_error) answer).text : null;
    }

    private static TLRPC.TL_messages_sendMessage text(TLRPC.Peer peer, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = peer;
        req.message = text;
        return req;
    }

    private static TLRPC.Peer user(int id) {
        return MessagesController.getPeer(id);
    }

    private static TLRPC.Peer group(int id) {
        // The id is negated before getPeer, which is the same sign a group's dialog id carries,
        // for example -2001.
        return MessagesController.getPeer(-id);
    }

    @Test
    public void serverChecksPeersMembershipAndRights() throws Exception {
        start();
        // Text of only spaces is refused as empty, an unknown user id as an invalid peer, a
        // non-member writing to group 2001 as private, and a red-packet media as invalid media.
        assertEquals("MESSAGE_EMPTY", error(call(1001, text(user(1002), "  "))));
        assertEquals("PEER_ID_INVALID", error(call(1001, text(user(4242), "hi"))));
        assertEquals("CHANNEL_PRIVATE", error(call(1004, text(group(2001), "let me in"))));
        TLRPC.TL_messages_sendMessage packet = text(user(1002), "");
        packet.media = new TLRPC.TL_messageMediaRedPacket();
        assertEquals("MEDIA_INVALID", error(call(1001, packet)));

        // Changing the seeded state in place bans sending for ordinary members, yet user 1002's
        // message still goes through, so that sender is not held by the default ban.
        server.state.chat(2001).default_banned_rights.send_messages = true;
        assertEquals("CHAT_WRITE_FORBIDDEN", error(call(1001, text(group(2001), "hello"))));
        TLObject byCreator = call(1002, text(group(2001), "Quiet please"));
        assertTrue(byCreator instanceof TLRPC.TL_message);
        // Every other member gets it as an update; the sender does not.
        for (int member : new int[]{1001, 1003, 1005}) {
            ArrayList<TLRPC.Update> pending = server.state.updates.get(member);
            assertTrue(pending.get(pending.size() - 1) instanceof TLRPC.TL_updateNewMessage);
        }
        // A null entry means the sender has no pending update list at all.
        assertEquals(null, server.state.updates.get(1002));

        // With screenshots turned off in the group, the notice is refused there. The same request
        // in a one-to-one chat still yields a message whose action is the screenshot notice.
        server.state.chat(2001).default_banned_rights.screenShot = false;
        TLRPC.TL_messages_sendScreenshotNotification shot = new TLRPC.TL_messages_sendScreenshotNotification();
        shot.peer = group(2001);
        assertEquals("SCREENSHOT_NOTICE_OFF", error(call(1001, shot)));
        shot.peer = user(1002);
        assertTrue(((TLRPC.Message) call(1001, shot)).action instanceof TLRPC.TL_messageActionScreenShotNotice);
    }

    @Test
    public void dialogsHistoryReadMarkersAndUpdates() throws Exception {
        start();
        // 1002 sends two texts to 1001 before 1001 lists its dialogs, so the new ones sit on top
        // of the seeded messages.
        call(1002, text(user(1001), "one"));
        TLRPC.TL_message two = (TLRPC.TL_message) call(1002, text(user(1001), "two"));
        TLRPC.TL_messages_dialogs dialogs = (TLRPC.TL_messages_dialogs) call(1001, new TLRPC.TL_messages_getDialogs());
        TLRPC.TL_dialog withNa = null;
        for (TLRPC.TL_dialog dialog : dialogs.dialogs) {
            if (dialog.id == 1002) {
                withNa = dialog;
            }
        }
        // Read up to message 2 in the seed: the photo (3) and the two new ones are unread.
        assertEquals(3, withNa.unread_count);
        // top_message is the newest message, the second one sent. read_inbox_max_id keeps the
        // seed's value 2 because 1001 has read nothing yet.
        assertEquals(two.id, withNa.top_message);
        assertEquals(2, withNa.read_inbox_max_id);
        // The group's dialog is found under -2001, with one unread message from the seed.
        assertEquals(1, findDialog(dialogs, -2001).unread_count);
        // Lei is in no group and has no messages.
        assertTrue(((TLRPC.TL_messages_dialogs) call(1004, new TLRPC.TL_messages_getDialogs())).dialogs.isEmpty());

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = user(1002);
        // Paging runs from the newest down. With limit 2 the page is the two new messages, newest
        // first. Then the older one's id is used as offset_id, which is exclusive, with limit 10:
        // that returns the three seeded messages ending with id 1, so the history holds five in
        // all.
        history.limit = 2;
        TLRPC.TL_messages_messages page = (TLRPC.TL_messages_messages) call(1001, history);
        assertEquals(two.id, page.messages.get(0).id);
        assertEquals(2, page.messages.size());
        history.offset_id = page.messages.get(1).id;
        history.limit = 10;
        page = (TLRPC.TL_messages_messages) call(1001, history);
        assertEquals(3, page.messages.size());
        assertEquals(1, page.messages.get(2).id);

        TLRPC.TL_messages_readHistory read = new TLRPC.TL_messages_readHistory();
        read.peer = user(1002);
        read.max_id = two.id;
        // After 1001 reads up to the second new message, 1002 gets one outbox-read update naming
        // 1001 and that id. A second getDifference is empty because the first one drained the
        // pending updates.
        call(1001, read);
        TLRPC.TL_updates_difference forNa = (TLRPC.TL_updates_difference) call(1002, new TLRPC.TL_updates_getDifference());
        TLRPC.TL_updateReadHistoryOutbox outbox = (TLRPC.TL_updateReadHistoryOutbox) forNa.updates.get(0);
        assertEquals(1001, outbox.peer.user_id);
        assertEquals(two.id, outbox.max_id);
        assertTrue(((TLRPC.TL_updates_difference) call(1002, new TLRPC.TL_updates_getDifference())).updates.isEmpty());
        // The sender's own dialog list now shows the peer's read position as read_outbox_max_id.
        assertEquals(two.id, findDialog((TLRPC.TL_messages_dialogs) call(1002, new TLRPC.TL_messages_getDialogs()), 1001).read_outbox_max_id);
        // The new messages reached 1001 as updates, with their senders.
        TLRPC.TL_updates_difference forWei = (TLRPC.TL_updates_difference) call(1001, new TLRPC.TL_updates_getDifference());
        assertEquals(2, of(forWei, TLRPC.TL_updateNewMessage.class).size());
        assertEquals(1002, forWei.users.get(0).id);
    }

    /** The updates of one kind, in order. */
    private static <T extends TLRPC.Update> ArrayList<T> of(TLRPC.TL_updates_difference difference, Class<T> type) {
        // Keeps the order of difference.updates and skips every update of another class.
        ArrayList<T> result = new ArrayList<>();
        for (TLRPC.Update update : difference.updates) {
            if (type.isInstance(update)) {
                result.add(type.cast(update));
            }
        }
        return result;
    }

    private static TLRPC.TL_dialog findDialog(TLRPC.TL_messages_dialogs dialogs, long id) {
        // Returns null when no dialog has the id; the caller then fails with a
        // NullPointerException on the field read.
        for (TLRPC.TL_dialog dialog : dialogs.dialogs) {
            if (dialog.id == id) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void callsAreBusyWhileEitherSideTalksAndCountOnlyAnswered() throws Exception {
        start();
        TLRPC.TL_phone_requestCall req = new TLRPC.TL_phone_requestCall();
        req.user_id = 1001;
        // A user calling itself is refused, while a call to 1002 starts in the waiting state.
        assertEquals("USER_ID_INVALID", error(call(1001, req)));
        req.user_id = 1002;
        TLRPC.TL_phoneCall first = (TLRPC.TL_phoneCall) call(1001, req);
        assertEquals("waiting", first.state);
        // The callee's stand-in answered: the caller learns it from its updates.
        TLRPC.TL_updates_difference difference = (TLRPC.TL_updates_difference) call(1001, new TLRPC.TL_updates_getDifference());
        assertEquals("accepted", of(difference, TLRPC.TL_updatePhoneCall.class).get(0).phone_call.state);
        // While 1001 and 1002 are in the accepted call, a new call to either of them is answered
        // with a busy call rather than an error: from 1003 to the caller, and from 1005 to the
        // callee.
        req.user_id = 1001;
        assertEquals("busy", ((TLRPC.TL_phoneCall) call(1003, req)).state);
        req.user_id = 1002;
        assertEquals("busy", ((TLRPC.TL_phoneCall) call(1005, req)).state);

        TLRPC.TL_phone_discardCall discard = new TLRPC.TL_phone_discardCall();
        discard.id = first.id;
        discard.duration = 42;
        // Only a participant can end the call: 1003 is refused. The callee's discard ends it with
        // the duration it sent, 42, and the caller sees the discarded state in its next
        // difference.
        assertEquals("CALL_PEER_INVALID", error(call(1003, discard)));
        TLRPC.TL_phoneCall ended = (TLRPC.TL_phoneCall) call(1002, discard);
        assertEquals("discarded", ended.state);
        assertEquals(42, ended.duration);
        assertEquals("discarded", of((TLRPC.TL_updates_difference) call(1001, new TLRPC.TL_updates_getDifference()), TLRPC.TL_updatePhoneCall.class).get(0).phone_call.state);
        // Once the call has ended, 1002 is free again, so 1003's call to it waits instead of being
        // busy.
        assertEquals("waiting", ((TLRPC.TL_phoneCall) call(1003, req)).state);
    }

    @Test
    public void appKeepsDialogsUnreadMutesAndEvents() throws Exception {
        TestServer.start("{\"signed_in\": 1001, \"users\": [{\"id\": 1001, \"first_name\": \"Wei\"}]}").stop();
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = 1001;
        // Makes 1001 the signed-in user, which decides which messages count as outgoing and which
        // dialog a private message belongs to.
        UserConfig.getInstance(0).setCurrentUser(self);
        MessagesController controller = MessagesController.getInstance(0);
        ArrayList<TLRPC.Message> messages = new ArrayList<>();
        messages.add(message(7, 1002, user(1001), "hi"));
        messages.add(message(8, 1001, user(1002), "hello"));
        messages.add(message(9, 1003, group(2001), "all"));
        // Message 7 from 1002 to the account makes dialog 1002 unread 1. Message 8 is the
        // account's own reply and moves that dialog's read-inbox marker to 8. Message 9 in group
        // 2001 is the newest, so its dialog comes first in dialogs.
        controller.processNewMessages(messages);
        assertEquals(1, controller.dialogs_dict.get(1002).unread_count);
        assertEquals(9, controller.dialogs.get(0).top_message);
        assertEquals(8, (int) controller.dialogs_read_inbox_max.get(1002L));
        // The same message again (e.g. fetched twice) changes nothing.
        ArrayList<TLRPC.Message> again = new ArrayList<>();
        again.add(message(7, 1002, user(1001), "hi"));
        controller.processNewMessages(again);
        assertEquals(1, controller.dialogs_dict.get(1002).unread_count);
        // Ids count within a dialog: the group's message 7 is stored beside the chat's message 7.
        ArrayList<TLRPC.Message> sameId = new ArrayList<>();
        sameId.add(message(7, 1003, group(2001), "same id"));
        controller.processNewMessages(sameId);
        // Storage writes run on the storage queue, so the test polls until the group's two
        // messages, 9 and 7, can be read; dialog 1002 likewise holds 7 and 8.
        assertTrue(TestServer.waitFor(() -> MessagesStorage.getInstance(0).getMessages(-2001, 0, 10).size() == 2));
        assertEquals(2, MessagesStorage.getInstance(0).getMessages(1002, 0, 10).size());

        MessageObject photo = new MessageObject(0, message(10, 1002, user(1001), ""), false);
        // The type is worked out when the MessageObject is built: a message without media is text.
        // Only a new MessageObject over the same message sees the photo media added afterwards.
        assertEquals(MessageObject.TYPE_TEXT, photo.type);
        photo.messageOwner.media = new TLRPC.TL_messageMediaPhoto();
        assertEquals(MessageObject.TYPE_PHOTO, new MessageObject(0, photo.messageOwner, false).type);
        // A message from 1002 to the account belongs to dialog 1002, and any message to group 2001
        // belongs to dialog -2001.
        assertEquals(1002, photo.getDialogId());
        assertEquals(-2001, MessageObject.getDialogId(message(11, 1001, group(2001), "x")));

        assertFalse(controller.isDialogMuted(1002));
        // notify2 set to 3, with an end time one hour ahead in Unix seconds, mutes the dialog.
        // Moving the end time to 1000 seconds, long past, unmutes it while notify2 stays 3.
        MessagesController.getNotificationsSettings(0).edit().putInt("notify2_1002", 3)
                .putInt("notifyuntil_1002", (int) (System.currentTimeMillis() / 1000) + 3600).commit();
        assertTrue(controller.isDialogMuted(1002));
        MessagesController.getNotificationsSettings(0).edit().putInt("notifyuntil_1002", 1000).commit();
        assertFalse(controller.isDialogMuted(1002));

        TLRPC.TL_updateEvent event = new TLRPC.TL_updateEvent();
        event.event = "GroupNotifNumPush";
        event.ints.add(5);
        // A one-slot array lets the observer lambda hand the posted arguments back to the test.
        Object[][] got = new Object[1][];
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> got[0] = args, NotificationCenter.GroupNotifNumPush);
        ArrayList<TLRPC.Update> updates = new ArrayList<>();
        updates.add(event);
        // An event update named GroupNotifNumPush stores its first int, 5, in
        // ApplicationLoader.newGroupNotifyNum and posts it as the first argument of the
        // notification.
        controller.processUpdates(updates);
        assertEquals(5, ApplicationLoader.newGroupNotifyNum);
        assertEquals(5, got[0][0]);
    }

    private static TLRPC.TL_message message(int id, int from, TLRPC.Peer to, String text) {
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = id;
        message.from_id = from;
        message.to_id = to;
        // The date equals the id, so dates rise with ids and date order matches id order.
        message.date = id;
        message.message = text;
        return message;
    }
}
