/*
 * Custom view that plays an animated GIF with the platform Movie decoder. A setGifImage overload
 * decodes the bytes, resets the start time and playback flag, and requests layout. onMeasure then
 * sizes the view from the movie and the parent's constraints and stores the scale factors, which
 * onDraw applies when drawing the current frame. While not paused, onDraw schedules another draw,
 * so the animation keeps running.
 */
package com.torletro.you.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends View {
    /**
     * Null until a GIF is set; while null, onDraw paints only the white background.
     */
    private Movie movie = null;
    /**
     * Uptime in ms of the first drawn frame; 0 means not yet started, and each new GIF resets it.
     */
    private long startTime;
    private float scaleX = 1;
    private float scaleY = 1;

    /**
     * Last known movie size, kept from the most recent movie.
     */
    private int movieWidth, movieHeight;
    private boolean paused = false;


    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Movie drawing is not supported on hardware-accelerated canvases, so this view renders in
        // software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Reads until end of stream in 1 KB chunks; on an IOException it returns the bytes read so
     * far. The stream is left open for the caller to close.
     */
    private byte[] readStream(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        try {
            int bytesRead = 0;
            while( ( bytesRead = inputStream.read(buffer) ) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        if (movie != null) {
            long now;

            if (!paused) {
                now = SystemClock.uptimeMillis();
                if (startTime == 0) {  // first time
                    startTime = now;
                }
                // Single-frame GIFs report a duration of 0
                int duration = movie.duration();
                // Elapsed time wraps around the duration so the GIF loops, e.g. 2500 ms elapsed on
                // a 1000 ms GIF shows the frame at 500 ms.
                int relTime = duration == 0 ? 0 : (int)((now - startTime) % duration);
                movie.setTime(relTime);
            } else {
                movie.setTime(0);
            }

            canvas.save();
            // Scale factors come from onMeasure and stretch the movie to the measured size.
            canvas.scale(scaleX, scaleY);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (!paused) {
                // Requests the next frame; on API 16 and later it is timed to the next animation
                // frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    postInvalidateOnAnimation();
                } else {
                    invalidate();
                }
            }
        }
    }

    @Override
    protected
    void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pWidth = MeasureSpec.getMode(widthMeasureSpec);
        int pWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int pHeight = MeasureSpec.getMode(heightMeasureSpec);
        int pHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (movie != null) {
            movieWidth = movie.width();
            movieHeight = movie.height();
        }

        // E.g. an exact width of 300 for a 100 px wide movie gives scaleX 3.
        if (pWidth == MeasureSpec.EXACTLY) {
            width = pWidthSize;
            if (movie != null) {
                scaleX = width / (float)movieWidth;
            }
        } else if (pWidth == MeasureSpec.AT_MOST) {
            // Never wider than the movie: a limit of 80 with a movie width of 100 gives width 80
            // and scaleX 0.8.
            width = movie == null ? pWidthSize : Math.min(movieWidth, pWidthSize);
            if (movie != null) {
                scaleX = width / (float)movieWidth;
            }
        } else {
            // Unspecified width uses the natural movie width with no scaling.
            width = movieWidth;
            scaleX = 1;
        }

        if (pHeight == MeasureSpec.EXACTLY) {
            height = pHeightSize;
            if (movie != null) {
                scaleY = height / (float)movieHeight;
            }
        } else if (pHeight == MeasureSpec.AT_MOST) {
            height = pHeightSize;
            // With room to spare, height follows scaleX to keep the aspect ratio, e.g. scaleX 0.8
            // with movie height 50 gives height 40; an unscaled width gives the natural height.
            // Otherwise the full limit is used and the movie is squeezed vertically.
            if (movie != null && pHeightSize > movieHeight) {
                if (scaleX != 1) {
                    height = Math.round(movieHeight * scaleX);
                    scaleY = scaleX;
                } else {
                    height = movieHeight;
                    scaleY = height / (float)movieHeight;
                }
            } else if (movie != null) {
                scaleY = height / (float)movieHeight;
            }
        } else {
            // Unspecified height also follows scaleX, keeping the aspect ratio.
            if (scaleX != 1) {
                height = Math.round(movieHeight * scaleX);
                scaleY = scaleX;
            } else {
                height = movieHeight;
                scaleY = 1;
            }
        }

        setMeasuredDimension(width, height);
    }

    public void setGifImage(InputStream is) {
        byte[] array = readStream(is);
        movie = Movie.decodeByteArray(array, 0, array.length);
        startTime = 0;
        paused = false;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Layout is requested so onMeasure recomputes the size and scale factors for the new
        // movie.
        requestLayout();
    }

    public void setGifImage(ByteArrayOutputStream stream) {
        byte[] array = stream.toByteArray();
        movie = Movie.decodeByteArray(array, 0, array.length);
        startTime = 0;
        paused = false;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        requestLayout();
    }

    public void setGifImage(File file) {
        if(file != null && file.toString().length() != 0) {
            try {
                // Opened by path, and the stream is closed only after the decode has read it. A
                // null file or an empty path leaves the current movie unchanged.
                FileInputStream is = new FileInputStream(file.toString());
                setGifImage(is);
                is.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
}
