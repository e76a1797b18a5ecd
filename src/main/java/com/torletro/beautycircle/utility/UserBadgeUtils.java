/*
 * Picks a label string resource and a badge image for a user from the user type, the brand
 * sub-type and the star-of-week flag, then sets the badge view's visibility and image. The base
 * type is resolved first, then a brand sub-type can replace the label, and star-of-week replaces
 * both label and image. The good badge is applied last, so it wins over any other image.
 */
package com.torletro.beautycircle.utility;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

public class UserBadgeUtils {

    // Shows the user's badge; returns true if the user has a type label or badge
    public static boolean applyUserBadge(UserInfo userInfo, TextView tvUserType, ImageView ivBadge) {
        boolean valid = false, validSub = false;
        int resStrUserType = 0, resImgUserType = 0, resStrSubUserType = -1;

        if (ivBadge == null) {
            return false;
        }

        // With no user or no user type, the badge shows only the good icon if the user has one,
        // and the result is always false.
        if (null == userInfo || null == userInfo.userType) {
            ivBadge.setVisibility(View.GONE);
            if (userInfo != null && userInfo.hasGoodBadge()) {
                ivBadge.setVisibility(View.VISIBLE);
                ivBadge.setImageResource(R.drawable.bc_ico_good);
            }
            return false;
        }

        // Base user type
        switch (userInfo.userType) {
            case "Brand":
                resStrUserType = R.string.bc_me_usertype_brand;
                break;
            case "Publisher":
                resStrUserType = R.string.bc_me_usertype_publisher;
                break;
            case "CL":
                resStrUserType = R.string.bc_me_usertype_cl;
                break;
            case "Expert":
                resStrUserType = R.string.bc_me_usertype_expert;
                break;
            case "Master":
                resStrUserType = R.string.bc_me_usertype_master;
                break;
            // Blogger gets a label and image only when debug logging is on, so in other builds
            // that type ends with nothing chosen and, without star-of-week, returns false.
            case "Blogger":
                if(Log.debugEnabled) {
                    resStrUserType = R.string.bc_me_usertype_blogger;
                    resImgUserType = R.drawable.bc_ico_sns_bc;
                    valid = true;
                }
                break;
        }

        // Brand sub user type
        if (userInfo.userType.equals("Brand") && null != userInfo.userSubType) {
            switch (userInfo.userSubType) {
                case "COSMETIC":
                    resStrSubUserType = 0;
                    break;
                case "EYE":
                    resStrSubUserType = 1;
                    break;
                case "HAIR":
                    resStrSubUserType = 2;
                    break;
                case "HAIRSALON":
                    resStrSubUserType = 3;
                    break;
                case "EYEWEAR":
                    resStrSubUserType = 4;
                    break;
                case "JEWELRY":
                    resStrSubUserType = 5;
                    break;
                case "HAIRDECO":
                    resStrSubUserType = 6;
                    break;
            }

            switch (resStrSubUserType) {
                case 0:
                    resStrUserType = R.string.bc_me_usertype_cosmetic;
                    break;
                case 1:
                    resStrUserType = R.string.bc_me_usertype_eye;
                    break;
                case 2:
                    resStrUserType = R.string.bc_me_usertype_hair;
                    break;
                case 3:
                    resStrUserType = R.string.bc_me_usertype_hairsSalon;
                    break;
                case 4:
                    resStrUserType = R.string.bc_me_usertype_eyewear;
                    break;
                case 5:
                    resStrUserType = R.string.bc_me_usertype_jewelry;
                    break;
                case 6:
                    resStrUserType = R.string.bc_me_usertype_hairdeco;
                    break;
            }
        }

        // Star of week
        if(userInfo.starOfWeek != null && userInfo.starOfWeek){
            resStrUserType = R.string.bc_me_star_of_the_week;
            resImgUserType = R.drawable.bc_ico_badge_star_m;
        }

        // A chosen label is what makes the result true.
        if (resStrUserType == 0) {
            ivBadge.setVisibility(View.GONE);
        } else {
            ivBadge.setVisibility(View.VISIBLE);
            valid = true;
        }

        // This check runs after the label check, so the image alone decides visibility. For
        // example, "Expert" gets a label but no image, so the badge ends hidden while the method
        // returns true.
        if (resImgUserType == 0) {
            ivBadge.setVisibility(View.GONE);
        } else {
            ivBadge.setVisibility(View.VISIBLE);
            ivBadge.setImageResource(resImgUserType);
        }

        // Runs last, so a good badge shows its icon even when the other steps hid the view or set
        // a different image.
        if (ivBadge != null && userInfo != null && userInfo.hasGoodBadge()) {
            ivBadge.setVisibility(View.VISIBLE);
            ivBadge.setImageResource(R.drawable.bc_ico_good);
        }

        return valid;
    }
}
