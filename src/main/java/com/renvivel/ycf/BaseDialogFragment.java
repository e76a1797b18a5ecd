package com.renvivel.ycf;

/**
 * The app's dialog fragment base under the name some dialogs extend; all of its behaviour (style,
 * full-screen flags, dismiss listener) is StyledDialogFragment's.
 */
public class BaseDialogFragment extends StyledDialogFragment {
}
