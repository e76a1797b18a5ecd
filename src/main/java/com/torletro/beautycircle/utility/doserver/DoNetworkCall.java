/*
 * Builds the report-issue request for the consultation server and defines the Gson-mapped models
 * for that server's payloads. reportIssue chains five tasks. The first gets the initialized
 * DoNetworkManager. The second builds an HttpRequest from its API list. The third is a GET with
 * retry. The fourth turns the HTTP response into a body string or an error. The fifth decodes that
 * string into ReportIssueResponse. Each stage runs only after its parent delivers, so the endpoint
 * URL always comes from the list that DoNetworkManager loaded. The nested model classes are plain
 * field holders; only Header, GetUploadUrlResult and ReportIssueResponse expose getters.
 */
package com.torletro.beautycircle.utility.doserver;

import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.renvivel.model.Model;
import com.pf.common.json.InheritedMarker;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class DoNetworkCall {
    /**
     * Shared by every decode task in this class; serializeNulls affects only writing JSON, so
     * decoding is the same as with a default Gson.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    private final static AtomicLong localPlayerId = new AtomicLong(0);

    // Report Issue
    public static PromisedTask<?, ?, ReportIssueResponse> reportIssue(String user, int screenNum, NetworkFeedback.FeedbackRequest feedbackRequest) {
        // This entry point always sends the BA role; the user string goes to the server as the
        // "token" parameter.
        return buildReportIssueTask(user, DoNetworkManager.UserRole.BA.getName(), screenNum, feedbackRequest);
    }

    /**
     * Returns the last task of the chain; its result is the decoded response, and a failure in any
     * earlier stage ends the chain there.
     */
    private static PromisedTask<?, ?, ReportIssueResponse> buildReportIssueTask(final String user, final String userRole, final int screenNum,
                                                                                final NetworkFeedback.FeedbackRequest feedbackRequest) {
        // Depending on the session state, this is either the initialization task running on the
        // manager's executor or a task waiting for the network session first.
        PromisedTask instanceTask = DoNetworkManager.getInstanceTask();

        PromisedTask<DoNetworkManager, Void, HttpRequest> requestTask = new PromisedTask<DoNetworkManager, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(DoNetworkManager doNetworkManager) {
                // The URL is the reportIssue entry of the parsed API list, so this stage depends
                // on the manager having loaded that list.
                HttpRequest httpRequest = new HttpRequest(doNetworkManager.response.call.reportIssue);
                httpRequest.addParam("token", user);
                httpRequest.addParam("comment", feedbackRequest.question);
                // The screen count is sent as "imgNum"; the remaining fields are copied from the
                // feedback request as they are.
                httpRequest.addParam("imgNum", screenNum);
                httpRequest.addParam("userRole", userRole);
                httpRequest.addParam("timeZone", feedbackRequest.timezone);
                httpRequest.addParam("osVersion", feedbackRequest.osVersion);
                httpRequest.addParam("sr", feedbackRequest.sr);
                return httpRequest;
            }
        };

        // Linking makes requestTask receive the manager that instanceTask yields.
        instanceTask.then(requestTask);
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> getTask = NetTask.getWithRetry();
        requestTask.then(getTask);
        // NetCallTask reports status codes of 400 and above as errors, so the decoder below only
        // sees bodies of non-error responses.
        PromisedTask responseTask = DoNetworkManager.createResponseTask();
        getTask.then(responseTask);

        PromisedTask<String, Void, ReportIssueResponse> jsonDecodeTask = new PromisedTask<String, Void, ReportIssueResponse>() {
            @Override
            protected ReportIssueResponse run(String json) {
                // Logs the full raw JSON at verbose level through the manager's log sink.
                DoNetworkManager.getLogger().logVerbose("DoNetworkCall", "[reportIssue]" + json);
                // Keys missing from the JSON leave the matching fields null; screenshots, for
                // example, stays null rather than becoming an empty list.
                return DoNetworkCall.gson.fromJson(json, ReportIssueResponse.class);
            }
        };
        responseTask.then(jsonDecodeTask);
        return jsonDecodeTask;
    }

    @InheritedMarker
    public static class Header extends Model {
        @SerializedName("Content-Type")
        private String contentType;
        @SerializedName("x-amz-acl")
        private String xAmzAcl;

        public String getContentType() {
            return contentType;
        }

        public String getXAmzAcl() {
            return xAmzAcl;
        }
    }

    /**
     * One upload slot: the URL to upload to, the headers to send with it, and a download URL that
     * has no getter here.
     */
    @InheritedMarker
    public static class GetUploadUrlResult extends Model {
        private String download;
        private Header header;
        private String upload;

        public Header getHeader() {
            return header;
        }

        public String getUpload() {
            return upload;
        }
    }

    /**
     * The reply to reportIssue: one slot for the feedback itself plus a list of slots for
     * screenshots.
     */
    @InheritedMarker
    public static class ReportIssueResponse extends Model {
        private GetUploadUrlResult feedback;
        private List<GetUploadUrlResult> screenshots;

        public GetUploadUrlResult getFeedback() {
            return feedback;
        }

        public List<GetUploadUrlResult> getScreenshots() {
            return screenshots;
        }
    }

    /**
     * The boxed Long keeps guestId null when the key is absent, where a primitive would read 0.
     */
    @InheritedMarker
    public static class GetCallIdResponse extends Model {
        private String accessToken;
        private String callId;
        private Long guestId;
    }

    /**
     * One page of call history; next is boxed, so it stays null when the server omits it.
     */
    @InheritedMarker
    public static class CallHistoryResponse extends Model {
        private List<CallHistory> results;
        private Long next;
    }
    /**
     * time is a primitive long and reads 0 when the key is missing.
     */
    @InheritedMarker
    public static class CallHistory extends Model {
        private String eventId;
        private String products;
        private long time;
    }

    @InheritedMarker
    public static class ChannelInfo extends  Model{
        public String platform;
        public String product;
        public String versionType;
        public String version;
    }

    /**
     * skuGuid is read and written under the JSON key "guid"; itemGuid keeps its own name.
     */
    @InheritedMarker
    public static class SkuItem extends Model {
        public SkuItem(String skuGuid, String itemGuid){
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
        }

        @SerializedName("guid")
        public String skuGuid;
        public String itemGuid;

    }

    /**
     * Carries the same kinds of entries as Products below, but in Lists, so order and duplicates
     * are kept.
     */
    @InheritedMarker
    public static class ProductsHistory extends Model {
        private List<String> cart;
        private List<SkuItem> sku;
        private List<String> tool;
        private List<String> like;
        private ChannelInfo channelInfo;
    }

    @InheritedMarker
    public static class LeaveCallSummary extends Model {
        private long duration;
        private int spentFee;
    }

    /**
     * Holds the same groups as ProductsHistory, but in Sets.
     */
    @InheritedMarker
    public static class Products extends Model {
        private Set<String> cart;
        private Set<SkuItem> sku;
        private Set<String> tool;
        private Set<String> like;
        private ChannelInfo channelInfo;
    }
    /**
     * The server's "result" code is mapped to resultCode, next to the participant details.
     */
    @InheritedMarker
    public static class CallInfo extends Model {
        private CallInfoParticipant info;
        @SerializedName("result")
        private int resultCode;
    }

    @InheritedMarker
    public static class CallStatusParticipant extends Model {
        private int participantId;
        private String state;
        private long idleTime;
        private int streamMask;
    }

    /**
     * exInfo is kept as a raw string here, not as an ExInfo object.
     */
    @InheritedMarker
    public static class CallInfoParticipant extends Model {
        private long userId;
        private String edId;
        private String name;
        private String avatar;
        private long brandId;
        private String exInfo;
        private int participantId;
    }

    /**
     * Gson uses the no-argument constructor when one exists, so fields absent from the JSON keep
     * the defaults below instead of becoming null.
     */
    @InheritedMarker
    public static class ExInfo extends Model {
        private List<Integer> decode = new ArrayList<>();
        private List<Integer> encode = new ArrayList<>();
        private String appVersion = "";
        private String templateVersion = "";
        /**
         * Arrays.asList gives a fixed-size list, so adding to or removing from this default throws
         * UnsupportedOperationException.
         */
        private List<String> feature = Arrays.asList("eye_shadow", "eye_lash", "eye_line", "lipstick", "blush", "skin_toner", "hair_dye", "non_ar");
        private String nickname = "";

        /**
         * Stores the given list as it is; a null feature argument replaces the default list with
         * null.
         */
        public ExInfo(String appVersion, String templateVersion,
                      List<String> feature) {
            this.appVersion = appVersion;
            this.templateVersion = templateVersion;
            this.feature = feature;
        }

        ExInfo() {
        }
    }

    @InheritedMarker
    public static class RateResponse extends Model {
        private boolean success;
        private String feedback;
    }

    @InheritedMarker
    public static class QoSControl extends Model {
        private long bitrate;
    }

    /**
     * The JSON "participants" key fills joinedParticipants; availableBA is boxed so a missing
     * "availableBa" stays null.
     */
    @InheritedMarker
    public static class CallStatus extends Model {
        @SerializedName("participants")
        private List<CallStatusParticipant> joinedParticipants;
        private QoSControl qos;
        private int nextTimeOut;
        @SerializedName("availableBa")
        private Integer availableBA;
        private boolean outOfCoin;
    }

    /**
     * Connection details for joining a call: the token, the server address with one port and a
     * port list, the participant id and the STUN credentials.
     */
    @InheritedMarker
    public static class PreJoinCallInfo extends Model {
        private String callToken;
        private String sserverIp;
        private int sserverPort;
        private List<Integer> sserverPorts;
        private int participantId;
        private String stunSrvUserName;
        private String stunSrvPasswd;
    }

    /**
     * Holds the same connection fields as PreJoinCallInfo, plus the result code, the call id and a
     * download URL.
     */
    @InheritedMarker
    public static class CreateCallInfo extends Model {
        @SerializedName("result")
        private int resultCode;
        private String callId;
        private String downloadUrl;
        private String callToken;
        private String sserverIp;
        private int sserverPort;
        private List<Integer> sserverPorts;
        private int participantId;
        private String stunSrvUserName;
        private String stunSrvPasswd;
    }

    /**
     * Three public long offsets, named me, hi and lo, written and read directly without accessors.
     */
    @InheritedMarker
    public static class MsgOffset extends Model {
        public long me;
        public long hi;
        public long lo;
    }

    @InheritedMarker
    public static class DownloadMessage extends Model {
        private MsgOffset msgOffset;
        private String downloadUrl;
    }

    @InheritedMarker
    public static class Client extends Model {
        private long brandId;
        private String callId;
        private String joinToken;
        private long idleTime;
    }

    /**
     * nextTimeOut comes back with the list of clients, in the same way that CallStatus carries its
     * own nextTimeOut.
     */
    @InheritedMarker
    public static class IsClientExistInfo extends Model {
        private int nextTimeOut;
        private List<Client> clients;
    }
}
