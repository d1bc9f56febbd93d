/*
 * Lazily builds a single OkHttp client with a 15-second connect timeout and 60-second read and
 * write timeouts. Every caller of getInstance then shares that one instance.
 */
package org.telegram.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttp client for plain HTTP work (uploads, image loading).
 */
public class OkHttpUtils {

    /**
     * Volatile, so a thread that reads it as non-null also sees the fully built client.
     */
    private static volatile OkHttpClient client;

    public static OkHttpClient getInstance() {
        // Double-checked locking. The outer check skips the lock once the client exists. The inner
        // check stops two threads that both saw null from each building a client.
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
