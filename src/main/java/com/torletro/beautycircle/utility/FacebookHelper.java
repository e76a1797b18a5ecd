/*
 * Wraps the Facebook SDK for login, link sharing and Graph lookups. init finds a LoginButton in
 * the activity and ties it and a ShareDialog to one CallbackManager. The host activity must
 * forward onActivityResult so that manager can route results to the login and share callbacks,
 * which then notify the listeners given to init. The static shareAfterLogin and scrapeAndShare
 * path uses the SDK's current access token instead: it starts a login through BaseFbActivity when
 * needed, asks the Graph API to re-scrape a post id, and reports the share back to that activity.
 * fetchUserInfo and fetchUserProfile run asynchronous me-requests for chosen fields.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.view.widgetpool.facebook.LoginButton;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pf.common.AppContext;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FacebookHelper {
    /**
     * Created in init only when the login button is found; stays null otherwise, and
     * onActivityResult then does nothing.
     */
    protected CallbackManager callbackManager;
    /**
     * Both listeners are set by init and may be null, so every callback checks before calling
     * them.
     */
    private LoginListener loginListener = null;
    private ShareListener shareListener = null;
    private LoginButton loginButton = null;
    private ShareDialog shareDialog = null;

    /**
     * Passes share dialog outcomes straight to shareListener; on success it hands over the post id
     * reported by the SDK.
     */
    private FacebookCallback<Sharer.Result> shareDialogCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            String postId = result.getPostId();
            if (shareListener != null) {
                shareListener.onSuccess(postId);
            }
        }

        @Override
        public void onCancel() {
            Log.i("FbHelperOn", "FB dialog cancel");
            if (shareListener != null) {
                shareListener.onCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            Log.e("FbHelperOn", "FB dialog error", error);
            if (shareListener != null) {
                shareListener.onError(error);
            }
        }
    };

    /**
     * Maps all three login outcomes onto the one LoginListener.onResult(token, error, rawToken)
     * call: success gives the token and its string, cancel gives three nulls, and error gives only
     * the exception. A listener can tell a cancel from an error by whether ex is null.
     */
    private FacebookCallback<LoginResult> loginResultCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Null-safe extraction, so a missing result or token gives a null token and a null
            // token string rather than an exception.
            AccessToken token = null;
            if (loginResult != null) {
                token = loginResult.getAccessToken();
            }
            String tokenString = token != null? token.getToken() : null;
            if (loginListener != null) {
                loginListener.onResult(token, null, tokenString);
            }
        }

        @Override
        public void onCancel() {
            if (loginListener != null) {
                loginListener.onResult(null, null, null);
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (loginListener != null) {
                loginListener.onResult(null, error, null);
            }
        }
    };

    public static boolean isEnabled() {
        return true;
    }

    /**
     * With a post id, sends a GET to the Graph root path with id and scrape=true. When the request
     * completes, the share is reported to the activity's onShareResult with the ShareInfo fields
     * and the post id. Without a post id, onShareFailed is called instead and no request is made.
     */
    public static void scrapeAndShare(final BaseFbActivity activity,
                                      final ShareOutUtils.ShareInfo shareInfo,
                                      final String postId) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (postId != null) {
            Bundle params = new Bundle();
            params.putString("id", postId);
            params.putString("scrape", "true");
            GraphRequest graphRequest = new GraphRequest(accessToken, "", params, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // The response is only logged; onShareResult is called whatever the request
                    // returned.
                    Log.i("response", response.toString());

                    String title = shareInfo.title;
                    String descn = shareInfo.description;
                    // shareInfo.link must be non-null here, or toString throws inside the
                    // callback.
                    String link = shareInfo.link.toString();
                    activity.onShareResult(title, descn, link, postId, "com.facebook.katana", null, -1L);
                }
            });
            graphRequest.executeAsync();
        } else {
            activity.onShareFailed();
        }
    }

    /**
     * With a current token the share runs at once. Otherwise it sets shareAfterFbLogin, stores a
     * Runnable that repeats scrapeAndShare with the same arguments in afterFbLoginTask, and then
     * starts the login.
     */
    public static void shareAfterLogin(final BaseFbActivity activity,
                                       final ShareOutUtils.ShareInfo shareInfo,
                                       final String postId) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            scrapeAndShare(activity, shareInfo, postId);
        } else {
            activity.shareAfterFbLogin = true;
            activity.afterFbLoginTask = new Runnable() {
                @Override
                public void run() {
                    FacebookHelper.scrapeAndShare(activity, shareInfo, postId);
                }
            };
            activity.loginFacebook();
        }
    }

    /**
     * A null title or description becomes an empty string, while null URLs stay null Uris in the
     * content.
     */
    public void shareLink(String title, String descn, String imgURL, String link,
                          String promo, String tul, long ts) {
        if (title == null) {
            title = "";
        }
        if (descn == null) {
            descn = "";
        }
        Uri linkUri = null;
        Uri imgUri = null;
        if (imgURL != null) {
            imgUri = Uri.parse(imgURL);
        }
        if (link != null) {
            linkUri = Uri.parse(link);
        }

        // shareDialog is non-null only after init found the login button; if it is null or the SDK
        // cannot show link content, nothing is shown and only an error is logged.
        if (shareDialog != null && ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(descn)
                    .setContentUrl(linkUri)
                    .setImageUrl(imgUri)
                    .build();

            shareDialog.show(content);
        } else {
            Log.e("Fail to share to fb!");
        }
    }

    /**
     * Returned as Object; fetchUserInfo and fetchUserProfile take it back and check that it is an
     * AccessToken.
     */
    public Object getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Null when the SDK has no current access token.
     */
    public String getTokenString() {
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    public interface LoginListener {
        void onResult(Object loginToken, Exception ex, String rawToken);
    }

    public interface ShareListener {
        void onSuccess(String postId);
        void onCancel();
        void onError(Exception ex);
    }

    public boolean hasLoginButton() {
        return loginButton != null;
    }

    /**
     * The listeners are stored even when no login button is found, but callbacks are registered
     * only when it is, so without the button no result ever reaches them. With needTuid the
     * button's token is cleared and email read permission is requested before any login.
     */
    public void init(Activity activity, boolean needTuid, LoginListener loginListener, final ShareListener shareListener) {
        this.loginListener = loginListener;
        this.shareListener = shareListener;
        loginButton = (LoginButton) activity.findViewById(BeautyCircleResourceIds.register_facebook);
        if (loginButton != null) {
            callbackManager = CallbackManager.Factory.create();
            if (needTuid) {
                loginButton.clearAccessToken();
                loginButton.setReadPermissions(Arrays.asList(new String[] { "email" }));
            }

            loginButton.setSoundEffectsEnabled(false);
            loginButton.registerCallback(callbackManager, loginResultCallback);

            // The dialog shares the same CallbackManager, so one onActivityResult forwarding
            // serves both login and share results.
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, shareDialogCallback);
        }
    }

    /**
     * Any exception thrown while the SDK handles the result is logged and swallowed, so the
     * caller's activity result flow goes on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e("FbHelperOn", "onActivityResult Error", e);
        }
    }

    public void initSdk() {
        FacebookSdk.sdkInitialize(AppContext.get(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Log.v("FbHelperOn", "BaseFbActivity FacebookSdk.sdkInitialize done", new NotAnError());
            }
        });
        // Called after the initialize request, this makes the SDK run its background work on one
        // dedicated thread.
        FacebookSdk.setExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Simulates a tap to start login; does nothing when init found no button.
     */
    public void clickLoginButton() {
        if (loginButton != null) {
            loginButton.performClick();
        }
    }

    public interface UserInfoCallback {
        void onSuccess(JSONObject userJson);
        void onFailure();
    }

    /**
     * Requests only the email field. A null user JSON leads to onFailure. A token that is not an
     * AccessToken is only logged, and the callback is not called.
     */
    public void fetchUserInfo(Object token, final UserInfoCallback callback) {
        if (token instanceof AccessToken) {
            GraphRequest request = GraphRequest.newMeRequest(
                    (AccessToken) token, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            if (user != null) {
                                callback.onSuccess(user);
                            } else {
                                Log.w("Can't get GraphUser.");
                                callback.onFailure();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "email");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            Log.v("FbHelperOn", "fbToken type wrong", new RuntimeException("fbToken not AccessToken"));
        }
    }

    /**
     * Requests id, name, email, gender and birthday. When the user JSON is null only a warning is
     * logged and the callback is not called. A token that is not an AccessToken is only logged.
     */
    public void fetchUserProfile(Object token, final UserInfoCallback callback) {
        if (token instanceof AccessToken) {
            GraphRequest request = GraphRequest.newMeRequest(
                    (AccessToken) token, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            if (user != null) {
                                callback.onSuccess(user);
                            } else {
                                Log.w("Can't get GraphUser.");
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            Log.v("FbHelperOn", "fbToken type wrong", new RuntimeException("fbToken not AccessToken"));
        }
    }

    /**
     * Logout works only through the login button, so nothing is cleared when init found none.
     */
    public void logout() {
        if (loginButton != null) {
            loginButton.clearAccessToken();
        }
    }
}
