/*
 * Checks that FileLog.upLoadLogs sends the app's log files to a BackendServer and reports the
 * outcome through its listener. The test sets user 5 as current, writes one log file, starts the
 * upload and waits until the fail, success or timeout callback sets outcome. It then compares the
 * file the server stored with the one written.
 */
package org.telegram.tgnet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.server.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("longchat.server");
    }

    @Test
    public void logFilesReachTheServer() throws Exception {
        server = TestServer.start("{\"signed_in\": 5, \"users\": [{\"id\": 5, \"first_name\": \"Lin\", \"access_hash\": 55}]}");
        TLRPC.TL_user user = new TLRPC.TL_user();
        user.id = 5;
        user.access_hash = 55;
        // Sets user 5 as current without a sign-in request, matching the seed's signed_in user.
        UserConfig.getInstance(0).setCurrentUser(user);
        File logs = new File(ApplicationLoader.getFilesDirFixed(), "logs");
        // The upload takes its files from logs under the app's files dir.
        logs.mkdirs();
        Files.write(new File(logs, "run.txt").toPath(), "a line of the log\n".getBytes(StandardCharsets.UTF_8));

        AtomicReference<String> outcome = new AtomicReference<>();
        AtomicReference<Float> progress = new AtomicReference<>(0f);
        FileLog.upLoadLogs(0, new FileLog.OnUpLoadLogListener() {
            @Override
            public void onFail() {
                outcome.set("fail");
            }

            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onTimeOut() {
                outcome.set("timeout");
            }

            @Override
            public void onProgress(float value) {
                progress.set(value);
            }
        });
        assertTrue(TestServer.waitFor(() -> outcome.get() != null));
        assertEquals("success", outcome.get());
        // The last progress value reported is 1.
        assertEquals(1f, progress.get(), 0.001f);
        File[] stored = new File(server.getFilesDir(), "logs").listFiles();
        // Exactly one file arrives in the server's logs dir, with the same content as the one
        // written.
        assertEquals(1, stored.length);
        assertEquals("a line of the log\n", new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.UTF_8));
    }
}
