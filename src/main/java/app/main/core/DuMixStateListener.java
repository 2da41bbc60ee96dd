/*
 * Links the AR engine's ready signal to a view change in TakePhotoActivity.
 */
package app.main.core;

import android.view.View;

import com.alvilia.picflower.TakePhotoActivity;
import com.baidu.ar.StateListener;

/** Hides the placeholder image once the AR scene is ready; onReady may come on any thread. */
public class DuMixStateListener implements StateListener {
    private final TakePhotoActivity activity;

    public DuMixStateListener(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        // Views may only be changed on the UI thread, so the change is posted there instead of
        // being made on the calling thread.
        activity.runOnUiThread(() -> activity.alphaImage.setVisibility(View.GONE));
    }
}
