package com.pf.common.push;

import android.content.Context;
import android.net.Uri;

/**
 * Utility to handle PF's push notification communication
 * Supported library:
 * Firebase
 */
public final class PfPush {
    /**
     * Starts as NO_OP, so messages or tokens arriving before initialize are dropped instead of
     * reaching a null handler.
     */
    private static PfPushHandler handler = PfPushHandler.NO_OP;

    /**
     * Register push notification listener
     * It call activated once push notification library notifies PF client of notification content
     */
    public static void initialize(
        final Context context,
        final PfPushHandler handler
    ) {
        // A null handler keeps the current one, so calling with null only registers the providers
        // again.
        if (handler != null) {
            PfPush.handler = handler;
        }
        // Every provider registers whether or not isSupported reports it as supported. Calling
        // initialize again registers them all again.
        for (final PfPushProviders provider : PfPushProviders.values()) {
            provider.setup(context);
        }
    }

    /**
     * Couple of convenient push notification data abstraction from any of support push notification client
     */
    public interface PfPushMessageData {
        /**
         * get message title
         */
        String getTitle();

        /**
         * get message body
         */
        String getBody();

        /**
         * get ticker text
         */
        String getTicker();

        /**
         * get link
         */
        Uri getLink();

        /**
         * get message nid
         */
        String getNid();

        /**
         * get notice id
         */
        String getNoticeId();

        String getIid();

        /**
         * return original data from push provider library
         */
        Object getRawData();

        /**
         * return original json from push provider library
         */
        String getRawJson();

        /**
         * is silent notification
         */
        boolean isSilent();
    }

    /**
     * Interface used to abstract device specific info
     */
    public interface TokenSource {
        String getToken();

        /**
         * interface used to abstract device specific info
         */
        abstract class AbstractTokenSource implements TokenSource {

        }
    }

    /**
     * Handler to handle push notification token and data
     */
    public interface PfPushHandler {
        /**
         * Being called when new token is delivered
         */
        void onToken(final PfPushProvider provider, final TokenSource source);

        /**
         * Being called when new message is delivered
         *
         * @return true if the message was handled
         */
        boolean onMessage(final PfPushProvider provider, final Context context, final PfPushMessageData message);

        /**
         * Simple composite push notification handler
         */
        class CompositePfPushHandler implements PfPushHandler {
            /**
             * Held by reference and walked on every call, so changes to the underlying collection
             * affect later deliveries.
             */
            final private Iterable<PfPushHandler> handlers;

            public CompositePfPushHandler(final Iterable<PfPushHandler> handlers) {
                this.handlers = handlers;
            }

            @Override
            public boolean onMessage(final PfPushProvider provider, final Context context, final PfPushMessageData message) {
                // Handlers are asked in iteration order, and the first one that returns true ends
                // the walk. With no handlers, the message counts as unhandled.
                for (final PfPushHandler handler : handlers) {
                    if (handler.onMessage(provider, context, message)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onToken(final PfPushProvider token, final TokenSource source) {
                // Unlike messages, every token reaches all handlers, whatever they return.
                for (final PfPushHandler handler : handlers) {
                    handler.onToken(token, source);
                }
            }
        }

        /**
         * Handler that does nothing
         */
        PfPushHandler NO_OP = new NoOpPfPushHandler();

        /**
         * no operation push notification handler
         */
        class NoOpPfPushHandler implements PfPushHandler {
            @Override
            public void onToken(PfPushProvider token, TokenSource source) {
            }

            @Override
            public boolean onMessage(PfPushProvider provider, Context context, PfPushMessageData message) {
                return false;
            }
        }
    }

    /**
     * Return current push notification client's handler
     *
     * @return the PF push notification listener
     */
    static PfPushHandler getHandler() {
        // Package-private, so only code in this package reads the handler.
        return handler;
    }
}
