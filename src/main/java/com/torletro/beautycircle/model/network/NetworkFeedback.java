/*
 * Sends a customer feedback form to a server and turns the reply into a status result.
 * FeedbackConfig holds settings, and FeedbackRequest's constructor copies some of them into a
 * request whose other fields the caller fills in. submit then chains session setup, form building,
 * a POST, body extraction and JSON parsing into one PromisedTask.
 */
package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * API of Customer Feedback
 */
public class NetworkFeedback {

    /**
     * Reply model filled by Model.fromJson at the end of submit; callers compare status with
     * STATUS_OK or STATUS_ERROR.
     */
    public static class FeedbackResult extends Model {
        public static final String STATUS_OK = "OK";
        public static final String STATUS_ERROR = "Error";

        public String status;
    }

    public static class FeedbackRequest {
        public String product;
        public String version;
        public String versionType;
        public String timezone;
        public String platform;
        public String osVersion;
        public String sr;
        public String lang;
        public String model;
        public String vendor;
        public String resolution;
        public String hwid;
        public String phoneId;
        public String appVersion;
        public String email;
        public String question;
        public String umaid;
        public String codename;
        public String rooted;

        public ArrayList<NetworkFile.Attachment> attachments;

        public FeedbackRequest() {
        }

        /**
         * Copies only product, version, sr, hwid, phoneid, appversion and umaid, so timezone,
         * lang, email, question, attachments and the rest stay null until set; a null cfg leaves
         * every field null.
         */
        public FeedbackRequest(FeedbackConfig cfg) {
            if (cfg == null) {
                return;
            }

            product = cfg.product;
            version = cfg.version;
            sr = cfg.sr;
            hwid = cfg.hwid;
            phoneId = cfg.phoneid;
            appVersion = cfg.appversion;
            umaid = cfg.umaid;
        }
    }

    public static class FeedbackConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        public String apiUri;
        public String product;
        public String version;
        public String sr;
        public String hwid;
        public String phoneid;
        public String appversion;
        public String umaid;
        /**
         * Starts true for each new config unless the caller clears it.
         */
        public boolean bNeedLog  = true;
        public List<String> attachmentPath;
        public String versionUpgradeHistory;
        public String osVersionUpgradeHistory;
        public String deviceMemory;

    }

    /**
     * The returned task resolves only after the session step, form build, post and parse all
     * succeed, so callers must attach their handlers to it rather than read a result at once.
     */
    public static PromisedTask<?, ?, FeedbackResult> submit(final String url, final FeedbackRequest request) {
        return NetworkSession.initSession().then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(NetworkSession session) {
                // fail() marks the task as failed and the null return ends this step, so a missing
                // url reports NOT_INITIALIZED and a missing request reports BAD_REQUEST before any
                // form is built.
                if (url == null) { fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());  return null; }
                if (request == null) { fail(NetTask.ErrorCode.BAD_REQUEST.getCode());  return null; }

                HttpRequest req = new HttpRequest(url);
                // Form keys are lower-case and can differ from the field names, for example
                // versionType goes out as "versiontype" and phoneId as "phoneid".
                req.addParam("product", request.product);
                req.addParam("version", request.version);
                req.addParam("versiontype", request.versionType);
                req.addParam("timezone", request.timezone);
                req.addParam("platform", request.platform);
                req.addParam("osversion", request.osVersion);
                req.addParam("sr", request.sr);
                req.addParam("lang", request.lang);
                req.addParam("model", request.model);
                req.addParam("vendor", request.vendor);
                req.addParam("resolution", request.resolution);
                req.addParam("hwid", request.hwid);
                req.addParam("phoneid", request.phoneId);
                req.addParam("appversion", request.appVersion);
                req.addParam("email", request.email);
                // When PackageUtils.isYmk4b() is true the question is sent with "[Y4B] " in front,
                // so "Help" becomes "[Y4B] Help".
                req.addParam("question", PackageUtils.isYmk4b() ? "[Y4B] " + request.question : request.question);
                req.addParam("umaid", request.umaid);
                req.addParam("codename", request.codename);
                req.addParam("rooted", request.rooted);
                // A null list adds no files, and so does an empty one.
                if (request.attachments != null) {
                    int i = 0;
                    for (NetworkFile.Attachment attachment : request.attachments) {
                        // The pre-increment numbers parts from one, so three attachments become
                        // attachment1, attachment2 and attachment3 in list order.
                        req.addFile("attachment" + ++i, attachment.data, NetworkFile.getContentType(attachment.type), attachment.fileName);
                    }
                }
                return req;
            }
        }).then(NetTask.postNoRetry()
        ).then(NetworkSession.extractBody()
        ).then(new PromisedTask<String, Float, FeedbackResult>() {
            @Override
            protected FeedbackResult run(String jsonStr) {
                // The response body is read as JSON into FeedbackResult, so only the fields that
                // class declares, such as status, are kept.
                return Model.fromJson(FeedbackResult.class, jsonStr);
            }
        });
    }


}
