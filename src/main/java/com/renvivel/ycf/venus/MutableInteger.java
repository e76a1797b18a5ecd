/*
 * Single int box whose field native code reads or writes.
 */
package com.renvivel.ycf.venus;

import l.a.FieldsUsedByNative;

@l.a.UsedByNative
@FieldsUsedByNative
public class MutableInteger {
    public int value;
}
