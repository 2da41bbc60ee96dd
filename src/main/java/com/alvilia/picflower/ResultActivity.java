/*
 * Shows a recognition result built entirely from the launching intent. The photo at the
 * "imagePath" extra loads through Fresco into a square view as wide as the screen. The plant name,
 * description and score are filled into text views, and the back button only finishes the
 * activity.
 */
package com.alvilia.picflower;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvilia.picflower.foundation.widget.FontTextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.shared.common.media.helper.util.ImageUtils;
import app.flower.core.ui.base.BaseActivity;

public class ResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_result);

        Intent intent = getIntent();
        String path = intent.getStringExtra("imagePath");

        // The screen width sets both sides of the view and the decode size, so the bitmap is never
        // decoded larger than the square it fills.
        int w = ImageUtils.getScreenWidth(this);
        SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.top_img);
        ConstraintLayout.LayoutParams constraintParam = (ConstraintLayout.LayoutParams) mSimpleDraweeView.getLayoutParams();
        constraintParam.width = w;
        constraintParam.height = w;
        mSimpleDraweeView.setLayoutParams(constraintParam);
        // The extra holds a plain file system path, so it is wrapped in a file-scheme URI before
        // Fresco can load it.
        Uri uri = new Uri
                .Builder()
                .scheme("file")
                .path(path)
                .build();

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        imageRequestBuilder.setLocalThumbnailPreviewsEnabled(true);
        imageRequestBuilder.setResizeOptions(new ResizeOptions(w, w));
        ImageRequest request = imageRequestBuilder.build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(request);
        // Handing over the view's current controller lets Fresco reuse it rather than allocate a
        // fresh one.
        builder.setOldController(mSimpleDraweeView.getController());
        // BaseControllerListener has empty callbacks, so a failed or finished load changes nothing
        // else on screen.
        builder.setControllerListener(new BaseControllerListener<>());

        mSimpleDraweeView.setController(builder.build());

        String strDescription = intent.getStringExtra("description");
        String baiDuImgUrl = intent.getStringExtra("baiDuImgUrl");
        String strPlantName = intent.getStringExtra("plantName");
        // A caller that sends no "scoreInt" extra gets the default of 50.
        int scoreInt = intent.getIntExtra("scoreInt",50);
        TextView tv_intro_detail = (TextView) findViewById(R.id.tv_intro_detail);
        TextView tv_name_intro = (TextView) findViewById(R.id.tv_name_intro);
        tv_intro_detail.setText(strDescription);
        tv_name_intro.setText(strPlantName);
        FontTextView tv_Coincidence = (FontTextView) findViewById(R.id.tv_Coincidence);
        // The label is the localized coincidence string, a space, the score and a percent sign;
        // for example, a score of 87 ends in " 87%".
        tv_Coincidence.setText(getString(R.string.coincidence)+" "+scoreInt+"%");
        //返回
        findViewById(R.id.btn_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
