/*
 * A grid cell for a downloadable item. It inflates a layout chosen by the caller into itself,
 * picks a placeholder image from the item's category, and shows download state through a button, a
 * progress bar and enabled flags. For collages the layout holds a portrait and a landscape
 * subtree, and currentView points at the one shown. bindViews looks up every child field and
 * attaches every listener from currentView, so switching orientation rebinds all of them. Clicks
 * on the thumbnail, the download button and the close button, and long clicks on the thumbnail, go
 * to the registered listeners with this item as the argument.
 */
package com.renvivel.ycf.pages.moreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;

public class DownloadGridItem extends RelativeLayout {
    protected View downloadButton;
    protected View progressContainer;
    public View closeButton;
    private ProgressBar progressBar;
    /**
     * The view holding the item's controls: this item itself, or for collages the portrait or landscape layout.
     */
    private View currentView;
    private TextView nameText;
    private View newIconView;
    private View shadowView;

    /**
     * Placeholder drawable chosen from itemInfo; recomputed on each bindViews, so it follows
     * orientation switches.
     */
    private int placeholderResId;
    /**
     * Filter describing this item; replaced with a new instance, not changed in place, when a
     * collage switches orientation.
     */
    private TemplateFilter itemInfo;
    private OnDownloadClickListener downloadListener;
    private OnDownloadLongClickListener longClickListener;
    private OnDownloadDeleteClickListener deleteListener;
    private View thumbnailErrorView;

    public ImageView thumbnail;
    /**
     * Loading image resource handed to the image loader; 0 means none has been set.
     */
    private int thumbnailBackground;
    private Context context;

    public enum DownloadState {Init, CanDownload, Downloading, Downloaded, Error}


    public interface OnDownloadClickListener {
        void onDownloadClick(View view);
    }

    public interface OnDownloadLongClickListener {
        void onDownloadLongClick(View view);
    }

    public interface OnDownloadDeleteClickListener {
        void onDownloadDelete(View view);
    }

    /**
     * The layout is inflated into this item; for collages it must contain both the portrait and
     * the landscape subtrees, because init looks up both.
     */
    public DownloadGridItem(Context context, int layout, TemplateFilter filter) {
        super(context);
        init(context, layout, filter);
    }

    /**
     * Examples: a landscape collage gives preloading_clg_h, a portrait classic collage gives
     * preloading_clg_vb, any other collage gives preloading_clg_vs, frames, image chefs and bubble
     * text give pre_loading_frame, and every other category gives pre_loading_preset.
     */
    private int getPlaceholderResId(TemplateFilter filter) {
        if (filter.getCategoryType() == CategoryType.COLLAGES) {
            // Landscape is tested before collage type, so a landscape classic collage still gets
            // the landscape placeholder.
            if (filter.getLayoutType() == CollageLayoutType.LANDSCAPE){
                return R.drawable.preloading_clg_h;
            }
            else if (filter.getCollageType() == CollageType.CLASSIC){
                return R.drawable.preloading_clg_vb;
            }
            else {
                return R.drawable.preloading_clg_vs;
            }
        } else if (filter.getCategoryType() == CategoryType.FRAMES) {
            return R.drawable.pre_loading_frame;
        } else if (filter.getCategoryType() == CategoryType.IMAGECHEFS) {
            return R.drawable.pre_loading_frame;
        } else if (filter.getCategoryType() == CategoryType.BUBBLETEXT) {
            return R.drawable.pre_loading_frame;
        }
        else {
            return R.drawable.pre_loading_preset;
        }
    }

    private void init(Context context, int layoutRes, TemplateFilter filter) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated views to this item makes them its children, so the findViewById
        // calls below search them.
        inflater.inflate(layoutRes, this);

        itemInfo = filter;

        this.context = context;

        //Category type as collage need to specify the portrait or landscape view.
        if (filter.getCategoryType() != CategoryType.COLLAGES) {
            currentView = this;
        } else {
            // Collage items always start on the portrait subtree with the landscape one hidden,
            // whatever layout type the filter carries; switchToLandscape moves them.
            currentView = findViewById(R.id.downloadItemCollagePortrait);
            findViewById(R.id.downloadItemCollageLandscape).setVisibility(GONE);
        }
        shadowView = findViewById(R.id.downloadShadow);
        // Color 0 is fully transparent, so bubble-text items show no shadow fill.
        if(filter.getCategoryType() == CategoryType.BUBBLETEXT)
            shadowView.setBackgroundColor(0);

        // Runs last because it searches within currentView and reads itemInfo, and both are set
        // above.
        bindViews();
    }

    private void bindViews() {
        // All lookups go through currentView, so for collages only the children of the shown
        // orientation are bound.
        newIconView = currentView.findViewById(R.id.downloadItemNewIcon);

        downloadButton = currentView.findViewById(R.id.downloadBtn);
        progressContainer = currentView.findViewById(R.id.downloadItemProgressContainer);
        progressBar = (ProgressBar) currentView.findViewById(R.id.downloadItemProgress);

        nameText = (TextView) currentView.findViewById(R.id.downloadItemName);

        thumbnail = (ImageView) currentView.findViewById(R.id.downloadThumbnail);
        thumbnailErrorView = currentView.findViewById(R.id.downloadThumbnailError);

        placeholderResId = getPlaceholderResId(itemInfo);

        // The thumbnail, download button and close button may be absent from a layout, hence the
        // null checks; the thumbnail and the button share one click handler.
        if (thumbnail != null) {
            thumbnail.setOnClickListener(downloadClickHandler);
            thumbnail.setOnLongClickListener(thumbnailLongClickHandler);
        }

        if (downloadButton != null)
            downloadButton.setOnClickListener(downloadClickHandler);
        closeButton = currentView.findViewById(R.id.frameItemCloseButton);
        if (closeButton != null)
            closeButton.setOnClickListener(closeClickHandler);
    }

    private void setTumbnailError(boolean isError) {
        final int errorVisible = isError? View.VISIBLE: View.GONE;
        // GONE rather than INVISIBLE, so the hidden error view takes no layout space.
        thumbnailErrorView.setVisibility(errorVisible);
    }

    /**
     * Returns the item to its look before loading: no error overlay, and the category placeholder
     * in the thumbnail.
     */
    public void resetThumbnail() {
        setTumbnailError(false);
        thumbnail.setImageResource(placeholderResId);
    }

    /**
     * With thumbnailBackground still 0 the loader's loading-image setting is left as it is, so
     * setThumbnailBackground must come first to have any effect here.
     */
    public void loadThumbnail(ActivityImageLoader imageLoader, String url) {
        if (thumbnailBackground != 0) {
            imageLoader.setLoadingImage(thumbnailBackground);
        }
        imageLoader.loadImage(url, thumbnail);
    }

    public void switchToLandscape() {
        // itemInfo is replaced before bindViews runs, so the recomputed placeholder becomes the
        // landscape one, preloading_clg_h.
        itemInfo = new TemplateFilter(
                        itemInfo.getOrderType(),
                        itemInfo.getCategoryType(),
                        itemInfo.getCollageType(),
                        CollageLayoutType.LANDSCAPE);

        // The old subtree is hidden before currentView is repointed; the landscape lookup needs
        // the collage layout's landscape id to exist.
        currentView.setVisibility(GONE);
        currentView = findViewById(R.id.downloadItemCollageLandscape);
        currentView.setVisibility(VISIBLE);

        bindViews();
    }

    public void setNewIconVisibility(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        newIconView.setVisibility(visibility);
    }

    public void switchToPortrait() {
        // Mirror of switchToLandscape; with PORTRAIT the placeholder becomes the classic or the
        // other portrait collage placeholder, by collage type.
        itemInfo = new TemplateFilter(
                itemInfo.getOrderType(),
                itemInfo.getCategoryType(),
                itemInfo.getCollageType(),
                CollageLayoutType.PORTRAIT);

        currentView.setVisibility(GONE);
        currentView = findViewById(R.id.downloadItemCollagePortrait);
        currentView.setVisibility(VISIBLE);

        bindViews();
    }

    public void setProgressVisibility(boolean visible) {
        progressContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Init disables the thumbnail and button and hides the button and progress; CanDownload and
     * Error show the button; Downloading and Downloaded hide it. Downloading alone leaves the
     * progress container as it is, so setProgress controls it during a download.
     */
    public void setDownloadBtnState(DownloadState state) {
        switch (state) {
            case Init:
                thumbnail.setEnabled(false);
                downloadButton.setEnabled(false);
                downloadButton.setVisibility(GONE);
                progressContainer.setVisibility(GONE);
                break;

            case CanDownload:
                thumbnail.setEnabled(true);
                downloadButton.setEnabled(true);
                downloadButton.setVisibility(VISIBLE);
                progressContainer.setVisibility(GONE);
                break;

            case Downloading:
                thumbnail.setEnabled(true);
                downloadButton.setEnabled(true);
                downloadButton.setVisibility(GONE);
                break;

            case Downloaded:
                thumbnail.setEnabled(true);
                downloadButton.setEnabled(true);
                downloadButton.setVisibility(GONE);
                progressContainer.setVisibility(GONE);
                break;

            case Error:
                thumbnail.setEnabled(true);
                downloadButton.setEnabled(true);
                downloadButton.setVisibility(VISIBLE);
                progressContainer.setVisibility(GONE);
                break;

            default:
                break;
        }
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        downloadListener = listener;
    }

    public void setOnDownloadDeleteClickListener(OnDownloadDeleteClickListener listener) {
        deleteListener = listener;
    }

    public void setOnDownloadLongClickListener(OnDownloadLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Values outside 0 to 100 inclusive are dropped: 150 or -1 change nothing, while 40 makes the
     * container visible if it is not and sets the bar to 40.
     */
    public void setProgress(int progress) {
        if (progress < 0 || progress > 100) {
            return;
        }

        if (progressContainer.getVisibility() != VISIBLE) {
            progressContainer.setVisibility(VISIBLE);
        }

        progressBar.setProgress(progress);
    }

    /**
     * Only loadThumbnail reads this value.
     */
    public void setThumbnailBackground(int resId) {
        thumbnailBackground = resId;
    }

    /**
     * The name view is optional in the layout; without it the call does nothing.
     */
    public void setThumbnailName(CharSequence text) {
        if (nameText != null)
            nameText.setText(text);
    }

    /**
     * Shared by the thumbnail and the download button; it passes this item, not the clicked child,
     * so the listener gets the whole cell.
     */
    private View.OnClickListener downloadClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadListener != null) {
                downloadListener.onDownloadClick(DownloadGridItem.this);
            }
        }
    };

    /**
     * Returns true, consuming the long click, only when a listener is registered; otherwise it
     * returns false and the long click is not consumed.
     */
    private View.OnLongClickListener thumbnailLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onDownloadLongClick(DownloadGridItem.this);
                return true;
            }
            return false;
        }
    };

    /**
     * Forwards a tap on the close button as a delete request for this item; with no listener
     * nothing happens.
     */
    private View.OnClickListener closeClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (deleteListener != null) {
                deleteListener.onDownloadDelete(DownloadGridItem.this);
            }
        }
    };

}
