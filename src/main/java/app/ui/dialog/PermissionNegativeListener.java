/*
 * Forwards a tap on the negative button to the dialog's current Callback.onNegative(). It reads
 * the field at click time, does nothing when the field is null, and does not dismiss the dialog.
 */
package app.ui.dialog;

import android.view.View;

public class PermissionNegativeListener implements View.OnClickListener {
    public final PermissionDialog dialog;

    public PermissionNegativeListener(PermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        PermissionDialog.Callback callback = dialog.callback;
        if (callback != null) {
            callback.onNegative();
        }
    }
}
