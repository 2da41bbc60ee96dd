/*
 * Runs releaseCamera on the camera thread. The notify sits in finally, so a caller waiting on the
 * handler wakes even if stopping throws.
 */
package app.main.core.camera;

/** Stops the preview and releases the camera, then notifies the waiting stopCamera. */
public class StopCameraTask implements Runnable {
    private final CameraHandler handler;

    public StopCameraTask(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            handler.releaseCamera();
        } finally {
            synchronized (handler) {
                handler.notify();
            }
        }
    }
}
