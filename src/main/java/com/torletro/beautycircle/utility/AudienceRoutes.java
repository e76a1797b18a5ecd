/*
 * Defines two route URIs that share a product-code scheme, plus static entry points for live and
 * replay views that take a Context or Activity. LiveRouteBuilder is only created through
 * builder(context), and its setters return the same instance so they can be chained before
 * launch().
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torletro.beautycircle.model.Live;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.RequestRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide routes to audience view
 */
public final class AudienceRoutes {
    /**
     * The scheme is whatever PackageUtils.getLowerProductCode() returns when the class is
     * initialized, followed by the fixed path.
     */
    public static final String liveAudienceUri = PackageUtils.getLowerProductCode() + "://camera_live_audience";

    /**
     * Uses the same scheme as liveAudienceUri and differs only in the path.
     */
    public static final String replayUri = PackageUtils.getLowerProductCode() + "://camera_post_replay";

    public static void logEvent(String source, String argument) {
    }

    public static void openReplay(Context context) {
    }

    public static void launchCameraLive(Context context) {
    }

    public static class LiveRouteBuilder {
        /**
         * Private, so callers must go through builder(context).
         */
        private LiveRouteBuilder(Context context) {
        }

        /**
         * Returning this allows chaining, e.g.
         * builder(ctx).setRoomId(5).setAutoPlay(true).launch().
         */
        public LiveRouteBuilder setRoomId(long roomId) {
            return this;
        }

        public LiveRouteBuilder setAutoPlay(boolean autoPlay) {
            return this;
        }

        public void launch() {
        }
    }

    /**
     * Each call returns a new builder, so separate launches share no builder state.
     */
    public static LiveRouteBuilder builder(Context context) {
        return new LiveRouteBuilder(context);
    }

    public static void openLiveRoom(Context context, long roomId) {
    }

    public static void openLiveRoomWithName(Context context, long roomId, String name) {
    }

    public static void openLiveWithExtras(Context context, Bundle extras) {
    }

    public static void showLiveAudience(Activity activity) {
    }

    public static void openLiveEpg(Context context, LiveConst.LiveEpgMode forceInitMode, long roomId) {
    }

    public static PromisedTask<?, ?, Live.GetLiveInfoResponse> fetchLiveInfo(List<String> lives, Activity activity) {
        return null;
    }

    public static ArrayList<RequestRecord> getTasks() {
        return null;
    }

    public static void openLiveByToken(Context context, String url_token) {
    }

    public static void startPostReplay(Context context) {
    }
}
