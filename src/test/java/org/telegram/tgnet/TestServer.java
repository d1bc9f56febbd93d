package org.telegram.tgnet;

import android.os.Looper;

import org.telegram.server.BackendServer;
import org.telegram.server.Seed;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: starts the backend stand-in on a free port with a seed, points the app at it, and
 * gives the app's per-account singletons a fresh start.
 */
public class TestServer {

    public static BackendServer start(String seedJson) throws Exception {
        for (String name : new String[]{"org.telegram.messenger.UserConfig", "org.telegram.messenger.MessagesController",
                "org.telegram.messenger.MessagesStorage", "org.telegram.tgnet.ConnectionsManager"}) {
            // Clearing each class's "Instance" array makes the next getInstance build new objects
            // that read the new server property. This has to happen before the test touches any of
            // them.
            Field field = Class.forName(name).getDeclaredField("Instance");
            field.setAccessible(true);
            Object[] instances = (Object[]) field.get(null);
            java.util.Arrays.fill(instances, null);
        }
        BackendServer server = new BackendServer(Seed.parse(seedJson)).start(0);
        // Tests clear this property in tearDown.
        System.setProperty("longchat.server", server.getUrl());
        return server;
    }

    /** Posts the request straight to the server's /api as the client of session, and reads the answer. */
    public static TLObject send(BackendServer server, String session, TLObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/api").openConnection();
        connection.setDoOutput(true);
        // X-Session picks which bound user the server treats as the caller.
        connection.setRequestProperty("X-Session", session);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(TLJson.toJson(request).getBytes(StandardCharsets.UTF_8));
        }
        return TLJson.fromJson(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs the UI thread's tasks until the condition holds (at most 10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, then checks the condition. Callbacks
            // posted there would never run without this.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Gives worker threads time between polls. The method gives up after 10 seconds and
            // returns false.
            Thread.sleep(10);
        }
        return false;
    }
}
