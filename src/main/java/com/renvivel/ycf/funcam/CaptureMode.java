/*
 * Declares four capture mode values, from GENERAL through DETECT.
 */
package com.renvivel.ycf.funcam;

public enum CaptureMode
{
    GENERAL, TOUCH, WAVE_DETECT, DETECT,
}
