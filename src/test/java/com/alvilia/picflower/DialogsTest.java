/*
 * Robolectric tests of the app's dialogs: what each one shows, where each button leads and what
 * state each one leaves. JUnit makes a new instance per test, so activity is a fresh
 * FragmentActivity and clicks an empty list in every test. Listeners append view ids to clicks,
 * and the tests assert the order of that list. The main looper is idled wherever dismissal or
 * fragment work is posted rather than run at once.
 */
package com.alvilia.picflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.shared.common.media.helper.util.ImageUtils;
import app.ui.billing.config.AppConfig;
import app.ui.dialog.GetFreeDialog;
import app.ui.dialog.PaymentDialog;
import app.ui.dialog.PermissionDialog;
import app.ui.dialog.ProgressDialogFragment;
import app.ui.dialog.SubscriptionReminderDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Casts to android.app.Dialog so it works for every dialog class here, then reads a TextView's
     * text by id.
     */
    private static String text(Object dialog, int id) {
        return ((TextView) ((android.app.Dialog) dialog).findViewById(id)).getText().toString();
    }

    @Test
    public void paymentShowsThePriceAndContinueOpensTheStore() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        PaymentDialog dialog = payment.dialog;
        assertTrue(dialog.isShowing());
        // The string resource holds 89 where the price goes. The shown text must have it replaced
        // by AppConfig's price, with no 89 left.
        assertEquals(payment.getString(R.string.p_str2).replace("89", AppConfig.instance.getPrice()),
                text(dialog, R.id.tv4));
        assertFalse(text(dialog, R.id.tv4).contains("89"));
        // The window width is the screen width less 60 dp. For example, 1080 px less 158 px at
        // density 2.625 is 922.
        assertEquals(ImageUtils.getScreenWidth(payment) - ImageUtils.dpToPx(payment, 60),
                dialog.getWindow().getAttributes().width);

        // Continue must start a VIEW intent for the subscriptions page of this package and close
        // the dialog.
        dialog.findViewById(R.id.dlg_btn_ctn).performClick();
        Intent store = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=flower_pro_pic&package="
                + payment.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        // Idling runs the posted dismiss callback, whose listener finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void paymentCloseReturnsToTakePhoto() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // Close leads back to the camera screen and also finishes the activity.
        payment.dialog.findViewById(R.id.dlg_payment_close).performClick();
        assertEquals(TakePhotoActivity.class.getName(),
                shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void getFreeCallsTheListenerAndDismisses() {
        GetFreeDialog dialog = new GetFreeDialog(activity);
        // Records the id of whichever view the dialog reports.
        dialog.clickListener = v -> clicks.add(v.getId());
        dialog.show();
        dialog.findViewById(R.id.dlg_btn_get_free).performClick();
        assertEquals(List.of(R.id.dlg_btn_get_free), clicks);
        assertFalse(dialog.isShowing());
    }

    private boolean shouldShowDialog() {
        // The reminder's flag lives in its own preferences file and reads false when it was never
        // written.
        return activity.getSharedPreferences("google_sbs", Context.MODE_PRIVATE)
                .getBoolean("shouldShowDialog", false);
    }

    @Test
    public void reminderWhenNotSubscribed() {
        SubscriptionReminderDialog dialog = new SubscriptionReminderDialog(activity);
        dialog.show();
        // When unsubscribed, the first reminder text and the subscribe button show, and the empty
        // view is hidden.
        assertEquals(activity.getString(R.string.reminding1), text(dialog, R.id.tv1));
        assertEquals(View.VISIBLE, dialog.subscribeButton.getVisibility());
        assertEquals(View.GONE, dialog.emptyView.getVisibility());
        // Subscribing opens a VIEW intent and dismisses the dialog.
        dialog.findViewById(R.id.dlg_btn_st).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Closing an unsubscribed reminder must leave the flag false.
        dialog.show();
        dialog.findViewById(R.id.img_btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(shouldShowDialog());
    }

    @Test
    public void reminderWhenSubscribed() {
        SubscriptionReminderDialog dialog = new SubscriptionReminderDialog(activity);
        // With subscribed set before show, the second text must appear and the empty view must
        // replace the subscribe button.
        dialog.subscribed = true;
        dialog.show();
        assertEquals(activity.getString(R.string.reminding2), text(dialog, R.id.tv1));
        assertEquals(View.GONE, dialog.subscribeButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.emptyView.getVisibility());
        // Closing a subscribed reminder must store the flag as true.
        dialog.findViewById(R.id.img_btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shouldShowDialog());
    }

    @Test
    public void permissionButtonsReachTheCallbackOnly() {
        PermissionDialog dialog = new PermissionDialog(activity);
        // Only a message is set, so the title and image must be hidden and the buttons must fall
        // back to YES and NO.
        dialog.message = "Allow storage";
        dialog.callback = new PermissionDialog.Callback() {
            @Override
            public void onNegative() {
                clicks.add(R.id.negative);
            }

            @Override
            public void onPositive() {
                clicks.add(R.id.positive);
            }
        };
        dialog.show();
        assertEquals(View.GONE, dialog.titleView.getVisibility());
        assertEquals(View.GONE, dialog.imageView.getVisibility());
        assertEquals("Allow storage", dialog.messageView.getText().toString());
        assertEquals("YES", dialog.positiveButton.getText().toString());
        assertEquals("NO", dialog.negativeButton.getText().toString());
        // Both clicks must reach the callback in order, and neither may dismiss the dialog.
        dialog.positiveButton.performClick();
        dialog.negativeButton.performClick();
        assertEquals(List.of(R.id.positive, R.id.negative), clicks);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void progressShowsFromAFragmentActivityOnly() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.cancelListener = dialog -> clicks.add(0);
        // Returns true for a FragmentActivity. Idling commits the fragment transaction, so the
        // dialog and its view exist.
        assertTrue(fragment.showFromActivity(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.progressText);
        // progressText must sit in the dialog's own window, not in the activity's window.
        assertSame(fragment.progressText.getRootView(), fragment.getDialog().getWindow().getDecorView());
        // Cancelling must call cancelListener exactly once, which records 0.
        fragment.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0), clicks);
        // dismissSafely must remove the fragment once the looper idles.
        fragment.dismissSafely();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());

        // A plain Activity is not a FragmentActivity, so showing from it must return false.
        assertFalse(new ProgressDialogFragment().showFromActivity(Robolectric.setupActivity(Activity.class)));
    }
}
