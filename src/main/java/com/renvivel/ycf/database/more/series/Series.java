package com.renvivel.ycf.database.more.series;

/**
 * A makeup product series that a beauty mode's live setting belongs to. Callers only keep it per
 * beauty mode (LiveSettingCtrl's seriesMap), so it carries the series' guid alone.
 */
public final class Series {
    private final String guid;

    public Series(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }
}
