/*
 * Point list marked for native code to read and write through its field.
 */
package com.renvivel.ycf.venus;

import android.graphics.PointF;

import java.util.ArrayList;

import l.a.FieldsUsedByNative;

@l.a.UsedByNative
@FieldsUsedByNative
public class FaceAlignData {
    public ArrayList<PointF> point_list = new ArrayList<>();
}
