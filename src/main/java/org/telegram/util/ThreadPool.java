package org.telegram.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for short background jobs (payment SDK calls, file work).
 */
public class ThreadPool {

    /**
     * Threads are made as needed, with no upper bound, and idle ones are reused; daemon threads do
     * not hold off JVM exit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ThreadPool");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
