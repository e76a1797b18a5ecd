package com.renvivel.ycf.widgetpool.panel.effectpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;

/**
 * One cell of the Effect panel's grid: the preset thumbnail with its name, a checked frame, a "new"
 * mark, a download mark and, in delete mode, a delete icon. A tap on the delete icon is handed to
 * the click listener with this view (whose tag is the adapter's ItemTag) as the clicked view.
 */
public class EffectImageView extends RelativeLayout {

    /** How an item is shown: plainly, or with the "new" mark of a preset not yet tried. */
    public enum DisplayState {Normal, New}

    private final ImageView image;
    private final View checkedFrame;
    private final View mask;
    private final View downloadIcon;
    private final View deleteIcon;
    private final TextView nameText;
    /** The "new" mark; the adapter also uses it as the new-badge of the "More" item. */
    public final View newBadgeIcon;
    private boolean moreItem = false;
    private boolean selectable = true;

    public EffectImageView(Context context, final View.OnClickListener clickListener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.effect_image_view, this, true);
        image = (ImageView) findViewById(R.id.effectImageViewImage);
        checkedFrame = findViewById(R.id.effectImageViewCheckedFrame);
        mask = findViewById(R.id.effectImageViewMask);
        downloadIcon = findViewById(R.id.effectImageViewDownloadIcon);
        deleteIcon = findViewById(R.id.effectImageViewDeleteIcon);
        nameText = (TextView) findViewById(R.id.effectImageViewName);
        newBadgeIcon = findViewById(R.id.effectImageViewNewIcon);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(EffectImageView.this);
            }
        });
    }

    /** The first cell of the first category opens the preset download page instead of a preset. */
    public void setMoreItem(boolean isMore) {
        moreItem = isMore;
        if (isMore) {
            image.setImageResource(R.drawable.effect_image_view_more);
            nameText.setText(R.string.more_extra);
            checkedFrame.setVisibility(View.INVISIBLE);
            downloadIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
        }
    }

    public boolean isMoreItem() {
        return moreItem;
    }

    public void clearImage() {
        image.setImageDrawable(null);
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setDisplayState(DisplayState state) {
        setNewIconVisible(state == DisplayState.New);
    }

    public void setNewIconVisible(boolean visible) {
        newBadgeIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDownloadIconVisible(boolean visible) {
        downloadIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDeleteIconVisible(boolean visible) {
        deleteIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEffectName(String name) {
        nameText.setText(name);
    }

    /** The checked frame shows only on a selectable preset cell. */
    public void setEffectImageChecked(boolean checked) {
        checkedFrame.setVisibility(checked && selectable && !moreItem ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isEffectImageChecked() {
        return checkedFrame.getVisibility() == View.VISIBLE;
    }

    /** In delete mode cells cannot be picked: the checked frame is hidden until they can. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable)
            checkedFrame.setVisibility(View.INVISIBLE);
    }

    /** A disabled thumbnail is dimmed by the mask and ignores taps on the picture. */
    public void setThumbnailEnabled(boolean enabled) {
        image.setEnabled(enabled);
        mask.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
