package w.discretescrollview.c;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import w.discretescrollview.DiscreteScrollView;

/**
 * Forwards only the scroll progress callback; start and end callbacks do nothing.
 */
public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.ScrollStateChangeListener<T> {

    /**
     * Wrapped listener; scroll start and end are dropped, so it only ever sees position updates.
     */
    private DiscreteScrollView.ScrollListener<T> listener;

    /**
     * The listener must not be null: it is not checked here and is first used on the first onScroll()
     * call.
     */
    public ScrollListenerAdapter(@NonNull DiscreteScrollView.ScrollListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStart(@NonNull T currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScroll(float position, @NonNull T currentHolder, @Nullable T newCurrent) {
        // newCurrent may be null and is passed on unchanged.
        listener.onScroll(position, currentHolder, newCurrent);
    }
}
