package org.telegram.messenger;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs the posted work one item at a time, in order.
 */
public class DispatchQueue {

    private final Handler handler;

    public DispatchQueue(String name) {
        // The thread must be started before getLooper, which returns null for an unstarted thread.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }
}
