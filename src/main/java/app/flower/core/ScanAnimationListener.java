/*
 * Hides the spinner only when its animation is cancelled. Only onAnimationCancel is overridden, so
 * a normal end leaves the view's visibility unchanged.
 */
package app.flower.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.alvilia.picflower.ScanPictureActivity;

/**
 * The spinner is cancelled when the scan has ended: then it is hidden.
 */
public class ScanAnimationListener extends AnimatorListenerAdapter {
    public final ScanPictureActivity activity;

    public ScanAnimationListener(ScanPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        activity.lottie_view.setVisibility(View.GONE);
    }
}
