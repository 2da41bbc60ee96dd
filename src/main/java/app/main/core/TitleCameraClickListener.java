/*
 * Flips TakePhotoActivity's frontCamera flag, then asks the activity to start the camera again on
 * its stored cameraTexture.
 */
package app.main.core;

import android.view.View;

import com.alvilia.picflower.TakePhotoActivity;

/** Switches between the front and back camera and reopens it without blocking the click. */
public class TitleCameraClickListener implements View.OnClickListener {
    private final TakePhotoActivity activity;

    public TitleCameraClickListener(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag changes before the call, so startCamera sees the new value.
        activity.frontCamera = !activity.frontCamera;
        activity.startCamera(activity.cameraTexture, true);
    }
}
