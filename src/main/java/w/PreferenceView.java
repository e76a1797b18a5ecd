/*
 * A settings-style row built through the nested Builder: callers chain with* calls, then create()
 * hands the builder to the constructor, which inflates the chosen layout into this FrameLayout and
 * sets up its children by id. The row runs in one of two modes. With a checked-change listener it
 * shows and drives a switch. Otherwise it takes a plain click listener and shows the checked flag
 * as its own selected state. Later setters look up their child by id on each call and do nothing
 * when the layout lacks it.
 */
package w;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pf.common.R;
import com.pf.common.utility.StringUtils2;

public class PreferenceView extends FrameLayout {
    /**
     * The builder's default layout, also used as the tag key under which the switch stores its
     * owning row.
     */
    private static final int defaultLayout = R.layout.pf_preference_view;

    /**
     * Kept from the builder so setCheckedWithoutListner can put the same listener back after a
     * silent change.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public PreferenceView(final Builder builder) {
        super(builder.context);

        final LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated tree becomes this view's children and every later
        // findViewById searches it.
        inflater.inflate(builder.layoutResId, this, true);

        // A null title hides the whole row with GONE, so it takes no space; the settings below are
        // still applied.
        if (builder.title != null) {
            setVisibility(VISIBLE);

            // Not null-checked, so a layout given through withLayoutResId needs this id whenever a
            // title is set.
            final TextView textView = (TextView)findViewById(R.id.item_goto_left_text);
            textView.setText(builder.title);

            if (0 < builder.leftMargin) {
                // Changed in place before the row is first laid out, so the new margin is used on
                // the first layout pass.
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                layoutParams.leftMargin = builder.leftMargin;
            }
        } else {
            setVisibility(GONE);
        }

        if (builder.iconResId != 0) {
            setIconResource(builder.iconResId);
        }

        if (builder.value != null) {
            setValue(builder.value);
        }

        if (builder.selected) {
            final View item = findViewById(R.id.item_selected_image);
            if (item != null) {
                item.setVisibility(View.VISIBLE);
            }
        }

        // Always called, so a false flag makes the alert marker INVISIBLE and overrides the
        // layout's default.
        setAlert(builder.alert);

        checkedListener = builder.checkedChangeListener;

        if (checkedListener != null) {

            // Cast without a null check, so the layout must contain this id when a checked
            // listener is given.
            final CompoundButton switchView = (CompoundButton) findViewById(R.id.item_switch);

            // The state is set before the listener is attached, so building the row does not fire
            // the callback.
            switchView.setChecked(builder.checked);
            switchView.setVisibility(VISIBLE);
            // A listener that receives the switch can get the row back with getTag under the same
            // layout id key.
            switchView.setTag(defaultLayout, this);
            switchView.setOnCheckedChangeListener(checkedListener);

            if (builder.toggleOnClick) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CompoundButton cb = switchView;
                        // Flipping the switch fires checkedListener, so a row click and a switch
                        // tap take the same path.
                        cb.setChecked(!cb.isChecked());
                    }
                });
            }
        } else {
            // The click listener is used only in this branch; when a checked listener was given it
            // is ignored.
            if (builder.clickListener != null) {
                setOnClickListener(builder.clickListener);
            }
            // Without a switch, the checked flag is shown through the row's own selected state.
            setSelected(builder.checked);
        }
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shows the icon for a non-zero id and hides it with GONE for zero; a layout without the icon
     * view is skipped.
     */
    private void setIconResource(int iconResId) {
        final ImageView itemIcon = (ImageView)findViewById(R.id.item_icon_image);
        if (itemIcon != null) {
            if (iconResId != 0) {
                itemIcon.setImageResource(iconResId);
                itemIcon.setVisibility(View.VISIBLE);
            } else {
                itemIcon.setVisibility(View.GONE);
            }
        }
    }

    public final CharSequence getValue() {
        final TextView rightText = (TextView)findViewById(R.id.item_goto_right_text);
        if (rightText != null) {
            return rightText.getText();
        } else {
            return "";
        }
    }

    public final void setValue(CharSequence text) {
        final TextView rightText = (TextView)findViewById(R.id.item_goto_right_text);
        if (rightText != null) {
            rightText.setText(text);
        }
    }

    public final  void setValueMaxLines(int maxLines) {
        final TextView rightText = (TextView)findViewById(R.id.item_goto_right_text);
        if (rightText != null) {
            rightText.setMaxLines(maxLines);
        }
    }

    /**
     * INVISIBLE rather than GONE, so toggling the alert marker does not shift the row's other
     * children.
     */
    public void setAlert(boolean showALert) {
        final View item = findViewById(R.id.item_goto_alert);
        if (item != null) {
            item.setVisibility(showALert ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setChecked(boolean show) {
        final CompoundButton compoundView = (CompoundButton)findViewById(R.id.item_switch);
        if (compoundView != null) {
            compoundView.setChecked(show);
        }
    }

    /**
     * Detaches the listener, sets the state, then reattaches the stored checkedListener, so no
     * callback fires; setting the state while the listener is attached would notify it.
     */
    public final void setCheckedWithoutListner(boolean show) {
        final CompoundButton compoundView = (CompoundButton)findViewById(R.id.item_switch);
        if (compoundView != null) {
            compoundView.setOnCheckedChangeListener(null);
            compoundView.setChecked(show);
            compoundView.setOnCheckedChangeListener(checkedListener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // ViewGroup.setEnabled changes only this container's flag, not the children's; the mask
        // below is the visible sign of the disabled state.
        super.setEnabled(enabled);

        final View item = findViewById(R.id.item_disable_mask);
        if (item != null) {
            item.setVisibility(enabled ? GONE : VISIBLE);
        }
    }

    public void setValueFromHtml(String value) {
        final TextView rightText = (TextView)findViewById(R.id.item_goto_right_text);
        if (rightText != null) {
            rightText.setText(StringUtils2.toSpanned(value));
        }
    }

    /**
     * Collects row settings; each create() call builds a fresh PreferenceView from the current
     * values, so one builder can make several rows.
     */
    public static class Builder {
        final private Context context;
        private CharSequence title;
        private CharSequence value;
        private int iconResId;
        private boolean alert;
        private boolean checked;
        private int layoutResId;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;
        private View.OnClickListener clickListener;
        private boolean toggleOnClick;
        private boolean selected;
        private int leftMargin;

        public Builder(final Context context) {
            // Starts from the default layout; a layout set by withLayoutResId must provide the ids
            // the constructor casts without checks.
            layoutResId = defaultLayout;
            this.context = context;
        }

        public PreferenceView create() {
            return new PreferenceView(this);
        }

        /**
         * Resolves at once against the builder's context, so a missing resource id fails here
         * rather than in create().
         */
        final private CharSequence resolveString(final int resId) {
            return context.getResources().getString(resId);
        }

        public  Builder withTitle(final int resId) {
            title = resolveString(resId);
            return this;
        }

        public  Builder withValue(final int resId) {
            value = resolveString(resId);
            return this;
        }

        public  Builder withTitle(final String text) {
            title = text;
            return  this;
        }

        public  Builder withTitle(final CharSequence text) {
            title = text;
            return  this;
        }

        public  Builder withValue(final String text) {
            value = text;
            return  this;
        }

        public  Builder withValue(final CharSequence text) {
            value = text;
            return  this;
        }

        public Builder withAlert(final boolean show) {
            alert = show;
            return this;
        }

        public Builder withChecked(final boolean check) {
            checked = check;
            return this;
        }

        public Builder withSelected(final boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder withLayoutResId(final int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder withCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            checkedChangeListener = listener;
            return this;
        }

        public Builder withClickListener(OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        /**
         * Writes the same flag as withChecked; the constructor decides whether it drives the
         * switch or the selected state.
         */
        public Builder withSwitchChecked(final boolean check) {
            checked = check;
            return this;
        }
    }
}
