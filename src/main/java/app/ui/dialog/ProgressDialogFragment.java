/*
 * A DialogFragment that shows a small, centered, undimmed progress window from a layout id kept
 * across recreation. Callers set cancelable, cancelListener or layoutResId, show it with
 * showFromActivity and close it with dismissSafely. onStart applies the window settings, and
 * onCancel forwards to the listener.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alvilia.picflower.R;

@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Bound in onCreateView to progress_dialog_text in the inflated layout. It is null until then,
     * or if the layout lacks that id.
     */
    public TextView progressText;

    /**
     * Applied to the dialog in onStart, so a change takes effect at the next start.
     */
    public boolean cancelable = true;
    public DialogInterface.OnCancelListener cancelListener;
    /**
     * Saved under LAYOUT_RES_ID and restored in onCreate, so a custom layout survives recreation.
     */
    public int layoutResId = R.layout.com_apply_dialog_progress;

    public ProgressDialogFragment() {
        // The constructor only sets the inherited style, keeping the public fields at
        // their declared defaults.
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
    }

    public void dismissSafely() {
        // Skips when the fragment is detached, being removed or has no manager, so a repeated or
        // late call does nothing.
        if (isDetached() || isRemoving() || getFragmentManager() == null) {
            return;
        }
        // Allowing state loss lets this run after the activity has saved its state, where a plain
        // dismiss() would throw.
        dismissAllowingStateLoss();
    }

    /**
     * Returns false when the activity is not a FragmentActivity or when show(fm, "") throws, so callers can
     * tell whether anything was shown.
     */
    public boolean showFromActivity(Activity activity) {
        boolean result = false;
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity)
                    .getSupportFragmentManager();

            try {
                // show() commits a transaction, which throws IllegalStateException once the
                // activity has saved its state. The catch turns that into false.
                show(fm, "");
                result = true;
            } catch (Exception e) {
                // Dialog couldn't be shown!
            }
        }

        return result;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        // The window is set up before super.onStart(); if getDialog() is null this is skipped and the dialog
        // keeps its theme defaults.
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            Window win = dialog.getWindow();
            DisplayMetrics display = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

            WindowManager.LayoutParams win_params = win.getAttributes();
            win_params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            win_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win_params.gravity = Gravity.CENTER;
            // A ColorDrawable with no color is transparent, so only the inflated layout is
            // visible.
            win.setBackgroundDrawable(new ColorDrawable());
            // Zero dim leaves the screen behind the dialog at full brightness.
            win_params.dimAmount = 0f;
            win.setAttributes(win_params);
            win.setWindowAnimations(R.style.AppBaseLoadingTheme);
        }

        super.onStart();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super.onCancel is not called, so the listener, when set, is the only reaction to a
        // cancel.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, so 0 means no saved value and the default layout
            // stays.
            int resId = savedInstanceState.getInt("LAYOUT_RES_ID");
            if (resId != 0) {
                layoutResId = resId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Any earlier root with id progress_dialog_root is removed from the container first,
            // so it is not left next to the new one.
            View oldRootView = container.findViewById(R.id.progress_dialog_root);
            if (oldRootView != null) {
                container.removeView(oldRootView);
            }
        }

        View view = inflater.inflate(layoutResId, container, false);
        progressText = (TextView) view.findViewById(R.id.progress_dialog_text);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("LAYOUT_RES_ID", layoutResId);
        super.onSaveInstanceState(outState);
    }
}
