/*
 * Copies the assets of a NativeAd that a layout can show into a plain holder, which
 * NativeAdBinder.bindView reads. fromNativeAd keeps each asset only when the layout's ViewLayout
 * reports the view that will display it.
 */
package nativeads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.lanroRel.PFADInitParam;
import com.lanroRel.ViewLayout;

import java.util.List;

public class NativeAdContent {
  /**
   * Package-private, so NativeAdBinder reads it directly.
   */
  String callToAction;
  public NativeAd.Image mainImage;
  public NativeAd.Image iconImage;
  MediaContent mediaContent;
  public String headline;
  public String body;

  @NonNull
  private static NativeAdContent create() {
    return new NativeAdContent();
  }

  /**
   * Returns an empty holder when the ad or the view ids are missing. The main image is the first
   * listed image. When the ad has no icon and skipAutoReload is set, the icon falls back to that
   * image.
   */
  @NonNull
  public static NativeAdContent fromNativeAd(@Nullable NativeAd nativeAd,
                                             @NonNull PFADInitParam initParams, @Nullable ViewLayout viewIds) {
    NativeAdContent adContent = NativeAdContent.create();
    if (viewIds == null || nativeAd == null)
      return adContent;

    NativeAd.Image mainImage = null;
    List<NativeAd.Image> imageList = nativeAd.getImages();
    if (imageList != null && !imageList.isEmpty())
      mainImage = imageList.get(0);
    NativeAd.Image iconImage = nativeAd.getIcon();
    if (iconImage == null && initParams.skipAutoReload)
      iconImage = mainImage;

    String callToAction = nativeAd.getCallToAction();
    // initParams.tag is appended only when both strings are non-empty: "Install" with the tag "!"
    // gives "Install!".
    if (!TextUtils.isEmpty(callToAction) && !TextUtils.isEmpty(initParams.tag)) {
      callToAction += initParams.tag;
    }

    // These presence checks follow the view pairing in NativeAdBinder: the main image needs
    // hasIconView, the icon needs hasMediaView and the media content needs hasStoreView. The call
    // to action is kept whatever the layout.
    adContent.setMainImage(viewIds.hasIconView() ? mainImage : null)
        .setIconImage(viewIds.hasMediaView() ? iconImage : null)
        .setMediaContent(viewIds.hasStoreView() ? nativeAd.getMediaContent() : null)
        .setHeadline(viewIds.hasHeadlineView() ? nativeAd.getHeadline() : null)
        .setBody(viewIds.hasBodyView() ? nativeAd.getBody() : null)
        .setCallToAction(callToAction);
    return adContent;
  }

  @NonNull
  private NativeAdContent setCallToAction(String callToAction) {
    this.callToAction = callToAction;
    return this;
  }

  @NonNull
  private NativeAdContent setIconImage(NativeAd.Image iconImage) {
    this.iconImage = iconImage;
    return this;
  }

  @NonNull
  private NativeAdContent setMainImage(NativeAd.Image mainImage) {
    this.mainImage = mainImage;
    return this;
  }

  @NonNull
  private NativeAdContent setMediaContent(MediaContent mediaContent) {
    this.mediaContent = mediaContent;
    return this;
  }

  @NonNull
  public NativeAdContent setBody(String body) {
    this.body = body;
    return this;
  }

  @NonNull
  public NativeAdContent setHeadline(String headline) {
    this.headline = headline;
    return this;
  }
}
