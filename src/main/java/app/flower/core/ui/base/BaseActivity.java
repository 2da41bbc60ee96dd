/*
 * Base activity that gives screens a full-screen, screen-on window and a double-click guard shared
 * by all of them.
 */
package app.flower.core.ui.base;

import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {
    /**
     * Static, so every activity shares it. The weak reference lets a clicked view be collected
     * after its screen goes away.
     */
    private static WeakReference<View> lastClickedView = new WeakReference<>(null);
    private static long lastClickTime;

    /**
     * These screens are full screen and keep the screen on while they show.
     */
    public void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * True when the same view was clicked less than 500 ms before.
     */
    public static boolean isFastClick(View view) {
        long now = SystemClock.uptimeMillis();
        // Example: clicks on the same view at 1000 and 1400 ms give true. A third click at 2000
        // gives false, because each call records its own time even when it was fast.
        boolean fast = lastClickedView.get() == view && now - lastClickTime < 500;
        lastClickedView = new WeakReference<>(view);
        lastClickTime = now;
        return fast;
    }
}
