/*
 * Holds one MakeupConfig. The constructor rejects a null mode with NullPointerException, starts
 * from a default config and puts PatternHolder.DEFAULT into its pattern list. getConfig hands out
 * the stored object itself, while setConfig replaces it with a copy.
 */
package com.renvivel.ycf.venus.data;

import android.annotation.SuppressLint;

import com.renvivel.ycf.holder.PaletteHolder;
import com.renvivel.ycf.holder.PatternHolder;
import com.renvivel.ycf.funcamdatabase.BeautyMode;

import java.util.ArrayList;
import java.util.List;

/** Holds the makeup config for a beauty mode. */
public class MakeupManager {

    @SuppressLint("UseSparseArrays")
    public MakeupManager(BeautyMode mode)
    {
        new ArrayList<>();
        this.configs = new ArrayList<PatternHolder>();
        PaletteHolder defaultPalette = PaletteHolder.DEFAULT;

        checkNotNull(mode);

        mode.ordinal();
        this.config = new MakeupConfig();
        this.configs.add(PatternHolder.DEFAULT);
    }

    private static void checkNotNull(Object o)
    {
        if (o == null)
        {
            throw new NullPointerException("Parameter cannot be null!!");
        }
    }

    public MakeupConfig getConfig()
    {
        return config;
    }

    /**
     * Stores a new object built by MakeupConfig's copy constructor, so a null argument resets to a
     * default config rather than storing null.
     */
    public void setConfig(MakeupConfig config) {
        this.config = new MakeupConfig(config);
    }

    private MakeupConfig config;

    private final List<PatternHolder> configs;
}
