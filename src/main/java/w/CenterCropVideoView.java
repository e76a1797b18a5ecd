/*
 * Plays a raw video resource in a loop on this view's surface and sizes the view to the video's
 * 9:16 shape. The surface callback ties playback to the surface's lifetime: its field holds the
 * player from surface creation until surface destruction, when the player is reset and released.
 * onMeasure lets the base class measure first, then enlarges one side so the view covers the 9:16
 * shape rather than shrinking to fit inside it.
 */
package w;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvivel.ycf.R;
import com.pf.common.utility.Log;

/**
 * Plays a looping video and resizes itself to keep the video's 1080x1920 aspect ratio.
 */
public final class CenterCropVideoView extends SurfaceView {
    /**
     * Width over height of the video, 0.5625.
     */
    private static final float TARGET_VIDEO_ASPECT_RATIO = 1080f / 1920f;

    public CenterCropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterCropVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            private MediaPlayer mediaPlayer;

            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                // create() returns null when the resource can't be opened or prepared; nothing
                // plays then, and surfaceDestroyed has nothing to release.
                final MediaPlayer player = MediaPlayer.create(getContext(), R.raw.birthday_1080x1920);
                if (player != null) {
                    player.setDisplay(holder);
                    // create() has already prepared the player, so it is kept and started here.
                    mediaPlayer = player;
                    player.setLooping(true);
                    player.start();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer player) {
                            // The field is also set in surfaceCreated, so surfaceDestroyed
                            // releases the player either way.
                            mediaPlayer = player;
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                            Log.i("AspectRatioVideoView", "started");
                        }
                    });
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing the field after release keeps a later destroy from touching the
                // released player.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Log.i("AspectRatioVideoView", "released");
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Zero when the view already has the 9:16 shape, positive when it is narrower, negative
        // when it is wider; within 1% the measured size is kept.
        float aspectDeformation = TARGET_VIDEO_ASPECT_RATIO / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= 0.01f) {
            return;
        }

        // Only one side grows. A 1080x1080 view gives 0.5625/1 - 1 = -0.4375, so height becomes
        // 1080/0.5625 = 1920; a 1080x2400 view gives 0.25, so width becomes 2400*0.5625 = 1350.
        // The int cast truncates.
        if (aspectDeformation > 0) {
            width = (int) (height * TARGET_VIDEO_ASPECT_RATIO);
        } else {
            height = (int) (width / TARGET_VIDEO_ASPECT_RATIO);
        }

        // EXACTLY specs make the enlarged size final even when it exceeds what the parent offered.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }
}
