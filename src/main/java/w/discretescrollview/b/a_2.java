package w.discretescrollview.b;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Receives each on-screen item view together with its current scroll position.
 */
public interface a_2 {
    /**
     * Called with an on-screen item view and its current scroll position.
     */
    void a(@NonNull View item, float position);
}
