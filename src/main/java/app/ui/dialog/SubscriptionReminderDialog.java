/*
 * Shows a full-width reminder whose content depends on subscribed, which the caller sets before
 * show(). Unsubscribed users see reminding1 and a button that opens the Google Play subscriptions
 * page for this package. Subscribed users see reminding2 with the button hidden, and closing then
 * writes shouldShowDialog=true to the google_sbs preferences.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvilia.picflower.R;

public class SubscriptionReminderDialog extends Dialog implements View.OnClickListener{
    public TextView messageView;
    public TextView subscribeButton;
    public View emptyView;
    /**
     * Kept for starting the store activity and opening preferences.
     */
    public Context context;

    /**
     * Read in show() and on close, so set it before show() for the texts and buttons to match.
     */
    public boolean subscribed;

    public SubscriptionReminderDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_remind);

        messageView = (TextView) findViewById(R.id.tv1);
        emptyView = (View) findViewById(R.id.view_ept);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

        this.context = context;
        this.subscribeButton = (TextView) findViewById(R.id.dlg_btn_st);

        subscribeButton.setOnClickListener(this);
        findViewById(R.id.img_btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_btn_st:
                // The store link carries the sku and this app's package name in its query.
                String url = "https://play.google.com/store/account/subscriptions?sku=flower_pro_pic&package=" + context.getPackageName();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                context.startActivity(intent);

                break;
            case R.id.img_btn_close:
                if(subscribed) {
                    // Mode 0 is MODE_PRIVATE. commit() writes synchronously and returns whether it
                    // succeeded.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("google_sbs", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Only a subscribed user's close sets this flag. An unsubscribed close writes
                    // nothing.
                    editor.putBoolean("shouldShowDialog", true);
                    editor.commit();
                }

                break;
            default:
                // Any other view returns without dismissing.
                return;
        }
        // Both handled buttons dismiss the dialog, the subscribe button after it launches the
        // store page.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        if(subscribed) {
            // Subscribed users get no subscribe button, and the empty view takes its place.
            messageView.setText(R.string.reminding2);
            subscribeButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText(R.string.reminding1);
            subscribeButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

}
