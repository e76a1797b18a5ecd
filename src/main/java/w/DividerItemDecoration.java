/*
 * Draws a divider drawable between the items of a RecyclerView laid out by a LinearLayoutManager.
 * getItemOffsets reserves room for the divider only in horizontal lists. onDrawOver paints it over
 * the children along the leading edge of every attached child but the first, spanning the parent's
 * padded cross extent. Both paths read the orientation through getOrientation, which rejects any
 * other layout manager, and both do nothing when the drawable is null.
 */
package w;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Shared by every divider drawn; onDrawOver moves it with setBounds before each draw, so
     * bounds from one child never carry over to the next.
     */
    private final Drawable divider;

    public DividerItemDecoration(Context context, @DrawableRes int dividerId)
    {
        final Resources resources = context.getResources();
        divider = resources.getDrawable(dividerId);
    }

    /**
     * Throws IllegalStateException for any layout manager that is not a LinearLayoutManager, null
     * included, so both decoration callbacks fail at once rather than guess an orientation.
     */
    private int getOrientation(RecyclerView parent)
    {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager))
        {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)parent.getLayoutManager();
        return linearLayoutManager.getOrientation();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null)
        {
            return;
        }

        // Items whose adapter position is below 1 get no offset.
        if (parent.getChildAdapterPosition(view) < 1)
        {
            return;
        }

        // In a horizontal list each later item is pushed right by the divider's intrinsic width,
        // which is the strip onDrawOver paints to the item's left; in a vertical list outRect
        // keeps what the superclass set.
        if (getOrientation(parent) != LinearLayoutManager.VERTICAL)
        {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        if (divider == null)
        {
            super.onDrawOver(c, parent, state);
            return;
        }

        int left;
        int right;
        int top;
        int bottom;
        int size;

        // While the item animator is running, no dividers are drawn at all.
        if (parent.getItemAnimator() != null && parent.getItemAnimator().isRunning())
        {
            return;
        }

        final int orientation = getOrientation(parent);
        final int childCount = parent.getChildCount();

        if (orientation == LinearLayoutManager.VERTICAL)
        {
            // Vertical case: a full-width strip, inset by the parent's horizontal padding, drawn
            // above each child.
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            // Starts at view index 1, so the first attached child gets no divider above it; after
            // scrolling that child is not necessarily adapter position 0.
            for (int ii = 1; ii < childCount; ii++)
            {
                final View child = parent.getChildAt(ii);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // The strip ends at the child's top edge minus its top margin and extends upward
                // by size, e.g. top 200, margin 8 and height 2 give vertical bounds 190 to 192.
                top = child.getTop() - params.topMargin;
                bottom = top - size;
                divider.setBounds(left, bottom, right, top);
                divider.draw(c);
            }
        }
        else
        {
            // Horizontal case mirrors the vertical one: a full-height strip inside the vertical
            // padding that ends at each child's left margin edge and extends left by the intrinsic
            // width.
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int ii = 1; ii < childCount; ii++)
            {
                final View child = parent.getChildAt(ii);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                left = child.getLeft() - params.leftMargin;
                right = left - size;
                divider.setBounds(right, top, left, bottom);
                divider.draw(c);
            }
        }
    }
}
