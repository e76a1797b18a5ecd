package com.ads;

/**
 * The layouts ads are rendered into: Google's own native ads use the Google layout, ads of other sources the
 * default one.
 */
public class RendererContext {
    public int defaultLayout;
    public int googleLayout;

    public RendererContext setDefaultLayout(int layoutId) {
        this.defaultLayout = layoutId;
        return this;
    }

    public RendererContext setGoogleLayout(int layoutId) {
        this.googleLayout = layoutId;
        return this;
    }
}
