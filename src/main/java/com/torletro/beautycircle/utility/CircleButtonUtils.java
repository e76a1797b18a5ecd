/*
 * Turns a view into a follow or unfollow toggle for the circle held in a CircleDetail.
 * setupCircleButton sets the label from detail.isFollowed and hands each tap to toggleFollow.
 * toggleFollow needs an account token; without one it asks for sign-in and, on success, replays
 * the tap so the toggle runs again. Only a successful request writes the new follow state and
 * follower count back into the shared detail, so a failure leaves the label as it was.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.R;

/**
 * The follow button of another user's circle: it shows whether the signed-in user follows the
 * circle, and a tap follows or unfollows it (asking for a sign-in first when needed).
 */
public class CircleButtonUtils {

    public static void setupCircleButton(final View button, final TextView text, final CircleDetail detail) {
        if (button == null || detail == null) {
            return;
        }
        updateText(text, detail);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context may wrap the Activity; when none is found, a tap without a
                // token does nothing.
                toggleFollow(activityOf(v.getContext()), button, text, detail);
            }
        });
    }

    private static void updateText(TextView text, CircleDetail detail) {
        if (text != null) {
            // A null isFollowed counts as not followed.
            text.setText(Boolean.TRUE.equals(detail.isFollowed) ? StringResourceIds.bc_following : R.string.bc_follow);
        }
    }

    private static void toggleFollow(Activity activity, final View button, final TextView text, final CircleDetail detail) {
        if (detail.id == null) {
            return;
        }
        String token = AccountManager.getAccountToken();
        if (token == null) {
            if (activity != null) {
                AccountManager.requestAccountToken(activity, new AccountManager.AccountCallback() {
                    @Override
                    public void onSuccess(String newToken) {
                        // Replays the tap, which enters toggleFollow again now that a token
                        // exists.
                        button.performClick();
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            return;
        }
        // The target is the opposite of the current state; a null isFollowed counts as not
        // followed, so the tap follows.
        final boolean follow = !Boolean.TRUE.equals(detail.isFollowed);
        // Stays disabled until the request ends, so repeated taps cannot send overlapping
        // requests.
        button.setEnabled(false);
        NetworkCircle.followCircle(token, detail.id, follow).done(new PromisedTask.TaskCallback<Void>() {
            @Override
            protected void onDone(Void result) {
                detail.isFollowed = follow;
                if (detail.followerCount != null) {
                    // Clamped at zero, so unfollowing with a count of 0 gives 0, not -1.
                    detail.followerCount = Math.max(0L, detail.followerCount + (follow ? 1 : -1));
                }
                button.setEnabled(true);
                updateText(text, detail);
            }

            @Override
            protected void onFailure(int errorCode) {
                button.setEnabled(true);
                ToastUtils.showResource(follow ? StringResourceIds.bc_follow_fail : StringResourceIds.bc_unfollow_fail);
            }
        });
    }

    private static Activity activityOf(Context context) {
        // Peels ContextWrapper layers with getBaseContext; reaching a context that is not a
        // wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
