package com.renvivel.ycf;

/**
 * Outcome of an edit that is saved or rendered in the background (StatusManager, VenusHelper,
 * DianaHelper). The workers report onSuccess, onFailure or onCancel; callers implement the pair
 * they need: onSuccess/onComplete for success, onFailure/onCancel/onError for the other outcomes.
 * A failure not handled as such is reported as a cancel, and a cancel not handled as such as an
 * error.
 */
public interface ActionCallback {
    default void onComplete() {
    }

    default void onError() {
    }

    default void onSuccess() {
        onComplete();
    }

    default void onFailure() {
        onCancel();
    }

    default void onCancel() {
        onError();
    }
}
