/*
 * Declares show, upgrade and cancel operations; the only constructor is protected and gives a null
 * event name.
 */
package com.renvivel.ycf.clflurry;

public class YCP_Upgrade_NoticeEvent extends BaseClEvent {

    protected YCP_Upgrade_NoticeEvent() {
        super(null);
    }

    public enum OperationType {
        show,
        upgrade,
        cancel
    }
}
