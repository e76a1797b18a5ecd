/*
 * Wraps a GL filter that forwards drawing, initialization and output-size changes to an optional
 * inner filter, and draws nothing when there is none. getFilter() hands out the same final wrapper
 * every time, and copy() routes through the copy constructor.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import android.annotation.SuppressLint;

import com.torletro.clgpuimage.GlFilter;

import java.nio.FloatBuffer;

public class BrushSystemParam implements CopyableParam
{

    private final DelegatingFilter filter = new DelegatingFilter();

    public BrushSystemParam()
    {
    }

    /**
     * Always throws UnsupportedOperationException, so neither this constructor nor copy() can
     * produce a second instance.
     */
    public BrushSystemParam(BrushSystemParam other)
    {
        throw new UnsupportedOperationException("Copying of BrushSystemParam is unsupported!");
    }

    public synchronized GlFilter getFilter()
    {
        return this.filter;
    }

    @Override
    public CopyableParam copy()
    {
        return new BrushSystemParam(this);
    }

    private static class DelegatingFilter extends GlFilter
    {
        private GlFilter delegate;

        /**
         * Errors from destroy() are swallowed so the reference is still cleared and onDestroy()
         * can go on to call super.onDestroy().
         */
        private void releaseDelegate()
        {
            if (delegate != null)
            {
                try
                {
                    delegate.destroy();
                }
                catch (Throwable ignored)
                {
                }
                delegate = null;
            }
        }

        @Override
        public void onDestroy()
        {
            releaseDelegate();
            super.onDestroy();
        }

        @SuppressLint("WrongCall")
        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
        {
            if (delegate != null)
            {
                delegate.onDraw(textureId, cubeBuffer, textureBuffer);
            }
        }

        @Override
        public void onInit()
        {
            super.onInit();

            if (delegate != null)
            {
                delegate.init();
            }
        }

        @Override
        public void onOutputSizeChanged(int width, int height)
        {
            // The size reaches the wrapper first and then the delegate, so both end up with the
            // same output size.
            super.onOutputSizeChanged(width, height);

            if (delegate != null)
            {
                delegate.onOutputSizeChanged(width, height);
            }
        }
    }
}
