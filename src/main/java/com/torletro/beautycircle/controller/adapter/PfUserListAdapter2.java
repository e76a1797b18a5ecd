/*
 * Fills rows of a user list with avatar, name, an optional luxury ribbon and a follow button.
 * getView lets ArrayAdapter produce the row, then clears it for a null user or one whose id is 0,
 * or binds the user and attaches a follow click listener. updateFollowButton draws the button from
 * a Boolean follow state and, only for a click that results in following, records one page-view
 * event chosen by userListType and brandCode. The list type and the follow listener come from
 * their setters, and the check listener is attached to each checkable row.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.BrandPageViewEvent;
import com.torletro.beautycircle.controller.clflurry.PageViewEditorial;
import com.torletro.beautycircle.controller.clflurry.PageViewLooksalon;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.torletro.beautycircle.view.widgetpool.common.CheckableLinearLayout;
import com.renvivel.model.network.account.UserInfo;

public class PfUserListAdapter2 extends ArrayAdapter<UserInfo> {
    protected Activity activity;

    /**
     * Left null unless setUserListType is called, and a null type disables the follow analytics.
     */
    private NetworkUser.UserListType userListType;
    /**
     * Only its getOffset() is used, as the offset passed to the editorial and brand events.
     */
    private UserPostListAdapter followListener;
    private CheckableLinearLayout.OnCheckChangeListener checkListener;
    /**
     * Compared with "YMK" and "YCN" to pick the looksalon event instead of the brand event.
     */
    public String brandCode;
    /**
     * When true, the follow button and the luxury ribbon are hidden.
     */
    private boolean hideFollow;

    public PfUserListAdapter2(Activity activity, int resource, int textViewResourceId) {
        super(activity, resource, textViewResourceId);
        this.activity = activity;
    }

    private void updateFollowButton(TextView btn, Boolean state, boolean isClick, long userId) {
        // Analytics run only for a click that lands in the followed state; initial binding passes
        // isClick false and never logs.
        if (state != null && state && isClick && userListType != null) {
            if (userListType == NetworkUser.UserListType.EDITORIAL && followListener != null ) {
                new PageViewEditorial("follow", followListener.getOffset());
            } else if(!"YMK".equals(brandCode) && !"YCN".equals(brandCode)){
                if (userListType == NetworkUser.UserListType.BRAND && followListener != null) {
                    new BrandPageViewEvent("follow", followListener.getOffset());
                }
            }else{
                // Logged with the brand code and the row's user id, whatever the list type.
                new PageViewLooksalon("brand_follow", brandCode, 0L, false, userId);
            }
        }
        // A null state hides the button; otherwise the selected state and the word (Following /
        // Follow) mirror the follow state.
        if (state != null) {
            btn.setSelected(state);
            btn.setText(state ? StringResourceIds.bc_following : R.string.bc_follow);
            btn.setVisibility(View.VISIBLE);
        }
        else {
            btn.setVisibility(View.GONE);
        }
    }

    public void setFollowListener(UserPostListAdapter followListener) {
        this.followListener = followListener;
    }

    public void setUserListType(NetworkUser.UserListType type) {
        this.userListType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row from the constructor's resource and fills its
        // text view from the item.
        View view = super.getView(position, convertView, parent);
        final UserInfo user = getItem(position);

        final ImageView avatarImage = (ImageView)view.findViewById(BeautyCircleResourceIds.bc_publications_image);
        TextView nameText = (TextView)view.findViewById(BeautyCircleResourceIds.bc_publications_name);
        final TextView followButton = (TextView)view.findViewById(BeautyCircleResourceIds.bc_publications_follow);
        // A null item or id 0 is a placeholder: the tag, avatar and name are cleared so a recycled
        // row shows nothing old.
        if (user == null || user.id == 0) {
            view.setTag(null);
            avatarImage.setImageDrawable(null);
            nameText.setText("");
            View luxuryRibbon = view.findViewById(BeautyCircleResourceIds.luxury_ribbon);
            if (luxuryRibbon != null) {
                luxuryRibbon.setVisibility(View.GONE);
            }
            if (!hideFollow) {
                // A null state hides the button, and the click listener is removed so the
                // placeholder cannot trigger a follow.
                updateFollowButton(followButton, null, false, 0L);
                followButton.setOnClickListener(null);
            }
        }
        else{

            // The tag carries the bound user, while placeholder rows carry null.
            view.setTag(user);
            avatarImage.setImageURI(user.iconUrl);
            nameText.setText(user.displayName);
            View luxuryRibbon = view.findViewById(BeautyCircleResourceIds.luxury_ribbon);
            UserInfo.MoreInfo moreInfo = user.getMoreInfo();
            if (luxuryRibbon != null) {
                // The ribbon shows only for brandType "LUXURY" while follow is shown.
                if (moreInfo != null && "LUXURY".equals(moreInfo.brandType) && !hideFollow) {
                    luxuryRibbon.setVisibility(View.VISIBLE);
                } else {
                    luxuryRibbon.setVisibility(View.GONE);
                }
            }
            if (hideFollow) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                updateFollowButton(followButton, user.isFollowed, false, user.id);
                followButton.setOnClickListener(FollowClickHelper.createFollowClickListener(user, new FollowClickHelper.FollowActionListener() {
                    @Override
                    public void onRetryClick() {
                        // Retrying re-clicks the same button, which runs this listener again.
                        followButton.performClick();
                    }

                    @Override
                    public void onFollowChanged(UserInfo changedUser, boolean isNewState) {
                        // Passing isClick true lets a new followed state log its page-view event;
                        // the id comes from the bound user.
                        updateFollowButton(followButton, isNewState, true, user.id);
                    }
                }));
            }
        }
        // The check listener is attached to checkable rows on every bind, so recycled rows use the
        // current listener.
        if (view instanceof CheckableLinearLayout) {
            ((CheckableLinearLayout)view).setOnCheckListener(checkListener);
        }
        return view;
    }
}
