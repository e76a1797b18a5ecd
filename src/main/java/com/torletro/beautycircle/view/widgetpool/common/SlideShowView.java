/*
 * Filters a campaign group into a list of live campaigns, which an inner adapter turns into one
 * ImageView page per campaign in a ViewPager. A rotate runnable advances the pager and posts
 * itself again. Every event that can start or stop the rotation (new group, reset, visibility,
 * attach) goes through scheduleRotation, which first removes any pending post, so at most one
 * rotate is queued. It posts only while the view is flagged visible, attached and holding two or
 * more campaigns.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Campaign;
import com.torletro.beautycircle.model.CampaignGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Banner slide show of a campaign group: one cover image per campaign that has not ended, turned
 * every rotationPeriod ms (5 s when the group gives none) while the view is visible. Tapping a
 * cover opens the campaign's link. Without campaigns the view hides itself.
 */
public class SlideShowView extends FrameLayout {
    private static final long DEFAULT_ROTATION_MS = 5000;

    private final ViewPager pager;
    private final List<Campaign> campaigns = new ArrayList<>();
    /**
     * Reset to 5000 on every new group and replaced only by a positive group value, so a zero or
     * negative period keeps the default.
     */
    private long rotationPeriod = DEFAULT_ROTATION_MS;
    /**
     * Set by the owner through setIsVisible; it is not read from the view's own visibility.
     */
    private boolean isVisible = true;

    private final Runnable rotate = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 campaigns, item 2 goes to (2 + 1) % 3 = 0, animated.
            if (campaigns.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % campaigns.size(), true);
            }
            // Posts the next turn; scheduleRotation ends the cycle once any of its conditions
            // fails.
            scheduleRotation();
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new CoverAdapter());
    }

    /** Shows the campaigns of the group (null or empty: nothing, the view is hidden). */
    public void setCampaignGroup(Context context, CampaignGroup group) {
        // Cleared first, so a null group or a null list leaves the view empty with the default
        // period.
        campaigns.clear();
        rotationPeriod = DEFAULT_ROTATION_MS;
        if (group != null && group.campaigns != null) {
            Date now = new Date();
            for (Campaign campaign : group.campaigns) {
                // A null end date counts as never ending; an end date equal to or before now drops
                // the campaign. The filter runs only here, so a campaign that ends while shown
                // stays until the next group is set.
                if (campaign != null && (campaign.endDate == null || campaign.endDate.after(now))) {
                    campaigns.add(campaign);
                }
            }
            if (group.rotationPeriod > 0) {
                rotationPeriod = group.rotationPeriod;
            }
        }
        // The adapter must hear of the change before the pager is moved by reset; with
        // POSITION_NONE every page is rebuilt.
        pager.getAdapter().notifyDataSetChanged();
        setVisibility(campaigns.isEmpty() ? View.GONE : View.VISIBLE);
        // Also restarts the rotation with the new period.
        reset();
    }

    public void setCampaignGroup(CampaignGroup group) {
        setCampaignGroup(getContext(), group);
    }

    /** Whether no campaign is shown yet. */
    public boolean isEmpty() {
        return campaigns.isEmpty();
    }

    /** Back to the first cover, and the rotation starts over. */
    public void reset() {
        if (!campaigns.isEmpty()) {
            // Skipped when empty, since there is no item 0 to show.
            pager.setCurrentItem(0, false);
        }
        scheduleRotation();
    }

    /** The covers turn only while the slide show is on screen. */
    public void setIsVisible(boolean visible) {
        isVisible = visible;
        scheduleRotation();
    }

    private void scheduleRotation() {
        removeCallbacks(rotate);
        // Not posting while detached is safe because onAttachedToWindow schedules again.
        if (isVisible && campaigns.size() > 1 && isAttachedToWindow()) {
            postDelayed(rotate, rotationPeriod);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so no rotate runs on a detached view.
        removeCallbacks(rotate);
        super.onDetachedFromWindow();
    }

    private Uri coverOf(Campaign campaign) {
        // Screens wider than 720 px prefer the 1080 cover and narrower ones the 720 cover, each
        // falling back to the other. A width of exactly 720 picks the 720 cover. With both null
        // the page stays blank.
        boolean large = getResources().getDisplayMetrics().widthPixels > 720;
        Uri cover = large ? campaign.coverURL_1080 : campaign.coverURL_720;
        return cover != null ? cover : (large ? campaign.coverURL_720 : campaign.coverURL_1080);
    }

    private class CoverAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return campaigns.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Campaign campaign = campaigns.get(position);
            ImageView cover = new ImageView(container.getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Uri coverUri = coverOf(campaign);
            if (coverUri != null) {
                Glide.with(cover).load(coverUri).into(cover);
            }
            cover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A campaign without a link gives a cover that does nothing when tapped.
                    if (campaign.link != null) {
                        Intents.openUri(v.getContext(), campaign.link, "campaign", null);
                    }
                }
            });
            container.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return cover;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged drops and recreates all pages, so no page keeps a
            // campaign from the previous list.
            return POSITION_NONE;
        }
    }
}
