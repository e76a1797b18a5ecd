/*
 * setTemplate or a size change calls buildViews. buildViews clears the old children and bitmaps,
 * fits the template into the view with one scale factor, and adds child views in drawing order,
 * each placed by margins inside the centred box. Image views start empty: their files go to
 * loadImages, which decodes them on a shared background thread. The bitmaps are set on the main
 * thread only if no newer build or release has bumped generation in the meantime. photoPaths and
 * photoIds record which photo each image box got, so CollageComposer can redraw the same choice,
 * and release undoes a build.
 */
package com.renvivel.ycf.kernelctrl.collageComposer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivel.ycf.DataStore;
import com.renvivel.ycf.database.ImageDao;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a collage template filled with the chosen photos (StatusManager's image list, one photo a
 * dynamic image box, in order): the background colour and image, each photo cropped into its
 * box, the cover image and the texts ({@link CollageTextView}), all scaled to fit the view and
 * centred. Photos load off the main thread; the layout is ready once all are shown, and then tells
 * its {@link LayoutReadyListener}. {@link CollageComposer} renders the same collage at full size.
 */
public class CollageLayout extends FrameLayout {

    /**
     * Called on the main thread once the images of the current build are set.
     */
    public interface LayoutReadyListener {
        void onLayoutReady();
    }

    /**
     * Static, so loads from all CollageLayouts queue on this one thread, one after another.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CollageDatePickerCtrl datePickerCtrl = new CollageDatePickerCtrl();
    /**
     * Keyed by object identity, so lookups must use the very Image objects of the current
     * template, as CollageComposer does through getTemplate.
     */
    private final Map<CollageTemplateParser.Collage.Image, String> photoPaths = new IdentityHashMap<>();
    /**
     * The bitmaps now shown by this layout's image views, recycled on each rebuild and on release.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private CollageTemplateParser.Collage template;
    private Drawable borderDrawable;
    private ImageView thumbnailView;
    private HashMap faceRectMap;
    private LayoutReadyListener layoutReadyListener;
    /**
     * volatile, so a read from another thread sees the latest value set on the main thread.
     */
    private volatile boolean layoutReady;
    /** Bumped by each new template and by release, so a late load of an older one is dropped. */
    private int generation;
    /**
     * Stays 1.0 until the first build; a later build replaces it with the fit factor.
     */
    private double scale = 1.0;

    public CollageLayout(Context context) {
        super(context);
    }

    public CollageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CollageTemplateParser.Collage getTemplate() {
        return template;
    }

    public void setBorderDrawable(Drawable drawable) {
        this.borderDrawable = drawable;
    }

    /** Shown (the template's thumbnail) while the photos load. */
    public void setThumbnailView(ImageView view) {
        this.thumbnailView = view;
    }

    /** Face boxes by image id (android.graphics.Rect in photo pixels): crops keep the face in view. */
    public void setFaceRectMap(HashMap map) {
        this.faceRectMap = map;
    }

    public CollageDatePickerCtrl getDatePickerCtrl() {
        return datePickerCtrl;
    }

    /** Template pixels to view pixels. */
    public double getScale() {
        return scale;
    }

    /** The photo file shown in a dynamic image box, or null. */
    public String getPhotoPath(CollageTemplateParser.Collage.Image image) {
        return photoPaths.get(image);
    }

    /**
     * Only dynamic boxes get an image id, so a template's own image, a missing map or an id not in
     * the map gives null.
     */
    public Object getFaceRect(CollageTemplateParser.Collage.Image image) {
        final Long id = photoIds.get(image);
        return (faceRectMap != null && id != null) ? faceRectMap.get(id) : null;
    }

    private final Map<CollageTemplateParser.Collage.Image, Long> photoIds = new IdentityHashMap<>();

    public boolean isReady() {
        return layoutReady;
    }

    /** Hears once when the layout is (or, if it is already, right now). */
    public void setOnLayoutReadyListener(LayoutReadyListener listener) {
        // A listener set when the layout is already ready is called at once and not kept.
        // Otherwise it replaces any earlier listener, and null clears it.
        if (listener != null && layoutReady) {
            listener.onLayoutReady();
            return;
        }
        this.layoutReadyListener = listener;
    }

    public void setTemplate(CollageTemplateParser.Collage template) {
        this.template = template;
        layoutReady = false;
        ++generation;
        // Without a size yet, building waits: onSizeChanged builds when the first real size
        // arrives.
        if (getWidth() > 0 && getHeight() > 0) {
            buildViews();
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change to a non-empty size rebuilds. The rebuild is posted so it runs after
        // this size change is handled rather than inside it, and it bumps generation so loads for
        // the old size are dropped.
        if (template != null && w > 0 && h > 0 && (w != oldw || h != oldh)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    layoutReady = false;
                    ++generation;
                    buildViews();
                }
            });
        }
    }

    /** The template's items in drawing order (zIndex, then document order). */
    public static <T extends CollageTemplateParser.Collage.ItemBase> List<T> sortByZIndex(List<T> items) {
        final List<T> sorted = new ArrayList<>();
        if (items != null) {
            sorted.addAll(items);
        }
        // Collections.sort is stable, so items with the same zIndex keep their document order.
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return Integer.compare(zIndex(a), zIndex(b));
            }
        });
        return sorted;
    }

    private static int zIndex(CollageTemplateParser.Collage.ItemBase item) {
        // A missing, blank or non-numeric zIndex counts as 0; catching Exception covers both a
        // NumberFormatException and a null zIndex.
        try {
            return Integer.parseInt(item.zIndex.value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The template's file (bgImage, coverImage, masks) by its name, or null. */
    public static File templateFile(CollageTemplateParser.Collage template, String name) {
        // Also null when the template has no directory or the file does not exist, so callers just
        // skip that layer.
        if (name == null || name.isEmpty() || template.templateInfo.directory == null) {
            return null;
        }
        final File file = new File(template.templateInfo.directory, name);
        return file.exists() ? file : null;
    }

    private void buildViews() {
        // Views are removed before their bitmaps are recycled, so no shown view holds a recycled
        // bitmap. The maps are cleared because the boxes change with the template.
        removeAllViews();
        recycleBitmaps();
        photoPaths.clear();
        photoIds.clear();
        final CollageTemplateParser.Collage t = template;
        if (t == null || t.getWidth() <= 0 || t.getHeight() <= 0) {
            return;
        }
        // Fit the template inside the view, then centre it. A 1080 x 1080 view and a 2000 x 3000
        // template give scale min(0.54, 0.36) = 0.36, a 720 x 1080 box, offsetX 180 and offsetY 0.
        scale = Math.min((double) getWidth() / t.getWidth(), (double) getHeight() / t.getHeight());
        final int boxWidth = (int) (t.getWidth() * scale);
        final int boxHeight = (int) (t.getHeight() * scale);
        final int offsetX = (getWidth() - boxWidth) / 2;
        final int offsetY = (getHeight() - boxHeight) / 2;

        final View background = new View(getContext());
        background.setBackgroundColor(t.getBackgroundColor());
        // Children are added in drawing order, and FrameLayout draws later children on top:
        // colour, background image, photos, cover, texts, then the date highlight.
        addBox(background, offsetX, offsetY, boxWidth, boxHeight);
        if (borderDrawable != null) {
            // The border goes on the layout itself, behind all the children.
            setBackground(borderDrawable);
        }

        final List<ImageView> loading = new ArrayList<>();
        final List<String> loadingPaths = new ArrayList<>();
        final File bg = t.bgImage != null ? templateFile(t, t.bgImage.value) : null;
        if (bg != null) {
            final ImageView view = newImageView(ImageView.ScaleType.FIT_XY);
            addBox(view, offsetX, offsetY, boxWidth, boxHeight);
            loading.add(view);
            loadingPaths.add(bg.getPath());
        }

        final List<Long> imageIds = StatusManager.getInstance().getImageIds();
        final ImageDao dao = DataStore.getImageDao();
        int photoIndex = 0;
        for (CollageTemplateParser.Collage.Image image : sortByZIndex(t.images)) {
            // Boxes without a layout are skipped before a photo index is taken, so they do not use
            // up a photo.
            final CollageParams.Rect rect = image.layout != null ? image.layout.getRect(scale) : null;
            if (rect == null) {
                continue;
            }
            String path = null;
            if (image.type != null && image.type.isDynamic()) {
                if (imageIds != null && !imageIds.isEmpty()) {
                    // Dynamic boxes take the chosen images in order and wrap around: three boxes
                    // and two images give ids[0], ids[1], ids[0].
                    final long imageId = imageIds.get(photoIndex++ % imageIds.size());
                    path = dao.getFilePath(dao.getFileId(imageId));
                    photoIds.put(image, imageId);
                }
            } else if (image.imagePath != null) {
                final File file = templateFile(t, image.imagePath.value);
                path = file != null ? file.getPath() : null;
            }
            // A box with no file (no chosen images, or a missing template file) gets no view and
            // no photoPaths entry.
            if (path == null) {
                continue;
            }
            photoPaths.put(image, path);
            final ImageView view = newImageView(ImageView.ScaleType.CENTER_CROP);
            view.setTag(image);
            addBox(view, offsetX + rect.x, offsetY + rect.y, rect.width, rect.height);
            loading.add(view);
            loadingPaths.add(path);
        }

        final File cover = t.coverImage != null ? templateFile(t, t.coverImage.value) : null;
        if (cover != null) {
            final ImageView view = newImageView(ImageView.ScaleType.FIT_XY);
            addBox(view, offsetX, offsetY, boxWidth, boxHeight);
            loading.add(view);
            loadingPaths.add(cover.getPath());
        }

        // Reset before the new text views are made: it drops the old texts' listeners and sets the
        // date back to today for the new ones.
        datePickerCtrl.reset();
        for (CollageTemplateParser.Collage.Text text : sortByZIndex(t.texts)) {
            final CollageTextView view = new CollageTextView(getContext());
            view.setScale(scale);
            view.setCollageDatePickerCtrl(datePickerCtrl);
            view.setTemplateItem(text);
            addBox(view, offsetX, offsetY, boxWidth, boxHeight);
        }
        final CollageDateHighlightView highlightView = new CollageDateHighlightView(getContext());
        addBox(highlightView, offsetX, offsetY, boxWidth, boxHeight);

        showThumbnail(t);
        // generation is passed by value, so the load can tell later whether its build is still
        // current.
        loadImages(generation, loading, loadingPaths);
    }

    private ImageView newImageView(ImageView.ScaleType scaleType) {
        final ImageView view = new ImageView(getContext());
        view.setScaleType(scaleType);
        return view;
    }

    private void addBox(View view, int left, int top, int width, int height) {
        final LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        addView(view, params);
    }

    private void showThumbnail(CollageTemplateParser.Collage t) {
        if (thumbnailView == null) {
            return;
        }
        final File thumb = t.thumbImage != null ? templateFile(t, t.thumbImage.value) : null;
        if (thumb != null) {
            thumbnailView.setImageBitmap(BitmapFactory.decodeFile(thumb.getPath()));
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes every file on LOADER, in list order, at the width and height addBox gave its view,
     * then applies them all at once on the main thread.
     */
    private void loadImages(final int gen, final List<ImageView> views, final List<String> paths) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> loaded = new ArrayList<>();
                for (int i = 0; i < views.size(); ++i) {
                    final ImageView view = views.get(i);
                    final LayoutParams params = (LayoutParams) view.getLayoutParams();
                    loaded.add(decodeSampled(paths.get(i), params.width, params.height));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer build or release happened meanwhile, so these views are no
                        // longer shown and their bitmaps are freed instead of set.
                        if (gen != generation) {
                            for (Bitmap b : loaded) {
                                if (b != null) {
                                    b.recycle();
                                }
                            }
                            return;
                        }
                        // A failed decode (null) leaves its view empty but does not stop the
                        // layout from becoming ready.
                        for (int i = 0; i < views.size(); ++i) {
                            if (loaded.get(i) != null) {
                                views.get(i).setImageBitmap(loaded.get(i));
                                bitmaps.add(loaded.get(i));
                            }
                        }
                        // The thumbnail shown during the load is hidden only when the current
                        // build's images are in place.
                        if (thumbnailView != null) {
                            thumbnailView.setVisibility(View.GONE);
                        }
                        layoutReady = true;
                        final LayoutReadyListener listener = layoutReadyListener;
                        // The listener is cleared before it is called, so it hears only this one
                        // ready.
                        layoutReadyListener = null;
                        if (listener != null) {
                            listener.onLayoutReady();
                        }
                    }
                });
            }
        });
    }

    /** Decodes a file at the smallest power-of-two sample that still covers width x height. */
    public static Bitmap decodeSampled(String path, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Stops at the last power of two where both sides still cover the target. For a 4000 x
        // 3000 file and a 500 x 400 target: 2 passes (2000, 1500), 4 passes (1000, 750), 8 fails
        // (375 < 400), so sample is 4 and the decode is 1000 x 750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void recycleBitmaps() {
        for (Bitmap b : bitmaps) {
            b.recycle();
        }
        bitmaps.clear();
    }

    /** Drops the views and their bitmaps; a load still running is dropped when it ends. */
    public void release() {
        // Bumping generation makes a load still on LOADER recycle its bitmaps instead of setting
        // them. The listener is dropped so it is not told about a layout that is gone.
        ++generation;
        layoutReady = false;
        layoutReadyListener = null;
        removeAllViews();
        recycleBitmaps();
    }
}
