package com.torletro.youcammakeup.jniproxy;

import java.util.Locale;

/**
 * The calls of the SWIG wrappers into the retouch parameters (crop/rotate) of the engine library.
 * The library is not part of this build, so these calls are answered by a plain Java stand-in: a
 * crop/rotate parameter is a struct in {@link NativeHeap} with the crop rectangle (nLeft, nTop,
 * nWidth, nHeight) in the image of the resolution it was last set to, and the angle (fAngle). Its
 * text form is "left,top,width,height,angle,resolutionWidth,resolutionHeight".
 */
public class UIImageRetouchJNI {

    private static final String[] INT_FIELDS = {"nLeft", "nTop", "nWidth", "nHeight"};

    /** Rescales the crop rectangle from the resolution it was set in to width x height. */
    public static boolean CropRotateParam_ChangeResolution(long arg0, CropRotateParam arg1, int arg2, int arg3) {
        if (NativeHeap.struct(arg0) == null || arg2 <= 0 || arg3 <= 0) {
            return false;
        }
        int oldWidth = NativeHeap.getInt(arg0, "resolutionWidth");
        int oldHeight = NativeHeap.getInt(arg0, "resolutionHeight");
        if (oldWidth > 0 && oldHeight > 0) {
            NativeHeap.setField(arg0, "nLeft", Math.round(NativeHeap.getInt(arg0, "nLeft") * (float) arg2 / oldWidth));
            NativeHeap.setField(arg0, "nWidth", Math.round(NativeHeap.getInt(arg0, "nWidth") * (float) arg2 / oldWidth));
            NativeHeap.setField(arg0, "nTop", Math.round(NativeHeap.getInt(arg0, "nTop") * (float) arg3 / oldHeight));
            NativeHeap.setField(arg0, "nHeight", Math.round(NativeHeap.getInt(arg0, "nHeight") * (float) arg3 / oldHeight));
        }
        NativeHeap.setField(arg0, "resolutionWidth", arg2);
        NativeHeap.setField(arg0, "resolutionHeight", arg3);
        return true;
    }

    /** The parameter is its own base: the same handle. */
    public static long CropRotateParam_SWIGUpcast(long arg0) {
        return arg0;
    }

    public static float CropRotateParam_fAngle_get(long arg0, CropRotateParam arg1) {
        return NativeHeap.getFloat(arg0, "fAngle");
    }

    public static int CropRotateParam_nHeight_get(long arg0, CropRotateParam arg1) {
        return NativeHeap.getInt(arg0, "nHeight");
    }

    public static int CropRotateParam_nLeft_get(long arg0, CropRotateParam arg1) {
        return NativeHeap.getInt(arg0, "nLeft");
    }

    public static int CropRotateParam_nTop_get(long arg0, CropRotateParam arg1) {
        return NativeHeap.getInt(arg0, "nTop");
    }

    public static int CropRotateParam_nWidth_get(long arg0, CropRotateParam arg1) {
        return NativeHeap.getInt(arg0, "nWidth");
    }

    public static boolean IParamBase_Compare(long arg0, ParamBase arg1, long arg2, ParamBase arg3) {
        return NativeHeap.sameContents(arg0, arg2);
    }

    /** Reads the text form; a text that is not one leaves the parameter as it is. */
    public static void IParamBase_DecodeString(long arg0, ParamBase arg1, String arg2) {
        if (arg2 == null || NativeHeap.struct(arg0) == null) {
            return;
        }
        String[] parts = arg2.split(",");
        if (parts.length != 7) {
            return;
        }
        try {
            int[] values = new int[4];
            for (int i = 0; i < 4; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            float angle = Float.parseFloat(parts[4].trim());
            int resolutionWidth = Integer.parseInt(parts[5].trim());
            int resolutionHeight = Integer.parseInt(parts[6].trim());
            for (int i = 0; i < 4; i++) {
                NativeHeap.setField(arg0, INT_FIELDS[i], values[i]);
            }
            NativeHeap.setField(arg0, "fAngle", angle);
            NativeHeap.setField(arg0, "resolutionWidth", resolutionWidth);
            NativeHeap.setField(arg0, "resolutionHeight", resolutionHeight);
        } catch (NumberFormatException ignored) {
            // not a crop/rotate text: unchanged
        }
    }

    public static String IParamBase_EncodeString(long arg0, ParamBase arg1) {
        return String.format(Locale.US, "%d,%d,%d,%d,%s,%d,%d",
                NativeHeap.getInt(arg0, "nLeft"), NativeHeap.getInt(arg0, "nTop"),
                NativeHeap.getInt(arg0, "nWidth"), NativeHeap.getInt(arg0, "nHeight"),
                Float.toString(NativeHeap.getFloat(arg0, "fAngle")),
                NativeHeap.getInt(arg0, "resolutionWidth"), NativeHeap.getInt(arg0, "resolutionHeight"));
    }

    public static void IParamBase_InitFrom(long arg0, ParamBase arg1, long arg2, ParamBase arg3) {
        NativeHeap.assign(arg0, arg2);
    }

    /** No crop and no turn. */
    public static boolean IParamBase_IsDefault(long arg0, ParamBase arg1) {
        for (String field : INT_FIELDS) {
            if (NativeHeap.getInt(arg0, field) != 0) {
                return false;
            }
        }
        return NativeHeap.getFloat(arg0, "fAngle") == 0f;
    }

    public static void delete_CropRotateParam(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_IParamBase(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static long new_CropRotateParam__SWIG_0() {
        return NativeHeap.newStruct();
    }
}
