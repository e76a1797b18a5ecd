package widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.pf.common.R;
import com.pf.common.utility.Log;
import com.torletro.beautycircle.model.CloudAlbumDetailMetadata;

import java.util.ArrayList;
import java.util.List;

import w.RoundedColorView;

/**
 * The colour buttons of a product row: up to five swatch slots (colorChooser1..5), each holding a
 * RoundedColorView. Slot i shows colour i of the list and slots past the list are hidden. A slot
 * shows its colour either as the view's flat fill, or, with a colour drawable, as a tinted copy of
 * that drawable; colours with shimmer get the shine drawable on top.
 */
public final class ColorButtonState {
    private static final String TAG = "ColorButtonState";

    /** Ids of the swatch slots, in colour order. */
    public static final List<Integer> colorIds_product = ImmutableList.of(
            R.id.colorChooser1,
            R.id.colorChooser2,
            R.id.colorChooser3,
            R.id.colorChooser4,
            R.id.colorChooser5);

    private final List<View> slots;
    private final boolean useColorDrawable;
    private final Drawable colorDrawable;
    private final Drawable shineDrawable;

    private ColorButtonState(Builder builder) {
        slots = new ArrayList<>();
        for (int id : colorIds_product) {
            slots.add(builder.itemView.findViewById(id));
        }
        useColorDrawable = builder.useColorDrawable && builder.colorDrawable != null;
        colorDrawable = builder.colorDrawable;
        shineDrawable = builder.shineDrawable;
    }

    public void setColors(List<CloudAlbumDetailMetadata.Color> colors) {
        int count = colors == null ? 0 : colors.size();
        for (int i = 0; i < slots.size(); i++) {
            View slot = slots.get(i);
            if (slot == null) {
                continue;
            }
            if (i >= count || colors.get(i) == null) {
                slot.setVisibility(View.GONE);
                continue;
            }
            slot.setVisibility(View.VISIBLE);
            View colorView = slot.findViewById(R.id.colorView);
            if (colorView != null) {
                bindColor(colorView, colors.get(i));
            }
        }
    }

    private void bindColor(View colorView, CloudAlbumDetailMetadata.Color color) {
        int value;
        try {
            value = Color.parseColor("#" + color.rgb);
        } catch (IllegalArgumentException e) {
            // A bad rgb string leaves this swatch as it is; the other slots are still bound.
            Log.w(TAG, "bad color " + color.rgb, e);
            return;
        }
        Drawable shine = color.shimmer > 0 && shineDrawable != null
                ? shineDrawable.getConstantState().newDrawable().mutate() : null;
        if (useColorDrawable) {
            Drawable tinted = colorDrawable.getConstantState().newDrawable().mutate();
            tinted.setColorFilter(value, PorterDuff.Mode.SRC_IN);
            colorView.setBackground(shine != null ? new LayerDrawable(new Drawable[]{tinted, shine}) : tinted);
        } else {
            if (colorView instanceof RoundedColorView) {
                ((RoundedColorView) colorView).setColor(value);
            } else {
                colorView.setBackgroundColor(value);
            }
            colorView.setForeground(shine);
        }
    }

    public static final class Builder {
        private final View itemView;
        private boolean useColorDrawable;
        private Drawable colorDrawable;
        private Drawable shineDrawable;

        public Builder(View itemView) {
            this.itemView = itemView;
        }

        /** Slots show their colour through the colour drawable (see setColorDrawable). */
        public Builder enableColorDrawable() {
            useColorDrawable = true;
            return this;
        }

        public Builder setColorDrawable(Drawable drawable) {
            colorDrawable = drawable;
            return this;
        }

        public Builder setShineDrawable(Drawable drawable) {
            shineDrawable = drawable;
            return this;
        }

        public ColorButtonState build() {
            return new ColorButtonState(this);
        }
    }
}
