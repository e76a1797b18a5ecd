/*
 * Callback contract with three argument-less notifications: shown, dismissed and error.
 */
package com.torletro.beautycircle.utility;

public interface StateListener {
    void onShown();
    void onDismissed();
    void onError();
}
