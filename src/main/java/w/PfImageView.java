/*
 * Loads images by Uri through Glide and sizes or positions them according to XML attributes read
 * once in the constructor: resize mode, placeholder, crop, circle or rounded corners, fade-in,
 * disk caching and GIF autoplay. loadUriWithPlaceholder skips a repeat of the current Uri, builds
 * RequestOptions from these fields, clears the loaded-bitmap state and starts a GIF or bitmap
 * request. That request's listener records the result and notifies the size, bitmap and loading
 * listeners. onMeasure uses the requested size or the loaded bitmap's size to pick the view size
 * for the chosen resizeMode. Image and background setters report to an optional change listener.
 */
package w;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.pf.common.AppContext;
import com.pf.common.glide.transformation.CropPropTransformation;
import com.pf.common.glide.transformation.CropTransformation;
import com.pf.common.ids.Colors;
import com.pf.common.ids.Styleable;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;

import java.io.File;

/**
 * Customized ImageView to include more configurations.
 */
public class PfImageView extends ImageView {
    public PfImageView(Context context) {
        this(context, null);
    }

    public PfImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttributes is skipped in edit mode, so the fields there keep their declared defaults,
     * for example fadeInDuration 300 and cacheOnDisk true.
     */
    public PfImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initAttributes(context, attrs, defStyle);

            // Touch listener that never consumes events.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    /**
     * Also the fallback for bc_default_image when the attribute is absent.
     */
    private static final int TRANSPARENT_BG_RES = Colors.transparent_background;
    // Placeholder resource used when no placeholder color is given.
    private int defaultImage = TRANSPARENT_BG_RES;
    // the animation duration to show/display image
    private int fadeInDuration = 300;
    // Cache image on disk or not
    private boolean cacheOnDisk = true;
    // When changing another picture, if the old picture remains on the ImageView,
    // if the property is true, the ImageView displays the default picture,
    // otherwise it displays the old picture.
    private boolean drawDefault = true;
    // Reload even when the same uri is set again.
    private boolean notIgnoreSameUri;
    // Whether setImageBitmap applies a center-crop matrix with an adjustable vertical offset.
    private boolean adjudgePortraitCenterCrop;
    /**
     * Multiplier on the vertical centering offset in applyCenterCropMatrix and resize mode 4: 1.0
     * centers the image vertically, 0 keeps its top edge at the top, and values in between shift
     * it proportionally.
     */
    private float adjudgePortraitCenterCropScale = 1.0f;

    // Crop insets and crop proportions applied as a transformation.
    private Rect cropRect;
    private RectF cropProportion;
    /**
     * circleBitmap wins over squircleBitmap when both are set; see buildRequestOptions.
     */
    private boolean circleBitmap;
    private boolean squircleBitmap;
    /**
     * Radius in pixels passed to RoundedCorners; defaults to 5dp.
     */
    private int squircleRadius;

    // GIF view will auto play
    private boolean autoPlay;

    /**
     * Picks cross-fade or no transition for bitmap loads only; the GIF path never applies
     * transition options.
     */
    private boolean animationEnabled;

    // bitmap size. Do not directly set by external.
    private int bitmapWidth;
    /**
     * For a GIF with no first frame these fall back to the drawable's intrinsic size.
     */
    private int bitmapHeight;

    // Resize mode used by onMeasure.
    private int resizeMode;
    /**
     * Size passed to the last load, or 0 for a null argument; when both are nonzero, onMeasure
     * uses them instead of the bitmap size.
     */
    private int requestWidth;
    private int requestHeight;
    /**
     * While true, the same-Uri shortcut in loadUriWithPlaceholder is bypassed, so a failed Uri can
     * be retried with the same value.
     */
    private boolean loadFailed;
    /**
     * False from the start of each load until a success callback; resize mode 7 measures
     * differently before and after.
     */
    private boolean finishLoaded;
    /**
     * For GIF loads this holds the first frame, which may be null.
     */
    private Bitmap loadedBitmap;

    // Check whether duplicate url / uri
    private Uri currentUri;
    private ImageChangeListener imageChangeListener;
    private BitmapLoadingListener imageLoadingListener;
    protected SizeSetListener sizeSetListener;
    protected BitmapSetListener bitmapSetListener;

    /**
     * True only after a successful load of the current Uri; a new load clears it straight away.
     */
    public boolean hasBitmap() {
        return loadedBitmap != null;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public boolean getFinishLoaded() {
        return finishLoaded;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);

        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(this);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);

        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(this);
        }
    }

    /**
     * The manual crop matrix is computed before the bitmap is handed to ImageView. It is computed
     * only when adjudgePortraitCenterCrop is set and bitmap is not null.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The matrix is set before super receives the bitmap, so the first draw uses it; ImageView
        // only uses the image matrix with ScaleType.MATRIX, which this method does not set.
        applyCenterCropMatrix(bitmap);
        super.setImageBitmap(bitmap);

        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(this);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Loads through Glide with no size and the default placeholder, so the same-Uri skip
        // applies here too.
        loadUriWithPlaceholder(uri, null, null, null);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, Styleable.PfImageView, defStyle, 0);

        resizeMode = typeArray.getInteger(Styleable.PfImageView_bc_resize_mode, 0);
        defaultImage = typeArray.getResourceId(Styleable.PfImageView_bc_default_image, TRANSPARENT_BG_RES);
        circleBitmap = typeArray.getBoolean(Styleable.PfImageView_bc_circle_bitmap, false);
        squircleBitmap = typeArray.getBoolean(Styleable.PfImageView_bc_squircle_bitmap, false);
        // dpToPx(5) is the fallback radius when the attribute is absent.
        squircleRadius = typeArray.getDimensionPixelOffset(Styleable.PfImageView_bc_squircle_radius, ResUtils.dpToPx(5));
        animationEnabled = typeArray.getBoolean(Styleable.PfImageView_bc_fade_In_displayer, false);
        fadeInDuration = typeArray.getInteger(Styleable.PfImageView_bc_fade_In_duration, 300);
        notIgnoreSameUri = typeArray.getBoolean(Styleable.PfImageView_bc_not_ignore_same_uri, false);
        adjudgePortraitCenterCrop = typeArray.getBoolean(Styleable.PfImageView_bc_adjudge_portrait_center_crop, false);
        adjudgePortraitCenterCropScale = typeArray.getFloat(Styleable.PfImageView_bc_adjudge_portrait_center_crop_scale, 1.0f);

        Rect crop = new Rect();
        crop.top = typeArray.getDimensionPixelSize(Styleable.PfImageView_bc_crop_top, 0);
        crop.bottom = typeArray.getDimensionPixelSize(Styleable.PfImageView_bc_crop_bottom, 0);
        crop.left = typeArray.getDimensionPixelSize(Styleable.PfImageView_bc_crop_left, 0);
        crop.right = typeArray.getDimensionPixelSize(Styleable.PfImageView_bc_crop_right, 0);

        // The inset rect is kept only if some side is positive; all zeros leave cropRect null, so
        // no crop transformation is added.
        if (crop.top > 0 || crop.bottom > 0 || crop.left > 0 || crop.right > 0) {
            cropRect = crop;
        }

        RectF cropPercent = new RectF();
        cropPercent.top = typeArray.getFloat(Styleable.PfImageView_bc_crop_proportion_top, 0);
        cropPercent.bottom = typeArray.getFloat(Styleable.PfImageView_bc_crop_proportion_bottom, 0);
        cropPercent.left = typeArray.getFloat(Styleable.PfImageView_bc_crop_proportion_left, 0);
        cropPercent.right = typeArray.getFloat(Styleable.PfImageView_bc_crop_proportion_right, 0);

        // Same rule for proportions; if both inset and proportion crops are set,
        // buildRequestOptions uses only the insets.
        if (cropPercent.top > 0 || cropPercent.bottom > 0 || cropPercent.left > 0 || cropPercent.right > 0) {
            cropProportion = cropPercent;
        }

        cacheOnDisk = typeArray.getBoolean(Styleable.PfImageView_bc_cache_on_disk, true);
        autoPlay = typeArray.getBoolean(Styleable.PfImageView_bc_auto_play, false);

        // Recycling must come after every read; the TypedArray cannot be used afterwards.
        typeArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mode 0 always uses default measuring; other modes fall back to it when
        // measureByResizeMode returns false, that is when no image size is known or the mode is
        // unrecognised.
        if (resizeMode == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (!measureByResizeMode(widthMeasureSpec, heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Modes 5 and 6 make a square from the width or height spec size and need no image size. Every
     * other mode takes the image size from the requested size first, then loadedBitmap, then a
     * BitmapDrawable already shown.
     */
    private boolean measureByResizeMode(int widthMeasureSpec, int heightMeasureSpec) {
        if (resizeMode == 5) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(w, w);
        } else if (resizeMode == 6) {
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(h, h);
        } else {
            int w;
            int h;
            if (requestWidth == 0 || requestHeight == 0) {
                if (loadedBitmap != null) {
                    w = loadedBitmap.getWidth();
                    h = loadedBitmap.getHeight();
                } else {
                    Drawable curDrawable = getDrawable();
                    if (curDrawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) curDrawable).getBitmap();
                        w = bitmap != null ? bitmap.getWidth() : 0;
                        h = bitmap != null ? bitmap.getHeight() : 0;
                    } else {
                        w = 0;
                        h = 0;
                    }
                }
            } else {
                w = requestWidth;
                h = requestHeight;
            }

            // A zero side means no usable size, which also keeps the divisions below from dividing
            // by zero.
            if (w == 0 || h == 0) {
                return false;
            }

            // Mode 1 keeps the spec width and matches the image aspect: spec width 1080 with an
            // 800x600 image gives height ceil(1080*600/800) = 810.
            if (resizeMode == 1) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) Math.ceil(1f * width * h / w);
                setMeasuredDimension(width, height);
                return true;
            } else if (resizeMode == 2) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int width = (int) Math.ceil(1f * height * w / h);
                setMeasuredDimension(width, height);
                return true;
            } else if (resizeMode == 3) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(width, height);
                setScaleType(ScaleType.MATRIX);
                Matrix imageMatrix = getImageMatrix();
                float scale = 1f * width / w;
                imageMatrix.setScale(scale, scale, 0, 0);
                setImageMatrix(imageMatrix);
                return true;
            } else if (resizeMode == 4) {
                // Images at least as wide as 3:4 (ratio 0.75 or more) are center-cropped at their
                // own aspect. Taller images get a 3:4 view, so width 900 gives height 1200, and a
                // manual matrix.
                float ratio = 1f * w / h;
                if (ratio >= 0.75f) {
                    setScaleType(ScaleType.CENTER_CROP);
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = (int) Math.ceil(1f * width * h / w);
                    setMeasuredDimension(width, height);
                } else {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = (int) Math.ceil(1f * width * 4 / 3);
                    setMeasuredDimension(width, height);
                    setScaleType(ScaleType.MATRIX);
                    Matrix imageMatrix = getImageMatrix();
                    // newWidth is the image width when its height fills the view, and newHeight is
                    // 9/16 of the view height. The first branch is taken when newWidth reaches
                    // newHeight, that is for ratios from 0.5625 up to 0.75. There the image fills
                    // the view height and is centered horizontally.
                    int newWidth = (int) Math.ceil(ratio * height);
                    int newHeight = (int) (1f * height * 9 / 16);
                    float scale = 1f * newWidth / w;
                    if (1f * w * scale >= newHeight) {
                        imageMatrix.setScale(scale, scale);
                        imageMatrix.postTranslate((width - newWidth) / 2f, 0);
                    } else {
                        // For narrower images, width is scaled to newHeight. Example: 600x1200
                        // image in a 900x1200 view gives newHeight 675, scale 1.125, x shift
                        // (900-675)/2 = 112.5 and offset (1350-1200)/2 = 75 times the crop scale,
                        // applied upward.
                        scale = 1f * newHeight / w;
                        imageMatrix.setScale(scale, scale);

                        float offset = (h * scale - height) / 2f * this.adjudgePortraitCenterCropScale;

                        imageMatrix.postTranslate((width - newHeight) / 2f, -offset);
                    }
                    setImageMatrix(imageMatrix);
                }
                return true;
            } else if (resizeMode == 7) {
                // Before the load finishes the view takes the image aspect: from the spec height
                // in landscape and from the spec width otherwise. After the load it simply takes
                // both spec sizes.
                if (finishLoaded) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension(width, height);
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int height = MeasureSpec.getSize(heightMeasureSpec);
                        int width = (int) Math.ceil(1f * height * w / h);
                        setMeasuredDimension(width, height);
                    } else {
                        int width = MeasureSpec.getSize(widthMeasureSpec);
                        int height = (int) Math.ceil(1f * width * h / w);
                        setMeasuredDimension(width, height);
                    }
                }
                return true;
            }
            // Unrecognised modes report no measurement so onMeasure falls back to super.
            return false;
        }
        // Reached only by the square modes 5 and 6.
        return true;
    }

    public void loadUri(Uri uri, Integer width, Integer height) {
        loadUriWithPlaceholder(uri, width, height, null);
    }

    /**
     * placeholder is a color string for Color.parseColor, such as "#FF0000"; null uses
     * defaultImage. width and height become a Glide size override and the requested size used by
     * onMeasure.
     */
    public void loadUriWithPlaceholder(final Uri uri, Integer width, Integer height, String placeholder) {
        // A repeat of the current Uri is skipped only when reloading is off and the last load did
        // not fail; a null currentUri never matches, so the first load always runs.
        if (!notIgnoreSameUri && !loadFailed) {
            if (currentUri != null && currentUri.equals(uri)) {
                return;
            }
        }

        RequestManager manager;
        try {
            // Before Lollipop the Context-scoped manager is used, otherwise the View-scoped one.
            // Any throwable from Glide.with is logged and the load is dropped before any state
            // changes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getContext() != null) {
                manager = Glide.with(getContext());
            } else {
                manager = Glide.with(this);
            }
        } catch (Throwable e) {
            Log.e("PfImageView", e);
            return;
        }

        // Recorded before the request starts, so a repeat call made while this load is in flight
        // is skipped.
        currentUri = uri;
        // Options are built before loadedBitmap is cleared, so createPlaceholderDrawable still
        // sees the previous bitmap when deciding whether to draw the placeholder.
        RequestOptions options = buildRequestOptions(placeholder, width, height);
        // Cleared for the new uri before the load starts (an image in memory is handed on at once); the success
        // listeners below set these again.
        bitmapWidth = 0;
        bitmapHeight = 0;
        loadedBitmap = null;
        finishLoaded = false;

        // The GIF path is used only when autoPlay is on and isGif recognises the Uri; otherwise
        // even a GIF loads as a static bitmap.
        if (autoPlay && uri != null && isGif(uri)) {
            manager.asGif()
                    .load(uri)
                    .apply(options)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadFailed = false;
                            finishLoaded = true;
                            // getFirstFrame can return null, which is why intrinsic sizes are the
                            // fallback below.
                            loadedBitmap = resource.getFirstFrame();
                            if (loadedBitmap != null) {
                                bitmapWidth = loadedBitmap.getWidth();
                                bitmapHeight = loadedBitmap.getHeight();
                            } else {
                                bitmapWidth = resource.getIntrinsicWidth();
                                bitmapHeight = resource.getIntrinsicHeight();
                            }
                            if (sizeSetListener != null) {
                                sizeSetListener.onSizeSet(bitmapWidth, bitmapHeight);
                            }
                            if (bitmapSetListener != null) {
                                bitmapSetListener.onBitmapSet(loadedBitmap);
                            }
                            // The outer listener is typed for Bitmap, so it gets null for resource
                            // and target here. Its return value is passed back to Glide, where
                            // true stops Glide from setting the resource on the view.
                            return imageLoadingListener != null && imageLoadingListener.onResourceReady(null, model, null, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            loadFailed = true;
                            return imageLoadingListener != null && imageLoadingListener.onLoadFailed(e, model, null, isFirstResource);
                        }
                    })
                    .into(this);
        } else {
            // BitmapImageViewTarget shows the result through setImageBitmap, so
            // applyCenterCropMatrix and the change listener run for every bitmap load.
            manager.asBitmap()
                    .load(uri)
                    .transition(getTransitionOptions())
                    .apply(options)
                    .listener(new BitmapLoadingListener() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            loadFailed = false;
                            finishLoaded = true;
                            loadedBitmap = resource;
                            // bitmapWidth and bitmapHeight stay at the 0 set above if the resource
                            // is null.
                            if (loadedBitmap != null) {
                                bitmapWidth = loadedBitmap.getWidth();
                                bitmapHeight = loadedBitmap.getHeight();
                            }
                            if (sizeSetListener != null) {
                                sizeSetListener.onSizeSet(bitmapWidth, bitmapHeight);
                            }
                            if (bitmapSetListener != null) {
                                bitmapSetListener.onBitmapSet(resource);
                            }
                            return imageLoadingListener != null && imageLoadingListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            loadFailed = true;
                            return imageLoadingListener != null && imageLoadingListener.onLoadFailed(e, model, target, isFirstResource);
                        }
                    })
                    .into(new BitmapImageViewTarget(this));
        }

        // Stored after the request starts; a change calls requestLayout so onMeasure sees the new
        // size. Passing nulls resets both to 0, which makes onMeasure fall back to the bitmap
        // size.
        int oldRequestWidth = requestWidth, oldRequestHeight = requestHeight;
        requestWidth = width != null ? width : 0;
        requestHeight = height != null ? height : 0;
        if (oldRequestWidth != requestWidth || oldRequestHeight != requestHeight) {
            requestLayout();
        }
    }

    /**
     * Adds the placeholder and disk cache strategy, then a size override when resizeMode or an
     * explicit size asks for one, then the crop and shape transformations.
     */
    private RequestOptions buildRequestOptions(String placeholder, Integer width, Integer height) {
        RequestOptions opt = new RequestOptions().placeholder(createPlaceholderDrawable(placeholder));
        opt = opt.diskCacheStrategy(cacheOnDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);

        if (resizeMode != 0 || width != null || height != null) {
            // A missing side becomes 1, so width 200 with a null height gives override(200, 1).
            if (width != null || height != null) {
                width = width != null ? width : 1;
                height = height != null ? height : 1;
                opt = opt.override(width, height);
            } else {
                // Without an explicit size, mode 1 uses screen width by 1 and mode 2 uses 1 by
                // screen height. Other modes use the view's laid-out size, then fixed layout-param
                // sizes (MATCH_PARENT and WRAP_CONTENT are negative), with screen size for any
                // nonpositive side; otherwise no override is set.
                if (resizeMode == 1) {
                    opt = opt.override(getContext().getResources().getDisplayMetrics().widthPixels, 1);
                } else if (resizeMode == 2) {
                    opt = opt.override(1, getContext().getResources().getDisplayMetrics().heightPixels);
                } else if (getWidth() > 0 || getHeight() > 0) {
                    opt = opt.override(getWidth() > 0 ? getWidth() : getContext().getResources().getDisplayMetrics().widthPixels,
                            getHeight() > 0 ? getHeight() : getContext().getResources().getDisplayMetrics().heightPixels);
                } else if (getLayoutParams().width > 0 || getLayoutParams().height > 0) {
                    opt = opt.override(getLayoutParams().width > 0 ? getLayoutParams().width : getContext().getResources().getDisplayMetrics().widthPixels,
                            getLayoutParams().height > 0 ? getLayoutParams().height : getContext().getResources().getDisplayMetrics().heightPixels);
                }
            }
        }
        // cropRect takes precedence over cropProportion, and circleBitmap over squircleBitmap.
        if (cropRect != null) {
            opt = opt.transform(new CropTransformation(cropRect));
        } else if (cropProportion != null) {
            opt = opt.transform(new CropPropTransformation(cropProportion));
        }
        if (circleBitmap) {
            opt = opt.circleCrop();
        } else if (squircleBitmap) {
            opt = opt.transform(new RoundedCorners(squircleRadius));
        }
        return opt;
    }

    private void applyCenterCropMatrix(Bitmap bitmap) {
        //如果是直图且当前需要判断缩放，则需要对显示进行处理
        if (bitmap != null && this.adjudgePortraitCenterCrop) {
            // Center-crops into the content area, the view size minus padding. A bitmap wider than
            // the area is scaled to its height and centered horizontally with no crop-scale
            // factor. Otherwise it is scaled to the width and its vertical offset is scaled: in a
            // 1000x500 area a 400x800 bitmap gets scale 2.5 and dy (500-2000)*0.5 = -750 times the
            // factor.
            int dWidth = bitmap.getWidth();
            int dHeight = bitmap.getHeight();

            Matrix matrix = getImageMatrix();

            float scale = 1f;
            float dx = 0f;
            float dy = 0f;

            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            if (dWidth * height > width * dHeight) {
                scale = (float) height / (float) dHeight;
                dx = (width - dWidth * scale) * 0.5f;
            } else {
                scale = (float) width / (float) dWidth;
                dy = (height - dHeight * scale) * 0.5f * this.adjudgePortraitCenterCropScale;
            }

            matrix.setScale(scale, scale);
            // Adding 0.5 and truncating rounds the translation to whole pixels; for negatives
            // truncation moves toward zero, so -750 becomes -749.
            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

            setImageMatrix(matrix);
        }
    }

    private TransitionOptions<?, Bitmap> getTransitionOptions() {
        // Only the bitmap load path applies this.
        return animationEnabled ? BitmapTransitionOptions.withCrossFade(fadeInDuration)
                : new BitmapTransitionOptions().dontTransition();
    }

    private Drawable createPlaceholderDrawable(String placeholder) {
        // With drawDefault off and a previous bitmap still held, no placeholder is used, so the
        // old image stays visible until the new one arrives.
        if (!drawDefault && loadedBitmap != null) {
            return null;
        }
        if (placeholder == null) {
            return ResUtils.getDrawableStrict(defaultImage);
        } else {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            return new ColorDrawable(Color.parseColor(placeholder));
        }
    }

    /**
     * Affects only loads started after the call.
     */
    public void setAnimationEnabled(boolean e) {
        animationEnabled = e;
    }

    public interface SizeSetListener {
        void onSizeSet(int width, int height);
    }

    public interface BitmapSetListener {
        void onBitmapSet(Bitmap bitmap);
    }

    public interface ImageChangeListener {
        void onImageChanged(ImageView target);
    }

    /**
     * For GIF loads, implementations receive a null resource and a null target.
     */
    public interface BitmapLoadingListener extends RequestListener<Bitmap> {
    }

    public void setImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    /**
     * When true, loadUriWithPlaceholder reloads even if the Uri equals the current one.
     */
    public void setNotIgnoreSameUri(boolean notIgnoreSameUri) {
        this.notIgnoreSameUri = notIgnoreSameUri;
    }

    /**
     * Read when the next load builds its placeholder.
     */
    public void setDrawDefaultWhenChangingImage(boolean drawDefaultWhenChangingImage) {
        this.drawDefault = drawDefaultWhenChangingImage;
    }

    public void setOnSizeSetListener(SizeSetListener sizeSetListener) {
        this.sizeSetListener = sizeSetListener;
    }

    public void setOnBitmapSetListener(BitmapSetListener bitmapSetListener) {
        this.bitmapSetListener = bitmapSetListener;
    }

    public void setImageLoadingListener(BitmapLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    /**
     * Content Uris are checked through the MIME type from the ContentResolver; other Uris by the
     * extension of their path. The comparison ignores case, so a path ending in ".GIF" counts.
     */
    private boolean isGif(Uri uri) {
        String extension;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = AppContext.get().getContentResolver();
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
        } else {
            String imageUrl = Uri.fromFile(new File(uri.getPath())).toString();
            extension = MimeTypeMap.getFileExtensionFromUrl(imageUrl);
        }
        return "gif".equalsIgnoreCase(extension);
    }
}
