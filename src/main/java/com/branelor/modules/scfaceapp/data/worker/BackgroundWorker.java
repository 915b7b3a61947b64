package com.branelor.modules.scfaceapp.data.worker;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs the posted work in order.
 */
public class BackgroundWorker {
    private HandlerThread thread;
    private Handler handler;

    public BackgroundWorker(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void quit() {
        thread.quit();
    }
}
