/*
 * Exercises the photo screens under Robolectric: TakePhotoActivity's camera and default modes,
 * storage permissions, free-chance counting and torch, and ReviewPhotoActivity's delete, save and
 * back actions. Most tests launch TakePhotoActivity through launch, which keeps the controller for
 * tearDown to pause, stop and destroy. They then click a view and read the started intent through
 * nextStarted. Each launch is expected to begin with 3 free chances. Camera mode should open
 * ReviewPhotoActivity without spending one, the default mode should open ScanPictureActivity at
 * the cost of one, and an empty count should open PaymentActivity.
 */
package com.alvilia.picflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.picflower.foundation.app.AppApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.main.core.ui.feature.chance.ChanceManager;
import app.ui.dialog.PermissionDialog;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {
    /**
     * Stays null in tests that never call launch, such as reviewDeleteSaveAndBack, hence the check
     * in tearDown.
     */
    private ActivityController<TakePhotoActivity> controller;

    private TakePhotoActivity launch() {
        controller = Robolectric.buildActivity(TakePhotoActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Intent nextStarted(Activity activity) {
        // Idling first lets a start posted to the main looper run before the intent is read.
        // getNextStartedActivity also removes the intent, so each one is read only once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheFreeChanceCount() {
        TakePhotoActivity activity = launch();
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_chance)).getText().toString());
        assertEquals(activity.getString(R.string.free_chance),
                ((TextView) activity.findViewById(R.id.tv_chance1)).getText().toString());
        assertEquals(View.GONE, activity.alphaImage.getVisibility());
        assertFalse(activity.cameraMode);
    }

    @Test
    public void cameraShotOpensReview() {
        TakePhotoActivity activity = launch();
        activity.findViewById(R.id.rdb_camera).performClick();
        assertEquals(View.GONE, activity.chooseImageButton.getVisibility());
        activity.findViewById(R.id.takepicture).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(ReviewPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(new File(intent.getStringExtra("imagePath")).isFile());
        assertEquals(3, AppApplication.instance.freeChance);
    }

    private static File photo() throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        // A new BufferedImage has all-zero pixels, so this saves a black 8 by 8 JPEG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static ReviewPhotoActivity review(File file) {
        Intent intent = new Intent().putExtra("imagePath", file.getPath());
        return Robolectric.buildActivity(ReviewPhotoActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reviewDeleteSaveAndBack() throws IOException {
        File deleted = photo();
        ReviewPhotoActivity activity = review(deleted);
        activity.findViewById(R.id.btn_img_del).performClick();
        assertFalse(deleted.exists());
        assertTrue(activity.isFinishing());

        File saved = photo();
        activity = review(saved);
        activity.findViewById(R.id.btn_img_save).performClick();
        assertTrue(saved.exists());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.success)));
        // The first broadcast sent is expected to be the media-scanner request for the saved file.
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertTrue(activity.isFinishing());

        // The saved file is reused, so the deletion checked below shows that back discards a photo
        // even after a save.
        activity = review(saved);
        activity.onBackPressed();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertFalse(saved.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumShotUsesAChanceAndOpensScan() {
        TakePhotoActivity activity = launch();
        // Without the camera radio button, the shot goes to ScanPictureActivity under a fixed file
        // name in the external cache directory.
        activity.findViewById(R.id.takepicture).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(ScanPictureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(activity.getExternalCacheDir(), "picture_.jpg").getPath(),
                intent.getStringExtra("imagePath"));
        // The count drops from 3 to 2 both in AppApplication and in what ChanceManager loads back,
        // so the spent chance must be stored as well as counted.
        assertEquals(2, AppApplication.instance.freeChance);
        assertEquals(2, ChanceManager.getInstance().loadFreeChance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsOpenThePickerAndAPickedFileOpensScan() {
        TakePhotoActivity activity = launch();
        activity.findViewById(R.id.img_btn_choose_img).performClick();
        // 1111 is the request code the activity is expected to use; with both results granted, the
        // gallery picker opens.
        activity.onRequestPermissionsResult(1111, TakePhotoActivity.STORAGE_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The picked Uri uses the file scheme, so its path passes through unchanged as imagePath.
        activity.onActivityResult(TakePhotoActivity.IMAGE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/rose.jpg")));
        Intent scan = nextStarted(activity);
        assertEquals(ScanPictureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/rose.jpg", scan.getStringExtra("imagePath"));
    }

    @Test
    public void refusedPermissionsShowTheDialogWhoseNegativeOpensSettings() {
        TakePhotoActivity activity = launch();
        // One denied permission out of the two is enough to show PermissionDialog instead of the
        // picker.
        activity.onRequestPermissionsResult(1111, TakePhotoActivity.STORAGE_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_pms), dialog.titleView.getText().toString());
        assertEquals(activity.getString(R.string.str_pms1), dialog.messageView.getText().toString());
        // The negative button opens the app's own page in system settings, named by a package Uri,
        // and dismisses the dialog.
        dialog.negativeButton.performClick();
        Intent settings = nextStarted(activity);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noChanceLeftOpensPayment() {
        TakePhotoActivity activity = launch();
        // Set after launch, so only the click sees zero chances left.
        AppApplication.instance.freeChance = 0;
        activity.findViewById(R.id.img_btn_choose_img).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        // Read with a default of true, so the check fails if the extra is missing; isLaunch must
        // be sent as false.
        assertFalse(intent.getBooleanExtra("isLaunch", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlimitedUsesNoChance() {
        // getInstance hands out a shared object, so finally restores the flag; this keeps a failed
        // assertion from leaving unlimited mode on for later tests.
        ChanceManager.getInstance().subscriptionActive = true;
        try {
            TakePhotoActivity activity = launch();
            assertEquals(activity.getString(R.string.ulmt_chance),
                    ((TextView) activity.findViewById(R.id.tv_chance1)).getText().toString());
            activity.findViewById(R.id.takepicture).performClick();
            assertEquals(ScanPictureActivity.class.getName(),
                    nextStarted(activity).getComponent().getClassName());
            // The subscription lets the shot reach ScanPictureActivity without spending a chance.
            assertEquals(3, AppApplication.instance.freeChance);
        } finally {
            ChanceManager.getInstance().subscriptionActive = false;
        }
    }

    @Test
    public void torchTogglesTheIconAndTheFlashMode() {
        // Camera 0 is set up and released before launch, so the activity opens it itself and finds
        // torch among the supported flash modes.
        Camera back = Camera.open(0);
        Camera.Parameters parameters = back.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        back.setParameters(parameters);
        back.release();
        TakePhotoActivity activity = launch();
        // Under Robolectric the GL thread never makes the renderer's texture: hand one in.
        activity.cameraTexture = new SurfaceTexture(0);
        ImageView light = activity.findViewById(R.id.img_btn_light);

        light.performClick();
        assertEquals(R.mipmap.icon_light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        // The icon changes at once, but the flash mode is set on cameraHandler's own looper, which
        // must be idled before the parameters are read.
        shadowOf(activity.cameraHandler.getLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
                activity.cameraHandler.camera.getParameters().getFlashMode());
        // A second click straight after the first is ignored, and torchOn stays true.
        light.performClick();
        assertTrue(activity.torchOn);

        // Clicks are taken again 600 ms later, so the ignored span after a toggle is at most 600
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        light.performClick();
        assertEquals(R.mipmap.icon_light, shadowOf(light.getDrawable()).getCreatedFromResId());
        shadowOf(activity.cameraHandler.getLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF,
                activity.cameraHandler.camera.getParameters().getFlashMode());
    }
}
