/*
 * Decides which single badge drawable one ImageView shows for a user, from the user type, subtype
 * and star-of-week value. Each later step overwrites the earlier ones on the same view: the
 * user-type badge first, then the star-of-week badge, then a fixed good badge for certain types.
 * The view is hidden when no step supplies a badge.
 */
package com.torletro.beautycircle.utility;

import android.view.View;
import android.widget.ImageView;

import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.renvivel.model.network.account.UserInfo;

public class UserBadgeHelper {
    /**
     * The star-of-week badge, when present, replaces the user-type badge. Returns true if either
     * badge id is non-zero.
     */
    public static boolean updateUserBadge(UserInfo info, ImageView imageView) {
        boolean isShowUserType = false;
        // A null view does nothing here, and a null info or user type hides the view and returns
        // false.
        if (imageView != null && info != null && info.userType != null) {
            int userTypeDrawableId = NetworkUser.getUserTypeBadgeResId(info.userType, info.userSubType, info.starOfWeek);
            int starOfWeekDrawableId = NetworkUser.getStarOfWeekBadgeResId(info.userType, info.starOfWeek);

            if (userTypeDrawableId == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(userTypeDrawableId);
                isShowUserType = true;
            }

            if (starOfWeekDrawableId == 0) {
                // Hides the view only when no user-type badge was set; otherwise that badge stays.
                // Example: user-type id non-zero and star id 0 leaves the user-type image visible
                // and returns true.
                if (!isShowUserType) {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(starOfWeekDrawableId);
                isShowUserType = true;
            }
        } else if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        // Some user types always show the bc_ico_good badge.
        if (imageView != null && info != null && NetworkUser.isGoodBadgeUserType(info.userType)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(DrawableResources.bc_ico_good);
        }
        return isShowUserType;
    }
}
