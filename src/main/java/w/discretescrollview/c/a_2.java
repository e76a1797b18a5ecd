package w.discretescrollview.c;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import w.discretescrollview.DiscreteScrollView;

/**
 * Forwards only the scroll progress callback; start and end callbacks do nothing.
 */
public class a_2<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.d_2<T> {

    /**
     * Wrapped listener; b and c are dropped, so it only ever sees position updates.
     */
    private DiscreteScrollView.c_2<T> listener;

    /**
     * The listener must not be null: it is not checked here and is first used on the first a()
     * call.
     */
    public a_2(@NonNull DiscreteScrollView.c_2<T> listener) {
        this.listener = listener;
    }

    @Override
    public void b(@NonNull T currentItemHolder, int adapterPosition) {

    }

    @Override
    public void c(@NonNull T currentItemHolder, int adapterPosition) {

    }

    @Override
    public void a(float position, @NonNull T currentHolder, @Nullable T newCurrent) {
        // newCurrent may be null and is passed on unchanged.
        listener.a(position, currentHolder, newCurrent);
    }
}
