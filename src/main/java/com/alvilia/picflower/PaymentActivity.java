/*
 * Shows PaymentDialog over a full-screen window and routes its clicks. The continue button opens
 * the store's subscriptions page for this package, and any other reported view opens
 * TakePhotoActivity.
 */
package com.alvilia.picflower;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.flower.core.ui.base.BaseActivity;
import app.ui.dialog.PaymentDialog;

/**
 * Offers the subscription. Nothing here grants chances: the store's own page takes the order.
 */
public class PaymentActivity extends BaseActivity {
    public PaymentDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        dialog = new PaymentDialog(this);
        dialog.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dlg_btn_ctn) {
                    // The query names the subscription's sku and this app's package name.
                    String url = "https://play.google.com/store/account/subscriptions?sku=flower_pro_pic&package=" + getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    startActivity(new Intent(PaymentActivity.this, TakePhotoActivity.class));
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal of the dialog finishes the activity, so the activity never stays
                // open as an empty screen.
                finish();
            }
        });
        dialog.show();
    }
}
