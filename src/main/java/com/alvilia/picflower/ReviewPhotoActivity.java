/*
 * Previews a photo at the "imagePath" extra and lets the user keep or discard it. Discarding, by
 * the delete button or the back key, deletes the file and finishes. The back key also calls
 * PhotoReview.cancel(). Saving inserts the file into the MediaStore image collection, broadcasts a
 * media-scan request for it, shows a success message through PhotoReview.show and finishes.
 * imagePath is set in onCreate and read by every exit path.
 */
package com.alvilia.picflower;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.shared.common.media.helper.util.ImageUtils;
import app.flower.core.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;

public class ReviewPhotoActivity extends BaseActivity implements  View.OnClickListener{
    /**
     * Path of the photo under review, read once in onCreate; it stays null when the extra is
     * absent, which the delete paths check for.
     */
    public String imagePath;

    /**
     * Back counts as discard. super.onBackPressed() is not called, and finish() closes the screen
     * after the file is removed.
     */
    @Override
    public void onBackPressed() {
        PhotoReview.cancel();
        if (imagePath != null) {
            File file = new File(imagePath);
            // The existence check skips files that are already gone, and the boolean result of
            // delete() is ignored.
            if (file.exists()) {
                file.delete();
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_review_photo);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        int w = ImageUtils.getScreenWidth(this);
        SimpleDraweeView smp_dv = (SimpleDraweeView)findViewById(R.id.smp_dv);
        ConstraintLayout.LayoutParams constraintParam = (ConstraintLayout.LayoutParams) smp_dv.getLayoutParams();
        // The view spans the full screen width and the full display height in pixels, unlike the
        // square layout of the result and scan screens.
        constraintParam.width = w;
        //获取屏幕高度
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        constraintParam.height = display.getHeight();
        smp_dv.setLayoutParams(constraintParam);
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(imagePath)
                .build();
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        imageRequestBuilder.setLocalThumbnailPreviewsEnabled(true);
        // The decode bound stays w by w even though the view is taller, so Fresco downsamples the
        // photo to fit a screen-width square.
        imageRequestBuilder.setResizeOptions(new ResizeOptions(w, w));
        ImageRequest request = imageRequestBuilder.build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(request);
        builder.setOldController(smp_dv.getController());
        builder.setControllerListener(new BaseControllerListener<>());
        smp_dv.setController(builder.build());

        View btn_img_del = findViewById(R.id.btn_img_del);
        View btn_img_save = findViewById(R.id.btn_img_save);

        btn_img_del.setOnClickListener(this);
        btn_img_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, and the view id chooses the branch.
        int id = v.getId();
        switch (id){
            case R.id.btn_img_del:
                // This branch does the same deletion as onBackPressed, but without calling
                // PhotoReview.cancel().
                if (imagePath != null) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
                break;
            case R.id.btn_img_save://保存
                String path = imagePath;
                try {
                    // The MediaStore title is the last path segment; for example, "/a/b/c.jpg"
                    // gives "c.jpg". A path with no slash yields -1 + 1 = 0, so the whole path is
                    // kept.
                    String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
                    MediaStore.Images.Media.insertImage(ReviewPhotoActivity.this.getContentResolver(), path, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 最后通知图库更新
                ReviewPhotoActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                PhotoReview.show(getString(R.string.success));
                finish();
                break;
            default:
                break;
        }

    }
}
