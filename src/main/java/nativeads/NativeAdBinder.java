/*
 * Binds a Google Mobile Ads native ad to an inflated layout, set up through chained setters.
 * createView inflates or reuses a layout, finds the asset views inside its NativeAdView, registers
 * them and attaches the NativeAd. bindView then fills the same views with text, images and media
 * from a NativeAdContent. Both methods call findViews, which also decides whether the layout shows
 * the MediaView or plain image views. createView needs the container, layout id, view ids and ad
 * to be set first, and bindView needs the view ids and ad content.
 */
package nativeads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pf.common.AppContext;
import com.pf.common.glide.transformation.BlurTransformation;
import com.lanroRel.ViewLayout;

import w.PfImageView;

public class NativeAdBinder {
  private ViewGroup container;
  private View cachedView;
  private ViewLayout viewIds;
  private int layoutId;
  private NativeAdContent adContent;
  private NativeAd nativeAd;
  private boolean showIcon;
  private boolean mediaViewEnabled;

  @NonNull
  public static NativeAdBinder create() {
    return new NativeAdBinder();
  }

  /**
   * View ids are paired as written. The icon view comes from mediaViewId, the call-to-action text
   * from advertiserViewId, the MediaView from storeViewId, the main image from iconViewId and the
   * secondary image from callToActionViewId. Without view ids, an empty holder is returned.
   */
  @NonNull
  private AdViews findViews(@NonNull View view) {
    AdViews adViews = AdViews.create();

    ViewLayout viewIds = this.viewIds;
    if (viewIds == null)
      return adViews;
    adViews.setIconView((ImageView) view.findViewById(viewIds.mediaViewId))
        .setHeadlineView((TextView) view.findViewById(viewIds.headlineViewId))
        .setBodyView((TextView) view.findViewById(viewIds.bodyViewId))
        .setCallToActionView((TextView) view.findViewById(viewIds.advertiserViewId));

    final MediaView mediaView = view.findViewById(viewIds.storeViewId);
    final View videoHolder = view.findViewById(viewIds.iconViewId);
    final View mediaHolder = view.findViewById(viewIds.callToActionViewId);
    // Image mode applies when media is disabled or the layout has no MediaView: the MediaView is
    // hidden, and each holder is used only if it is a PfImageView. Media mode shows the MediaView
    // and hides both holders, so no image views are returned and bindView skips images.
    if (!mediaViewEnabled || mediaView == null) {
      if (mediaView != null)
        mediaView.setVisibility(View.GONE);
      if (videoHolder instanceof PfImageView)
        adViews.setMainImageView((PfImageView) videoHolder);
      if (mediaHolder instanceof PfImageView)
        adViews.setSecondaryImageView((PfImageView) mediaHolder);
    } else {
      adViews.setMediaView(mediaView);
      mediaView.setVisibility(View.VISIBLE);
      if (videoHolder != null)
        videoHolder.setVisibility(View.GONE);
      if (mediaHolder != null)
        mediaHolder.setVisibility(View.GONE);
    }
    return adViews;
  }

  /**
   * Registers only the views that were found; the secondary image view is never registered with
   * the NativeAdView.
   */
  private void bindAssets(@NonNull NativeAdView adView, @NonNull AdViews adViews) {
    if (adViews.mainImageView != null)
      adView.setImageView(adViews.mainImageView);
    if (adViews.iconView != null)
      adView.setIconView(adViews.iconView);
    if (adViews.headlineView != null)
      adView.setHeadlineView(adViews.headlineView);
    if (adViews.bodyView != null)
      adView.setBodyView(adViews.bodyView);
    if (adViews.callToActionView != null)
      adView.setCallToActionView(adViews.callToActionView);
    if (adViews.mediaView != null)
      adView.setMediaView(adViews.mediaView);
  }

  @NonNull
  public View createView() {
    // A cached view is reused only if it contains the NativeAdView id. Otherwise a fresh layout is
    // inflated, without attaching it to the container. If even that layout lacks the id, the view
    // is returned with no ad bound.
    View inflatedView = cachedView;
    if (inflatedView == null)
      inflatedView = LayoutInflater.from(container.getContext())
          .inflate(layoutId, container, false);

    NativeAdView nativeAdView = inflatedView.findViewById(viewIds.nativeAdViewId);
    if (nativeAdView == null) {
      inflatedView = LayoutInflater.from(container.getContext())
          .inflate(layoutId, container, false);
      nativeAdView = inflatedView.findViewById(viewIds.nativeAdViewId);
    }

    if (nativeAdView != null) {
      AdViews adViews = findViews(nativeAdView);
      bindAssets(nativeAdView, adViews);
      // The ad is attached only after its asset views have been registered above.
      nativeAdView.setNativeAd(nativeAd);
    }
    return inflatedView;
  }

  @NonNull
  public NativeAdBinder setShowIcon(boolean showIcon) {
    this.showIcon = showIcon;
    return this;
  }

  @NonNull
  public NativeAdBinder setMediaViewEnabled(boolean enabled) {
    this.mediaViewEnabled = enabled;
    return this;
  }

  /**
   * Fills the views found in the given layout, and returns without doing anything if it has no
   * NativeAdView. It calls findViews again, so visibility is reset from mediaViewEnabled.
   * adContent must already be set.
   */
  public void bindView(@NonNull View inflatedView) {
    NativeAdView nativeAdView = inflatedView.findViewById(viewIds.nativeAdViewId);
    if (nativeAdView == null)
      return;

    AdViews adViews = findViews(nativeAdView);
    if (adViews.mediaView != null)
      adViews.mediaView.setMediaContent(adContent.mediaContent);

    if (adViews.mainImageView != null) {
      // A missing main image clears the view with a null URI. The secondary view gets a blurred
      // copy of the same image through Glide, but only when the main image and its URI both exist.
      adViews.mainImageView.setImageURI(adContent.mainImage != null ?
          adContent.mainImage.getUri() : null);
      if (adViews.secondaryImageView != null && adContent.mainImage != null && adContent.mainImage.getUri() != null) {
        Glide.with(adViews.secondaryImageView)
            .load(adContent.mainImage.getUri())
            .apply(
                new RequestOptions().transform(
                    new BlurTransformation(AppContext.get(), 0.1f, 4)
                )
            )
            .into(adViews.secondaryImageView);
      }
    }
    if (adViews.iconView != null) {
      adViews.iconView.setImageURI(adContent.iconImage != null ?
          adContent.iconImage.getUri() : null);
    }

    if (adViews.headlineView != null)
      adViews.headlineView.setText(adContent.headline);
    if (adViews.bodyView != null)
      adViews.bodyView.setText(adContent.body);
    if (adViews.callToActionView != null)
      adViews.callToActionView.setText(adContent.callToAction);

    // Applied after the icon image is set, so setting showIcon to false hides the icon even when
    // an image was loaded.
    if (adViews.iconView != null)
      adViews.iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
  }

  @NonNull
  public NativeAdBinder setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    return this;
  }

  @NonNull
  public NativeAdBinder setAdData(@NonNull NativeAd nativeAd, @NonNull NativeAdContent adContent) {
    this.nativeAd = nativeAd;
    this.adContent = adContent;
    return this;
  }

  @NonNull
  public NativeAdBinder setCachedView(@Nullable View cachedView) {
    this.cachedView = cachedView;
    return this;
  }

  @NonNull
  public NativeAdBinder setContainer(ViewGroup container) {
    this.container = container;
    return this;
  }

  @NonNull
  public NativeAdBinder setViewIds(ViewLayout viewIds) {
    this.viewIds = viewIds;
    return this;
  }

  /**
   * Holds the asset views found in one layout. A null field means that view is absent or not used
   * in the current mode, and every reader checks for null.
   */
  private static class AdViews {
    PfImageView mainImageView = null;
    ImageView iconView = null;
    PfImageView secondaryImageView = null;
    TextView headlineView = null;
    TextView bodyView = null;
    TextView callToActionView = null;
    MediaView mediaView = null;

    @NonNull
    public static AdViews create() {
      return new AdViews();
    }

    @NonNull
    AdViews setBodyView(TextView bodyView) {
      this.bodyView = bodyView;
      return this;
    }

    @NonNull
    AdViews setCallToActionView(TextView callToActionView) {
      this.callToActionView = callToActionView;
      return this;
    }

    @NonNull
    AdViews setHeadlineView(TextView headlineView) {
      this.headlineView = headlineView;
      return this;
    }

    @NonNull
    AdViews setSecondaryImageView(@NonNull PfImageView imageView) {
      this.secondaryImageView = imageView;
      return this;
    }

    @NonNull
    AdViews setIconView(ImageView gifImageView) {
      this.iconView = gifImageView;
      return this;
    }

    @NonNull
    AdViews setMainImageView(@NonNull PfImageView imageView) {
      this.mainImageView = imageView;
      return this;
    }

    @NonNull
    AdViews setMediaView(@NonNull MediaView mediaView) {
      this.mediaView = mediaView;
      return this;
    }
  }
}
