/*
 * Stand-in for the AR SDK's DuMixController. The SDK is not served by any registry, and an AR
 * engine on a camera is a device and a renderer, so this stub keeps only the members the app
 * calls: it reports the scene ready when resumed, and takePicture writes a plain grey JPEG.
 */
package com.baidu.ar;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.ar.photo.PhotoCallback;

import java.io.FileOutputStream;
import java.io.IOException;

public class DuMixController {
    private static DuMixController instance;

    private StateListener stateListener;
    private boolean paused = true;

    public static synchronized DuMixController getInstance(android.content.Context context, DefaultParams params) {
        if (instance == null) {
            instance = new DuMixController();
        }
        return instance;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void takePicture(String path, PhotoCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        boolean success;
        try (FileOutputStream out = new FileOutputStream(path)) {
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            success = false;
        }
        callback.onPictureTake(success, path);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        resumeScene();
    }

    public void pauseScene() {
        paused = true;
    }

    public void resumeScene() {
        if (!paused && stateListener != null) {
            stateListener.onReady();
        }
    }

    public void release() {
        stateListener = null;
        synchronized (DuMixController.class) {
            instance = null;
        }
    }
}
