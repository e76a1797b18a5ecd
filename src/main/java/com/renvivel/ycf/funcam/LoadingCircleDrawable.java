/*
 * Spinning indicator inflated from an XML rotate resource, whose angle is driven by setting the
 * drawable level from the clock. start runs one tick directly. Each tick reschedules itself
 * through the drawable's callback until stop clears running and unschedules it.
 */
package com.renvivel.ycf.funcam;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.RotateDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Xml;

import com.renvivel.ycf.R;
import com.pf.common.utility.SneakyThrow;

import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class LoadingCircleDrawable extends RotateDrawable
{
    private final Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Stops a tick that was already queued when stop ran.
            if (!running)
            {
                return;
            }

            long now = System.nanoTime();
            // Maps the position within the 4-second period onto levels 0 to 9999. For example, 1
            // second into the period gives 1e9 * 10000 / 4e9 = 2500, a quarter of the way through
            // the rotate range.
            int level = (int) (now % ROTATION_PERIOD_NANOS * 10000L / ROTATION_PERIOD_NANOS);
            setLevel(level);
            scheduleSelf(tickRunnable, SystemClock.uptimeMillis() + 40L);   // 40 milliseconds => 25 fps
        }
    };
    private boolean running;

    static LoadingCircleDrawable create(Context context)
    {
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.download_loading_circle);
        AttributeSet attributeSet = Xml.asAttributeSet(parser);
        try
        {
            int type;
            // Skips to the first start tag so the root element can be checked before inflating.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT)
            {
                // Empty loop
            }

            if (type != XmlPullParser.START_TAG)
            {
                throw new XmlPullParserException("No start tag found");
            }

            if (!TAG_NAME.equals(parser.getName()))
            {
                throw new RuntimeException("Unexpected initial tag: " + parser.getName());
            }

            LoadingCircleDrawable drawable = new LoadingCircleDrawable();
            drawable.inflate(resources, parser, attributeSet);
            return drawable;
        }
        catch (Throwable th)
        {
            // Rethrows the original throwable unchanged; the throw null after it is never reached
            // and only lets the method end without a return value.
            SneakyThrow.sneakyThrow(th);
            throw null;
        }
        finally
        {
            parser.close();
        }
    }

    private LoadingCircleDrawable()
    {
    }

    void start()
    {
        // Keeps a second tick chain from starting.
        if (running)
        {
            return;
        }

        running = true;
        tickRunnable.run();
    }

    void stop()
    {
        if (!running)
        {
            return;
        }

        running = false;
        unscheduleSelf(tickRunnable);
    }

    private static final String TAG_NAME = "rotate";
    private static final long ROTATION_PERIOD_NANOS = TimeUnit.SECONDS.toNanos(4);
}
