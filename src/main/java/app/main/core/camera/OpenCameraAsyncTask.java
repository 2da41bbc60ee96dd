/*
 * A posted runnable that only calls openCamera with the stored id and target size. No notify
 * follows, so no caller can wait for it on the handler's monitor.
 */
package app.main.core.camera;

/** Opens the camera like OpenCameraTask, but keeps the default orientation and notifies nobody. */
public class OpenCameraAsyncTask implements Runnable {
    private final CameraHandler handler;
    private final int cameraId;
    private final int width;
    private final int height;

    public OpenCameraAsyncTask(CameraHandler handler, int cameraId, int width, int height) {
        this.handler = handler;
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        handler.openCamera(cameraId, width, height);
    }
}
