/*
 * Lets the user either take a photo through a live camera preview drawn by a GLSurfaceView or, in
 * the default non-camera mode, pick an image from the gallery, and passes the resulting file path
 * on. Camera work runs on the CameraHandler's worker thread: startCamera and stopCamera post task
 * objects to its handler, and the synchronous open and stop steps block on the handler's monitor.
 * Lifecycle callbacks keep the camera and the DuMix controller in step: onResume opens the camera
 * and resumes the scene, onPause pauses both, and onDestroy also frees the renderer's textures.
 * The cameraMode flag, set by the radio group, decides which PhotoCallback a shutter press uses
 * and whether free-chance checks apply. Gallery picks and non-camera shots end in a
 * PostPictureRunnable posted to the main thread, while camera-mode shots open ReviewPhotoActivity.
 */
package com.alvilia.picflower;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.baidu.ar.DefaultParams;
import com.baidu.ar.DuMixController;
import com.baidu.ar.DuMixInput;
import com.baidu.ar.DuMixOutput;
import com.baidu.ar.photo.PhotoCallback;
import com.alvilia.picflower.foundation.app.AppApplication;

import app.shared.common.media.helper.util.ImageUtils;
import app.main.core.DuMixStateListener;
import app.main.core.PostPictureRunnable;
import app.main.core.PreviewTouchListener;
import app.main.core.TitleCameraClickListener;
import app.main.core.camera.CameraHandler;
import app.main.core.camera.CameraWarmupTask;
import app.main.core.camera.OpenCameraAsyncTask;
import app.main.core.camera.OpenCameraTask;
import app.main.core.camera.ReleaseCameraTask;
import app.main.core.camera.StartPreviewTask;
import app.main.core.camera.StopCameraTask;
import app.main.core.camera.render.CameraRenderer;
import app.flower.core.ui.base.BaseActivity;
import app.main.core.ui.feature.chance.ChanceManager;
import app.ui.thread.MainThreadPoster;
import app.ui.dialog.PermissionDialog;

import java.io.File;

/**
 * 拍照与相册选图页面
 */
public class TakePhotoActivity extends BaseActivity implements CameraRenderer.RendererListener, SurfaceTexture.OnFrameAvailableListener, View.OnClickListener {

    public View rootView;

    public boolean destroyed = false;
    /**
     * Toggled by the light button and read by startCamera to choose between torch and off flash
     * modes.
     */
    public boolean torchOn;
    public DuMixInput duMixInput;
    public DuMixOutput duMixOutput;

    public GLSurfaceView glSurfaceView;
    public CameraRenderer renderer;
    public CameraHandler cameraHandler;
    public SurfaceTexture cameraTexture;
    public DuMixController duMixController;
    /**
     * Preview size handed to both camera-open tasks, 1280x720 by default.
     */
    public int previewWidth = 1280;
    public int previewHeight = 720;
    /**
     * Mapped to camera id 1 when true and 0 when false at open time.
     */
    public boolean frontCamera = false;

    public ImageView alphaImage;
    public ImageView chooseImageButton;
    public ImageView circleImage;
    public LinearLayout freeChanceLayout;
    public TextView tipsText;
    /**
     * True only while the camera radio button is checked, so the page starts in non-camera mode.
     */
    public boolean cameraMode;
    /**
     * Read once in onCreate; when true, hasPhotoChance skips the free-chance count.
     */
    public boolean unlimitedChance;


    /**
     * Requested with code 1111 from the choose-image button; the answer arrives in
     * onRequestPermissionsResult.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /**
     * Only results with this code and non-null data are handled; resultCode is not consulted.
     */
    final static int IMAGE_REQUEST_CODE = 1234;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == IMAGE_REQUEST_CODE) {
            String imagePath = null;
            Uri uri = data.getData();
            // Document URIs are resolved by their provider authority, and other URIs by their
            // scheme.
            if (DocumentsContract.isDocumentUri(AppApplication.instance, uri)) {
                //如果是document类型的uri，则通过document id处理
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id such as "image:42" splits on ':' into the selection
                    // "_id=42", which is queried against the external images table.
                    String id = "_id=" + docId.split(":")[1];
                    String selection = id;
                    imagePath = ImageUtils.getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = ImageUtils.getDataColumn(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                //如果不是document类型的uri，则用传统的方式处理
                imagePath = ImageUtils.getDataColumn(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
            // imagePath is still null when no authority or scheme matched, and it is posted
            // unchanged.
            MainThreadPoster.getInstance().post(new PostPictureRunnable(this, imagePath));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);

        rootView = findViewById(R.id.rootView);
        initWindow();

        DefaultParams params = new DefaultParams();

        duMixController = DuMixController.getInstance(getApplicationContext(), params);
        duMixController.setStateListener(new DuMixStateListener(this));

        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        // The GLES 2 context version must be set before setRenderer is called.
        glSurfaceView.setEGLContextClientVersion(2);

        CameraRenderer cameraRenderer = new CameraRenderer(this);
        renderer = cameraRenderer;
        glSurfaceView.setRenderer(cameraRenderer);
        // In WHEN_DIRTY mode a frame is drawn only when requestRender is called, which
        // onFrameAvailable does for each camera frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        glSurfaceView.setOnTouchListener(new PreviewTouchListener(this));

        alphaImage = findViewById(R.id.alpa_img);

        findViewById(R.id.bdar_titlebar_camera).setOnClickListener(new TitleCameraClickListener(this));

        findViewById(R.id.takepicture).setOnClickListener(this);
        findViewById(R.id.img_btn_light).setOnClickListener(this);
        findViewById(R.id.img_btn_close).setOnClickListener(this);

        chooseImageButton = findViewById(R.id.img_btn_choose_img);
        chooseImageButton.setOnClickListener(this);
        freeChanceLayout = findViewById(R.id.layout_free_chance);
        freeChanceLayout.setOnClickListener(this);

        circleImage = findViewById(R.id.img_circle);
        ConstraintLayout.LayoutParams circleParams = (ConstraintLayout.LayoutParams) circleImage.getLayoutParams();
        // Makes the circle a square whose side is the screen width minus 40dp; for example, 1080px
        // at density 3 gives 1080 - 120 = 960px.
        circleParams.width = circleParams.height = ImageUtils.getScreenWidth(this) - ImageUtils.dpToPx(this,40);
        circleImage.setLayoutParams(circleParams);
        circleImage = findViewById(R.id.img_circle);

        TextView freeChanceView = findViewById(R.id.tv_chance);
        TextView freeChanceDescView = findViewById(R.id.tv_chance1);

        tipsText = findViewById(R.id.tips_tv);

        // Unlimited users see the unlimited text and no count; everyone else sees the current
        // freeChance number.
        unlimitedChance = ChanceManager.getInstance().isUnlimited();
        if (unlimitedChance) {
            freeChanceDescView.setText(R.string.ulmt_chance);
            freeChanceView.setText("");
            freeChanceView.setVisibility(View.GONE);
        } else {
            freeChanceView.setText(AppApplication.instance.freeChance+"");
            freeChanceView.setVisibility(View.VISIBLE);
            freeChanceDescView.setText(R.string.free_chance);
        }

        RadioGroup radioGroup = findViewById(R.id.rdbg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Camera mode hides the circle guide, chance layout, gallery button and tips and
                // stops the pulse; any other checked id restores them all.
                if (checkedId == R.id.rdb_camera) {
                    circleImage.setVisibility(View.GONE);
                    freeChanceLayout.setVisibility(View.GONE);
                    chooseImageButton.setVisibility(View.GONE);
                    tipsText.setVisibility(View.GONE);
                    setCircleAnimating(false);
                    cameraMode = true;
                } else {
                    circleImage.setVisibility(View.VISIBLE);
                    freeChanceLayout.setVisibility(View.VISIBLE);
                    chooseImageButton.setVisibility(View.VISIBLE);
                    tipsText.setVisibility(View.VISIBLE);
                    setCircleAnimating(true);
                    cameraMode = false;
                }
            }
        });

    }

    /**
     * 获取权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request made by the choose-image button.
            case 1111: {
                boolean permissionDenied = false;
                // An empty grantResults array leaves permissionDenied false, so the picker
                // still opens.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //没有权限
                        permissionDenied = true;
                        break;
                    }
                }
                if (!permissionDenied) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                } else {
                    //权限被拒绝，提示去设置页面开启
                    PermissionDialog dialog = new PermissionDialog(this);
                    dialog.message = getString(R.string.str_pms1);
                    dialog.title = getString(R.string.str_pms);
                    dialog.hideNegative = false;
                    dialog.negativeText = getString(R.string.cancel);
                    dialog.positiveText = getString(R.string.ok);
                    // The positive button only closes the dialog; the negative one opens this
                    // app's details page in system settings, where the permissions can be granted.
                    dialog.callback = new PermissionDialog.Callback() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                            /**跳转到应用的权限设置页面**/
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    };
                    dialog.show();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stopCamera waits for the worker to stop the camera and quits its thread before the
        // renderer's textures are released.
        stopCamera();

        if (renderer != null) {
            // Clearing the listener stops the renderer from calling back into this activity.
            renderer.listener = null;
            SurfaceTexture inputTexture = renderer.inputTexture;
            if (inputTexture != null) {
                inputTexture.release();
                renderer.inputTexture = null;
            }
            SurfaceTexture outputTexture = renderer.outputTexture;
            if (outputTexture != null) {
                outputTexture.release();
                renderer.outputTexture = null;
            }
            renderer.shaderProgram = null;
            renderer = null;
        }

        if (duMixController != null) {
            // The controller is nulled after release, and onPause and onResume null-check it.
            duMixController.release();
            duMixController = null;
        }

        destroyed = false;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // In WHEN_DIRTY mode this triggers one draw for each frame the texture reports.
        glSurfaceView.requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (duMixController != null) {
            // The scene and controller are paused before the camera is stopped.
            duMixController.pauseScene();
            duMixController.pause();
        }
        stopCamera();
        setCircleAnimating(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The synchronous open blocks the UI thread until the wait inside startCamera returns.
        startCamera(cameraTexture, false);
        if (duMixController != null) {
            duMixController.resumeScene();
            duMixController.resume();
        }
        // The pulse runs only in non-camera mode, matching the radio listener.
        if (!cameraMode) {
            setCircleAnimating(true);
        }
    }

    /**
     * Starts or clears a looping pulse on the circle: it repeats forever and reverses each 3000ms
     * pass, so one forward-and-back cycle takes 6 seconds.
     */
    public final void setCircleAnimating(boolean isPlaying) {
        if (isPlaying) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_take_photo);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setDuration(3000);
            // 设置动画播放的速度
            AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
            animation.setInterpolator(interpolator);
            // 动画播放完后固定在结束的状态
            animation.setFillAfter(true);
            circleImage.startAnimation(animation);
        } else {
            circleImage.clearAnimation();
        }

    }

    /**
     * Returns true at once when unlimited; otherwise, a freeChance below 1 opens PaymentActivity
     * with isLaunch false, finishes this page and returns false. For example, 0 gives payment and
     * false, while 2 gives true with no side effect. The count is not decremented here.
     */
    public final boolean hasPhotoChance() {
        if (unlimitedChance) return true;

        int freeChance = AppApplication.instance.freeChance;
        if (freeChance < 1) {
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("isLaunch", false);
            startActivity(intent);
            finish();
        }

        return freeChance > 0;
    }

    /**
     * Posts warmup, open, start-preview and release tasks in that order, and sets the flash mode
     * between the open and the preview. prepareHandler is called before every post. The handler is
     * created lazily because stopCamera nulls it.
     */
    public final void startCamera(SurfaceTexture surfaceTexture, boolean async) {
        if (cameraHandler == null) {
            cameraHandler = new CameraHandler();
        }

        CameraHandler handler = cameraHandler;
        handler.prepareHandler();
        handler.workHandler.post(new CameraWarmupTask(handler));

        // The rotation is passed only to the synchronous OpenCameraTask; the async task does not
        // receive it.
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        if (async) {//异步打开系统摄像头
            handler.prepareHandler();
            handler.workHandler.post(new OpenCameraAsyncTask(handler, frontCamera ? 1 : 0, previewWidth, previewHeight));
        } else {
            // 同步打开摄像头，等待相机线程完成
            synchronized (handler) {
                handler.prepareHandler();
                handler.workHandler.post(new OpenCameraTask(handler, frontCamera ? 1 : 0, previewWidth, previewHeight, rotation));
                try {
                    handler.wait();
                } catch (InterruptedException e) {
                    Log.w("CameraHandlerThread", "wait was interrupted");
                }
            }
        }
        // The flash mode is applied from the calling thread after the open step.
        if (torchOn) {
            cameraHandler.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            cameraHandler.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        handler.prepareHandler();
        handler.workHandler.post(new StartPreviewTask(handler, surfaceTexture));
        handler.prepareHandler();
        handler.workHandler.post(new ReleaseCameraTask(handler));
    }

    /**
     * Does nothing when no handler exists, so a second call, such as onDestroy after onPause, has
     * no effect.
     */
    public final void stopCamera() {
        if (cameraHandler != null) {
            CameraHandler handler = cameraHandler;
            handler.prepareHandler();
            handler.workHandler.post(new CameraWarmupTask(handler));
            // 等待相机线程停止摄像头
            synchronized (handler) {
                handler.prepareHandler();
                handler.workHandler.post(new StopCameraTask(handler));
                try {
                    handler.wait();
                } catch (InterruptedException e) {
                    Log.w("CameraHandlerThread", "wait was interrupted");
                }
            }
            // Drops every pending post before the looper quits, so queued tasks do not run after
            // the stop.
            handler.workHandler.removeCallbacksAndMessages(null);
            handler.quitSafely();
            cameraHandler = null;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.takepicture:

                if (isFastClick(view)) {
                    return;
                }

                String fileName;
                PhotoCallback callback = null;

                // Non-camera shots need a chance and always reuse picture_.jpg, whose stale copy
                // is deleted first; camera-mode shots use a new "<millis>.jpg" name each time.
                if (!cameraMode) {

                    // This may already have opened the payment page and finished the activity.
                    if (!hasPhotoChance()) {
                        return;
                    }

                    fileName = getExternalCacheDir() + "/picture_.jpg";

                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    callback = new PhotoCallback() {
                        @Override
                        public void onPictureTake(boolean success, final String path) {
                            // The success flag is only logged; the path is forwarded either way,
                            // and runOnUiThread runs the body on the UI thread whichever thread
                            // the callback arrives on.
                            Log.i("--->", "成功：" + success + ";路径：" + path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postPicturePath(TakePhotoActivity.this, path);
                                }
                            });
                        }
                    };
                } else {

                    // The current time in milliseconds gives each camera-mode shot its own cache
                    // file.
                    fileName = getExternalCacheDir() + "/" + System.currentTimeMillis() + ".jpg";

                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    callback = new PhotoCallback() {
                        @Override
                        public void onPictureTake(final boolean success, final String path) {
                            Log.i("--->", "成功：" + success + ";路径：" + path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Camera-mode results go straight to ReviewPhotoActivity
                                    // instead of the PostPictureRunnable path.
                                    Intent intent = new Intent(TakePhotoActivity.this, ReviewPhotoActivity.class);
                                    intent.putExtra("imagePath", path);
                                    startActivity(intent);
                                }
                            });
                        }
                    };
                }
                // The controller writes the shot to fileName and reports back through the chosen
                // callback.
                duMixController.takePicture(fileName, callback);
                break;
            case R.id.img_btn_close:
                finish();
                break;
            case R.id.img_btn_choose_img:
                if (isFastClick(view)) {
                    return;
                }
                // Permission is requested only when a chance is available, and the gallery opens
                // from the permission result.
                if (hasPhotoChance()) {
                    //相册选择
                    ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1111);
                }
                break;
            case R.id.img_btn_light:
                if (isFastClick(view)) {
                    return;
                }
                // Flips the torch, updates the icon, then reopens the camera asynchronously so
                // startCamera applies the new flash mode.
                torchOn = !torchOn;
                ImageView iv = (ImageView) view;
                iv.setImageResource(torchOn ? R.mipmap.icon_light_on : R.mipmap.icon_light);
                startCamera(cameraTexture, true);
                break;
            case R.id.layout_free_chance:
                if (isFastClick(view)) {
                    return;
                }
                // The return value is ignored; the call is made for its side effect of opening the
                // payment page when no chances remain.
                hasPhotoChance();
                break;
            default:
                break;
        }
    }


    /**
     * Posts the path to the main thread as a PostPictureRunnable, the same route onActivityResult
     * uses for gallery picks.
     */
    public static void postPicturePath(TakePhotoActivity takePhotoActivity, String path) {
        MainThreadPoster.getInstance().post(new PostPictureRunnable(takePhotoActivity, path));
    }
}
