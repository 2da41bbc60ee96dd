/*
 * A two-button dialog whose texts, image and negative-button visibility come from public fields
 * set by the caller. onCreate binds the views and wires the buttons to listeners that call
 * Callback. show() reapplies the fields each time, so values changed between shows appear. The
 * buttons do not dismiss the dialog, so the Callback must do it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.picflower.R;

public class PermissionDialog extends Dialog {
    public TextView negativeButton;
    public TextView positiveButton;
    public TextView titleView;
    public TextView messageView;
    public ImageView imageView;
    public String title;
    public String positiveText;
    public String negativeText;
    public String message;
    /**
     * Read by the button listeners at click time. When it is null, taps do nothing.
     */
    public Callback callback;
    /**
     * -1 means no image, and the image view is then hidden.
     */
    public int imageRes = -1;
    public boolean hideNegative = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
        negativeButton = (TextView) findViewById(R.id.negative);
        positiveButton = (TextView) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        imageView = (ImageView) findViewById(R.id.image);

        updateViews();
        positiveButton.setOnClickListener(new PermissionPositiveListener(this));
        negativeButton.setOnClickListener(new PermissionNegativeListener(this));
    }

    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Must run after onCreate, because it writes to views bound there, which are null before that.
     */
    public final void updateViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            // An empty message leaves whatever text the view already had, unlike the title, which
            // is hidden.
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText("YES");
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText("NO");
        }
        if (imageRes != -1) {
            imageView.setImageResource(imageRes);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (hideNegative) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // On the first show, super.show() creates the dialog and runs onCreate, so the views exist
        // when updateViews() runs next.
        super.show();
        updateViews();
    }

    public interface Callback {
        void onNegative();

        void onPositive();
    }
}
