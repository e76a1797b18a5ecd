/*
 * Plays one media URI at a time through an ExoPlayer SimpleExoPlayer into a TextureView inside an
 * AspectRatioFrameLayout, and reshapes, scales or shifts that view once the video size is known.
 * preparePlayer builds the player, track selector and load control on first use, prepares an HLS
 * or progressive source, and starts a buffer check that repeats every 200 ms on the handler.
 * releasePlayer stops that loop, saves the resume window and position, and then tears the player
 * down. Load errors move through uriList by releasing and preparing again, and playback, buffer
 * and load events go to a weakly held PlayerListener.
 */
package com.pf.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.dimens.Logger;
import app.dimens.CustomRenderersFactory;
import app.dimens.PlayerLoadControl;
import app.media.player.R;
import app.media.player.extractor.PfExtractorsFactory;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.common.base.Throwables;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoListener;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;
import com.pf.exoplayer2.metadata.PfMetadataRenderer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class LivePlayer implements TextureView.SurfaceTextureListener {

  static final String TAG = "LiverPlayer";

  /**
   * Static, so every LivePlayer instance passes this same meter to its player builder and they
   * share one bandwidth estimate.
   */
  private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

  private final AspectRatioFrameLayout aspectRatioLayout;
  private final TextureView textureView;
  private final View shutterView;

  /**
   * Created in onSurfaceTextureAvailable and released in onSurfaceTextureDestroyed, so it is null
   * outside that span; preparePlayer hands the player whatever value it holds at the time.
   */
  private Surface surface;
  private final DataSource.Factory dataSourceFactory;
  private SimpleExoPlayer player;

  private DebugTextViewHelper mediaController;
  private TextView debugTextView;
  private TextView stateTextView;
  private View controlsView;

  private DefaultTrackSelector trackSelector;
  private EventLogger trackSelectionHelper;

  /**
   * Set when a new player is built or after any player error; the next preparePlayer call then
   * builds a media source for currentUri, prepares it and clears the flag.
   */
  private boolean pendingSourcePrepare;
  /**
   * Milliseconds from the latest YCLMetaEntry delay minus the current buffered lead, or
   * C.TIME_UNSET if reading the entry threw.
   */
  private long metadataOffset;

  /**
   * Scratch window reused by onTimelineChanged and releasePlayer so they do not allocate a new one
   * on each call.
   */
  private Timeline.Window window;
  private boolean seekable;
  /**
   * Saved by releasePlayer; C.TIME_UNSET makes the next player seek to the window's default
   * position instead of a fixed time.
   */
  private long resumePosition;
  private int resumeWindowIndex;
  private boolean audioMuted;
  private boolean isLive;
  private VideoControlMode controlMode;
  private int cacheMode;
  private Uri currentUri;

  /**
   * Load errors counted since the last READY state or release, reported to
   * PlayerListener.onLoadError with each new error.
   */
  private int errorCount;
  private final Handler handler;
  private View parentView;

  /**
   * Held weakly, so callbacks are skipped once the listener has been garbage collected; every use
   * checks get() for null.
   */
  private WeakReference<PlayerListener> listenerRef;

  private WeakReference<Context> contextRef;
  private Logger logger;

  private enum Rotation {
    ROTATE_0(0),
    ROTATE_90(90),
    ROTATE_180(180),
    ROTATE_270(270);

    final float degree;
    Rotation(float degree) {
      this.degree = degree;
    }
  };
  /**
   * Set from onVideoSizeChanged and read by the rotation, scaling, translation and capture code;
   * they stay 0 until the first size report.
   */
  private int videoWidth;
  private int videoHeight;

  private CropMode cropMode = CropMode.DEFAULT;

  private boolean rotationEnabled;

  private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;

  public enum CropMode {
    DEFAULT,
    TV_WALL_TRANSLATE_MODE,
    LIVE_CARD_MODE,
    CENTER_INSIDE_MODE,
  }

  /**
   * Only the first entry is read. Example: delay "1.5" gives 1500 ms; with buffered position 4000
   * and current position 1000 the buffer lead is 3000, so the offset is 1500 - 3000 = -1500.
   */
  private final MetadataOutput metadataListener = new MetadataOutput() {
    @Override
    public void onMetadata(Metadata metadata) {
      try {
        Metadata.Entry entry = metadata.get(0);
        if (entry instanceof PfMetadataRenderer.YCLMetaEntry) {
          long bufferDelay = player.getBufferedPosition() - player.getCurrentPosition();
          long yclDelay = (long) (Double.valueOf(((PfMetadataRenderer.YCLMetaEntry) entry).delay) * 1000);
          metadataOffset = yclDelay - bufferDelay;
        }
      } catch (Throwable e) {
        metadataOffset = C.TIME_UNSET;
      }
    }
  };

  private final Player.EventListener playerEventListener = new Player.EventListener() {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      logger.log("onPlayerStateChanged:" + playbackStateName(playbackState));
      String stateString =
          "playWhenReady="
              + playWhenReady
              + ", playbackState="
              + playbackStateName(playbackState);

      // Reaching READY resets the error count, so onLoadError counts only the failures since
      // playback last recovered.
      if (playbackState == Player.STATE_READY) {
        errorCount = 0;
      }
      stateTextView.setText(stateString);
      if(listenerRef.get() != null) {
        listenerRef.get().onPlaybackStateChanged(playbackState);
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
      logger.log("onPlayerError:" + ((e != null) ? e.getMessage() : ""));
      String errorString = null;
      // Only decoder initialization failures in a renderer are turned into a message, and that
      // message is only logged; every other error type leaves errorString null.
      if (e != null && e.type == ExoPlaybackException.TYPE_RENDERER) {
        Exception sourceE = e.getRendererException();
        if (sourceE instanceof MediaCodecRenderer.DecoderInitializationException) {
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
              (MediaCodecRenderer.DecoderInitializationException) sourceE;
          if (decoderInitializationException.codecInfo == null) {
            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
              errorString = AppContext.get().getString(R.string.pfexo_error_querying_decoders);
            } else if (decoderInitializationException.secureDecoderRequired) {
              errorString =
                  AppContext.get().getString(R.string.pfexo_error_no_secure_decoder,
                      decoderInitializationException.mimeType);
            } else {
              errorString =
                  AppContext.get().getString(R.string.pfexo_error_no_decoder,
                      decoderInitializationException.mimeType);
            }
          } else {
            Log.e(TAG, "onPlayerError", new Throwable());
            errorString =
                AppContext.get().getString(
                    R.string.pfexo_error_instantiating_decoder,
                    decoderInitializationException.codecInfo.name);
          }
        }
      }

      if (errorString != null) {
        Log.i(TAG, "onPlayerError(): error = " + errorString);
      }

      // Whatever the error, the source is marked for re-preparation, so the next preparePlayer
      // call prepares currentUri again on the existing player.
      pendingSourcePrepare = true;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest,
        @Player.TimelineChangeReason int reason) {
      // Seekable only when the last window is not dynamic; a window that is still growing, such as
      // a live playlist, reports isDynamic and counts as not seekable.
      seekable = timeline != null && timeline.getWindowCount() > 0
          && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
    }
  };

  private enum BufferState
  {
    Reconnect,
    High,
    Low,
    Normal,
  }

  /**
   * Classifies the buffered lead (buffered position minus current position) every 200 ms. Low and
   * High callbacks fire on every tick while the lead stays in that range, but Normal fires only on
   * a change of state, which gives hysteresis.
   */
  private final Runnable bufferMonitor = new Runnable() {

    // Starts at Low, so a fresh player must pass 5000 ms of lead before onBufferNormal fires.
    private BufferState bufferState = BufferState.Low;

    @Override
    public void run() {
      try {
        if (player != null) {
          long bufferredDelay = player.getBufferedPosition() - player.getCurrentPosition();
          // Checked from highest to lowest: above 10000 ms is Reconnect, above 7000 ms is High,
          // below 3000 ms is Low.
          if (bufferredDelay > 10000) {
            bufferState = BufferState.Reconnect;
            if (listenerRef != null && listenerRef.get() != null) {
              listenerRef.get().onBufferReconnect();
            }
          } else if (bufferredDelay > 7000) {
            bufferState = BufferState.High;
            if (listenerRef != null && listenerRef.get() != null) {
              listenerRef.get().onBufferHigh();
            }
          } else if (bufferredDelay < 3000) {
            bufferState = BufferState.Low;
            if (listenerRef != null && listenerRef.get() != null) {
              listenerRef.get().onBufferLow();
            }
          } else if (bufferState == BufferState.Low && bufferredDelay > 5000) {
            bufferState = BufferState.Normal;
            if (listenerRef != null && listenerRef.get() != null) {
              listenerRef.get().onBufferNormal();
            }
          } else if (bufferState == BufferState.High && bufferredDelay < 5000) {
            bufferState = BufferState.Normal;
            if (listenerRef != null && listenerRef.get() != null) {
              listenerRef.get().onBufferNormal();
            }
          }
          logger.log("[bufferMonitor] " + bufferState + "; " + bufferredDelay);
        }
      } finally {
        // Placed in finally so the loop keeps running even if a check throws; only removeCallbacks
        // in preparePlayer or releasePlayer stops it.
        handler.postDelayed(this, 200);
      }
    }
  };

  private VideoListener videoListener = new VideoListener() {
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
      logger.log("onVideoSizeChanged:" + "(" + width + "," + height + ")");

      // Fades the shutter out and hides it at the end of the animation, uncovering the texture
      // once video has a size.
      if (shutterView != null) {
        final Animation alreadyFadeOut =
            AnimationUtils.loadAnimation(AppContext.get(), android.R.anim.fade_out);
        alreadyFadeOut.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            shutterView.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });
        shutterView.startAnimation(alreadyFadeOut);
      }

      // Store the video size for screen rotation.
      videoWidth = width;
      videoHeight = height;
      boolean videoFrameAspratioAdjusted = false;

      // A rotated video is fitted by a matrix on the texture; otherwise the layout's aspect ratio
      // is set from the pixel aspect.
      Rotation rotation = computeRotation();
      if (rotation != Rotation.ROTATE_0) {
        applyRotation(rotation, aspectRatioLayout.getMeasuredWidth(), aspectRatioLayout.getMeasuredHeight());
      } else {

        float videoFrameAspratio = 0;
        // Guards against division by zero when the reported height is 0 by falling back to a
        // square ratio.
        if (height == 0) {
          videoFrameAspratio = 1.0f;
        } else{
          videoFrameAspratio = width * pixelWidthHeightRatio / height;
        }

        float parentAspratio = 0;

        if (parentView != null) {
          parentAspratio = (float) parentView.getMeasuredWidth() / parentView.getMeasuredHeight();
        }

        // Example: a 1280x720 video with pixel ratio 1 gives 1.777; a 1080x1920 parent gives
        // 0.5625, which is smaller, so center-inside sets the layout to the parent's ratio and the
        // texture is scaled below.
        if(cropMode == CropMode.CENTER_INSIDE_MODE && parentAspratio != 0 &&
            parentAspratio < videoFrameAspratio) {
          aspectRatioLayout.setAspectRatio(parentAspratio);
          videoFrameAspratioAdjusted = true;
          Log.i(TAG, "CenterInside Mode: parentAspratio(" + parentAspratio + ") < videoFrameAspratio(" + videoFrameAspratio +")");
        } else {
          aspectRatioLayout.setAspectRatio(videoFrameAspratio);
          Log.i(TAG, "Normal Mode: parentAspratio(" + parentAspratio + ") / videoFrameAspratio(" + videoFrameAspratio +")");

        }

        aspectRatioLayout.setResizeMode(resizeMode);
      }

      // The scale and translation use the layout's measured size at this moment, so they depend on
      // the layout having been measured already.
      if (cropMode == CropMode.CENTER_INSIDE_MODE && videoFrameAspratioAdjusted) {
        applyCenterInsideScale(aspectRatioLayout.getMeasuredWidth(), aspectRatioLayout.getMeasuredHeight());
      } else if (cropMode == CropMode.TV_WALL_TRANSLATE_MODE) {
        applyTvWallTranslation(aspectRatioLayout.getMeasuredWidth(), aspectRatioLayout.getMeasuredHeight(), 3);
      } else if (cropMode == CropMode.LIVE_CARD_MODE) {
        // Live card mode uses a fixed dimension resource as the visible height instead of the
        // layout's measured height.
        applyTvWallTranslation(aspectRatioLayout.getMeasuredWidth(),
            ResUtils.dimenPx(R.dimen.f202dp), 3);

      }


    }

    @Override
    public void onRenderedFirstFrame() {
      if (listenerRef.get() != null) {
        listenerRef.get().onFirstFrameRendered();
      }
    }
  };

  /**
   * Logs the failure, counts it, notifies the listener, and moves to the next URI unless the
   * message names a socket timeout.
   */
  private MediaSourceEventListener mediaSourceEventListener = new MediaSourceEventListener() {
    @Override
    public void onLoadError(int windowIndex,
        MediaSource.MediaPeriodId mediaPeriodId,
        LoadEventInfo loadEventInfo,
        MediaLoadData mediaLoadData,
        IOException error,
        boolean wasCanceled) {

      logger.log("onLoadError: " + ((loadEventInfo.dataSpec != null) ? loadEventInfo.dataSpec.uri : "") + "\n\t" +
        Throwables.getStackTraceAsString(error));

        // Forwards the error to the player's analytics collector so analytics listeners such as
        // the EventLogger also see it.
        if (player != null) {
          player.getAnalyticsCollector().onLoadError(windowIndex, mediaPeriodId,
              loadEventInfo,
              mediaLoadData,
              error,
                wasCanceled);
        }
      errorCount++;
      if (listenerRef.get() != null) {
        listenerRef.get().onLoadError(error, errorCount);
      }
      String message = error.getMessage();
      // A null message also leads to the next source; only a message containing
      // SocketTimeoutException's class name keeps the current source.
      if (message == null || !message.contains(SocketTimeoutException.class.getName())) {
        playNextSource();
      }
    }
  };

  private ArrayList<Uri> uriList;

  /**
   * Matches by string form of the URI; returns 0 when currentUri is not in the list, so playback
   * restarts from the first entry.
   */
  private int indexOfCurrentUri() {
    int index = 0;
    for (Uri uri : uriList) {
        if (uri.toString().equals(currentUri.toString())) {
            return index;
        }
        ++index;
    }
    return 0;
  }

  /**
   * Advances one entry and stays on the last one. Example: with three URIs, index 0 moves to 1,
   * while index 2 plays entry 2 again.
   */
  private void playNextSource() {
    if (player != null && !CollectionUtils.isEmpty(uriList)) {
        if (hasPlayer()) {
            releasePlayer();
        }

        int uriIndex = indexOfCurrentUri();

        if (uriIndex != uriList.size() - 1) {
            ++uriIndex;
        }

        // Prepares again with the settings saved from the last preparePlayer call; because the
        // player was just released, a new player and track selector are built.
        preparePlayer(contextRef.get(), isLive, uriList.get(uriIndex), cacheMode, controlMode, audioMuted);
        setVideoDisabled(false);
    }
  }

  /**
   * Returns 90 degrees only when rotation is enabled and the video is wider than it is tall; every
   * other case returns 0.
   */
  private Rotation computeRotation() {
    Rotation rotation = Rotation.ROTATE_0;
    if (rotationEnabled) {
      if (videoWidth > videoHeight) {
        rotation = Rotation.ROTATE_90;
      } else {
        rotation = Rotation.ROTATE_0;
      }
    }
    return rotation;
  }

  /**
   * Rotates about the view centre, then scales so the rotated video fills the view. Example: a
   * 1080x1920 view with 1280x720 video gives ratioTexture and ratioSurface of 1.777, so scaleX is
   * 0.5625 and scaleY is 1.777.
   */
  private void applyRotation( Rotation rotation, int width, int height) {
    Matrix matrix = new Matrix();
    final float cx = width / 2f;
    final float cy = height / 2f;

    switch (rotation) {
      case ROTATE_90:
      case ROTATE_270:
        matrix.postRotate(rotation.degree, cx, cy);
        float ratioTexture = (float) videoWidth / videoHeight;
        float ratioSurface = (float) height / width;
        float scaleX = 1.0f / ratioSurface;
        float scaleY = ratioTexture;
        matrix.postScale(scaleX, scaleY, cx, cy);
        textureView.setTransform(matrix);
        break;
      default:
        break;
    }
  }

  // Stretches the texture horizontally so the video keeps its aspect ratio at the given height.
  private void applyCenterInsideScale(int width, int height) {
    // Example: height 1920 with 1280x720 video gives 1920*1280/720 = 3413.33, cut to 3413, divided
    // by width 1080 gives a scaleX of about 3.16.
    float scaleX = (float) (int) ((float) height * videoWidth / videoHeight) / width;
    textureView.setScaleX(scaleX);
    Log.i(TAG, "setTextureTranslationX:" + scaleX);
  }

  // Shifts the texture up by a part of the video height that overflows the given height.
  private void applyTvWallTranslation(int width, int height, int divisor) {
    // Example: width 1080 with 1280x720 video gives a scaled height of 607; with height 500 and
    // divisor 3 the offset is 107/3 = 35, so translationY is -35. A video shorter than the height
    // gives 0.
    int offset = ((int) ((float) width * videoHeight / videoWidth) - height) / divisor;
    int translationY = offset < 0 ? 0 : offset * -1;
    textureView.setTranslationY(translationY);
  }

  /**
   * Uses the views from bindViews, so it must run after they are bound.
   */
  private void setControlsVisible(boolean visible) {
    if (visible) {
      controlsView.setVisibility(View.VISIBLE);
      debugTextView.setVisibility(View.VISIBLE);
      stateTextView.setVisibility(View.VISIBLE);
    } else {
      controlsView.setVisibility(View.GONE);
      debugTextView.setVisibility(View.GONE);
      stateTextView.setVisibility(View.GONE);
    }
  }

  /**
   * Live streams get 30000 ms connect and read timeouts and other streams get 4000 ms; these are
   * fixed for the life of this instance.
   */
  private LivePlayer(Context context, AspectRatioFrameLayout frameLayout, PlayerListener listener, boolean isLive, Logger logger) {
    this.contextRef = new WeakReference<>(context);
    if (logger == null) {
      logger = Logger.getInstance();
    }
    this.logger = logger;
    this.logger.log("create player");
    this.aspectRatioLayout = frameLayout;
    this.textureView = (TextureView) this.aspectRatioLayout.findViewById(R.id.texture_view);
    this.textureView.setSurfaceTextureListener(this);
    this.shutterView = this.aspectRatioLayout.findViewById(R.id.shutter);
    this.listenerRef = new WeakReference<>(listener);
    window = new Timeline.Window();
    handler = new Handler();

    int bandwidthConnectionTimeoutMs = (isLive) ? 30000 : 4000;
    int bandwidthReadingTimeoutMs = (isLive) ? 30000 : 4000;

    DefaultHttpDataSourceFactory httpDataSourceFactory =
        new DefaultHttpDataSourceFactory("LivePlayer", null, bandwidthConnectionTimeoutMs, bandwidthReadingTimeoutMs, true);
    this.dataSourceFactory = new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
  }

  public static LivePlayer create(Context context, AspectRatioFrameLayout frameLayout, PlayerListener listener,
      boolean isLive, Logger logger) {
    // create a simple adapter instead of put down an empty listener.
    if (listener == null) {
      listener = new SimplePlayerListener() {};
    }
    return new LivePlayer(context, frameLayout, listener, isLive, logger);
  }

  /**
   * Returns null when no player exists; the adapter wraps the current player and does not follow
   * later replacements.
   */
  public PlayerControlAdapter createMediaController() {
    return hasPlayer() ? new PlayerControlAdapter(player) : null;
  }

  public boolean hasPlayer() {
    return player != null;
  }

  /**
   * Does nothing, not even recording the flag, while no track selector exists, i.e. before
   * preparePlayer or after releasePlayer.
   */
  public void setAudioMuted(boolean isAudioMuted) {
    if (trackSelector != null) {
      DefaultTrackSelector.ParametersBuilder parametersBuilder =
          trackSelector.buildUponParameters();
      audioMuted = isAudioMuted;
      parametersBuilder.setRendererDisabled(C.TRACK_TYPE_AUDIO, audioMuted);
      trackSelector.setParameters(parametersBuilder);
    }
  }

  public void preparePlayer(Context context, boolean isLive, Uri uri, int cacheMode, VideoControlMode controlMode, boolean audioMuted) {
    // A null context returns before any field changes, so currentUri and the other settings keep
    // their earlier values.
    if (context == null) {
      return;
    }

    currentUri = uri;
    this.cacheMode = cacheMode;
    this.controlMode = controlMode;
    this.isLive = isLive;

    if (player == null) {
      logger.log("preparePlayer:" + uri);
      // The selector must exist before setAudioMuted, which is a no-op without one; the muted flag
      // is applied only when a new player is built.
      trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
      setAudioMuted(audioMuted);

      LoadControl loadControl;
      // CAPTION and HIGH_LATENCY buffer between 15000 and 30000 ms and need 10000 ms to resume
      // after a rebuffer; NORMAL uses PlayerLoadControl.
      switch (controlMode) {
        case CAPTION:
        case HIGH_LATENCY:
          DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
          builder.setBufferDurationsMs(15000, 30000, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
              10000);
          loadControl = builder.createDefaultLoadControl();
          break;
          default:
            loadControl = PlayerLoadControl.createLoadControl();
            break;
      }

      player = new SimpleExoPlayer.Builder(context, new CustomRenderersFactory(context)).setTrackSelector(trackSelector)
          .setLoadControl(loadControl).setBandwidthMeter(BANDWIDTH_METER).build();

      // Restores the position saved by releasePlayer, but only when the released window was not
      // dynamic.
      if (seekable) {
        if (resumePosition == C.TIME_UNSET) {
          player.seekToDefaultPosition(resumeWindowIndex);
        } else {
          player.seekTo(resumeWindowIndex, resumePosition);
        }
      }

      player.addListener(playerEventListener);
      player.addVideoListener(videoListener);
      trackSelectionHelper = new EventLogger(trackSelector);
      player.addAnalyticsListener(trackSelectionHelper);
      player.addMetadataOutput(metadataListener);
      // Live streams start on their own once ready; other streams are prepared paused.
      player.setPlayWhenReady(isLive);

      mediaController = new DebugTextViewHelper(player, debugTextView);
      mediaController.start();

      pendingSourcePrepare = true;
    }

    if (pendingSourcePrepare) {
      MediaSource mediaSource = createMediaSource(currentUri, "");
      mediaSource.addEventListener(handler, mediaSourceEventListener);
      // When seekable, position and state are not reset, so the seek above survives preparation.
      player.prepare(mediaSource, !seekable, !seekable);
      pendingSourcePrepare = false;
    }

    if (player != null) {
      player.setVideoSurface(surface);
      // Removing before posting keeps only one buffer-monitor loop running across repeated
      // preparePlayer calls.
      handler.removeCallbacks(bufferMonitor);
      handler.postDelayed(bufferMonitor, 200);
    }
  }

  public void releasePlayer() {
    handler.removeCallbacks(bufferMonitor);
    if (player != null) {
      logger.log("releasePlayer:" + currentUri);
      logger.flush();

      if (mediaController != null) {
        mediaController.stop();
        mediaController = null;
      }

      // Saves the resume state before release; resumePosition stays C.TIME_UNSET unless the window
      // reports isSeekable.
      resumeWindowIndex = player.getCurrentWindowIndex();
      resumePosition = C.TIME_UNSET;
      seekable = false;
      Timeline timeline = player.getCurrentTimeline();
      if (timeline != null && timeline != Timeline.EMPTY) {
        timeline.getWindow(resumeWindowIndex, window);
        seekable = !window.isDynamic;
        if (window.isSeekable) {
          resumePosition = player.getCurrentPosition();
        }
      }

      player.removeListener(playerEventListener);
      player.removeVideoListener(videoListener);
      player.removeAnalyticsListener(trackSelectionHelper);
      player.removeMetadataOutput(metadataListener);
      player.release();
      player = null;
      // Clearing the selector makes setAudioMuted and setVideoDisabled no-ops until the next
      // player is built.
      trackSelector = null;
      trackSelectionHelper = null;
      errorCount = 0;
    }
  }

  /**
   * A non-empty extension overrides the URI's last path segment for type detection, e.g.
   * "index.m3u8" gives HLS; any type other than HLS or other throws.
   */
  private MediaSource createMediaSource(Uri uri, String extension) {

    int type = com.google.android.exoplayer2.util.Util.inferContentType(
        !TextUtils.isEmpty(extension) ? "." + extension : uri.getLastPathSegment());
    switch (type) {
      case C.TYPE_HLS:
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
      case C.TYPE_OTHER:
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        PfExtractorsFactory extractorsFactory = new PfExtractorsFactory();
        extractorsFactory.setFlag(!audioMuted);
        factory.setExtractorsFactory(extractorsFactory);
        return factory.createMediaSource(uri);

      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  /**
   * No-op when no track selector exists; playNextSource calls it with false to turn video back on
   * after the player is rebuilt.
   */
  public void setVideoDisabled(boolean isDisabled) {
    if (trackSelector != null) {
      DefaultTrackSelector.ParametersBuilder parametersBuilder =
          trackSelector.buildUponParameters();
      parametersBuilder.setRendererDisabled(C.TRACK_TYPE_VIDEO, isDisabled);
      trackSelector.setParameters(parametersBuilder);
    }
  }

  /**
   * Stored only; it is applied at the next unrotated video size change.
   */
  public void setResizeMode(int resizeMode){
    this.resizeMode = resizeMode;
  }

  /**
   * Must run before playback events arrive, because the state listener writes to stateTextView and
   * preparePlayer attaches debugTextView to its helper.
   */
  public void bindViews(View rootView, boolean isLive) {

    controlsView = rootView;
    debugTextView = rootView.findViewById(R.id.debug_text_view);
    stateTextView = rootView.findViewById(R.id.player_state_view);

    setControlsVisible(isLive);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
    surface = new Surface(surfaceTexture);
    if (player != null) {
      player.setVideoSurface(surface);
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    if (player != null) {
      player.clearVideoSurface();
    }
    if (surface != null) {
      surface.release();
      surface = null;
    }

    // Returning true tells the TextureView to release the SurfaceTexture itself once this callback
    // returns.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
    // Applies the rotation matrix again for the new view size; unrotated video is left to the
    // layout.
    Rotation rotation = computeRotation();
    if (rotation != Rotation.ROTATE_0) {
      applyRotation(rotation, w, h);
    }
  }

  /**
   * Returns null until a surface exists and a video size was reported. The bitmap uses the video's
   * reported pixel size.
   */
  public Bitmap captureFrame() {
    if (surface == null || videoWidth <= 0 || videoHeight <= 0) {
      return null;
    }
    return textureView.getBitmap(videoWidth, videoHeight);
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  /**
   * Buffer callbacks come from the 200 ms monitor on the handler's thread; onLoadError receives
   * the running error count.
   */
  public interface PlayerListener {
    void onPlaybackStateChanged(int state);
    void onFirstFrameRendered();
    void onLoadError(IOException error, int errorCount);
    void onBufferLow();
    void onBufferHigh();
    void onBufferNormal();
    void onBufferReconnect();
  }

  /**
   * Empty implementations, so callers override only the callbacks they need; create uses an
   * anonymous subclass when no listener is given.
   */
  public abstract static class SimplePlayerListener implements PlayerListener {
    @Override
    public void onPlaybackStateChanged(int sate) {
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onLoadError(IOException error, int errorCount) {
    }

    @Override
    public void onBufferLow() {
    }

    @Override
    public void onBufferHigh() {
    }

    @Override
    public void onBufferNormal() {
    }

    @Override
    public void onBufferReconnect() {
    }
  }

  /**
   * Maps Player state constants to the names used in logs and the state view, with "unknown" for
   * anything else.
   */
  public static String playbackStateName(int playbackState) {
    String stateName = null;
    switch (playbackState) {
      case Player.STATE_READY:
        stateName = "ready";
        break;
      case Player.STATE_IDLE:
        stateName = "idle";
        break;
      case Player.STATE_BUFFERING:
        stateName = "buffering";
        break;
      case Player.STATE_ENDED:
        stateName = "ended";
        break;
      default:
        stateName = "unknown";
        break;
    }
    return stateName;
  }

  /**
   * Selects the load control in preparePlayer: CAPTION and HIGH_LATENCY get the larger fixed
   * buffers and NORMAL gets PlayerLoadControl.
   */
  public enum VideoControlMode {
    HIGH_LATENCY,
    CAPTION,
    NORMAL
  }
}
