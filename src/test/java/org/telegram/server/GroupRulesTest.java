/*
 * Drives the group handlers of BackendServer end to end. Each test seeds a fresh server from one
 * JSON fixture and binds a session "u<n>" to each number 1 to 12. It then sends TL requests as
 * chosen users through TestServer and checks either the error text of the reply or server.state
 * directly. server.state holds members, creator, admins, blacklist, QR codes, join applications
 * and the updates queued per user. Tests may also write that state between requests, for example
 * default banned rights or QR codes. setUp and tearDown give each test its own server, so no test
 * sees another's changes.
 */
package org.telegram.server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TestServer;
import org.telegram.tgnet.TLRPC;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The backend's group rules: who may change what, the admins' limit, the blacklist, joining by
 * invitation and by QR code (with and without approval), applications, leaving.
 * Group 10: creator 1, admin 2, members 3, 4, 7, 8, 9; users 5, 11 and 12 are outside (11 lets no
 * one add it to groups), user 6 is on its blacklist.
 */
public class GroupRulesTest {

    /**
     * Replaced in every setUp, so the state each test reads starts from the seed below.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Group 10 has access_hash 77, which every request below repeats. User 11's privacy map
        // holds a TL_privacyValueDisallowAll rule under key 1, which later makes inviting 11 fail.
        // The nickname seeded for member 3 in group 10 is what getFullChannel returns for that
        // user.
        server = new BackendServer(Seed.parse("{\"signed_in\": 1, \"users\": [{\"id\": 1, \"first_name\": \"Ann\"}, {\"id\": 2, \"first_name\": \"Bob\"},"
                + " {\"id\": 3, \"first_name\": \"Cy\"}, {\"id\": 4, \"first_name\": \"Di\"}, {\"id\": 5, \"first_name\": \"Ed\"}, {\"id\": 6, \"first_name\": \"Fay\"},"
                + " {\"id\": 7, \"first_name\": \"Gil\"}, {\"id\": 8, \"first_name\": \"Hal\"}, {\"id\": 9, \"first_name\": \"Ivy\"},"
                + " {\"id\": 11, \"first_name\": \"Kai\"}, {\"id\": 12, \"first_name\": \"Lu\"}],"
                + " \"chats\": [{\"id\": 10, \"title\": \"Club\", \"access_hash\": 77, \"megagroup\": true}],"
                + " \"chat_members\": {\"10\": [1, 2, 3, 4, 7, 8, 9]}, \"chat_creator\": {\"10\": 1}, \"chat_admins\": {\"10\": [2]},"
                + " \"chat_banned\": {\"10\": [6]}, \"chat_nicknames\": {\"10\": {\"3\": \"Cyclist\"}},"
                + " \"privacy\": {\"11\": {\"1\": [{\"@type\": \"TL_privacyValueDisallowAll\"}]}}}")).start(0);
        // Binds a session name for every number from 1 to 12, so send can address any user by its
        // id alone.
        for (int user = 1; user <= 12; user++) {
            server.bind("u" + user, user);
        }
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so the next test's server begins from the seed alone.
        server.stop();
    }

    /**
     * Maps a user id to its bound session name "u" + id.
     */
    private TLObject send(int user, TLObject request) throws Exception {
        return TestServer.send(server, "u" + user, request);
    }

    /**
     * Any reply that is not a TL_error gives null, so assertNull(error(...)) only proves the
     * request was accepted, whatever type the answer has.
     */
    private String error(int user, TLObject request) throws Exception {
        TLObject answer = send(user, request);
        return answer instanceof TLRPC.TL_error ? ((TLRPC.TL_error) answer).text : null;
    }

    /**
     * Builds a new object on every call. Because of that, the test that sets a wrong access_hash
     * on one request's channel leaves every other request untouched.
     */
    private static TLRPC.InputChannel club() {
        TLRPC.TL_inputChannel channel = new TLRPC.TL_inputChannel();
        channel.channel_id = 10;
        channel.access_hash = 77;
        return channel;
    }

    /**
     * The add flag goes into admin_rights.add_admins. The tests show true adding the listed ids as
     * admins and false removing them.
     */
    private static TLRPC.TL_channels_editAdmin admins(boolean add, int... ids) {
        TLRPC.TL_channels_editAdmin req = new TLRPC.TL_channels_editAdmin();
        req.channel = club();
        req.admin_rights = new TLRPC.TL_channelAdminRights();
        req.admin_rights.add_admins = add;
        for (int id : ids) {
            TLRPC.TL_inputUser user = new TLRPC.TL_inputUser();
            user.user_id = id;
            req.users.add(user);
        }
        return req;
    }

    /**
     * Invites exactly one user id into group 10.
     */
    private static TLRPC.TL_channels_inviteToChannel invite(int id) {
        TLRPC.TL_channels_inviteToChannel req = new TLRPC.TL_channels_inviteToChannel();
        req.channel = club();
        TLRPC.TL_inputUser user = new TLRPC.TL_inputUser();
        user.user_id = id;
        req.users.add(user);
        return req;
    }

    /**
     * peer_type 4 with peer_id 10 names the group here and in the QR codes. As the tests show,
     * kick type 2 removes the member and also puts it in chat_banned.
     */
    private static TLRPC.GroupKickOutRequest kick(int type, int id) {
        TLRPC.GroupKickOutRequest req = new TLRPC.GroupKickOutRequest();
        req.peer_id = 10;
        req.peer_type = 4;
        req.access_hash = 77;
        req.kick_type = type;
        req.kicked_ids.add(id);
        return req;
    }

    /**
     * Casts the reply directly, so an error reply fails the test with a ClassCastException instead
     * of returning a code.
     */
    private TLRPC.TL_GroupJoinQRCodeResp scan(int user, String code) throws Exception {
        TLRPC.TL_admin_sendGroupJoinQRCode req = new TLRPC.TL_admin_sendGroupJoinQRCode();
        req.owner_id = 10;
        req.qrcode_no = code;
        return (TLRPC.TL_GroupJoinQRCodeResp) send(user, req);
    }

    /**
     * Writes the code straight into server.state, bypassing any request. until is in Unix seconds;
     * a code added with 0 is still accepted by the last scan of the QR test.
     */
    private void addCode(String no, int until) {
        TLRPC.TL_QRCodeInfoResp code = new TLRPC.TL_QRCodeInfoResp();
        code.peer_id = 10;
        code.peer_type = 4;
        code.qrcode_no = no;
        code.qrcode_until = until;
        server.state.qrcodes.add(code);
    }

    /**
     * Keeps the first int of the last GroupNotifNumPush event queued for the user. It returns -1
     * when none was queued, so an expected count of 1 fails if no push arrived.
     */
    private int pendingNotifNum(int user) {
        int num = -1;
        for (TLRPC.Update update : server.state.updates.getOrDefault(user, new java.util.ArrayList<>())) {
            if (update instanceof TLRPC.TL_updateEvent && "GroupNotifNumPush".equals(((TLRPC.TL_updateEvent) update).event)) {
                num = ((TLRPC.TL_updateEvent) update).ints.get(0);
            }
        }
        return num;
    }

    @Test
    public void onlyTheCreatorChangesAdminsAndThereAreAtMostFive() throws Exception {
        // Admin 2 is not the creator, so it may not change admins. The creator naming outsider 5
        // fails on membership.
        assertEquals("NO_EDIT_CHAT_PERMISSION", error(2, admins(true, 3)));
        assertEquals("USER_NOT_PARTICIPANT", error(1, admins(true, 5)));
        // The one existing admin plus five new ones makes 6, over the limit of 5. The next
        // assertion shows that nothing of the batch was added.
        assertEquals("ADMINS_TOO_MUCH", error(1, admins(true, 3, 4, 7, 8, 9)));
        assertEquals(Arrays.asList(2), server.state.chat_admins.get(10));
        // 1 + 4 = 5 admins, which is exactly the limit and is accepted.
        assertNull(error(1, admins(true, 3, 4, 7, 8)));
        assertEquals(5, server.state.chat_admins.get(10).size());
        // After 2 is removed, the list keeps the remaining admins in the order they were added.
        assertNull(error(1, admins(false, 2)));
        assertEquals(Arrays.asList(3, 4, 7, 8), server.state.chat_admins.get(10));
        // the admin taken off is told, so that its management screens close
        assertTrue(server.state.updates.get(2).stream().anyMatch(u -> u instanceof TLRPC.TL_updateEvent
                && "GroupPermissionChanged".equals(((TLRPC.TL_updateEvent) u).event) && ((TLRPC.TL_updateEvent) u).ints.get(0) == 2));
    }

    @Test
    public void adminsKickMembersButNotEachOtherAndTheBlacklistKeepsThemOut() throws Exception {
        // Member 3 is not an admin, so it may not kick.
        assertEquals("NO_EDIT_CHAT_PERMISSION", error(3, kick(1, 4)));
        // Admin 2 cannot kick the creator.
        assertEquals("USER_ADMIN_INVALID", error(2, kick(1, 1)));
        assertNull(error(1, kick(1, 2)));
        assertNull(error(1, admins(true, 3, 7)));
        // Admin 3 cannot kick fellow admin 7.
        assertEquals("USER_ADMIN_INVALID", error(3, kick(1, 7)));
        assertNull(error(3, kick(2, 4)));
        // Kick type 2 both removes user 4 and blacklists it.
        assertTrue(!server.state.isMember(10, 4) && server.state.chat_banned.get(10).contains(4));
        // The invite checks are seen in this order: blacklist for 4, privacy for 11, existing
        // membership for 8.
        assertEquals("USER_BANNED_IN_CHANNEL", error(7, invite(4)));
        assertEquals("USER_PRIVACY_RESTRICTED", error(7, invite(11)));
        assertEquals("USER_ALREADY_PARTICIPANT", error(7, invite(8)));
        // Lifts users off group 10's blacklist. peer_id, peer_type and access_hash match those of
        // the kick request.
        TLRPC.GroupRelieveKickOutRequest relieve = new TLRPC.GroupRelieveKickOutRequest();
        relieve.peer_id = 10;
        relieve.peer_type = 4;
        relieve.access_hash = 77;
        relieve.ids.add(7);
        // User 7 is not on the blacklist, so lifting it fails.
        assertEquals("PARTICIPANT_NOT_EXISTS", error(1, relieve));
        // Reuses the same request with the id swapped to blacklisted user 4.
        relieve.ids.set(0, 4);
        assertNull(error(1, relieve));
        // Once lifted, user 4 can be invited back like anyone outside.
        assertNull(error(7, invite(4)));
        assertTrue(server.state.isMember(10, 4));
    }

    @Test
    public void qrCodeJoinAnswersEachCaseAndApprovalMakesAnApplication() throws Exception {
        // One hour ahead, in Unix seconds.
        int later = (int) (System.currentTimeMillis() / 1000) + 3600;
        // The two codes differ only in the order they are added, and the test expects 6 for the
        // earlier one.
        addCode("old", later);
        addCode("now", later);
        // Return codes seen here: 3 for an unknown code, 6 for the earlier code, 4 for member 3,
        // and 2 for blacklisted user 6.
        assertEquals(3, scan(5, "nope").ret_code);
        assertEquals(6, scan(5, "old").ret_code);
        assertEquals(4, scan(3, "now").ret_code);
        assertEquals(2, scan(6, "now").ret_code);
        // With these default banned rights on group 10, outsider 5's scan answers 1 and queues an
        // application instead of joining. The repeated scan adds no second entry.
        server.state.chat(10).default_banned_rights = TLRPC.TL_ChatBannedRights.fromRights(128);
        assertEquals(1, scan(5, "now").ret_code);
        assertEquals(1, scan(5, "now").ret_code);
        assertEquals(1, server.state.join_applies.size());
        // the creator and the admin are told of the one new application
        assertEquals(1, pendingNotifNum(1));
        assertEquals(1, pendingNotifNum(2));
        // Clearing the rights makes joining direct again. A code with until 0 answers 0 and adds
        // user 5 to the group.
        server.state.chat(10).default_banned_rights = null;
        addCode("last", 0);
        assertEquals(0, scan(5, "last").ret_code);
        assertTrue(server.state.isMember(10, 5));
    }

    @Test
    public void applicationsAreHandledOnceAndRefusedOnesMayBeSentAgain() throws Exception {
        // The same default banned rights as in the QR test make invitations need approval.
        server.state.chat(10).default_banned_rights = TLRPC.TL_ChatBannedRights.fromRights(128);
        // a plain member's invitation waits for an admin's approval; an admin's does not
        assertEquals("INVITE_REQUEST_SENT", error(3, invite(5)));
        assertNull(error(2, invite(12)));
        assertTrue(server.state.isMember(10, 12) && !server.state.isMember(10, 5));
        // The only queued application, which is the one for user 5.
        GroupHandlers.Apply apply = server.state.join_applies.get(0);
        assertEquals(5, apply.user_id);
        // Admin 2 lists the pending application; member 3 lists none.
        TLRPC.GroupJoinAppliesResp list = (TLRPC.GroupJoinAppliesResp) send(2, new TLRPC.GroupJoinAppliesReq());
        assertEquals(1, list.applies.size());
        assertEquals(0, ((TLRPC.GroupJoinAppliesResp) send(3, new TLRPC.GroupJoinAppliesReq())).applies.size());
        // verify_result 2 refuses, as the state 2 seen by the applicant shows. Member 3 gets 2,
        // admin 2 succeeds with 0, and the creator then gets 1 because it is already handled.
        TLRPC.GroupJoinVerifyReq verify = new TLRPC.GroupJoinVerifyReq();
        verify.apply_id = apply.apply_id;
        verify.verify_result = 2;
        assertEquals(2, ((TLRPC.GroupJoinVerifyResp) send(3, verify)).ret_code);
        assertEquals(0, ((TLRPC.GroupJoinVerifyResp) send(2, verify)).ret_code);
        assertEquals(1, ((TLRPC.GroupJoinVerifyResp) send(1, verify)).ret_code);
        // the applicant sees the refusal and who refused
        TLRPC.GroupJoinApplyInfo refused = ((TLRPC.GroupJoinAppliesResp) send(5, new TLRPC.GroupJoinAppliesReq())).applies.get(0);
        assertEquals(2, refused.state);
        // verify_user holds the first name of the refusing admin, user 2.
        assertEquals("Bob", refused.verify_user);
        // Only the applicant may re-apply: user 4 gets 2, user 5 gets 0. Re-applying makes the
        // refused application open to a new verdict.
        TLRPC.GroupJoinReapplyReq again = new TLRPC.GroupJoinReapplyReq();
        again.apply_id = apply.apply_id;
        assertEquals(2, ((TLRPC.GroupJoinReapplyResp) send(4, again)).ret_code);
        assertEquals(0, ((TLRPC.GroupJoinReapplyResp) send(5, again)).ret_code);
        // verify_result 1 approves, and user 5 joins.
        verify.verify_result = 1;
        assertEquals(0, ((TLRPC.GroupJoinVerifyResp) send(1, verify)).ret_code);
        assertTrue(server.state.isMember(10, 5));
        // After the creator clears its notices, its list of applications is empty.
        assertEquals(0, ((TLRPC.GroupNotifyCleanResp) send(1, new TLRPC.GroupNotifyCleanReq())).ret_code);
        assertEquals(0, ((TLRPC.GroupJoinAppliesResp) send(1, new TLRPC.GroupJoinAppliesReq())).applies.size());
    }

    @Test
    public void detailsShowMembersOnlyToMembersAndTheCreatorLeavingHandsTheGroupOn() throws Exception {
        // Member 3 sees all 7 participants, with the creator first and the admin second. users
        // index 2 is user 3, carrying its group nickname.
        TLRPC.TL_channels_getFullChannel req = new TLRPC.TL_channels_getFullChannel();
        req.channel = club();
        TLRPC.TL_messages_chatFull full = (TLRPC.TL_messages_chatFull) send(3, req);
        assertEquals(7, full.full_chat.participants.participants.size());
        assertTrue(((TLRPC.TL_chatChannelParticipant) full.full_chat.participants.participants.get(0)).channelParticipant instanceof TLRPC.TL_channelParticipantCreator);
        assertTrue(((TLRPC.TL_chatChannelParticipant) full.full_chat.participants.participants.get(1)).channelParticipant instanceof TLRPC.TL_channelParticipantAdmin);
        assertEquals("Cyclist", full.users.get(2).nick_name);
        // Outsider 5 gets no participant list but still gets the count.
        TLRPC.TL_messages_chatFull outside = (TLRPC.TL_messages_chatFull) send(5, req);
        assertNull(outside.full_chat.participants);
        assertEquals(7, outside.full_chat.participants_count);
        // This changes only the channel object built by club() for this request. A wrong hash
        // answers CHANNEL_PRIVATE.
        req.channel.access_hash = 1;
        assertEquals("CHANNEL_PRIVATE", error(5, req));

        // Posting a group notice needs the admin role: member 3 is refused, admin 2 succeeds, and
        // the text lands in chat_notices.
        TLRPC.GroupNoticeRequest notice = new TLRPC.GroupNoticeRequest();
        notice.peerId = 10;
        notice.peerType = 4;
        notice.access_hash = 77;
        notice.group_notice = "Ride at nine";
        assertEquals("NO_EDIT_CHAT_PERMISSION", error(3, notice));
        assertNull(error(2, notice));
        assertEquals("Ride at nine", server.state.chat_notices.get(10).notice);

        // When creator 1 leaves, admin 2 becomes creator and is removed from the admin list, which
        // leaves it empty.
        TLRPC.TL_channels_leaveChannel leave = new TLRPC.TL_channels_leaveChannel();
        leave.channel = club();
        assertNull(error(1, leave));
        assertEquals(2, (int) server.state.chat_creator.get(10));
        assertTrue(server.state.chat_admins.get(10).isEmpty());
        // Transfer targets must still be members, so the departed user 1 fails. Only the creator
        // may transfer, so 4 fails and 2 succeeds.
        TLRPC.GroupTransferRequest transfer = new TLRPC.GroupTransferRequest();
        transfer.peer_id = 10;
        transfer.peer_type = 4;
        transfer.access_hash = 77;
        transfer.transfer_user_id = 1;
        assertEquals("USER_NOT_PARTICIPANT", error(2, transfer));
        transfer.transfer_user_id = 3;
        assertEquals("NO_EDIT_CHAT_PERMISSION", error(4, transfer));
        assertNull(error(2, transfer));
        assertEquals(3, (int) server.state.chat_creator.get(10));
    }
}
