package w.discretescrollview.b;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Receives each on-screen item view together with its current scroll position.
 */
public interface DiscreteScrollItemTransformer {
    /**
     * Called with an on-screen item view and its current scroll position.
     */
    void transformItem(@NonNull View item, float position);
}
