package com.renvivel.ycf.widgetpool.panel.eyelid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.common.ItemPickerFragment;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The eyelid style picker of the beautifier's eyelid panel: "no eyelid" and the styles of
 * {@link EyelidHelper}, one thumbnail each. A tap selects the style and hands its index to the
 * panel (GeneralBeautifierPanel.setEyelidIndex), which applies it.
 */
public class EyelidFragment extends ItemPickerFragment {
    private static final String TAG = "EyelidFragment";

    public EyelidFragment() {
        super(R.layout.panel_eyelid_select, R.id.eyelidItemContainer, R.layout.item_eyelid, EyelidHelper.COUNT + 1);
    }

    @Override
    protected void bindItem(View item, int index) {
        ImageView thumb = (ImageView) item.findViewById(R.id.eyelidItemImage);
        Bitmap bitmap = loadThumbnail(index);
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onItemPicked(int index) {
        listener.setEyelidIndex(index);
    }

    private Bitmap loadThumbnail(int index) {
        String asset = EyelidHelper.getThumbnailAsset(index);
        if (asset == null || getActivity() == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getActivity().getAssets().open(asset);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "thumbnail " + asset, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
