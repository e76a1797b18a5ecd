package com.renvivel.ycf.venus;

import android.graphics.PointF;

import java.util.ArrayList;

import l.a.d_2;

@l.a.a_2
@d_2
public class FaceAlignData {
    /**
     * Starts empty.
     */
    public ArrayList<PointF> point_list = new ArrayList<>();
}
