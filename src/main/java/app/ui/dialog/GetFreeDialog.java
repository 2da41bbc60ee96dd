/*
 * Shows a centered dialog with one button. Tapping it forwards the click to clickListener, if set,
 * and then dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alvilia.picflower.R;

import app.shared.common.media.helper.util.ImageUtils;

public class GetFreeDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional, and read at click time, so it may be set any time before the tap.
     */
    public View.OnClickListener clickListener;
    public GetFreeDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_watch);

         /*client view dialog size*/
        WindowManager.LayoutParams win_params = getWindow().getAttributes();
        // The width is the screen width less 60 dp, as in PaymentDialog.
        win_params.width = ImageUtils.getScreenWidth(context) - ImageUtils.dpToPx(context, 60.0F);
        win_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win_params.gravity = Gravity.CENTER;
        getWindow().setAttributes(win_params);

        findViewById(R.id.dlg_btn_get_free).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the get-free button is registered, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.dlg_btn_get_free:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // The dialog is dismissed after the listener returns, so the listener runs while
                // the dialog is still showing.
                dismiss();
                break;
        }
    }
}
