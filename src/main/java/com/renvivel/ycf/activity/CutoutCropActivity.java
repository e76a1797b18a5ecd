package com.renvivel.ycf.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ImageBufferWrapperHelper;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

/**
 * First step of the cutout flow: shows the photo to cut out and, on apply, hands its id to the
 * mask painting screen (CutoutMaskActivity) under EXTRA_IMAGE_ID. The photo is the one named by
 * EXTRA_IMAGE_ID in this screen's intent, else the current image of the StatusManager.
 */
public class CutoutCropActivity extends BaseActivity {
    /** Long extra: the id of the photo to cut out. */
    public static final String EXTRA_IMAGE_ID = "CutoutCropActivity.EXTRA_IMAGE_ID";

    private long imageId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_crop);

        imageId = getIntent().getLongExtra(EXTRA_IMAGE_ID, StatusManager.getInstance().getCurrentImageId());

        final Bitmap preview = ImageBufferWrapperHelper.getBitmapFromViewEngine(imageId);
        if (preview != null) {
            ((ImageView) findViewById(R.id.cutoutCropImage)).setImageBitmap(preview);
        }

        findViewById(R.id.toolBarCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        final View applyBtn = findViewById(R.id.toolBarApplyBtn);
        // Without a photo there is nothing to cut out.
        applyBtn.setEnabled(imageId != -1L);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getApplicationContext(), CutoutMaskActivity.class);
                intent.putExtras(getIntent()); // carry on the extras
                intent.putExtra(EXTRA_IMAGE_ID, imageId);
                startActivity(intent);
            }
        });
    }
}
