/*
 * Implementers return their duplicate from copy(), typed as CopyableParam, so callers cast it.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public interface CopyableParam
{
    CopyableParam copy();
}
