/*
 * Callback contract for start, stop, pause and resume, plus events that carry a message and a
 * detail message.
 */
package ui.utility.callback;

public interface Listener {

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onEvent(String message, String detailMessage);
}
