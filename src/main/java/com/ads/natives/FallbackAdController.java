package com.ads.natives;

import android.content.Context;

import com.ads.AdPlacement;

/**
 * A placement whose chosen source (Facebook) has no SDK in this app: its ads come from Google native ads instead,
 * and are reported as the source the placement chose.
 */
public class FallbackAdController extends GoogleNativeController {

    public FallbackAdController(Context context, AdPlacement placement) {
        super(context, placement, 21);
    }
}
