/*
 * Item view for the collage panel, inflated from a layout that holds three alternative views:
 * portrait, landscape and "more". setDisplayMode shows one of them and makes it currentView. The
 * preview, close-button, new-icon and checked setters act on children of currentView, so they
 * affect only the mode that is active when they are called. The landscape view is current until
 * setDisplayMode is first called.
 */
package com.renvivel.ycf.widgetpool.panel.collagePanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;

public class CollagePanelItem extends FrameLayout {

    /**
     * Selects which of the three inflated alternatives is shown.
     */
    public static enum DisplayMode {
        PORTRAIT,
        LANDSCAPE,
        MORE,
    }

    ;

    private View.OnClickListener deleteListener;
    private View portraitView, landscapeView, moreView, currentView;
    /**
     * Kept as a public field so callers can reach the "more" view's new icon directly.
     */
    public View moreNewIconView;

    public CollagePanelItem(Context context, int layoutId) {
        super(context);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(layoutId, this);


        landscapeView = view.findViewById(R.id.collagePanelItemLandscape);
        portraitView = view.findViewById(R.id.collagePanelItemPortrait);
        moreView = view.findViewById(R.id.collagePanelItemMore);
        moreNewIconView = view.findViewById(R.id.collagePanelItemMoreNewIcon);
        currentView = landscapeView;
    }

    /**
     * Clears the old bitmap first, so a reused item does not keep showing the previous preview
     * while the asset is loading.
     */
    public void loadPreview(ActivityImageLoader imageLoader, String key) {
        ImageView previewImage = (ImageView) currentView.findViewById(R.id.collagePanelItemPreviewImage);
        previewImage.setImageBitmap(null);
        imageLoader.loadAsset(key, previewImage);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes up no layout space.
     */
    public void setCloseButtonVisible(boolean closeButtonVisible) {
        View closeButton = currentView.findViewById(R.id.collagePanelItemCloseButton);
        if (closeButtonVisible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setNewIconVisible(boolean newIconVisible) {
        View newIcon = currentView.findViewById(R.id.collagePanelItemNewIcon);
        if (newIconVisible) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
    }

    public void setDisplayMode(DisplayMode mode) {
        if (mode == DisplayMode.PORTRAIT) {
            moreView.setVisibility(View.GONE);
            landscapeView.setVisibility(View.GONE);
            portraitView.setVisibility(View.VISIBLE);
            currentView = portraitView;
        } else if (mode == DisplayMode.LANDSCAPE) {
            moreView.setVisibility(View.GONE);
            portraitView.setVisibility(View.GONE);
            landscapeView.setVisibility(View.VISIBLE);
            currentView = landscapeView;
        } else if (mode == DisplayMode.MORE) {
            moreView.setVisibility(View.VISIBLE);
            portraitView.setVisibility(View.GONE);
            landscapeView.setVisibility(View.GONE);
            currentView = moreView;
        }
    }

    /**
     * Uses the selected state of the current view, so a selector in the layout can draw the
     * checked look.
     */
    public void setImageChecked(boolean checked) {
        currentView.setSelected(checked);
    }

    /**
     * Forwards a close-button click to deleteListener with the whole item as the source view, not
     * the button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deleteListener != null)
                deleteListener.onClick(CollagePanelItem.this);
        }
    };

    public void setOnDeleteListener(OnClickListener listener) {
        deleteListener = listener;
        // Only the landscape and portrait close buttons are wired up; the "more" view gets no
        // delete handler.
        for (View item : new View[]{landscapeView, portraitView}) {
            item.findViewById(R.id.collagePanelItemCloseButton).setOnClickListener(clickListener);
        }

    }
}
