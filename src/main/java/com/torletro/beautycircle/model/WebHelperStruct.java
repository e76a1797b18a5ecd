package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * The messages the app sends to the feed's web pages (BcEvent: sendBCEvent(json)): an app event
 * by name (eid, as the pages name their own events) with its data, e.g. the signed-in session or
 * a page to go to.
 */
public class WebHelperStruct {

    /** The session of the signed-in account (both null when signed out). */
    public static class Session extends Model {
        public String token;
        public String userId;

        public Session(String token, String userId) {
            this.token = token;
            this.userId = userId;
        }
    }

    /** The answer to a session request: its status ("success") and the session. */
    public static class SessionResponse extends Model {
        public String status;
        public Session session;

        public SessionResponse(String status, Session session) {
            this.status = status;
            this.session = session;
        }
    }

    /** Tells the page to go to the target; fromNewIntent: the target came with a reused screen. */
    public static class GoToTarget extends Model {
        public String target;
        public Boolean fromNewIntent;

        public GoToTarget(String target, Boolean fromNewIntent) {
            this.target = target;
            this.fromNewIntent = fromNewIntent;
        }
    }

    /** An app event for the page: its name and its data. */
    public static class BcEventAppRequest extends Model {
        public String eid;
        public Model data;

        public BcEventAppRequest(String eid, Model data) {
            this.eid = eid;
            this.data = data;
        }
    }
}
