package com.torletro.beautycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.ShareOutUtils;
import com.torletro.beautycircle.utility.ToastUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pf.common.utility.Log;
import com.renvivel.ycf.Globals;

import java.util.Arrays;

/**
 * A screen that signs in to Facebook and shares to it. A share that needs a Facebook sign-in first
 * is kept in afterFbLoginTask (with shareAfterFbLogin set) and runs once loginFacebook succeeds.
 */
public class BaseFbActivity extends BaseActivity {

    private static final String TAG = "BaseFbActivity";

    /** Set when a share waits for the Facebook sign-in that loginFacebook starts. */
    public boolean shareAfterFbLogin = false;
    /** The share to run after the Facebook sign-in. */
    public Runnable afterFbLoginTask = null;

    private CallbackManager callbackManager;

    private final FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Runnable task = afterFbLoginTask;
            boolean share = shareAfterFbLogin;
            afterFbLoginTask = null;
            shareAfterFbLogin = false;
            if (share && task != null) {
                task.run();
            }
        }

        @Override
        public void onCancel() {
            afterFbLoginTask = null;
            shareAfterFbLogin = false;
        }

        @Override
        public void onError(FacebookException error) {
            Log.e(TAG, "Facebook sign-in failed", error);
            boolean share = shareAfterFbLogin;
            afterFbLoginTask = null;
            shareAfterFbLogin = false;
            if (share) {
                onShareFailed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.initFacebookSdk(); // a link into the feed starts no camera, which sets the SDK up
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }

    @Override
    protected void onDestroy() {
        LoginManager.getInstance().unregisterCallback(callbackManager);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Whether the account's sign-out also ends the Facebook session (see initFacebook). */
    private boolean signOutOfFacebook = false;

    /**
     * Sets up the screen's Facebook session (the sign-in callback is registered once, in
     * onCreate); with signOutOfFacebook the account's sign-out on this screen also ends the
     * Facebook session.
     */
    protected void initFacebook(Bundle savedInstanceState, boolean signOutOfFacebook) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        }
        this.signOutOfFacebook = signOutOfFacebook;
    }

    /** The account is about to sign out: a share that waits for a Facebook sign-in is dropped, the busy dialog shows. */
    protected void prepareSignOut() {
        afterFbLoginTask = null;
        shareAfterFbLogin = false;
        showWaitingDialog();
    }

    /**
     * The account has signed out (called on any thread): the Facebook session ends too when
     * initFacebook asked for it, and the busy dialog goes.
     */
    protected void onSignedOut() {
        if (signOutOfFacebook) {
            LoginManager.getInstance().logOut();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
            }
        });
    }

    /** Starts the Facebook sign-in (public profile and e-mail). */
    public void loginFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * A share went out: the link (and its title and description) was posted to the app of the
     * package; postId is the id of the post made, when the app tells it.
     */
    public void onShareResult(String title, String description, String link, String postId, String packageName,
                              String message, long refId) {
        Log.i(TAG, "shared " + link + " to " + packageName + (postId != null ? " as " + postId : ""));
        ToastUtils.showResource(StringResourceIds.bc_share_success);
    }

    /** The post's "circle it" button: the post goes to a circle of the user. */
    public void onCircleItClick(View view, Post post) {
        Intents.openCircleIt(this, post);
    }

    /** The link of the share, tagged with the place it is sent from (SourceType). */
    public String getShareUrl(ShareOutUtils.ShareInfo info, String sourceType) {
        if (info == null || info.link == null) {
            return null;
        }
        return info.link.buildUpon().appendQueryParameter("SourceType", sourceType).build().toString();
    }

    /** A share could not be made. */
    public void onShareFailed() {
        ToastUtils.showResource(StringResourceIds.bc_share_fail);
    }
}
