/*
 * Checks a first sign-in against a BackendServer seeded with user 1001 signed in. UserConfig
 * starts unactivated. After signIn, the user is in MessagesController, in freshly read preferences
 * and in the users table. A request sent before signIn must still be answered once the sign-in is
 * done.
 */
package org.telegram.tgnet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.SQLite.SQLiteCursor;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.server.BackendServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("longchat.server");
    }

    @Test
    public void firstStartSignsInAndStoresTheUser() throws Exception {
        server = TestServer.start("{\"signed_in\": 1001, \"users\": [{\"id\": 1001, \"first_name\": \"Wei\", \"last_name\": \"Li\","
                + " \"phone\": \"8613800000001\", \"access_hash\": 5001001}, {\"id\": 1002, \"first_name\": \"Na\", \"access_hash\": 2}]}");
        UserConfig config = UserConfig.getInstance(0);
        assertFalse(config.isClientActivated());

        AtomicBoolean waitingRequestAnswered = new AtomicBoolean();
        // Uses no request flags, unlike the login-free requests sent in other tests.
        ConnectionsManager.getInstance(0).sendRequest(new TLRPC.TL_users_getUsers(), (response, error) -> waitingRequestAnswered.set(true));
        AtomicBoolean done = new AtomicBoolean();
        config.signIn(() -> done.set(true));
        assertTrue(TestServer.waitFor(done::get));

        assertEquals(1001, config.getClientUserId());
        assertEquals("Wei", MessagesController.getInstance(0).getUser(1001).first_name);
        assertTrue(config.getCurrentUser().self);
        // the request sent before the sign-in went out after it
        assertTrue(TestServer.waitFor(waitingRequestAnswered::get));
        // kept in the preferences for the next start
        TLRPC.User stored = new UserConfig(0).getCurrentUser();
        assertEquals("8613800000001", stored.phone);
        assertEquals(5001001, stored.access_hash);
        // and in the database
        CountDownLatch written = new CountDownLatch(1);
        // Waits until the storage queue runs a task posted now, after the sign-in's work was
        // queued.
        MessagesStorage.getInstance(0).getStorageQueue().postRunnable(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));
        SQLiteCursor cursor = MessagesStorage.getInstance(0).getDatabase().queryFinalized("SELECT data FROM users WHERE uid = ?", 1001);
        assertTrue(cursor.next());
        NativeByteBuffer data = cursor.byteBufferValue(0);
        // The stored blob starts with the constructor id, which is read here and passed to
        // TLdeserialize.
        assertEquals("Li", TLRPC.User.TLdeserialize(data, data.readInt32(false), false).last_name);
        cursor.dispose();
    }
}
