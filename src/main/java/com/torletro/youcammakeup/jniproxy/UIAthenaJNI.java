/*
 * Native bindings for a stroke-based mask editor: a handle from new_CUIAthena is passed with its
 * AthenaEngine wrapper to the stroke, undo, redo and mask calls, and delete_CUIAthena takes the
 * handle alone.
 */
package com.torletro.youcammakeup.jniproxy;

import com.pf.common.NativeLibraryLoader;

public class UIAthenaJNI {
  static {
    // Runs at class initialization, so the loader is called before the first native method here.
    NativeLibraryLoader.load();
  }

  public static final native boolean CUIAthena_addStrokePoint(long athenaPtr, AthenaEngine athenaEngine, float x, float y);

  public static final native boolean CUIAthena_beginStroke(long athenaPtr, AthenaEngine athenaEngine, int value1, int value2);

  public static final native boolean CUIAthena_canRedo(long athenaPtr, AthenaEngine athenaEngine);

  public static final native boolean CUIAthena_canUndo(long athenaPtr, AthenaEngine athenaEngine);

  public static final native boolean CUIAthena_endStroke(long athenaPtr, AthenaEngine athenaEngine);

  /**
   * getMask and getMaskBounds are declared as Object, so callers must cast the result to whatever
   * type the native side builds.
   */
  public static final native Object CUIAthena_getMask(long athenaPtr, AthenaEngine athenaEngine, boolean flag);

  public static final native Object CUIAthena_getMaskBounds(long athenaPtr, AthenaEngine athenaEngine, boolean flag);

  public static final native boolean CUIAthena_isEmpty(long athenaPtr, AthenaEngine athenaEngine);

  public static final native boolean CUIAthena_redo(long athenaPtr, AthenaEngine athenaEngine);

  public static final native boolean CUIAthena_undo(long athenaPtr, AthenaEngine athenaEngine);

  public static final native void delete_CUIAthena(long athenaPtr);

  public static final native long new_CUIAthena__SWIG_0();
}
