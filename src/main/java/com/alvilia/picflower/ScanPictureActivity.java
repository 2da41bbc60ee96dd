/*
 * Runs the scanning screen for the photo at the "imagePath" extra. The photo fills a screen-width
 * square while a one-shot line animation plays over it. When that animation ends, the line view is
 * hidden, a looping Lottie animation starts, and an access-token request is queued with a
 * RecognizeCallback holding this activity as its RecognizeView. endScan stops the loop and, on
 * failure, shows an error text and a retry button and sets AppApplication.instance.scanStatus to
 * 0. Back and retry both open TakePhotoActivity and close this screen.
 */
package com.alvilia.picflower;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvilia.picflower.foundation.app.AppApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.shared.common.media.helper.util.ImageUtils;
import app.flower.core.ScanAnimationListener;
import app.flower.core.ui.base.BaseActivity;
import app.network.BaiduApi;
import app.network.RecognizeCallback;
import app.network.RecognizeView;
import app.network.RetrofitFactory;

public class ScanPictureActivity extends BaseActivity implements RecognizeView, View.OnClickListener {
    public String imagePath;
    /**
     * Shared between onCreate and endScan; once playAnimation runs, it repeats until
     * cancelAnimation is called.
     */
    public LottieAnimationView lottie_view;
    public TextView tv_scan;

    public int score;
    public String baikeImageUrl;
    /**
     * Retry control, shown by endScan(false).
     */
    public TextView btn_try;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_scan_picture);
        imagePath = getIntent().getStringExtra("imagePath");

        lottie_view = (LottieAnimationView) findViewById(R.id.lottie_layer_name);

        int w = ImageUtils.getScreenWidth(this);
        // The Lottie view keeps its layout width and gets a fixed height from
        // ImageUtils.dpToPx(this, 180).
        int h = ImageUtils.dpToPx(this, 180);
        ConstraintLayout.LayoutParams constraintParam = (ConstraintLayout.LayoutParams) lottie_view.getLayoutParams();
        constraintParam.height = h;
        lottie_view.setLayoutParams(constraintParam);

        int screenWidth = ImageUtils.getScreenWidth(this);
        SimpleDraweeView smp_dv = (SimpleDraweeView)findViewById(R.id.smp_dv);
        // The same params variable is reused for the image view, which becomes a square as wide as
        // the screen.
        constraintParam = (ConstraintLayout.LayoutParams) smp_dv.getLayoutParams();
        constraintParam.width = screenWidth;
        constraintParam.height = screenWidth;
        smp_dv.setLayoutParams(constraintParam);
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(imagePath)
                .build();
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        imageRequestBuilder.setLocalThumbnailPreviewsEnabled(true);
        // Decoding is bounded to the displayed square, so a large camera photo is downsampled
        // before display.
        imageRequestBuilder.setResizeOptions(new ResizeOptions(screenWidth, screenWidth));
        ImageRequest request = imageRequestBuilder.build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(request);
        builder.setOldController(smp_dv.getController());
        builder.setControllerListener(new BaseControllerListener<>());
        smp_dv.setController(builder.build());

        //线条动画
        final View animView = findViewById(R.id.view_anim);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.line_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the line view and starting the Lottie loop happen together with the
                // network request. The scan visuals therefore switch over exactly when the token
                // request is queued.
                animView.setVisibility(View.GONE);
                lottie_view.playAnimation();
                // 请求百度 AI 的访问令牌
                RetrofitFactory factory = new RetrofitFactory();
                // The token request uses the client_credentials grant against the base URL given
                // here. RecognizeCallback receives the same factory, this activity and the value
                // 1.
                factory.createRetrofit("https://aip.baidubce.com/").create(BaiduApi.class)
                        .getAccessToken("client_credentials", "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY")
                        .enqueue(new RecognizeCallback(factory, ScanPictureActivity.this, 1));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animView.startAnimation(animation);

        tv_scan = (TextView) findViewById(R.id.tv);
        btn_try = (TextView) findViewById(R.id.btn_try);
        btn_try.setOnClickListener(this);
        //lottie
        lottie_view.setAnimation("lottie.json");
        // Cancelling right after loading keeps the Lottie view still until the line animation
        // finishes.
        lottie_view.cancelAnimation();
        lottie_view.setRepeatMode(ValueAnimator.RESTART);
        lottie_view.setRepeatCount(ValueAnimator.INFINITE);//无限循环
        lottie_view.addAnimatorListener(new ScanAnimationListener(this));

        findViewById(R.id.btn_img_back).setOnClickListener(this);
    }

    /**
     * When success is false, shows the failure text, reveals the retry button and resets
     * AppApplication.instance.scanStatus to 0. When it is true, only lottie_view.cancelAnimation()
     * runs.
     */
    public final void endScan(boolean success){
        // With success true, this is the only step, so the text and retry button stay as they
        // were.
        lottie_view.cancelAnimation();
        if(!success){
            tv_scan.setText(R.string.str_oop);
            btn_try.setVisibility(View.VISIBLE);
            AppApplication.instance.scanStatus=0;
        }
    }

    /**
     * Static form that forwards to the instance method for callers holding an activity reference.
     */
    public static void endScan(ScanPictureActivity activity, boolean success) {
        activity.endScan(success);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_img_back:
            case R.id.btn_try:
                // When BaseActivity.isFastClick(v) returns true, the tap is dropped, so rapid taps
                // do not start several TakePhotoActivity screens.
                if (BaseActivity.isFastClick(v)) {
                    return;
                }
                // Back and retry share this branch. Both start a new TakePhotoActivity and finish
                // this screen, so leaving returns to capture rather than to whatever was below in
                // the stack.
                startActivity(new Intent(this, TakePhotoActivity.class));
                finish();
                break;
            default:
                break;

        }
    }

}
