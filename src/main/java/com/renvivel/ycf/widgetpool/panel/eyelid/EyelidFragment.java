package com.renvivel.ycf.widgetpool.panel.eyelid;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.panel.generalbeautifierpanel.GeneralBeautifierPanel;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The eyelid style picker of the beautifier's eyelid panel: "no eyelid" and the styles of
 * {@link EyelidHelper}, one thumbnail each. A tap selects the style and hands its index to the
 * panel (GeneralBeautifierPanel.setEyelidIndex), which applies it.
 */
public class EyelidFragment extends Fragment {
    private static final String TAG = "EyelidFragment";

    private GeneralBeautifierPanel listener;
    private LinearLayout itemContainer;
    private int selectedIndex = 0;

    public void setListener(GeneralBeautifierPanel listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.panel_eyelid_select, container, false);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.eyelidItemContainer);
        for (int index = 0; index <= EyelidHelper.COUNT; index++) {
            View item = inflater.inflate(R.layout.item_eyelid, itemContainer, false);
            ImageView thumb = (ImageView) item.findViewById(R.id.eyelidItemImage);
            Bitmap bitmap = loadThumbnail(index);
            if (bitmap != null) {
                thumb.setImageBitmap(bitmap);
            }
            final int itemIndex = index;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(itemIndex);
                }
            });
            itemContainer.addView(item);
        }
        updateSelection();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemContainer = null;
    }

    /** Selecting the current style again changes nothing. */
    private void select(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        updateSelection();
        if (listener != null) {
            listener.setEyelidIndex(index);
        }
    }

    private void updateSelection() {
        if (itemContainer == null) {
            return;
        }
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setSelected(i == selectedIndex);
        }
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
