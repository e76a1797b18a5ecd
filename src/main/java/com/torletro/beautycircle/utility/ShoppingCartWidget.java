/*
 * Drives a shopping-cart button and its optional badge. The builder gathers the activity, holder
 * view, badge, click listener and source; construction reads the current selection from a
 * ListItemSource, draws the badge and subscribes to later selections on the main thread. Tapping
 * the holder calls the network checkout and turns the returned target URL into a checkout page or
 * a callback result. release must be called to end the subscription.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.ShopCheckoutActivity;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.store.CheckoutResponse;
import com.pf.common.AppContext;
import com.pf.common.guava.FutureUtils;
import com.pf.common.objects.ObjectHelper;
import app.analytics.AnalyticsEvent;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class ShoppingCartWidget {
    /**
     * Held weakly so the widget does not keep the screen alive; each use re-reads the reference
     * and copes with null.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<View> holderRef;
    private final WeakReference<TextView> badgeRef;
    private final View.OnClickListener clickListener;
    private final ListItemSource store;
    private long cartId = -1;
    private final String sourceType;
    private SelectableItem cartInfo;

    /**
     * Starts out disposed so release is harmless before subscribe; subscribe replaces it.
     */
    private Disposable cartSubscription = Disposables.disposed();

    private ShoppingCartWidget(Builder builder) {
        Set<String> cartSource = new HashSet<>();
        Set<String> cartReferrer = new HashSet<>();
        Set<String> cartItemId = new HashSet<>();
        Set<String> cartItemReferrer = new HashSet<>();

        activityRef = new WeakReference<>(builder.activity);
        holderRef = new WeakReference<>(builder.holder);
        badgeRef = new WeakReference<>(builder.badgeView);
        clickListener = builder.clickListener;
        sourceType = builder.sourceType;
        String locale = builder.locale;
        String shoppingTitle = builder.title;
        store = new ListItemSource();
        setupCheckout(builder.callback);
    }

    /**
     * Order matters: the badge shows the current selection before the subscription can update it.
     * A tap runs the caller's listener first and then starts checkout.
     */
    private void setupCheckout(final FutureCallback<String> resultCallback) {
        cartInfo = store.getSelected();
        updateBadge(cartInfo);
        subscribe();
        if (holderRef.get() != null) {
            holderRef.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                    checkout(resultCallback);
                }
            });
        }
    }

    /**
     * Starts ShopCheckoutActivity with the URL, browser mode, cart id stored under LiveId, and
     * page title as extras.
     */
    public static void openCheckout(final Context context, final String url, int mode, Long cartId, String title) {
        Intent intent = new Intent();
        intent.setClass(context, ShopCheckoutActivity.class);
        intent.putExtra("RedirectUrl", url);
        intent.putExtra("BrowserMode", mode);
        intent.putExtra("LiveId", cartId);
        intent.putExtra("Title", title);
        context.startActivity(intent);
    }

    /**
     * Text is the item's id, blank for null or id 0; the badge is visible only for a nonzero id
     * while the holder exists and is VISIBLE. For id 3 with a visible holder it shows "3"; for id
     * 0 it is GONE.
     */
    private void updateBadge(SelectableItem item) {
        if (badgeRef.get() == null) {
            return;
        }
        badgeRef.get().setText(item == null || item.getId() == 0 ? "" : String.valueOf(item.getId()));
        badgeRef.get().setVisibility(item == null || item.getId() == 0 || holderRef.get() == null || holderRef.get().getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * The cart id is parsed from the item's title: "42" gives 42, while a null cart or a title
     * like "abc" gives null.
     */
    public Long getCartId () {
        Long id = null;
        try {
            id = Long.valueOf(cartInfo.getTitle());
        } catch (NullPointerException | NumberFormatException ignore) {
        }
        return id;
    }

    /**
     * A missing cart is only logged; checkout still proceeds with a null cart id. The returned
     * future completes with null on success and fails on a null response or network error, and
     * resultCallback hears the same outcome.
     */
    public ListenableFuture<Void> checkout(final FutureCallback<String> resultCallback) {
        if (cartInfo == null) {
            Log.i("ShoppingCartWidget", "shopping cart is null");
        }

        final String locale = AccountManager.getLocale();
        Long cartId = getCartId();
        Log.i("ShoppingCartWidget", " checkout product with shopping cart id " + cartId + " locale " + locale);

        final SettableFuture<Void> future = SettableFuture.create();

        FutureUtils.addCallback(NetworkStore.INSTANCE.checkout(cartId, null, locale, sourceType, "",
                this.cartId), new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse result) {
                if (result != null) {
                    // The target URL gets initial_source and initial_id query parameters from the
                    // analytics event before use.
                    HttpRequest httpRequest = new HttpRequest(result.targetUrl);
                    httpRequest.addParam("initial_source", AnalyticsEvent.getInitialSource());
                    httpRequest.addParam("initial_id", AnalyticsEvent.getInitialId());

                    // A callback takes the URL instead of opening a page; with no callback and a
                    // collected activity nothing opens, yet the future still succeeds.
                    if (resultCallback != null) {
                        resultCallback.onSuccess(httpRequest.buildUrl());
                    } else {
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            openCheckout(activity, httpRequest.buildUrl(),
                                    1, 0L,
                                    AppContext.get().getString(StringResourceIds.ycs_shopping_cart_title));
                        }
                    }
                    future.set(null);
                } else {
                    Throwable e = new Throwable("checkout product return null abort shopping");
                    if (resultCallback != null) {
                        resultCallback.onFailure(e);
                    }
                    Log.e("ShoppingCartWidget", "", e);
                    future.setException(e);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (resultCallback != null) {
                    resultCallback.onFailure(t);
                }
                // TaskError is logged at info level with its error code; other failures are logged
                // as errors with the throwable.
                if (t instanceof PromisedTask.TaskError) {
                    Log.i("ShoppingCartWidget", " checkout TaskError " + ((PromisedTask.TaskError) t).errorCode);
                } else {
                    Log.e("ShoppingCartWidget", " checkout error ", t);
                }
                future.setException(t);
            }
        });
        return future;
    }

    public static final class Builder {
        private Activity activity;
        private View holder;
        private TextView badgeView;
        private View.OnClickListener clickListener;
        private String sourceType;
        private FutureCallback<String> callback;
        private String locale;
        private String title;

        /**
         * Activity and holder are required and checked for null up front; the other fields are
         * optional.
         */
        public Builder(Activity activity, View shoppingCartHolder) {
            ObjectHelper.checkNotNullWithMessage(activity, "activity should not be null");
            this.activity = activity;
            ObjectHelper.checkNotNullWithMessage(shoppingCartHolder, "shoppingCartHolder should not be null");
            this.holder = shoppingCartHolder;
        }

        public ShoppingCartWidget build() {
            return new ShoppingCartWidget(this);
        }

        public Builder setBadgeView(TextView badge) {
            badgeView = badge;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        /**
         * Stores the enum's string value, so UNDEFINE sends an empty source to checkout.
         */
        public Builder setSource(SourceType source) {
            this.sourceType = source.getValue();
            return this;
        }
    }

    /**
     * Empty titles mark no cart, so cartInfo becomes null and the badge hides; updates are
     * observed on the main thread because they touch views. Errors are only logged.
     */
    public void subscribe() {
        cartSubscription = store.observeItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SelectableItem>() {
                    @Override
                    public void accept(SelectableItem selectableItem) {
                        cartInfo = TextUtils.isEmpty(selectableItem.getTitle()) ? null : selectableItem;
                        updateBadge(cartInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.w("ShoppingCartWidget", " Error ", throwable);
                    }
                });
    }

    /**
     * Stops badge updates; the holder's click listener stays in place.
     */
    public void release() {
        cartSubscription.dispose();
    }

    /**
     * String values sent as the checkout source type.
     */
    public enum SourceType {
        SHOPCART_CAM("shopcart_cam"),
        SHOPCART_DISCOVER("shopcart_discover"),
        SHOPCART_POST("shopcart_post"),
        UNDEFINE("");

        final String sSourceType;

        SourceType(String source) {
            sSourceType = source;
        }

        public String getValue() {
            return sSourceType;
        }
    }
}
