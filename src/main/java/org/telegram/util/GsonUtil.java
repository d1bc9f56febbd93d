package org.telegram.util;

import com.google.gson.Gson;

/**
 * The app's shared Gson for its plain JSON beans (moment media, locations).
 */
public class GsonUtil {

    /**
     * Gson instances are thread-safe, so all callers share this one.
     */
    private static final Gson gson = new Gson();

    public static Gson GetGson() {
        return gson;
    }
}
