/*
 * Static navigation entry points for live features plus a fluent Builder; in this code every open
 * method and Builder method has an empty body, and the two getters return null, so callers get no
 * navigation or data from it.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torletro.beautycircle.model.Live;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.HttpLogEntry;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

public final class LiveNavigator {

    /**
     * Deep-link URL formed from the lowercase product code followed by "://camera_post_replay";
     * computed once at class load.
     */
    public static final String replayUrl;

    static {
        String liveAudienceUrl = PackageUtils.getLowerProductCode() + "://camera_live_audience";
        replayUrl = PackageUtils.getLowerProductCode() + "://camera_post_replay";
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static void openUrl(final String url, final String cookie) {
    }

    public static void openLiveList(final Activity activity) {
    }

    public static void openLiveReplay(Context context, long liveId, String cookie) {
    }

    public static void openLiveAudience(final Context context) {
    }


    public static void openLiveWithExtras(final Context context, final Bundle extras) {
    }

    public static void openLiveRoom(final Context context, final String roomId) {
    }

    public static void openLive(final Context context, long liveId) {
    }


    public static ArrayList<HttpLogEntry> getLiveList() {
        return null;
    }

    /**
     * Returns null rather than a task, so callers must check before attaching callbacks.
     */
    public static PromisedTask<?, ?, Live.GetLiveInfoResponse> getLiveInfo(List<String> liveIds, final Activity activity) {
        return null;
    }

    public static void openEpg(final Context context, LiveConst.LiveEpgMode mode, long epgId) {
    }

    public static void openLiveHome(final Context context) {
    }

    public static void openLiveSchedule(final Context context) {
    }

    /**
     * Fluent builder whose setters return the same instance for chaining; the context passed at
     * creation is not kept.
     */
    public static class Builder {
        private Builder(Context context) {

        }

        public Builder setFlag(boolean flag) {
            return this;
        }

        public Builder setLiveId(long liveId) {
            return this;
        }

        public void start() {

        }
    }
}
