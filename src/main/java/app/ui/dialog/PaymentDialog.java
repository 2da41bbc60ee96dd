/*
 * Shows a centered payment dialog with a continue button and a close control, animated with
 * dlg_bottom_io. Its price line is filled from AppConfig. Both controls send the click to
 * clickListener and then dismiss, so the listener tells them apart by v.getId().
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvilia.picflower.R;

import app.shared.common.media.helper.util.ImageUtils;

import app.ui.billing.config.AppConfig;

public class PaymentDialog extends Dialog implements View.OnClickListener{
    public View.OnClickListener clickListener;

    public PaymentDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_payment);

        WindowManager.LayoutParams win_params = getWindow().getAttributes();
        // The width is the screen width less 60 dp, the same rule as GetFreeDialog.
        win_params.width = ImageUtils.getScreenWidth(context) - ImageUtils.dpToPx(context, 60.0F);
        win_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win_params.gravity = Gravity.CENTER;
        getWindow().setAttributes(win_params);

        findViewById(R.id.dlg_btn_ctn).setOnClickListener(this);
        findViewById(R.id.dlg_payment_close).setOnClickListener(this);

        getWindow().setWindowAnimations(R.style.dlg_bottom_io);

        TextView view = findViewById(R.id.tv4);
        // String.replace swaps every occurrence of "89" in the p_str2 text for the price AppConfig
        // returns.
        String priceText =  context.getString(R.string.p_str2).replace("89",
                AppConfig.instance.getPrice());
        view.setText(priceText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_btn_ctn:
            case R.id.dlg_payment_close:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // Dismiss runs whether or not a listener is set.
                dismiss();
                break;
        }
    }
}
