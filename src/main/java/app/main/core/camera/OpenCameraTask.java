/*
 * Pairs with a caller that waits on the handler's monitor. The notify sits in finally, so the
 * waiter wakes whether the open, the info lookup or the orientation call fails.
 */
package app.main.core.camera;

import android.hardware.Camera;

/** Opens the camera and sets its display orientation, then notifies the waiting startCamera. */
public class OpenCameraTask implements Runnable {
    private final CameraHandler handler;
    private final int cameraId;
    private final int width;
    private final int height;
    private final int rotation;

    public OpenCameraTask(CameraHandler handler, int cameraId, int width, int height,
            int rotation) {
        this.handler = handler;
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        try {
            handler.openCamera(cameraId, width, height);
            Camera camera = handler.camera;
            if (camera != null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                // Example for a back camera: orientation 90 at rotation 1 gives (90 - 90 + 360) %
                // 360 = 0.
                int degrees = rotation * 90; // Surface.ROTATION_0..ROTATION_270 are 0..3
                boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // Example for a front camera: orientation 270 at rotation 0 gives (360 - 270) %
                // 360 = 90. The front branch runs the other way to account for mirroring, and the
                // outer % 360 turns 360 into 0.
                camera.setDisplayOrientation(front
                        ? (360 - (info.orientation + degrees) % 360) % 360
                        : (info.orientation - degrees + 360) % 360);
            }
        } catch (RuntimeException e) {
            // No camera info for this id: the camera keeps its default orientation.
        } finally {
            // Locking the handler is required to call notify on it. The lock is the same monitor
            // that startCamera waits on.
            synchronized (handler) {
                handler.notify();
            }
        }
    }
}
