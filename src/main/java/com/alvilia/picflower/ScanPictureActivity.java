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

import d.d.p0.d.d_2;
import d.e.b.c.b.l.e_2;
import app.flower.core.ScanAnimationListener;
import app.flower.core.ui.base.BaseActivity;
import app.network.BaiduApi;
import app.network.RecognizeCallback;
import app.network.RecognizeView;
import app.network.RetrofitFactory;

/**
 * Plays a scan line over the photo, then requests a Baidu access token. The outcome comes back
 * through RecognizeCallback to this RecognizeView.
 */
public class ScanPictureActivity extends BaseActivity implements RecognizeView, View.OnClickListener {
    public String imagePath;
    public LottieAnimationView lottie_view;
    public TextView tv_scan;

    public int scanState;
    public String resultText;
    public TextView btn_try;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_scan_picture);
        // imagePath is later wrapped in a file-scheme Uri, so it must be a local file path.
        imagePath = getIntent().getStringExtra("imagePath");

        lottie_view = (LottieAnimationView) findViewById(R.id.lottie_layer_name);

        int w = e_2.s(this);
        int h = e_2.m(this, 180);
        ConstraintLayout.LayoutParams constraintParam = (ConstraintLayout.LayoutParams) lottie_view.getLayoutParams();
        constraintParam.height = h;
        lottie_view.setLayoutParams(constraintParam);

        int screenWidth = e_2.s(this);
        SimpleDraweeView smp_dv = (SimpleDraweeView)findViewById(R.id.smp_dv);
        constraintParam = (ConstraintLayout.LayoutParams) smp_dv.getLayoutParams();
        constraintParam.width = screenWidth;
        // Same value for width and height keeps the photo view square, and the decode size below
        // matches it.
        constraintParam.height = screenWidth;
        smp_dv.setLayoutParams(constraintParam);
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(imagePath)
                .build();
        d.d.s0.p.b_2 di = d.d.s0.p.b_2.b(uri);
        di.h = true;
        di.c = new d.d.s0.d.e_2(screenWidth, screenWidth);
        d.d.s0.p.a_2 request = di.a();
        d.d.p0.d.b_2 builder = d.d.p0.b.a.b_2.b();
        builder.d_4 = request;
        builder.m = smp_dv.getController();
        builder.h = new d_2<>();
        smp_dv.setController(builder.b());

        //线条动画
        final View animView = findViewById(R.id.view_anim);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.line_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // The token request starts only when the line animation ends, so the network call
            // waits for the whole animation.
            @Override
            public void onAnimationEnd(Animation animation) {
                animView.setVisibility(View.GONE);
                lottie_view.f();
                // 请求百度 AI 的访问令牌
                RetrofitFactory factory = new RetrofitFactory();
                // "client_credentials" is the OAuth 2.0 grant type that trades the key pair for a
                // token.
                factory.getRetrofit("https://aip.baidubce.com/").b(BaiduApi.class)
                        .getAccessToken("client_credentials", "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY")
                        .z(new RecognizeCallback(factory, ScanPictureActivity.this, 1));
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
        lottie_view.e();
        lottie_view.setRepeatMode(ValueAnimator.RESTART);
        // The Lottie animation repeats without end and stops only when code elsewhere stops it.
        lottie_view.setRepeatCount(ValueAnimator.INFINITE);//无限循环
        lottie_view.h.d_4.c.add(new ScanAnimationListener(this));

        findViewById(R.id.btn_img_back).setOnClickListener(this);
    }

    /**
     * When success is false, shows the failure text, reveals the retry button and resets
     * AppApplication.instance.scanState to 0. When it is true, only lottie_view.e() runs.
     */
    public final void showScanFailure(boolean success){
        lottie_view.e();
        if(!success){
            tv_scan.setText(R.string.str_oop);
            btn_try.setVisibility(View.VISIBLE);
            AppApplication.instance.scanState=0;
        }
    }

    /**
     * Static entry point that passes the flag through unchanged.
     */
    public static void forwardScanFailure(ScanPictureActivity activity, boolean hasSuccess) {
        activity.showScanFailure(hasSuccess);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Back and retry both open TakePhotoActivity and close this screen. The isFastClick
            // check ignores rapid repeat taps.
            case R.id.btn_img_back:
            case R.id.btn_try:
                if (BaseActivity.isFastClick(v)) {
                    return;
                }
                startActivity(new Intent(this, TakePhotoActivity.class));
                finish();
                break;
            default:
                break;

        }
    }

}
