/*
 * Reads previewing, which StartPreviewTask sets, so it must be posted after the start task to see
 * that task's outcome. A running preview is left untouched.
 */
package app.main.core.camera;

/**
 * Releases the held camera only if its preview is not running (no texture yet, or the preview
 * failed to start), freeing the device until the renderer's texture brings startCamera back.
 */
public class ReleaseCameraTask implements Runnable {
    private final CameraHandler handler;

    public ReleaseCameraTask(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!handler.previewing) {
            handler.releaseCamera();
        }
    }
}
