/*
 * An ImageView whose color filter follows a ColorStateList, taken from the pfw_tint attribute or
 * from setColorFilter. The color is picked again each time the drawable state, such as pressed or
 * selected, changes.
 */
package w;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pf.common.res.Styleable;

/**
 * A {@link ImageView} which can change tint color.
 */
public class TintableImageView extends ImageView
{
    private ColorStateList tintColors;

    public TintableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.TintableImageView, defStyleAttr, 0);
        tintColors = ta.getColorStateList(Styleable.TintableImageView_pfw_tint);
        ta.recycle();
    }

    private void applyTint()
    {
        // States the list does not cover fall back to transparent.
        int color = tintColors.getColorForState(getDrawableState(), Color.TRANSPARENT);
        setColorFilter(color);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        // With no tint list, state changes leave any existing color filter alone.
        if (tintColors != null)
        {
            applyTint();
        }
    }

    /**
     * Overload taking a list: stores it for later state changes and applies the color for the
     * current state now; null drops the list and clears the filter.
     */
    public void setColorFilter(ColorStateList colors)
    {
        tintColors = colors;

        if (colors != null)
        {
            int color = colors.getColorForState(getDrawableState(), Color.TRANSPARENT);
            super.setColorFilter(color);
        }
        else
        {
            super.clearColorFilter();
        }
    }
}
