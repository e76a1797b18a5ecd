package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask;

/**
 * The follow button of a user: shows whether the signed-in user follows them (selected, "Following")
 * and, on a tap, follows or unfollows them. A tap without a signed-in user asks to sign in first
 * and then tells the listener to retry the tap.
 */
public final class FollowClickHelper {

    private FollowClickHelper() {
    }

    /**
     * Told of a follow tap: onRetryClick when the tap should be made again (after signing in),
     * onFollowChanged when the server took the new state. onFollowClick / onFollowStateChanged are
     * the same two calls under the names some lists use.
     */
    public interface FollowActionListener {
        default void onFollowClick() {
        }

        default void onRetryClick() {
            onFollowClick();
        }

        default void onFollowStateChanged(UserInfo userInfo, boolean isFollowed) {
        }

        default void onFollowChanged(UserInfo userInfo, boolean isFollowed) {
            onFollowStateChanged(userInfo, isFollowed);
        }
    }

    /** Told when the follow button of a binder was tapped. */
    public interface FollowCallback {
        void onFollowClicked();
    }

    /** Shows the follow state on the button (selected) and its text; null hides the button. */
    public static void updateFollowButton(View followButton, TextView followText, Boolean isFollowed) {
        if (followButton == null) {
            return;
        }
        if (isFollowed == null) {
            followButton.setVisibility(View.GONE);
            return;
        }
        followButton.setVisibility(View.VISIBLE);
        followButton.setSelected(isFollowed);
        if (followText != null) {
            followText.setSelected(isFollowed);
            followText.setText(isFollowed ? StringResourceIds.bc_following : R.string.bc_follow);
        }
    }

    /** Shows the user's follow state on the button and follows / unfollows them on a tap. */
    public static void bindFollowButton(final View followButton, final TextView followText, final UserInfo user,
                                        final FollowActionListener listener) {
        if (followButton == null || user == null) {
            return;
        }
        updateFollowButton(followButton, followText, user.isFollowed != null ? user.isFollowed : Boolean.FALSE);
        followButton.setOnClickListener(createFollowClickListener(user, new FollowActionListener() {
            @Override
            public void onRetryClick() {
                if (listener != null) {
                    listener.onRetryClick();
                }
            }

            @Override
            public void onFollowChanged(UserInfo userInfo, boolean isFollowed) {
                updateFollowButton(followButton, followText, isFollowed);
                if (listener != null) {
                    listener.onFollowChanged(userInfo, isFollowed);
                }
            }
        }));
    }

    /** The tap of a follow button of the user: follows them, or unfollows them when followed. */
    public static View.OnClickListener createFollowClickListener(final UserInfo user, final FollowActionListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(activityOf(v.getContext()), user, listener);
            }
        };
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void toggleFollow(Activity activity, final UserInfo user, final FollowActionListener listener) {
        if (user == null || user.id == null) {
            return;
        }
        String token = AccountManager.getAccountToken();
        if (token == null) {
            if (activity == null) {
                return;
            }
            AccountManager.requestAccountToken(activity, new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(String newToken) {
                    if (listener != null) {
                        listener.onRetryClick();
                    }
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }
        final boolean follow = !Boolean.TRUE.equals(user.isFollowed);
        PromisedTask<?, ?, Void> task = follow ? NetworkUser.followUser(token, user.id) : NetworkUser.unfollowUser(token, user.id);
        task.done(new PromisedTask.TaskCallback<Void>() {
            @Override
            protected void onDone(Void result) {
                user.isFollowed = follow;
                if (listener != null) {
                    listener.onFollowChanged(user, follow);
                }
                // The open post pages and user lists show the new state (RefreshManager.userEvent).
                Bundle args = new Bundle();
                args.putLong("userId", user.id);
                args.putBoolean("followFlag", follow);
                RefreshManager.userEvent.notifyListeners(args);
            }

            @Override
            protected void onFailure(int errorCode) {
                ToastUtils.showResource(follow ? StringResourceIds.bc_follow_fail : StringResourceIds.bc_unfollow_fail);
            }
        });
    }

    /** Binds a follow button of a user with a callback told of each tap. */
    public static class FollowButtonBinder {
        private final View button;
        private final TextView text;
        private final UserInfo user;
        private FollowCallback callback;

        public FollowButtonBinder(View button, TextView text, UserInfo user) {
            this.button = button;
            this.text = text;
            this.user = user;
        }

        public FollowButtonBinder setCallback(FollowCallback callback) {
            this.callback = callback;
            return this;
        }

        public void bind() {
            if (button == null || user == null) {
                return;
            }
            updateFollowButton(button, text, user.isFollowed != null ? user.isFollowed : Boolean.FALSE);
            final View.OnClickListener follow = createFollowClickListener(user, new FollowActionListener() {
                @Override
                public void onRetryClick() {
                    button.performClick();
                }

                @Override
                public void onFollowChanged(UserInfo userInfo, boolean isFollowed) {
                    updateFollowButton(button, text, isFollowed);
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFollowClicked();
                    }
                    follow.onClick(v);
                }
            });
        }
    }
}
