/*
 * Ends the given activity's scan through ScanPictureActivity.endScan with false, as a Runnable
 * that can be posted to another thread.
 */
package app;

import com.alvilia.picflower.ScanPictureActivity;

public class ShowErrorTask implements Runnable {
    public final ScanPictureActivity activity;

    public ShowErrorTask(ScanPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ScanPictureActivity.endScan(activity, false);
    }
}
