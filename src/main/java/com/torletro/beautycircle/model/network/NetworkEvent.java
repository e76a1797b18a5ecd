/*
 * Builds the event calls of the feed server and links to its event web pages. Each request method
 * hands SessionRequests an anonymous Call: url picks an address from the event group of the init
 * response it is given, fill adds the query or form parameters, and parse turns the JSON body into
 * a result model. When the event group or a URL is missing, url gives null. The page-link methods
 * read the shared NetworkSession.initResponse directly through loadedUrls, so they answer null
 * until that response has been loaded. ChallengeInfoResult adds an expiry check on the parsed end
 * time.
 */
package com.torletro.beautycircle.model.network;

import android.net.Uri;
import android.text.TextUtils;

import com.torletro.beautycircle.model.Event;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Date;

/**
 * Event endpoints of the feed server: beauty buzz, brand events, challenges and event users. URLs
 * come from NetworkSession.initResponse.event (see SessionRequests).
 */
public class NetworkEvent {

    public static class BeautyBuzzInfoResult extends Model {
        public Event.BeautyBuzzInfo result;
    }

    /** A challenge: its title, samples, the text its posts start with and when it ends. */
    public static class ChallengeInfo extends Model {
        public Long id;
        public String title;
        public Boolean comparable;
        public ArrayList<Event.ChallengeSample> sample;
        public Event.PostPreFill postPreFill;
        public Date endTime;
    }

    public static class ChallengeInfoResult extends Model {
        public ChallengeInfo result;

        /** The challenge has ended: it takes no more entries. */
        public boolean isExpired() {
            // Compares epoch milliseconds, and a missing result or end time counts as not expired.
            // For example, an end time 1 ms before now gives true, but an end time equal to now
            // gives false, because the test is strictly less than.
            return result != null && result.endTime != null && result.endTime.getTime() < System.currentTimeMillis();
        }
    }

    /**
     * r is dereferenced without a check, so the caller must pass a loaded response. Each url
     * method calls this twice, once to test for null and once to read the field.
     */
    private static Key.Init.Response.Event urls(Key.Init.Response r) {
        return r.event;
    }

    /**
     * Reads the static init response at the moment of the call, not a copy. The same link method
     * can therefore answer null early and a URL after the session loads.
     */
    private static Key.Init.Response.Event loadedUrls() {
        Key.Init.Response r = NetworkSession.initResponse;
        return r != null ? r.event : null;
    }

    public static PromisedTask<?, ?, BeautyBuzzInfoResult> getBeautyBuzzInfo(final long eventId) {
        return SessionRequests.get(new SessionRequests.Call<BeautyBuzzInfoResult>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).getBeautyBuzzInfo : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("eventId", eventId);
            }

            @Override
            BeautyBuzzInfoResult parse(String json) {
                return Model.fromJson(BeautyBuzzInfoResult.class, json);
            }
        });
    }

    public static PromisedTask<?, ?, ListResult<Event.BeautyBuzzInfo>> listBeautyBuzz(final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Event.BeautyBuzzInfo>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listBeautyBuzz : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<Event.BeautyBuzzInfo> parse(String json) {
                // The list result is parsed with the element class given explicitly, because the
                // generic type of UserInfo or BeautyBuzzInfo is not available at run time.
                return new ListResult<>(Event.BeautyBuzzInfo.class, json);
            }
        });
    }

    /** The users of event eventId in the given states (joined, selected...). */
    public static PromisedTask<?, ?, ListResult<UserInfo>> listEventUsers(final long eventId, final Long curUserId, final String[] status, final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<UserInfo>>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).listEventUser : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("eventId", eventId);
                // curUserId is boxed and is passed through as given, even when it is null.
                request.addParam("curUserId", curUserId);
                // The status array goes to SessionRequests.addEach under the name "status" instead
                // of being added as a single parameter.
                SessionRequests.addEach(request, "status", status);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<UserInfo> parse(String json) {
                return new ListResult<>(UserInfo.class, json);
            }
        });
    }

    public static PromisedTask<?, ?, ChallengeInfoResult> getChallengeInfo(final long challengeId) {
        return SessionRequests.get(new SessionRequests.Call<ChallengeInfoResult>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).getChallengeInfo : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("challengeId", challengeId);
            }

            @Override
            ChallengeInfoResult parse(String json) {
                return Model.fromJson(ChallengeInfoResult.class, json);
            }
        });
    }

    /** Enters post postId (with its chosen and original files, or its video) in the challenge. */
    public static PromisedTask<?, ?, Void> submitChallenge(final String token, final long challengeId, final Long postId, final Long selectionFileId, final long originalFileId, final String videoUrl) {
        // No parse override, so the answer is left to the Call's own parse, and the task's result
        // type is Void.
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                return urls(r) != null ? urls(r).joinChallenge : null;
            }

            @Override
            void fill(HttpRequest request) {
                // The token comes from the caller here, not from AccountManager.
                request.addParam("token", token);
                request.addParam("challengeId", challengeId);
                // postId and selectionFileId may be null, for example for a video entry that sends
                // videoUrl instead.
                request.addParam("postId", postId);
                request.addParam("selectionFileId", selectionFileId);
                request.addParam("originalFileId", originalFileId);
                request.addParam("videoUrl", videoUrl);
            }
        });
    }

    /** The web page of the challenge list; null before the session is loaded. */
    public static String getChallengeListUrl() {
        Key.Init.Response.Event eventUrls = loadedUrls();
        return eventUrls != null ? eventUrls.challengeListPageUrl : null;
    }

    /** The web page of the challenges. */
    public static String getChallengeUrl() {
        Key.Init.Response.Event eventUrls = loadedUrls();
        return eventUrls != null ? eventUrls.challengeDetailPageUrl : null;
    }

    /** The web page of one challenge, on an entry (target) or a submission when given. */
    public static String getChallengeUrl(Long challengeId, String target, Long submissionId) {
        // The one-challenge link is built on the detail page URL, so a missing or empty detail URL
        // yields null instead of a link made of parameters alone.
        String page = getChallengeUrl();
        if (TextUtils.isEmpty(page)) {
            return null;
        }
        // Parameters are added after any query the page URL already has, and only the non-null
        // ones, in the order id, target, submissionId. For example, id 7 with target "entry" and
        // no submission gives "?id=7&target=entry", with values encoded by Uri.Builder.
        Uri.Builder builder = Uri.parse(page).buildUpon();
        if (challengeId != null) {
            builder.appendQueryParameter("id", challengeId.toString());
        }
        if (target != null) {
            builder.appendQueryParameter("target", target);
        }
        if (submissionId != null) {
            builder.appendQueryParameter("submissionId", submissionId.toString());
        }
        return builder.build().toString();
    }

    /** The page where a winner of brand event brandEventId enters the address for the free gift. */
    public static String getFreeGiftAddressInputUrl(long brandEventId) {
        Key.Init.Response.Event eventUrls = loadedUrls();
        // An empty page URL returns null, just like a session that is not loaded.
        if (eventUrls == null || TextUtils.isEmpty(eventUrls.loadFreeGiftAddressInputPage)) {
            return null;
        }
        // brandEventId is always appended, written in decimal.
        return Uri.parse(eventUrls.loadFreeGiftAddressInputPage).buildUpon()
                .appendQueryParameter("brandEventId", Long.toString(brandEventId)).build().toString();
    }
}
