/*
 * Runs every backend request for one account over HTTP. sendRequest registers the request under a
 * token and either sends it or parks it until sign-in; send posts it, and the answer goes through
 * onError, which may schedule a retry, or straight to deliver. The requests map is the shared
 * state: a request lives there from sendRequest until it is delivered or cancelled. send and
 * deliver both check it, which is how cancelling stops retries and the delegate call. Answers and
 * retries run on OkHttp's and the retry thread, never the caller's.
 */
package org.telegram.tgnet;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests to the backend: each request object is posted as JSON ({@link TLJson}) to
 * {@code BuildVars.getServerUrl() + "/api"} with this install's session in the "X-Session" header,
 * and the answer (the response object or a {@link TLRPC.TL_error}) goes to the delegate on a
 * network thread. A time-out comes back as error 900, a lost connection as -1000.
 */
public class ConnectionsManager {

    /** Server and connection errors go to the delegate at once instead of being retried. */
    public final static int RequestFlagFailOnServerErrors = 2;
    /** The request may go out before the client is signed in; others wait for the sign-in. */
    public final static int RequestFlagWithoutLogin = 8;

    public final static int ERROR_TIMEOUT = 900;
    public final static int ERROR_NETWORK = -1000;

    /**
     * Counts the first try, so a request is sent at most three times.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 1000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static, so tokens are unique across all accounts.
     */
    private static final AtomicInteger lastRequestToken = new AtomicInteger(1);
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * One daemon thread that only waits out retry delays; the retried send itself is asynchronous.
     */
    private static final ScheduledExecutorService retryQueue = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "requestRetry");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * One manager per account index, made on first use by getInstance.
     */
    private static final ConnectionsManager[] Instance = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ConcurrentHashMap<Integer, PendingRequest> requests = new ConcurrentHashMap<>();
    private final ArrayList<PendingRequest> waitingForLogin = new ArrayList<>();
    /**
     * Written from network threads by onResponse and read by getCurrentTime from any thread.
     */
    private volatile int timeDifference;
    private String session;

    private static class PendingRequest {
        int token;
        TLObject object;
        RequestDelegate delegate;
        int flags;
        int attempts;
        /**
         * Volatile because cancelRequestsForGuid reads it from another thread to cancel the call
         * in flight.
         */
        volatile Call call;
    }

    public static ConnectionsManager getInstance(int num) {
        ConnectionsManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ConnectionsManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ConnectionsManager(num);
                }
            }
        }
        return localInstance;
    }

    public ConnectionsManager(int instance) {
        currentAccount = instance;
    }

    /** Server time in seconds, from the clock corrected by the backend's answers. */
    public int getCurrentTime() {
        // E.g. a local clock of 1000000 s and a difference of +5 give 1000005.
        return (int) (System.currentTimeMillis() / 1000) + timeDifference;
    }

    public int sendRequest(TLObject object, RequestDelegate completionBlock) {
        return sendRequest(object, completionBlock, 0);
    }

    /** Sends the request and returns its token, which {@link #cancelRequestsForGuid} takes. */
    public int sendRequest(TLObject object, RequestDelegate completionBlock, int flags) {
        PendingRequest request = new PendingRequest();
        request.token = lastRequestToken.getAndIncrement();
        request.object = object;
        request.delegate = completionBlock;
        request.flags = flags;
        requests.put(request.token, request);
        // Requests without the WithoutLogin flag wait while the account is not activated; the
        // token is still returned and cancelling it still works.
        if ((flags & RequestFlagWithoutLogin) == 0 && !UserConfig.getInstance(currentAccount).isClientActivated()) {
            synchronized (waitingForLogin) {
                waitingForLogin.add(request);
            }
        } else {
            send(request);
        }
        return request.token;
    }

    /** Sends the requests that waited for the sign-in; called once a user is signed in. */
    public void sendWaitingRequests() {
        ArrayList<PendingRequest> waiting;
        synchronized (waitingForLogin) {
            waiting = new ArrayList<>(waitingForLogin);
            waitingForLogin.clear();
        }
        for (PendingRequest request : waiting) {
            send(request);
        }
    }

    /** Cancels the request with this token: its delegate is not called. */
    public void cancelRequestsForGuid(int guid) {
        // Removing the token first stops any pending retry and any later delivery, because send
        // and deliver find it gone.
        PendingRequest request = requests.remove(guid);
        if (request == null) {
            return;
        }
        synchronized (waitingForLogin) {
            waitingForLogin.remove(request);
        }
        Call call = request.call;
        if (call != null) {
            // A cancelled call reports onFailure with isCanceled set, which is ignored.
            call.cancel();
        }
    }

    /**
     * Synchronized so concurrent first sends make only one session. The session lives in
     * per-account preferences and is created as a random UUID once, so it survives restarts.
     */
    private synchronized String getSession() {
        if (session == null) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("connection" + currentAccount, Context.MODE_PRIVATE);
            session = preferences.getString("session", null);
            if (session == null) {
                session = UUID.randomUUID().toString();
                preferences.edit().putString("session", session).commit();
            }
        }
        return session;
    }

    private void send(PendingRequest request) {
        // Cancelled or already delivered: nothing is sent, including a scheduled retry.
        if (!requests.containsKey(request.token)) {
            return;
        }
        // Counted before sending, so after the first try attempts is 1.
        request.attempts++;
        Request httpRequest = new Request.Builder()
                .url(BuildVars.getServerUrl() + "/api")
                .header("X-Session", getSession())
                .post(RequestBody.create(JSON, TLJson.toJson(request.object)))
                .build();
        Call call = client.newCall(httpRequest);
        request.call = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                boolean timeout = e instanceof SocketTimeoutException;
                // Timeouts become 900 and other I/O failures -1000. Both go to onError, and both
                // count as retryable there, since 900 is at least 500.
                onError(request, new TLRPC.TL_error(timeout ? ERROR_TIMEOUT : ERROR_NETWORK, timeout ? "TIMEOUT" : "NETWORK_ERROR"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                TLObject answer;
                try {
                    Date date = response.headers().getDate("Date");
                    if (date != null) {
                        // Only set when the response carries a Date header. E.g. a server Date 5 s
                        // ahead of the local clock gives +5. Division truncates toward zero.
                        timeDifference = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                    }
                    String body = response.body().string();
                    // A non-2xx status becomes an error with that code, so e.g. a 503 is retried
                    // and a 404 is delivered at once.
                    answer = response.isSuccessful() ? TLJson.fromJson(body) : new TLRPC.TL_error(response.code(), "HTTP_" + response.code());
                } catch (Exception e) {
                    FileLog.e(e);
                    // An unreadable or unparsable body counts as a server error 500, so it is
                    // retried like one.
                    answer = new TLRPC.TL_error(500, "BAD_RESPONSE");
                } finally {
                    // Closed in every case, including a failed parse.
                    response.close();
                }
                if (answer instanceof TLRPC.TL_error) {
                    onError(request, (TLRPC.TL_error) answer);
                } else {
                    deliver(request, answer, null);
                }
            }
        });
    }

    private void onError(PendingRequest request, TLRPC.TL_error error) {
        // Codes of 500 and above (also 900, the timeout) and -1000 are retried; errors below 500
        // such as 400 go straight to the delegate.
        boolean serverOrConnection = error.code >= 500 || error.code == ERROR_NETWORK;
        // E.g. a 500 on the first try (attempts 1) is retried after 1 s; a 500 on the third try is
        // delivered.
        if (serverOrConnection && (request.flags & RequestFlagFailOnServerErrors) == 0 && request.attempts < MAX_ATTEMPTS) {
            retryQueue.schedule(() -> send(request), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        } else {
            deliver(request, null, error);
        }
    }

    private void deliver(PendingRequest request, TLObject response, TLRPC.TL_error error) {
        // Removing the token makes delivery happen at most once, and never after a cancel.
        if (requests.remove(request.token) == null || request.delegate == null) {
            return;
        }
        try {
            request.delegate.run(response, error);
        } catch (Throwable e) {
            FileLog.e(e);
        }
    }
}
