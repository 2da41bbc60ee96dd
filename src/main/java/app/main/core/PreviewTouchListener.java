/*
 * Turns a tap on the camera preview into a focus request and runs it on CameraHandler's thread, so
 * this listener never touches Camera parameters on the UI thread.
 */
package app.main.core;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.alvilia.picflower.TakePhotoActivity;

import app.main.core.camera.CameraHandler;

import java.util.Collections;

/** Tap to focus: on ACTION_UP the camera thread focuses around the touch point. */
public class PreviewTouchListener implements View.OnTouchListener {
    private final TakePhotoActivity activity;

    public PreviewTouchListener(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        CameraHandler handler = activity.cameraHandler;
        // Every event is consumed with true, so ACTION_UP still arrives after ACTION_DOWN. Only an
        // UP while a camera is open does anything.
        if (event.getAction() != MotionEvent.ACTION_UP || handler == null
                || handler.camera == null) {
            return true;
        }
        // Linear map of the view onto -1000..1000 (display rotation not undone), clamped so that
        // the 200 x 200 area around the point stays inside that range.
        int x = clamp((int) (event.getX() * 2000 / view.getWidth()) - 1000);
        // The same map is used for y. Example for x: a tap at 27 in a 1080-wide view gives 27 *
        // 2000 / 1080 = 50, minus 1000 is -950, clamped to -900, so the area spans -1000..-800.
        int y = clamp((int) (event.getY() * 2000 / view.getHeight()) - 1000);
        // Makes sure the thread is running and workHandler exists before posting.
        handler.prepareHandler();
        handler.workHandler.post(() -> {
            // Read again on the camera thread, because the camera may have been released between
            // the tap and this run.
            Camera camera = handler.camera;
            if (camera == null) {
                return;
            }
            try {
                Camera.Parameters params = camera.getParameters();
                // Devices that report zero focus areas skip the area and only run autofocus.
                if (params.getMaxNumFocusAreas() > 0) {
                    Rect area = new Rect(x - 100, y - 100, x + 100, y + 100);
                    // There is a single area, so the whole focus weight sits on the tapped square.
                    params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                    camera.setParameters(params);
                }
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // Focus failed, e.g. the camera was released meanwhile: the tap is ignored.
            }
        });
        return true;
    }

    private static int clamp(int value) {
        return Math.max(-900, Math.min(900, value));
    }
}
