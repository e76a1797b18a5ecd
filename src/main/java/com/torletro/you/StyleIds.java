/*
 * Gathers the chat module's window themes and the save-media dialog animation as public int
 * constants, each copied from the R.style field of the same name.
 */
package com.torletro.you;

/** Style ids of the chat module's windows and dialogs. */
public final class StyleIds {
    public static final int FullScreenWindow = R.style.FullScreenWindow;
    public static final int NonFullScreenWindow = R.style.NonFullScreenWindow;
    public static final int PfFullScreenAppTheme = R.style.PfFullScreenAppTheme;
    public static final int PfFullTranslucentScreenAppTheme = R.style.PfFullTranslucentScreenAppTheme;
    public static final int PfNonFullScreenAppTheme = R.style.PfNonFullScreenAppTheme;
    public static final int USaveMediaDialogFadeOutAnimation = R.style.USaveMediaDialogFadeOutAnimation;
}
