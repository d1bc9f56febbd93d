/*
 * Sends real ConnectionsManager requests under Robolectric to a BackendServer that TestServer
 * starts from a JSON seed. getUser sends users.getUsers with the without-login flag, stores the
 * response, error and callback thread in answer, and waits for it. Each test then reads whichever
 * of response or error came back.
 */
package org.telegram.tgnet;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.server.BackendServer;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsManagerTest {

    private static final String USERS = "\"users\": [{\"id\": 7, \"first_name\": \"Ann\", \"access_hash\": 70},"
            + " {\"id\": 8, \"first_name\": \"Bo\", \"last_name\": \"Chen\", \"phone\": \"8613900000008\", \"access_hash\": 80}]";

    private BackendServer server;
    /**
     * Holds {response, error, callback thread}, set by the request callback.
     */
    private final AtomicReference<Object[]> answer = new AtomicReference<>();

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("longchat.server");
    }

    private void getUser(int id) throws Exception {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser input = new TLRPC.TL_inputUser();
        input.user_id = id;
        req.id.add(input);
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) ->
                answer.set(new Object[]{response, error, Thread.currentThread()}), ConnectionsManager.RequestFlagWithoutLogin);
        // Fails if no answer arrives within waitFor's wait.
        assertTrue(TestServer.waitFor(() -> answer.get() != null));
    }

    @Test
    public void requestReachesServerAndAnswerComesBackOffTheUiThread() throws Exception {
        server = TestServer.start("{\"signed_in\": 7, " + USERS + "}");
        getUser(8);
        assertNull(answer.get()[1]);
        TLRPC.Vector vector = (TLRPC.Vector) answer.get()[0];
        TLRPC.User user = (TLRPC.User) vector.objects.get(0);
        assertEquals("Bo", user.first_name);
        assertEquals("8613900000008", user.phone);
        // The callback runs on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), answer.get()[2]);
    }

    @Test
    public void serverErrorComesBackAsTlError() throws Exception {
        // With signed_in 0, the server refuses even this login-free request with 401.
        server = TestServer.start("{\"signed_in\": 0, " + USERS + "}");
        getUser(8);
        assertNull(answer.get()[0]);
        TLRPC.TL_error error = (TLRPC.TL_error) answer.get()[1];
        assertEquals(401, error.code);
        assertEquals("AUTH_KEY_UNREGISTERED", error.text);
    }
}
