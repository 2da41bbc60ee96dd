/*
 * Owns the single Camera and the background thread that the camera tasks run on. Callers post the
 * Open, StartPreview, Release and Stop tasks to workHandler, so changes to camera and previewing
 * happen in post order on that thread. prepareHandler must run before each post. flashMode is
 * remembered, so a later preview start can apply it again.
 */
package app.main.core.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

/** The camera thread; startCamera and stopCamera wait on this object's monitor. */
public class CameraHandler extends HandlerThread {
    public Handler workHandler;
    public Camera camera;
    /**
     * Off by default. StartPreviewTask applies it again after each open.
     */
    public String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * StartPreviewTask sets this when startPreview succeeds, and ReleaseCameraTask keeps the
     * camera while it is true.
     */
    public boolean previewing;

    public CameraHandler() {
        super("CameraHandlerThread");
    }

    /** Starts the thread once and creates workHandler on its looper; call before every post. */
    public void prepareHandler() {
        // A thread can be started only once, so later calls skip start and reuse the running
        // thread.
        if (getState() == State.NEW) {
            start();
        }
        if (workHandler == null) {
            // getLooper waits until the started thread has created its looper, so the handler
            // never gets a null looper.
            workHandler = new Handler(getLooper());
        }
    }

    /** Stores the mode and applies it on the camera thread, if a camera is open by then. */
    public void setFlashMode(String mode) {
        flashMode = mode;
        prepareHandler();
        // Posting keeps the change in order with the opens and releases already queued.
        workHandler.post(this::applyFlashMode);
    }

    /** Camera thread: sets flashMode on the held camera if its parameters list it as supported. */
    public void applyFlashMode() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        // A null list means the camera reports no flash modes. An unsupported mode is dropped and
        // the camera keeps its current one.
        if (modes != null && modes.contains(flashMode)) {
            params.setFlashMode(flashMode);
            camera.setParameters(params);
        }
    }

    /**
     * Camera thread: releases the held camera and opens cameraId at the supported preview size
     * closest to width x height; camera stays null if the open fails.
     */
    public void openCamera(int cameraId, int width, int height) {
        // Releasing first means a reopen, such as a camera switch, never holds two cameras at
        // once.
        releaseCamera();
        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // If the open fails, camera stays null because releaseCamera has already cleared it.
            return;
        }
        Camera.Parameters params = opened.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null) {
            Camera.Size best = null;
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Example: asking for 1920 x 1080 against 1280 x 720 (diff 1000) and 1920 x 1088
                // (diff 8) picks 1920 x 1088. Because the comparison is a strict <, a tie keeps
                // the earlier size.
                int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
                opened.setParameters(params);
            }
        }
        // Assigned only after configuration, so tasks that read camera see it with its preview
        // size already set.
        camera = opened;
    }

    /** Camera thread: stops the preview and releases the held camera, if any. */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared even when no camera is held, so a stale flag cannot hold off a later
        // ReleaseCameraTask.
        previewing = false;
    }
}
