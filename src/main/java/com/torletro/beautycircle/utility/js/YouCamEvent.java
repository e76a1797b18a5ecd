/*
 * Builds JavaScript events for the page's sendYoucamEvent function. Each static send method wraps
 * a small Model whose type string names the event and dispatches it through the given
 * JsEventHandler, so delivery waits until the page is ready and stops after close. toJavascript
 * places the model's JSON as the call's argument.
 */
package com.torletro.beautycircle.utility.js;

import android.text.TextUtils;

import com.renvivel.model.Model;

import java.util.Locale;

public final class YouCamEvent implements JsEventHandler.JsEvent {
    private final Model model;

    private YouCamEvent(Model model) {
        this.model = model;
    }

    public static void sendCartUpdated(JsEventHandler handler, String cartId, long numberOfItems) {
        handler.dispatch(new YouCamEvent(new CartUpdatedEvent(cartId, numberOfItems)));
    }

    public static void sendCountryUpdated(JsEventHandler handler, String country) {
        handler.dispatch(new YouCamEvent(new CountryUpdatedEvent(country)));
    }

    public static void sendSessionCreated(JsEventHandler handler, Long userId, String token, String source, String sourceType) {
        // A session event is sent only with a non-null user id and a non-empty token; otherwise
        // the call does nothing.
        if (userId != null && !TextUtils.isEmpty(token)) {
            // The null check above keeps the unboxing of userId into the long parameter from
            // throwing.
            handler.dispatch(new YouCamEvent(new SessionCreatedEvent(userId, token, source, sourceType)));
        }
    }

    public static void sendSessionDeleted(JsEventHandler handler) {
        handler.dispatch(new YouCamEvent(new SessionDeletedEvent()));
    }

    public static void sendUrlChanged(JsEventHandler handler, String url) {
        handler.dispatch(new YouCamEvent(new UrlChangedEvent(url)));
    }

    public static void sendViewHided(JsEventHandler handler) {
        handler.dispatch(new YouCamEvent(new ViewHidedEvent()));
    }

    public static void sendViewShowed(JsEventHandler handler) {
        handler.dispatch(new YouCamEvent(new ViewShowedEvent()));
    }

    @Override
    public final String toJavascript() {
        return "javascript:sendYoucamEvent(" + Model.toJson(model) + ")";
    }

    private static final class CartUpdatedEvent extends Model {
        /**
         * The type value tells the page which event this is, and the other public fields carry its
         * data, e.g. cart.updated with cartId and numberOfItems.
         */
        public String type = "cart.updated";
        public String cartId;
        public long numberOfItems;

        private CartUpdatedEvent(String cartId, long numberOfItems) {
            this.cartId = cartId;
            this.numberOfItems = numberOfItems;
        }
    }

    private static final class UrlChangedEvent extends Model {
        public String type = "url.changed";
        public String url;

        private UrlChangedEvent(String url) {
            this.url = url;
        }
    }

    private static final class PipClosedEvent extends Model {
        public String actor;
        public String type;
    }

    private static final class CountryUpdatedEvent extends Model {
        /**
         * The country is passed on as given, with no check for null or empty.
         */
        public String type = "country.updated";
        public String country;

        private CountryUpdatedEvent(String country) {
            this.country = country;
        }
    }

    private static final class SessionCreatedEvent extends Model {
        public String type = "session.created";
        public long userId;
        public String source;
        public String token;
        public String sourceType;

        private SessionCreatedEvent(long userId, String token, String source, String sourceType) {
            this.userId = userId;
            // Source is lower-cased with Locale.US so the result does not depend on the device
            // locale, e.g. "Email" becomes "email"; a null or empty source is kept as given.
            this.source = !TextUtils.isEmpty(source) ? source.toLowerCase(Locale.US) : source;
            this.token = token;
            this.sourceType = sourceType;
        }
    }

    private static final class SessionDeletedEvent extends Model {
        /**
         * Carries only its type, as do the two view events below.
         */
        public String type = "session.deleted";
    }

    private static final class ViewShowedEvent extends Model {
        public String type = "view.showed";
    }

    private static final class ViewHidedEvent extends Model {
        public String type = "view.hided";
    }
}
