/*
 * Holds at most one toast: show cancels the previous one first. The application context keeps the
 * toast from holding on to an activity.
 */
package com.alvilia.picflower;

import android.widget.Toast;

import com.alvilia.picflower.foundation.app.AppApplication;

/**
 * The toast of ReviewPhotoActivity, kept so that leaving the screen can cancel it.
 */
public class PhotoReview {
    private static Toast toast;

    public static void show(String text) {
        cancel();
        toast = Toast.makeText(AppApplication.instance, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
