package org.telegram.messenger.support.util;

import org.telegram.messenger.FileLog;

/**
 * Short-hand debug log: hands each line to {@link FileLog}.
 */
public class L {

    /**
     * The message goes to FileLog.e unchanged; null is not checked here.
     */
    public static void e(String message) {
        FileLog.e(message);
    }
}
