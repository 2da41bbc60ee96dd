/*
 * One main-looper Handler, created at class load and shared app-wide, so posts work from any
 * thread.
 */
package app.ui.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainThreadPoster {
    private static final MainThreadPoster INSTANCE = new MainThreadPoster();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadPoster getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    public void execute(Runnable runnable) {
        // On the main thread the task runs inline, ahead of anything already queued there. From
        // any other thread it is queued behind that work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
