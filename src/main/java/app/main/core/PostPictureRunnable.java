/*
 * Passes a captured photo path from TakePhotoActivity to ScanPictureActivity and charges the
 * shared free-chance count first.
 */
package app.main.core;

import android.content.Intent;

import com.alvilia.picflower.ScanPictureActivity;
import com.alvilia.picflower.TakePhotoActivity;
import com.alvilia.picflower.foundation.app.AppApplication;

import app.main.core.ui.feature.chance.ChanceManager;

/**
 * Uses one free chance (none while unlimited) and sends the photo to ScanPictureActivity.
 */
public class PostPictureRunnable implements Runnable {
    public final TakePhotoActivity activity;
    public final String path;

    public PostPictureRunnable(TakePhotoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        // The count is decremented in memory and stored at once, so a restart reads the new value.
        // For example, 3 becomes 2 before the scan screen opens.
        if (!activity.unlimitedChance) {
            AppApplication.instance.freeChance--;
            ChanceManager.getInstance().storeFreeChance(AppApplication.instance.freeChance);
        }
        Intent intent = new Intent(activity, ScanPictureActivity.class);
        // The path travels under the "imagePath" extra key, so the receiving screen must read that
        // same key.
        intent.putExtra("imagePath", path);
        activity.startActivity(intent);
        // Finishing removes the camera screen from the back stack, so going back from the scan
        // does not return to it.
        activity.finish();
    }
}
