/*
 * Camera-thread step that follows an open: it applies the remembered flash mode, binds the texture
 * and records in previewing whether the preview is running.
 */
package app.main.core.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/** Applies the flash mode and starts the preview into the texture; a null texture starts none. */
public class StartPreviewTask implements Runnable {
    private final CameraHandler handler;
    private final SurfaceTexture texture;

    public StartPreviewTask(CameraHandler handler, SurfaceTexture texture) {
        this.handler = handler;
        this.texture = texture;
    }

    @Override
    public void run() {
        Camera camera = handler.camera;
        if (camera == null) {
            return;
        }
        // Flash is applied before the texture check, so even a start without a texture sets the
        // mode.
        handler.applyFlashMode();
        if (texture == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
            handler.previewing = true;
        } catch (IOException | RuntimeException e) {
            // A failure leaves previewing false, which lets a later ReleaseCameraTask free the
            // camera.
            handler.previewing = false;
        }
    }
}
