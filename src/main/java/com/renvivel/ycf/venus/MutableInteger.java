package com.renvivel.ycf.venus;

import l.a.d_2;

@l.a.a_2
@d_2
public class MutableInteger {
    /**
     * Starts at 0 and is changed in place.
     */
    public int value;
}
