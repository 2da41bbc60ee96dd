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

import d.d.p0.d.d_2;
import d.e.b.c.b.l.e_2;
import app.flower.core.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Preview of a taken photo. Delete and back discard the file; save copies it into the media store.
 */
public class ReviewPhotoActivity extends BaseActivity implements  View.OnClickListener{
    public String imagePath;

    /**
     * Back counts as discarding the photo: the file is deleted just as with the delete button.
     */
    @Override
    public void onBackPressed() {
        PhotoReview.cancel();
        // imagePath is null when the "imagePath" extra was absent; nothing is deleted then.
        if (imagePath != null) {
            File file = new File(imagePath);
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
        int w = e_2.s(this);
        SimpleDraweeView smp_dv = (SimpleDraweeView)findViewById(R.id.smp_dv);
        ConstraintLayout.LayoutParams constraintParam = (ConstraintLayout.LayoutParams) smp_dv.getLayoutParams();
        constraintParam.width = w;
        //获取屏幕高度
        WindowManager manage = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manage.getDefaultDisplay();
        // The view is w wide but as tall as the display, so it is not square, while the decode
        // below still asks for w by w.
        constraintParam.height = display.getHeight();
        smp_dv.setLayoutParams(constraintParam);
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(imagePath)
                .build();
        d.d.s0.p.b_2 di = d.d.s0.p.b_2.b(uri);
        di.h = true;
        di.c = new d.d.s0.d.e_2(w, w);
        d.d.s0.p.a_2 request = di.a();
        d.d.p0.d.b_2 builder = d.d.p0.b.a.b_2.b();
        builder.d_4 = request;
        builder.m = smp_dv.getController();
        builder.h = new d_2<>();
        smp_dv.setController(builder.b());

        View btn_img_del = findViewById(R.id.btn_img_del);
        View btn_img_save = findViewById(R.id.btn_img_save);

        btn_img_del.setOnClickListener(this);
        btn_img_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The file is removed before finishing, so the photo does not stay on disk.
            case R.id.btn_img_del:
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
                    // The title is the text after the last "/": "/a/b/IMG_1.jpg" gives
                    // "IMG_1.jpg". A path with no "/" gives the whole string, because lastIndexOf
                    // returns -1 and -1 + 1 = 0.
                    String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
                    // insertImage copies the file into the media store under that title and leaves
                    // the source file in place.
                    MediaStore.Images.Media.insertImage(ReviewPhotoActivity.this.getContentResolver(), path, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 最后通知图库更新
                ReviewPhotoActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                e_2.P(getString(R.string.success));
                finish();
                break;
            default:
                break;
        }

    }
}
