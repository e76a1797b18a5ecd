/*
 * Hosts a YcsShopFragment web page as a child fragment and turns the app's own deep-link schemes
 * into native screens. The child is created once, the first time the page is shown, and pointed at
 * the store home URL from the session init response. A waiting dialog is shown when loading starts
 * and is dismissed by onPageLoaded. onListReady and onPageLoaded work together through urlPending:
 * the first sends the web view back to home, and the second wipes its history once home has
 * loaded.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.LiveNavigator;
import com.renvivel.utility.DeepLinkParser;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;
import ui.utility.ToastUtils;

import java.util.Locale;

public class ShopFragment extends PageableListViewFragment implements YcsShopFragment.WebViewCallback {

    private YcsShopFragment shopFragment;
    private String shopUrl;
    private PromisedTask.TaskCallback<CompletePost> postTask;
    /**
     * Set when a home reload is requested, and cleared by the first loaded page whose URL contains
     * shopUrl.
     */
    private boolean urlPending;

    private void hideBaseProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissWaitingDialog();
        }
    }

    /**
     * Runs on every onPageShown but builds the child only once. If the init response has no store,
     * no URL argument is passed and shopUrl stays null, which later disables the home reload in
     * onListReady.
     */
    private void showShopFragment() {
        if (shopFragment != null) {
            return;
        }
        showBaseProgress();
        shopFragment = new YcsShopFragment();
        YcsShopFragment.Setting wsetting = new YcsShopFragment.Setting();
        wsetting.supportCacheMode = 1;
        Bundle param = new Bundle();
        if (NetworkSession.initResponse != null && NetworkSession.initResponse.store != null) {
            shopUrl = NetworkSession.initResponse.store.home;
            param.putString("YcsShopFragment_PARAM_WEB_URL", shopUrl);
        }
        param.putString("YcsShopFragment_WEB_SETTING", wsetting.toString());
        param.putBoolean("ShopCameraMode", true);
        shopFragment.setArguments(param);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(BeautyCircleResourceIds.web_fragment_container, shopFragment);
        // Committing now instead of asynchronously makes the child usable as soon as this method
        // returns, and the state-loss variant still lets it run after the host's state has been
        // saved.
        ft.commitNowAllowingStateLoss();
    }

    private boolean isShopReady() {
        // Short-circuits, so goBack is called only when online and the child exists; its result
        // decides whether the back request is consumed by the web page.
        return ConnectivityUtil.isConnected() && shopFragment != null && shopFragment.goBack();
    }

    private void showBaseProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showWaitingDialog();
        }
    }

    @Override
    public boolean onLeaveRequested() {
        return isShopReady() || super.onLeaveRequested();
    }

    @Override
    public void onRefresh() {
        if (this.shopFragment != null)
            shopFragment.reloadPage();
    }

    @Override
    public void onPageShown(int delta) {
        super.onPageShown(delta);
        showShopFragment();
    }

    @Override
    protected void onListReady() {
        super.onListReady();
        // Acts only when the web view has history and a home URL is known. Reloading home and
        // setting urlPending lets onPageLoaded drop the older pages once home arrives.
        if (shopFragment != null && shopFragment.canGoBack() && !TextUtils.isEmpty(shopUrl)) {
            showBaseProgress();
            shopFragment.reloadHome(shopUrl);
            urlPending = true;
        }
    }

    @Override
    public void onPageLoaded(String url) {
        // Containment is enough to count as home, so a loaded URL that adds query parameters to
        // shopUrl also clears the history; any other page only hides the progress dialog.
        if (urlPending && !TextUtils.isEmpty(url) && url.contains(shopUrl)) {
            shopFragment.clearWebHistory();
            urlPending = false;
        }
        hideBaseProgress();
    }

    protected void loadPostForDeepLink(final long postId) {
        // The callback is stored in postTask before the query completes, so a later deep link
        // replaces it and the earlier callback can tell that it is stale.
        NetworkPost.queryCompletePost(null, postId, null).done(
                postTask = new PromisedTask.TaskCallback<CompletePost>() {
                    // Clears postTask only if it still points at this callback, so the callback of
                    // a newer query is never dropped.
                    private void clearPostTask() {
                        if (postTask == this)
                            postTask = null;
                    }

                    @Override
                    protected void onDone(CompletePost completePost) {
                        // Taken before clearing: a newer query (another callback in postTask) cancels this one.
                        final PromisedTask.TaskCallback<CompletePost> task = postTask;
                        clearPostTask();
                        // Opens post detail only for a post that has a main post, and only when no
                        // other callback has taken this one's place in postTask.
                        if (completePost != null && completePost.mainPost != null && !(task != null && task != this)) {
                            Intents.openPostDetail(getActivity(), postId, true, 0, "ymk", null, "YMK_Cam");
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        clearPostTask();
                    }

                    @Override
                    protected void onError(int responseCode) {
                        // Response code 524 shows an error dialog instead of going through the
                        // default error handling.
                        if (responseCode == 524)
                            DialogUtils.showErrorDialog(getActivity(), true);
                        else {
                            super.onError(responseCode);
                            clearPostTask();
                        }
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_shop, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // YouCam events are resumed, and paused in onStop, only while this page is the visible
        // one.
        if (shopFragment != null && visible)
            shopFragment.resumeYouCamEvents();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shopFragment != null && visible)
            shopFragment.pauseYouCamEvents();
    }

    @Override
    public void onLoadError(int status, String url, String description) {
        // Any load failure, whatever its status, shows the network-off dialog.
        showNetworkOffDialog(true);
    }

    @Override
    public boolean shouldOverrideUrl(Uri uri) {
        // Returning true tells the web view this code handles the link. A link in one of the three
        // app schemes is consumed even when its host matches none of the branches; every other
        // scheme returns false, so the web view loads it.
        String scheme = uri.getScheme();
        if (StringUtils2.equalsIgnoreCase("ymk", scheme) || StringUtils2.equalsIgnoreCase(ResUtils.getString(StringResourceIds.bc_scheme), scheme)
                || StringUtils2.equalsIgnoreCase(ResUtils.getString(StringResourceIds.bc_scheme_ybc), scheme)) {
            DeepLinkParser.ParsedLink link = DeepLinkParser.parse(uri);
            if (link.host.equals(ResUtils.getString(StringResourceIds.bc_host_action))) {
                // Within the action host only the shop makeup cam action is handled; other actions
                // are consumed with no effect.
                if (link.action.equals(ResUtils.getString(StringResourceIds.host_shopmakeupcam))) {
                    Intents.openMakeupCam(getActivity(), uri);
                }
            } else if (link.host.equals(ResUtils.getString(StringResourceIds.bc_host_action_redirect))) {
                if (getActivity() != null) {
                    startActivity(
                            new Intent()
                                    .setClass(getActivity(), DeepLinkActivity.class)
                                    .setData(uri)
                    );
                }
            } else if (link.host.equals(ResUtils.getString(StringResourceIds.bc_host_action_back))) {
                // Back links use the same handling as a system back request, and its return value
                // is ignored.
                this.onLeaveRequested();
            } else if (link.host.equals(ResUtils.getString(StringResourceIds.bc_host_post))) {
                final long postId = link.id;
                loadPostForDeepLink(postId);
            } else if (link.host.equals(ResUtils.getString(StringResourceIds.bc_host_live))) {
                String sourceType = uri.getQueryParameter("sourceType");
                // Live links that have no sourceType query parameter are reported with the source
                // "DeepLink".
                if (TextUtils.isEmpty(sourceType)) {
                    sourceType = "DeepLink";
                }
                final long liveId = link.id;
                Intents.openLive(getActivity(), liveId, sourceType);

            } else if (link.host.equals(ResUtils.getString(StringResourceIds.bc_host_signup_dialog))) {
                // Lowercasing with Locale.US makes the query key "title" whatever the device
                // locale is.
                String title = uri.getQueryParameter("Title".toLowerCase(Locale.US));
                RegisterEvent.setSource(uri.getQueryParameter("sourceType"));
                // Only failure and cancel show debug toasts; success needs no action here.
                AccountManager.requestAccountToken(getActivity(), title, new AccountManager.AccountCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showDebug("Get AccountToken Fail");

                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showDebug("Get AccountToken Cancel");
                    }

                    @Override
                    public void onSuccess(String s) {
                    }
                });
            } else if (link.host.equals(ResUtils.getString(StringResourceIds.bc_host_mycoin))) {
                LiveNavigator.openLiveRoom(getActivity(), "shop_claim_coins");
            }

            return true;
        } else {
            return false;
        }
    }
}
