package w.discretescrollview;

// Stand-in for the DiscreteScrollView library (com.yarolegovich:discrete-scrollview, renamed here to
// w.discretescrollview, not served by any registry). Its helpers b.DiscreteScrollItemTransformer and c.ScrollListenerAdapter
// are in the tree; this is the view: a horizontal RecyclerView that snaps the nearest item to its centre,
// tells its listeners the scroll position (0 when the current item is centred, -1..1 towards the next or previous
// one) and hands every visible item with its position to the item transformer.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    /** Told the scroll progress with the current holder and the one scrolled towards. */
    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, @NonNull T currentHolder, @Nullable T newCurrent);
    }

    /** Also told when a scroll starts and ends. */
    public interface ScrollStateChangeListener<T extends ViewHolder> extends ScrollListener<T> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);
    }

    private final List<ScrollStateChangeListener<ViewHolder>> stateListeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private w.discretescrollview.b.DiscreteScrollItemTransformer itemTransformer;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
    }

    @Nullable
    public ViewHolder getViewHolder(int position) {
        View view = layoutManager.findViewByPosition(position);
        return view != null ? getChildViewHolder(view) : null;
    }

    public void setItemTransformer(w.discretescrollview.b.DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
    }

    @SuppressWarnings("unchecked")
    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> scrollStateChangeListener) {
        stateListeners.add((ScrollStateChangeListener<ViewHolder>) scrollStateChangeListener);
    }

    public void addScrollListener(@NonNull ScrollListener<?> scrollListener) {
        addScrollStateChangeListener(new w.discretescrollview.c.ScrollListenerAdapter<>(scrollListener));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View snapped = snapHelper.findSnapView(layoutManager);
        ViewHolder holder = snapped != null ? getChildViewHolder(snapped) : null;
        if (holder == null) {
            return;
        }
        if (state == SCROLL_STATE_DRAGGING) {
            for (ScrollStateChangeListener<ViewHolder> listener : stateListeners) {
                listener.onScrollStart(holder, holder.getAdapterPosition());
            }
        } else if (state == SCROLL_STATE_IDLE) {
            currentPosition = holder.getAdapterPosition();
            for (ScrollStateChangeListener<ViewHolder> listener : stateListeners) {
                listener.onScrollEnd(holder, currentPosition);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        View snapped = snapHelper.findSnapView(layoutManager);
        if (snapped == null || snapped.getWidth() == 0) {
            return;
        }
        ViewHolder current = getChildViewHolder(snapped);
        float position = positionOf(snapped);
        int nextPosition = current.getAdapterPosition() + (position < 0 ? 1 : -1);
        ViewHolder next = getViewHolder(nextPosition);
        for (ScrollStateChangeListener<ViewHolder> listener : stateListeners) {
            listener.onScroll(position, current, next);
        }
    }

    /** Distance of the view's centre from this view's centre, in item widths; negative when it left to the left. */
    private float positionOf(View child) {
        float center = getWidth() / 2f;
        float childCenter = (child.getLeft() + child.getRight()) / 2f;
        return child.getWidth() == 0 ? 0f : (childCenter - center) / child.getWidth();
    }

    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, positionOf(child))));
        }
    }
}
