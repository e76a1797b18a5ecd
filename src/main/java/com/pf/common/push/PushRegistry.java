/*
 * Holds the single push handler that provider callbacks report to, and defines the message, token
 * and handler contracts. install stores a handler and then runs setup on each PfPushProviders
 * constant. Until a handler is installed, the no-op NONE handler receives everything.
 * PushHandlerChain sends token updates to every handler and offers a message to handlers in order
 * until one accepts it.
 */
package com.pf.common.push;

import android.content.Context;
import android.net.Uri;

public final class PushRegistry {
    /**
     * Static and unsynchronized. install writes it, and the providers and the messaging service
     * read it.
     */
    private static PushHandler handler = PushHandler.NONE;

    static PushHandler getHandler() {
        return handler;
    }

    /**
     * Sets the given handler, if it is not null, and sets up every push provider.
     */
    public static void install(Context context, PushHandler handler) {
        // A null handler leaves the current one in place, but the providers are still set up.
        if (handler != null) {
            PushRegistry.handler = handler;
        }

        // Setup runs after the handler is stored, so tokens delivered from setup reach the new
        // handler.
        for (PushProvider provider : PfPushProviders.values()) {
            provider.setup(context);
        }
    }

    public interface MessageData {
        String getNoticeId();

        Uri getLink();

        String getMessage();

        Object getRawData();

        String getTitle();

        String toJson();

        String getIid();

        String getTickerText();

        String getNid();

        boolean isSilent();
    }

    public interface TokenSupplier {
        String get();

        abstract class TokenSupplierBase implements TokenSupplier {
        }
    }

    public interface PushHandler {
        class NoOpPushHandler implements PushHandler {

            @Override
            public boolean tryHandle(PushProvider provider, Context context, MessageData message) {
                return false;
            }

            @Override
            public void onMessage(PushProvider provider, TokenSupplier tokenSupplier) {

            }
        }

        /**
         * Default handler: tryHandle returns false and onMessage ignores the token.
         */
        PushHandler NONE = new NoOpPushHandler();

        boolean tryHandle(PushProvider provider, Context context, MessageData message);

        void onMessage(PushProvider provider, TokenSupplier tokenSupplier);

        class PushHandlerChain implements PushHandler {
            private final Iterable<PushHandler> handlers;

            public PushHandlerChain(Iterable<PushHandler> handlers) {
                this.handlers = handlers;
            }

            @Override
            public void onMessage(PushProvider provider, TokenSupplier tokenSupplier) {
                // Every handler receives the token, in iteration order.
                for (PushHandler handler : handlers) {
                    handler.onMessage(provider, tokenSupplier);
                }
            }

            @Override
            public boolean tryHandle(PushProvider provider, Context context, MessageData message) {
                // The first handler that returns true ends the loop. For example, with handlers A,
                // B and C where B accepts, C is never asked. Returns false when no handler accepts
                // or the iterable is empty.
                for (PushHandler handler : handlers) {
                    if (handler.tryHandle(provider, context, message)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }
}
