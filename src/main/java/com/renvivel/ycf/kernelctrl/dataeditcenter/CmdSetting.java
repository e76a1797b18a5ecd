package com.renvivel.ycf.kernelctrl.dataeditcenter;

import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CopyableParam;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One group ("global" or "local") of develop commands of a {@link DevelopSetting}: command name
 * to parameter, in the order they were put.
 */
public class CmdSetting extends LinkedHashMap<String, Object> {

    public CmdSetting() {
    }

    /** A copy whose copyable parameters are copied too. */
    public CmdSetting copy() {
        CmdSetting copy = new CmdSetting();
        for (Map.Entry<String, Object> e : entrySet()) {
            Object value = e.getValue();
            copy.put(e.getKey(), value instanceof CopyableParam ? ((CopyableParam) value).copy() : value);
        }
        return copy;
    }
}
