/*
 * A grid cell that inflates the given layout into itself and holds two alternative faces, a basic
 * one for a template and a more one. setDisplayMode shows one face and records it in currentView,
 * which the thumbnail, close-button and new-icon setters search for their views, so those calls
 * act on whichever face is shown. The checked look and the close button's wiring always use the
 * basic face.
 */
package com.renvivel.ycf.widgetpool.panel.scenePanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torletro.roma.entity.Template;
import com.renvivel.ycf.R;

@SuppressLint("ViewConstructor")
public class ScenePanelItem extends FrameLayout {
    public enum ThumbnailSize {
        TINY, SMALL
    }

    public enum DisplayMode {
        NORMAL, MORE
    }

    private View basicView;
    private View moreView;
    /**
     * Starts as the basic face and then follows setDisplayMode.
     */
    private View currentView;

    /**
     * Looked up across the whole cell rather than inside one face, and left public so the adapter
     * can show or hide it.
     */
    public View newIconView;

    public ScenePanelItem(Context context, int layoutId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, this);
        basicView = view.findViewById(R.id.scenePanelItemBasicPortrait);
        moreView = view.findViewById(R.id.scenePanelItemMore);
        newIconView = ScenePanelItem.this.findViewById(R.id.scenePanelItemMoreNewIcon);
        currentView = basicView;
    }

    public void setThumbnail(Template template, ThumbnailSize size) {
        ImageView preview = (ImageView) currentView.findViewById(R.id.scenePanelItemPreviewImage);
        // Cleared first so a recycled cell drops its previous image before the new one is set.
        preview.setImageDrawable(null);
        Drawable thumbnail = null;
        switch (size) {
        // SMALL asks the template for a thumbnail of 280 and TINY for 200; the adapter uses TINY
        // in one-row mode and SMALL otherwise.
        case SMALL:
            thumbnail = template.getThumbnail(280);
            break;
        case TINY:
            thumbnail = template.getThumbnail(200);
            break;
        default:
            break;
        }
        preview.setImageDrawable(thumbnail);
    }

    public void setCloseButtonVisible(boolean visible) {
        View closeButton = currentView.findViewById(R.id.scenePanelItemCloseButton);
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes up no layout space.
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setNewIconVisible(boolean visible) {
        View newIcon = currentView.findViewById(R.id.scenePanelItemNewIcon);
        if (visible) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A null mode changes nothing and keeps the current face.
     */
    public void setDisplayMode(DisplayMode mode) {
        if (mode == DisplayMode.NORMAL) {
            moreView.setVisibility(View.GONE);
            basicView.setVisibility(View.VISIBLE);
            currentView = basicView;
        } else if (mode == DisplayMode.MORE) {
            moreView.setVisibility(View.VISIBLE);
            basicView.setVisibility(View.GONE);
            currentView = moreView;
        }
    }

    public void setImageChecked(boolean checked) {
        if (basicView != null) {
            // Checked is shown as the basic face's selected state, whichever face is current.
            basicView.setSelected(checked);
        }
    }

    public void setOnCloseListener(final OnClickListener listener) {
        // Only the basic face's close button is wired; the listener receives this cell, whose tag
        // the adapter sets to its position, not the button.
        for (View view : new View[] { basicView }) {
            View closeBtn = view.findViewById(R.id.scenePanelItemCloseButton);
            closeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(ScenePanelItem.this);
                }
            });
        }
    }
}
