/*
 * Builds the bar's views in onCreateView, wires their clicks to the host activity and then calls
 * apply. All settings live in fields: the mask, the anchors, the style, the texts, the logo url
 * and the popup flag. Every setter changes those fields and then calls apply, which returns early
 * until the view exists. So setters called before onCreateView take effect once the view is built.
 * hideShadow is the exception: it acts directly on the view, so it does nothing before then and is
 * never reapplied.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;

/**
 * The top bar of the feed screens: a back button, a title (text or logo) and right buttons (icon,
 * second icon, text). Which of them show is given by a mask of button bits; the buttons call back
 * the host BaseActivity (onBackPressed, onRightBtnClick, onRightSubBtnClick).
 */
public class TopBarFragment extends Fragment {

    /** Mask bits: which parts of the bar show. */
    public static final int BUTTON_BACK = 0x80000000;
    /**
     * BUTTON_BACK uses the sign bit, so every test on the mask uses != 0 and not > 0.
     */
    public static final int BUTTON_TITLE = 0x40000000;
    public static final int BUTTON_RIGHT_ICON = 0x20000000;
    public static final int BUTTON_LOGO = 0x04000000;
    public static final int BUTTON_GRID_TOGGLE = 0x02000000;
    public static final int BUTTON_RIGHT_TEXT = 0x01000000;
    public static final int BUTTON_RIGHT_SUB = 0x00100000;

    /**
     * What a side button does.
     */
    public enum Anchor {
        /**
         * In apply, a left anchor of BACK shows the back button even without its mask bit, and any
         * right anchor other than DEFAULT shows the right icon.
         */
        DEFAULT, LEFT, RIGHT, BACK, MORE
    }

    /**
     * The right buttons of an edit bar: cancel on the left, done on the right.
     */
    public static final class TopBarButtonIds {
        /**
         * Cancel and done map onto the LEFT and RIGHT anchors.
         */
        public static final Anchor CANCEL_BUTTON_ID = Anchor.LEFT;
        public static final Anchor DONE_BUTTON_ID = Anchor.RIGHT;

        private TopBarButtonIds() {
        }
    }

    /**
     * Bar styles: DEFAULT is the plain bar; GRID_TOGGLE makes the right icon a list/grid switch.
     */
    public static final class TopBarStyle {
        public static final int DEFAULT = 0;
        /**
         * In GRID_TOGGLE style, the right icon shows the list string while popupShown is true and
         * the grid string otherwise, ignoring rightIconText.
         */
        public static final int GRID_TOGGLE = 1;

        private TopBarStyle() {
        }
    }

    private View root;
    private View backButton;
    private TextView titleView;
    private ImageView logoView;
    private TextView rightIcon;
    private TextView rightSubIcon;
    private TextView rightTextButton;
    private View shadow;

    /**
     * Before any setter runs, the bar shows only the back button and the title.
     */
    private int mask = BUTTON_BACK | BUTTON_TITLE;
    private Anchor leftAnchor = Anchor.DEFAULT;
    private Anchor rightAnchor = Anchor.DEFAULT;
    private int style = TopBarStyle.DEFAULT;
    private CharSequence title;
    private String logoUrl;
    private CharSequence rightText;
    private CharSequence rightIconText;
    private CharSequence rightSubIconText;
    private boolean popupShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned root to the container.
        root = inflater.inflate(LayoutRes.bc_fragment_topbar, container, false);
        backButton = root.findViewById(BeautyCircleResourceIds.top_bar_btn_back);
        titleView = root.findViewById(BeautyCircleResourceIds.top_bar_title);
        logoView = root.findViewById(BeautyCircleResourceIds.bc_top_bar_home);
        rightIcon = root.findViewById(BeautyCircleResourceIds.top_bar_right_icon);
        rightSubIcon = root.findViewById(BeautyCircleResourceIds.top_bar_right_icon_sub);
        rightTextButton = root.findViewById(BeautyCircleResourceIds.top_bar_right_text_btn);
        shadow = root.findViewById(BeautyCircleResourceIds.top_bar_background);

        // A BaseActivity host gets onBackButtonPressed, any other activity gets onBackPressed, and
        // a detached fragment does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).onBackButtonPressed();
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // Shared by the right icon and the right text button, so the host tells them apart by the
        // view passed in. Hosts that are not a BaseActivity ignore the click.
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).onRightBtnClick(v);
                }
            }
        };
        rightIcon.setOnClickListener(rightListener);
        rightTextButton.setOnClickListener(rightListener);
        rightSubIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).onRightSubBtnClick(v);
                }
            }
        });
        // Shows any state that setters stored before the view existed.
        apply();
        return root;
    }

    /**
     * Shows the parts of the bar that the mask and the anchors ask for.
     */
    private void apply() {
        if (root == null) {
            return;
        }
        backButton.setVisibility((mask & BUTTON_BACK) != 0 || leftAnchor == Anchor.BACK ? View.VISIBLE : View.GONE);
        // The logo needs both its mask bit and a url. While the logo is shown, the title is hidden
        // even if BUTTON_TITLE is set.
        boolean logo = (mask & BUTTON_LOGO) != 0 && logoUrl != null;
        titleView.setVisibility((mask & BUTTON_TITLE) != 0 && !logo ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        logoView.setVisibility(logo ? View.VISIBLE : View.GONE);
        if (logo) {
            // Every apply while the logo is shown starts a new Glide load of logoUrl.
            Glide.with(this).load(logoUrl).into(logoView);
        }
        // The text bit takes the icon's place. For example, a mask of BUTTON_RIGHT_ICON |
        // BUTTON_RIGHT_TEXT shows only the text button.
        boolean rightShown = rightAnchor != Anchor.DEFAULT || (mask & (BUTTON_RIGHT_ICON | BUTTON_GRID_TOGGLE)) != 0;
        rightIcon.setVisibility(rightShown && (mask & BUTTON_RIGHT_TEXT) == 0 ? View.VISIBLE : View.GONE);
        rightSubIcon.setVisibility((mask & BUTTON_RIGHT_SUB) != 0 ? View.VISIBLE : View.GONE);
        rightTextButton.setVisibility((mask & BUTTON_RIGHT_TEXT) != 0 ? View.VISIBLE : View.GONE);
        rightTextButton.setText(rightText);
        rightIcon.setText(style != TopBarStyle.GRID_TOGGLE ? rightIconText
                : getString(popupShown ? R.string.bc_lbl_top_bar_list : R.string.bc_lbl_top_bar_grid));
        rightSubIcon.setText(rightSubIconText);
        // The selected state follows the popup flag in every style.
        rightIcon.setSelected(popupShown);
    }

    public void setButtons(int mask, Anchor left, Anchor right, int style) {
        this.mask = mask;
        // A null anchor is stored as DEFAULT.
        this.leftAnchor = left != null ? left : Anchor.DEFAULT;
        this.rightAnchor = right != null ? right : Anchor.DEFAULT;
        this.style = style;
        apply();
    }

    public void setButtons(int mask, Anchor left, int right, int style) {
        // Sets the mask, left anchor and style, and resets the right anchor to DEFAULT.
        setButtons(mask, left, (Anchor) null, style);
    }

    public void setButton(int mask, Anchor right, int left, int style) {
        // Keeps the current left anchor and sets the right one.
        setButtons(mask, leftAnchor, right, style);
    }

    /** Back button and title only. */
    public void setDefaultButtons() {
        setButtons(BUTTON_BACK | BUTTON_TITLE, Anchor.DEFAULT, Anchor.DEFAULT, TopBarStyle.DEFAULT);
    }

    public void setAnchor(Anchor left) {
        this.leftAnchor = left;
        apply();
    }

    public void setStyle(int style) {
        this.style = style;
        apply();
    }

    public void showBackButton() {
        mask |= BUTTON_BACK;
        apply();
    }

    public void showRightButton() {
        mask |= BUTTON_RIGHT_ICON;
        apply();
    }

    public void hideRightButtons() {
        // Clears every right bit and the right anchor, so rightShown becomes false and all three
        // right views hide.
        mask &= ~(BUTTON_RIGHT_ICON | BUTTON_RIGHT_SUB | BUTTON_RIGHT_TEXT | BUTTON_GRID_TOGGLE);
        rightAnchor = Anchor.DEFAULT;
        apply();
    }

    public void hideShadow() {
        if (shadow != null) {
            shadow.setElevation(0f);
        }
    }

    public void setRightButtonText(int resId) {
        // getString needs the fragment to be attached to a context, as in the other text setters.
        rightText = getString(resId);
        apply();
    }

    /** The word on the right icon. */
    public void setRightIconText(int iconRes) {
        rightIconText = getString(iconRes);
        apply();
    }

    /** The words on the right icon and on the second right icon. */
    public void setRightIconTexts(int iconRes, int subRes) {
        // The sub text is stored first, so the single apply call in setRightIconText shows both
        // texts.
        rightSubIconText = getString(subRes);
        setRightIconText(iconRes);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        apply();
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public CharSequence getTitle() {
        return title;
    }

    /** Shows the image at the url in place of the title text. */
    public void setTitleLogo(String url) {
        this.logoUrl = url;
        // Also sets BUTTON_LOGO. With a null url, apply keeps the logo hidden and shows the title
        // instead.
        mask |= BUTTON_LOGO;
        apply();
    }

    /** Marks the right icon while its popup is open. */
    public void setPopupShown(boolean shown) {
        this.popupShown = shown;
        apply();
    }

    /** The right button that is showing, or null. */
    public View getActionButton() {
        // The text button is checked first. After apply, at most one of the two views can be
        // visible, since the icon needs the text bit clear and the text button needs it set. Both
        // fields are null before onCreateView.
        if (rightTextButton != null && rightTextButton.getVisibility() == View.VISIBLE) {
            return rightTextButton;
        }
        if (rightIcon != null && rightIcon.getVisibility() == View.VISIBLE) {
            return rightIcon;
        }
        return null;
    }
}
