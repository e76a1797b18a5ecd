/*
 * Shows a sign-up promotion panel whose layout is picked at construction from a styled mode
 * attribute, then wired by setupView to social login buttons, a virtual login panel, terms text
 * and promo banners. Button clicks report a social-type code to an optional ActionListener, mark
 * first-run done, open the account screen with the stored profile mode and event name, and log a
 * usage event. The host activity is kept from setupView onward. loadMkdCampaign later fetches a
 * named campaign group asynchronously to make the promo banner clickable, and long clicks on the
 * title feed a static counter shared by all instances.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.StyleableRes;
import com.torletro.beautycircle.controller.clflurry.MkdWebpromoteEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterJoinUsageEvent;
import com.torletro.beautycircle.model.Campaign;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.FeatureStubs;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;
import ui.utility.ToastUtils;

import java.util.Locale;

/**
 * All child lookups use findViewById and skip missing views, so each of the mode layouts may leave
 * out any widget without causing a crash here.
 */
public class PromoteRegisterView extends FrameLayout {
    /**
     * Receives one of the social-type constants declared at the bottom of the class, reported
     * before the click handler does its own work.
     */
    public interface ActionListener {
        void onActionSelected(int id);
    }

    /**
     * Optional; every handler checks it for null before calling it.
     */
    ActionListener listener;
    /**
     * Null until setupView runs; the click handlers and the campaign link pass it on as is, so
     * setupView should be called before the user can click.
     */
    Activity activity;
    /**
     * Passed unchanged to the account screen by each login handler, together with eventName.
     */
    private int profileMode = 0;
    private String eventName = "";
    /**
     * Layout mode read from the styled attribute in inflateLayout; it matches the LOGIN,
     * NOTIFICATION, PAGE_ME and MODE_SKINCARE constants.
     */
    private int mode;

    /**
     * Static, so long clicks on titles of different instances add to the same count.
     */
    private static int longClickCount = 0;

    public boolean isCampaignShown() {
        return campaignShown;
    }

    /**
     * Set only from the campaign callback, so it reads false until a matching campaign has
     * arrived.
     */
    boolean campaignShown;

    // Three long clicks on the title open the server picker
    protected OnLongClickListener titleLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            recordLongClick();
            // Example: the first and second long clicks raise the count to 1 and 2 and do nothing
            // else; the third reaches 3, resets it to 0 and opens the picker. The count is reset
            // even when the activity is not a BaseActivity and no picker appears.
            if (longClickCount >= 3) {
                resetLongClick();
                Activity a = activity;
                if (a instanceof BaseActivity) {
                    BeautyCircle.showServerPicker(a, ((BaseActivity) a).serverPickerCallback);
                }
            }
            // Returning false leaves the long click unconsumed, so the platform may still run its
            // default long-press handling.
            return false;
        }
    };

    /**
     * Package-level entry points to the private counter helpers that follow.
     */
    static void recordLongClick() {
        incrementLongClickCount();
    }

    static void resetLongClick() {
        clearLongClickCount();
    }

    private static void incrementLongClickCount() {
        longClickCount++;
    }

    private static void clearLongClickCount() {
        longClickCount = 0;
    }

    public PromoteRegisterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated here, so the child views exist before any setter or setupView is
     * called.
     */
    public PromoteRegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs, defStyleAttr);
    }

    // Sets up the view with the title layout hidden
    public void setup(Activity activity, String title, String desc) {
        setupView(activity, title, desc, false);
    }

    public void setupView(Activity activity, String title, String desc, boolean alwaysShowTitleLayout) {
        this.activity = activity;

        setTitle(title);
        setSubtitle(desc);

        // Cloud and MKD banners are always shown here; the discount banner needs the point system
        // enabled and a Google-store build.
        setPromoteVisibility(true, true, FeatureStubs.isPointSystemEnabled() && !PackageUtils.isNonGoogleStoreBuild());

        bindVirtualLoginPanel();
        bindLoginButtons();
        bindDescription();

        View view;
        // The MKD subtitle string is converted to a Spanned, so markup in the resource is
        // rendered.
        if ((view = findViewById(BeautyCircleResourceIds.bc_register_promote_mkd_subtitle))  != null) {
            ((TextView) view).setText(StringUtils2.toSpanned(ResUtils.getString(StringResourceIds.bc_promote_register_mkd_subtitle)));
        }
        if ((view = findViewById(BeautyCircleResourceIds.bc_title_layout)) != null) {
            view.setVisibility(alwaysShowTitleLayout ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Does nothing in LOGIN or MODE_SKINCARE mode. The campaign group is looked up by name, and
     * the result arrives later through the callback.
     */
    public void loadMkdCampaign() {
        if (mode == NOTIFICATION || mode == PAGE_ME) {
            CampaignGroup.findByName("LoginMKDpromote_v2").done(new PromisedTask.TaskCallback<CampaignGroup>() {
                @Override
                public void onDone(CampaignGroup group) {
                    // A null group or campaign list leaves the view unchanged and campaignShown
                    // false.
                    if (group != null && group.campaigns != null) {
                        for (Campaign campaign: group.campaigns) {
                            // A campaign qualifies when it has a link and a cover URL in either
                            // resolution; the first qualifying one wins and the loop stops.
                            if (campaign != null && (campaign.coverURL_1080 != null || campaign.coverURL_720 != null)
                                    && campaign.link != null) {
                                View view = findViewById(BeautyCircleResourceIds.bc_register_promote_mkd);
                                final Uri link = campaign.link;
                                if (view != null) {
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Both usage events are logged just by constructing
                                            // them before the link is opened.
                                            new MkdWebpromoteEvent("show");
                                            new RegisterJoinUsageEvent("mkd");
                                            Intents.openLink(activity, link.toString(), 3);
                                        }
                                    });
                                }
                                // Set even when the banner view is missing from the current
                                // layout.
                                campaignShown = true;
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int code) {

                }
            });
        }
    }

    /**
     * Each flag maps to VISIBLE or GONE; a banner missing from the layout is skipped.
     */
    public void setPromoteVisibility(boolean showCloud, boolean showMkd, boolean showDiscount) {
        View view;
        if ((view = findViewById(BeautyCircleResourceIds.bc_register_promote_cloud)) != null) {
            view.setVisibility(showCloud ? View.VISIBLE : View.GONE);
        }
        if ((view = findViewById(BeautyCircleResourceIds.bc_register_promote_mkd)) != null) {
            view.setVisibility(showMkd ? View.VISIBLE : View.GONE);
        }
        if ((view = findViewById(BeautyCircleResourceIds.bc_register_promote_discount)) != null) {
            view.setVisibility(showDiscount ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A resId of 0 becomes a null title, which hides the title view.
     */
    public void setTitle(int resId) {
        String title = null;
        if (resId != 0) {
            title = ResUtils.getString(resId);
        }
        setTitle(title);
    }

    public void setTitle(String title) {
        View view;
        if ((view = findViewById(BeautyCircleResourceIds.bc_register_title)) != null) {
            TextView textView = (TextView) view;
            // A null title keeps the old text; both null and empty titles hide the view.
            if (title != null) {
                textView.setText(StringUtils2.toSpanned(title));
            }
            textView.setVisibility((title == null || title.isEmpty()) ? View.GONE : View.VISIBLE);
            // Attaching the long-click listener on every call keeps the server-picker gesture on
            // the title whichever setter set it.
            textView.setOnLongClickListener(titleLongClickListener);
        }
    }

    /**
     * Recolours the title with the app's main style colour, then sets the subtitle text.
     */
    public void setDesc(String description) {
        View view;
        if ((view = findViewById(BeautyCircleResourceIds.bc_register_title)) != null) {
            TextView title = (TextView) view;
            title.setTextColor(ResUtils.getColorCompat(ColorRes.bc_color_app_main_style));
        }
        setSubtitle(description);
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setProfileMode(int profileMode) {
        this.profileMode = profileMode;
    }

    public void setSubtitle(String subtitle) {
        View view;
        if ((view = findViewById(BeautyCircleResourceIds.bc_register_desc)) != null) {
            TextView textView = (TextView) view;
            if (subtitle != null) {
                textView.setText(StringUtils2.toSpanned(subtitle));
            }
            // Unlike setTitle, only null hides the subtitle; an empty string leaves it visible.
            textView.setVisibility(subtitle == null ? GONE : VISIBLE);
        }
    }

    private void inflateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.PromoteRegisterView, defStyleAttr, 0);
            // A missing attribute gives 0, so the LOGIN layout is used; unknown values also use it
            // through the default branch.
            mode = typedArray.getInteger(StyleableRes.PromoteRegisterView_bc_promote_view_mode, 0);
            typedArray.recycle();
            switch (mode) {
                case LOGIN:
                    inflater.inflate(LayoutRes.bc_view_promote_register, this, true);
                    break;
                case NOTIFICATION:
                    inflater.inflate(LayoutRes.bc_view_promote_register_mode_page_notification, this, true);
                    break;
                case PAGE_ME:
                    inflater.inflate(LayoutRes.bc_view_promote_register_mode_page_me, this, true);
                    break;
                case MODE_SKINCARE:
                    inflater.inflate(LayoutRes.bc_view_promote_register_mode_skin_care, this, true);
                    break;
                default:
                    inflater.inflate(LayoutRes.bc_view_promote_register, this, true);
                    break;
            }
        }
    }

    /**
     * Both the panel and the register-now button share accountClickListener, which tells them
     * apart by id; neither is wired unless both exist.
     */
    private void bindVirtualLoginPanel() {
        View virtualLoginPanel = findViewById(BeautyCircleResourceIds.bc_virtual_login_panel);
        View registerNow = findViewById(BeautyCircleResourceIds.register_now_btn);
        if (virtualLoginPanel != null && registerNow != null) {
            virtualLoginPanel.setOnClickListener(accountClickListener);
            registerNow.setOnClickListener(accountClickListener);
        }
    }

    private void bindDescription() {
        // The sign-up template takes two arguments, the terms and privacy URLs, each first
        // formatted with the app's locale code.
        String description = String.format(
            Locale.US,
            ResUtils.getString(StringResourceIds.bc_register_desc_sign_up),
            String.format(ResUtils.getString(StringResourceIds.bc_url_terms_of_service), AppInfoUtils.getLocaleCode()),
            String.format(ResUtils.getString(StringResourceIds.bc_url_privacy_policy), AppInfoUtils.getLocaleCode())
        );
        TextView text = (PostContentTextView) findViewById(BeautyCircleResourceIds.register_description_text);
        if (text != null) {
            text.setText(StringUtils2.toSpanned(description));
            // The description text is hidden on non-Google-store builds after its text is set.
            if (PackageUtils.isNonGoogleStoreBuild()) {
                text.setVisibility(View.GONE);
            }
        }
    }

    private void bindLoginButtons() {
        View emailLogin = findViewById(BeautyCircleResourceIds.bc_email_login);

        View weiboLogin = findViewById(BeautyCircleResourceIds.bc_weibo_login);
        View weiboMore = findViewById(BeautyCircleResourceIds.bc_weibo_more);

        View wechatLogin = findViewById((BeautyCircleResourceIds.bc_wechat_login));
        View wechatMore = findViewById((BeautyCircleResourceIds.bc_wechat_more));

        View fbLogin = findViewById(BeautyCircleResourceIds.bc_fb_login);
        View fbMore = findViewById(BeautyCircleResourceIds.bc_fb_more);

        View haveAnAccount = findViewById(BeautyCircleResourceIds.bc_have_an_account);

        if (emailLogin != null) {
            emailLogin.setOnClickListener(emailClickListener);
        }

        // Each provider's login button and its "more" button are wired only when both exist, and
        // every "more" button opens the same options dialog.
        if (weiboLogin != null && weiboMore != null) {
            weiboLogin.setOnClickListener(weiboClickListener);
            weiboMore.setOnClickListener(moreClickListener);
        }

        if(wechatLogin != null && wechatMore != null){
            wechatLogin.setOnClickListener(wechatClickListener);
            wechatMore.setOnClickListener(moreClickListener);
        }

        if (fbLogin != null && fbMore != null) {
            fbLogin.setOnClickListener(facebookClickListener);
            fbMore.setOnClickListener(moreClickListener);
        }

        if (haveAnAccount != null) {
            haveAnAccount.setOnClickListener(loginHereClickListener);
        }

        View fbLoginPanel = findViewById(BeautyCircleResourceIds.bc_fb_login_panel);
        View weiboLoginPanel = findViewById(BeautyCircleResourceIds.bc_weibo_login_panel);
        View wechatLoginPanel = findViewById(BeautyCircleResourceIds.bc_wechat_login_panel);
        // Each branch hides its two panels only when both are found; if one is missing, both stay
        // as laid out.
        if (PackageUtils.isNonGoogleStoreBuild()) { // Non-google store, no fb icon but wechat icon
            if (fbLoginPanel != null && weiboLoginPanel != null) {
                fbLoginPanel.setVisibility(View.GONE);
                weiboLoginPanel.setVisibility(View.GONE);
            }
        }
        else { // Google store, no weibo or wechat icon
            if (weiboLoginPanel != null && wechatLoginPanel != null) {
                weiboLoginPanel.setVisibility(View.GONE);
                wechatLoginPanel.setVisibility(View.GONE);
            }
        }
    }

    // Login form buttons
    private final View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener hears the action before first-run state is marked and the account
            // screen opens.
            if (listener != null) {
                listener.onActionSelected(SOCIAL_EMAIL);
            }
            BeautyCircle.markFirstTimeDone();
            Intents.startAccountActivity(activity, 0,
                0, profileMode, eventName, false);
                new RegisterJoinUsageEvent("email");
        }
    };

    private final View.OnClickListener weiboClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onActionSelected(SOCIAL_WEIBO);
            }
            BeautyCircle.markFirstTimeDone();
            Intents.startAccountActivity(activity, 2, 2,
                    profileMode, eventName, false);
            new RegisterJoinUsageEvent("weibo");

        }
    };

    private final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onActionSelected(SOCIAL_MORE);
            }
            // Opens the extra login-options dialog and skips the first-run mark and the usage
            // event.
            DialogUtils.showMoreLoginOptions(activity);
        }
    };

    private final View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onActionSelected(SOCIAL_WEIBO);
            }
            BeautyCircle.markFirstTimeDone();
            Intents.startAccountActivity(activity, 2,
                5, profileMode, eventName, false);
            new RegisterJoinUsageEvent("wechat");

        }
    };

    private final View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onActionSelected(SOCIAL_WEIBO);
            }
            BeautyCircle.markFirstTimeDone();
            Intents.startAccountActivity(activity, 2,
                1, profileMode, eventName, false);
            new RegisterJoinUsageEvent("facebook");

        }
    };

    private final View.OnClickListener loginHereClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onActionSelected(LOGIN_HERE);
            }
            BeautyCircle.markFirstTimeDone();
            Intents.startAccountActivity(activity, 1, 0,
                profileMode, eventName, false);
            new RegisterJoinUsageEvent("log_in_here");
        }
    };

    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The registration source is recorded by which view was clicked; only the register-now
            // button also logs a usage event.
            if (v.getId() == BeautyCircleResourceIds.bc_virtual_login_panel) {
                RegisterEvent.setSources("me_header");
            }
            else {
                if (v.getId() == BeautyCircleResourceIds.register_now_btn) {
                    RegisterEvent.setSources("me_register_now");
                    new RegisterJoinUsageEvent("register_now");
                }
            }
            // The token request goes through AccountManager with an empty second argument; failure
            // and cancel only raise a debug toast.
            AccountManager.requestAccountToken(activity, "", new AccountManager.AccountCallback() {
                @Override
                public void onFailure() {
                    ToastUtils.showDebug("Get AccountToken Fail");
                }

                @Override
                public void onCancel() {
                    ToastUtils.showDebug("Get AccountToken Cancel");
                }

                @Override
                public void onSuccess(String token) {

                }
            });
        }
    };

    /**
     * Values of the styled mode attribute that choose the layout in inflateLayout.
     */
    private static final int LOGIN = 0;
    private static final int NOTIFICATION = 1;
    private static final int PAGE_ME = 2;
    private static final int MODE_SKINCARE = 3;

    // Social types
    private static final int SOCIAL_EMAIL = 0;
    /**
     * Codes passed to ActionListener.onActionSelected; the weibo, wechat and facebook handlers all
     * send SOCIAL_WEIBO.
     */
    private static final int SOCIAL_WEIBO = 2;
    private static final int SOCIAL_MORE = -1;
    private static final int LOGIN_HERE = 1;
}
