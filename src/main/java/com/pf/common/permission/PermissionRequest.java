/*
 * Builds permission requests for an activity and drives the prompt loop around them. Builder.build
 * picks the request type by API level. Below Android M, request() always yields false and
 * requestObservable only reports whether everything is already granted. From M on, a
 * non-cancelable dialog offers either the app settings screen, through the shared
 * PermissionFragment, or a new system request through RxPermissions. PermissionCallback and its
 * subclasses consume the Boolean results: after a settings visit they check the permissions again,
 * and on denial they ask again until a result is not true.
 */
package com.pf.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import com.pf.common.guava.FutureUtils;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.rx.ErrorConsumers;
import com.pf.common.utility.LifecycleFilter;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a permission request for an activity and reports results as a future, an Observable or
 * callbacks. Permissions are checked against the application context, not the activity.
 */
public abstract class PermissionRequest
{
    /**
     * These decide hasPermissionsGranted; extraPermissions are only added to the set of denied
     * permissions that gets requested.
     */
    public final List<String> permissions;
    public final List<String> extraPermissions;
    /**
     * The application context of the builder's activity, used for every grant check except
     * shouldShowRationale.
     */
    final Context context;

    @NonNull
    public static Builder with(@NonNull Activity activity)
    {
        return new Builder(activity);
    }
    
    /**
     * Any RuntimeException from the check counts as not granted, so areGranted returns false
     * instead of throwing.
     */
    private static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission)
    {
        try
        {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    /**
     * Returns true on the first permission that is not granted and for which
     * shouldShowRequestPermissionRationale is false. An empty iterable, or one where every denied
     * permission still has a rationale to show, gives false. Unlike the other checks, this one
     * runs against the activity.
     */
    public static boolean shouldShowRationale(@NonNull final Activity activity, @NonNull Iterable<String> permissions)
    {
        for (final String permission : permissions)
        {
            // "r == -1" means we need to resort to "shouldShowRequestPermissionRationale"
            final int r = ContextCompat.checkSelfPermission(activity, permission);
            if (r != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first permission that is not granted; an empty iterable gives true.
     */
    public static boolean areGranted(@NonNull Context context, @NonNull Iterable<String> permissions)
    {
        ObjectHelper.checkNotNullWithMessage(context, "context == null");
        ObjectHelper.checkNotNullWithMessage(permissions, "permissions == null");
        for (final String permission : permissions)
        {
            if (!isPermissionGranted(context, permission))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean areAllGranted(@NonNull Context context, String... permissions)
    {
        return areGranted(context, Arrays.asList(permissions));
    }

    /**
     * Returns {@code true} if and only if all permissions are granted in {@code context}.
     *
     * @param context     The context to check permissions.
     * @param permissions Permissions to check.
     * @return {@code true} if and only if all permissions are granted in {@code context}, {@code false} otherwise.
     * @deprecated use {@link #areGranted(Context, Iterable)} instead.
     */
    @Deprecated
    public static boolean areGrantedLegacy(@NonNull Context context, @NonNull Iterable<String> permissions)
    {
        return areGranted(context, permissions);
    }

    /**
     * Takes permissions followed by extraPermissions, keeping each one not granted in the
     * application context, in order and with duplicates. Example: permissions [A, B], extra [C],
     * only B granted gives [A, C]. Grant state is read when toArray runs, so the array is a
     * snapshot.
     */
    final String[] getDeniedPermissions()
    {
        @SuppressWarnings("Guava")
        final FluentIterable<String> deniedPermission = new FluentIterable<String>()
        {
            @Override
            public Iterator<String> iterator()
            {
                return concat(permissions, extraPermissions)
                        .filter(new Predicate<String>()
                        {
                            @Override
                            public boolean apply(String p)
                            {
                                return ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED;
                            }
                        })
                        .iterator();
            }
        };
        @SuppressWarnings("Guava") final String[] deniedStringArray = deniedPermission.toArray(String.class);
        return deniedStringArray;
    }

    /**
     * Check if all permissions have been granted.
     *
     * @return {@code true} when whole permissions are granted, otherwise {@code false}.
     */
    public final boolean hasPermissionsGranted()
    {
        // Only checks permissions, not extraPermissions, so it can be true while
        // getDeniedPermissions is not empty.
        return areGrantedLegacy(context, permissions);
    }

    public abstract ListenableFuture<Boolean> request();

    public abstract Observable<Boolean> requestObservable();

    public abstract ListenableFuture<Boolean> requestWithCallbacks(Consumer<Boolean> resultCallback, @Nullable Consumer<Throwable> onError);

    /**
     * Private, so the nested Legacy and Dialog types are the only subclasses. The lists come from
     * the Builder as ImmutableLists and may be empty.
     */
    private PermissionRequest(Builder builder)
    {
        Context applicationContext = builder.activity.getApplicationContext();
        ObjectHelper.checkNotNullWithMessage(applicationContext, "applicationContext == null");
        this.context = applicationContext;
        this.permissions = builder.permissions;
        this.extraPermissions = builder.extraPermissions;
    }

    // Calls onDenied() at most deniedCallbackMaxTimes times.
    public abstract static class LimitedPermissionCallback extends PermissionCallback
    {
        /**
         * Number of onDenied calls passed on to the superclass so far; it never goes above
         * deniedCallbackMaxTimes.
         */
        private int deniedCount;
        private final int deniedCallbackMaxTimes;

        public LimitedPermissionCallback(PermissionRequest request, int deniedCallbackMaxTimes)
        {
            super(request);
            // Zero is allowed and means onDenied never asks again; a negative value makes
            // checkArgument throw IllegalArgumentException.
            Preconditions.checkArgument(deniedCallbackMaxTimes >= 0, "deniedCallbackMaxTimes=" + deniedCallbackMaxTimes + " must greater than or equal to 0.");
            this.deniedCallbackMaxTimes = deniedCallbackMaxTimes;
        }

        @Override
        public void onDenied()
        {
            // Example: with a limit of 2, the first two denials ask again and every later one is
            // ignored, which ends the loop.
            if (deniedCount < deniedCallbackMaxTimes)
            {
                deniedCount++;
                super.onDenied();
            }
        }
    }

    public abstract static class RetryPermissionCallback extends PermissionCallback
    {
        /**
         * Receives errors from the Observable that the retry dialog starts in
         * requestWithCallbacks.
         */
        private final Consumer<Throwable> errorCallback = ErrorConsumers.errorConsumer;

        public RetryPermissionCallback(PermissionRequest request)
        {
            super(request);
        }

        @Override
        public void accept(Boolean granted)
        {
            // Same test as PermissionCallback.accept, but a denial goes through
            // requestWithCallbacks instead of request().
            if (Boolean.TRUE.equals(granted))
            {
                onGranted();
            }
            else
            {
                onDeniedWithRetry();
            }
        }

        public void onDeniedWithRetry()
        {
            // Passes this as the result consumer, so an OK in the retry dialog feeds the fresh
            // grant result back into accept. The returned future is also handed to
            // FutureUtils.addCallback with this; on the retry path it is already false, which
            // onSuccess ignores.
            FutureUtils.addCallback(request.requestWithCallbacks(this, errorCallback), this);
        }
    }

    /**
     * Used both as an Rx Consumer, through accept, and as a Guava FutureCallback, through
     * onSuccess, so a single object can receive results from both kinds of source.
     */
    public abstract static class PermissionCallback implements Consumer<Boolean>, FutureCallback<Boolean>
    {
        protected final PermissionRequest request;

        public PermissionCallback(PermissionRequest request)
        {
            this.request = request;
        }

        @Override
        public void accept(Boolean granted)
        {
            if (Boolean.TRUE.equals(granted))
            {
                onGranted();
            }
            else
            {
                onDenied();
            }
        }

        // Asks again through request() and handles its result here.
        public void onDenied()
        {
            FutureUtils.addCallback(request.request(), this);
        }

        @Override
        public final void onSuccess(Boolean result)
        {
            // Results that are not true, such as the leave button or a settings screen that failed
            // to open, are dropped here, which ends the loop.
            if (Boolean.TRUE.equals(result))
            {
                // True from the settings path only means the user came back, so the grant is
                // checked again. Example: the user returns without granting, so onDenied runs and
                // the dialog is shown again.
                if (request.hasPermissionsGranted())
                {
                    onGranted();
                }
                else
                {
                    onDenied();
                }
            }
        }

        public abstract void onGranted();

        /**
         * Failures are ignored and do not reach onGranted or onDenied.
         */
        @Override
        public final void onFailure(Throwable t)
        {
        }
    }

    /**
     * Chosen by build() below Android M. It shows no dialog, and its futures are already complete.
     */
    private static final class LegacyPermissionRequest extends PermissionRequest
    {
        LegacyPermissionRequest(Builder builder)
        {
            super(builder);
        }

        @Override
        public ListenableFuture<Boolean> request()
        {
            return Futures.immediateFuture(Boolean.FALSE);
        }

        @Override
        public ListenableFuture<Boolean> requestWithCallbacks(Consumer<Boolean> resultCallback, @Nullable Consumer<Throwable> onError)
        {
            return Futures.immediateFuture(Boolean.FALSE);
        }

        @Override
        public Observable<Boolean> requestObservable()
        {
            // Unlike hasPermissionsGranted, this also counts extraPermissions.
            return Observable.just((getDeniedPermissions().length == 0));
        }
    }

    private static final class DialogPermissionRequest extends PermissionRequest
    {
        /**
         * Text for the positive button of the retry dialog in requestWithCallbacks; when null, the
         * platform's OK string is used.
         */
        private final String message;
        @NonNull private final Activity activity;
        @NonNull private final PermissionFragment fragment;
        @NonNull private final String hintText;
        @NonNull private final String goToSettingsText;
        @NonNull private final String leaveText;
        /**
         * Screen that launchActivity opens in place of the current one when a request is left;
         * null means nothing is launched.
         */
        @Nullable private final Class<?> activityClass;
        private final boolean finishOnDenied;
        /**
         * When true, leaveOnDenied does nothing, so denial neither finishes the activity nor
         * launches another one.
         */
        private final boolean silent;
        private final boolean retryOnDenied;
        /**
         * When set, its message replaces hintText in every dialog, and it is asked again each time
         * a dialog is built.
         */
        @Nullable private final MessageProvider messageProvider;

        // Requests the denied permissions and emits whether all are granted; emits true at once when none is denied.
        private ObservableTransformer<Object, Boolean> createRationaleObservable()
        {
            // The denied list is fixed when this transformer is built, not when it is subscribed
            // to.
            final String[] permissions = getDeniedPermissions();
            final ObservableTransformer<Object, Boolean> permNotify = permissions.length > 0 ?
                    new ObservableTransformer<Object, Boolean>()
                    {
                        @Override
                        public ObservableSource<Boolean> apply(@NonNull Observable<Object> upstream)
                        {
                            // The upstream items are ignored: the upstream Observable is wrapped
                            // as a single trigger for ensureEach, and buffer gathers the
                            // per-permission results into one list. Example: denied [A, C] gives a
                            // buffer of 2 and one emission.
                            return Observable.just(upstream)
                                    .compose(new RxPermissions(activity).ensureEach(permissions))
                                    .buffer(permissions.length)

                                    .flatMap(new Function<List<Permission>, ObservableSource<Boolean>>()
                                    {
                                        @Override
                                        public ObservableSource<Boolean> apply(List<Permission> l) throws Exception
                                        {
                                            // The emitted value ignores the individual Permission
                                            // results and checks only permissions, leaving out
                                            // extraPermissions.
                                            return l.isEmpty() ?
                                                    Observable.<Boolean>empty() :
                                                    Observable.just(hasPermissionsGranted());
                                        }
                                    });
                        }
                    }
                    :
                    new ObservableTransformer<Object, Boolean>()
                    {
                        @Override
                        public ObservableSource<Boolean> apply(Observable<Object> upstream)
                        {
                            // Emits true without subscribing to upstream.
                            return Observable.just(true);
                        }
                    };

            return permNotify;
        }

        private void launchActivity()
        {
            // Does nothing without an activityClass or when LifecycleFilter reports the activity
            // as inactive. Otherwise the current activity is finished after starting the new one,
            // so the new screen takes its place.
            if (activityClass != null && LifecycleFilter.isActivityActive(activity))
            {
                activity.startActivity(new Intent(activity, activityClass));
                activity.finish();
            }
        }

        private void leaveOnDenied()
        {
            if (silent)
            {
                return;
            }
            // finishOnDenied takes precedence over activityClass; with both set, the activity is
            // only finished.
            if (finishOnDenied)
            {
                activity.finish();
            }
            else
            {
                launchActivity();
            }
        }

        @Override
        public ListenableFuture<Boolean> request()
        {
                // This path never shows the system permission prompt. It offers the settings
                // screen when some denied permission no longer has a rationale to show, or
                // whenever retry is enabled; otherwise it leaves at once with false.
                if (shouldShowRationale(activity, permissions) || retryOnDenied)
                {
                    final SettableFuture<Boolean> future = SettableFuture.create();

                    // The dialog is not cancelable, so the future is completed only by one of its
                    // two buttons.
                    new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                            .setMessage(messageProvider != null ? messageProvider.getMessage() : hintText)
                            .setPositiveButton(goToSettingsText, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Ties this future to the settings future: true after the user
                                    // returns, false if settings could not be opened or the
                                    // fragment was not attached.
                                    future.setFuture(requestFromSettings());
                                }
                            })
                            .setNegativeButton(leaveText, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Leave handling runs before the future completes with false.
                                    leaveOnDenied();
                                    future.set(false);
                                }
                            })
                            .setCancelable(false)
                            .show();

                    return future;
                }
                else
                {
                    leaveOnDenied();
                    return Futures.immediateFuture(false);
                }
        }

        @Override
        public ListenableFuture<Boolean> requestWithCallbacks(final Consumer<Boolean> resultCallback, final Consumer<Throwable> errorCallback)
        {
            // Same settings dialog as request(), but only when some denied permission no longer
            // has a rationale to show; resultCallback and errorCallback are not used on this path.
            if (shouldShowRationale(activity, permissions))
            {
                final SettableFuture<Boolean> future = SettableFuture.create();

                new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setMessage(messageProvider != null ? messageProvider.getMessage() : hintText)
                        .setPositiveButton(goToSettingsText, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                future.setFuture(requestFromSettings());
                            }
                        })
                        .setNegativeButton(leaveText, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                leaveOnDenied();
                                future.set(false);
                            }
                        })
                        .setCancelable(false)
                        .show();

                return future;
            }
            else if(retryOnDenied)
            {

                // Retry path: the positive button starts a new system request instead of opening
                // settings.
                new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setMessage(messageProvider != null ? messageProvider.getMessage() : hintText)
                        .setPositiveButton(message != null ? message : activity.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The grant result reaches resultCallback, not the returned
                                // future; with a RetryPermissionCallback, a new false leads back
                                // here.
                                requestObservable().subscribe(resultCallback, errorCallback);
                            }
                        })
                        .setNegativeButton(leaveText, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Neither the callbacks nor any future are completed by this
                                // button.
                                leaveOnDenied();
                            }
                        })
                        .setCancelable(false)
                        .show();

                // Already false while the dialog is showing, so a FutureCallback on it sees false
                // before the user chooses.
                return Futures.immediateFuture(false);
            }
            else
            {
                leaveOnDenied();
                return Futures.immediateFuture(false);
            }
        }

        @Override
        public Observable<Boolean> requestObservable()
        {
            // The empty string only triggers the transformer. createRationaleObservable runs right
            // here, so the denied list is the one current when this method is called.
            return Observable.just("")
                    .compose(createRationaleObservable());
        }

        public ListenableFuture<Boolean> requestFromSettings()
        {
            // All requests for the same activity share this fragment, so a second settings launch
            // replaces the pending task of the first.
            return fragment.openAppSettings();
        }

        private DialogPermissionRequest(final Builder builder)
        {
            super(builder);

            Activity activity = builder.activity;
            ObjectHelper.checkNotNullWithMessage(activity, "activity == null");
            this.activity = activity;

            // On API 23 and above, hint, settings and leave texts must have been set on the
            // Builder; each one goes through checkNotNullWithMessage.
            String hintText = builder.hintText;
            ObjectHelper.checkNotNullWithMessage(hintText, "hintString == null");
            this.hintText = hintText;

            String goToSettingsText = builder.goToSettingsText;
            ObjectHelper.checkNotNullWithMessage(goToSettingsText, "goToSettingString == null");
            this.goToSettingsText = goToSettingsText;

            String leaveText = builder.leaveText;
            ObjectHelper.checkNotNullWithMessage(leaveText, "leaveString == null");
            this.leaveText = leaveText;

            this.message = builder.message;
            this.activityClass = builder.activityClass;
            this.finishOnDenied = builder.finishOnDenied;
            this.silent = builder.silent;
            this.retryOnDenied = builder.retryOnDenied;
            this.messageProvider = builder.messageProvider;

            // Constructing a dialog request therefore runs a fragment transaction on the activity.
            fragment = PermissionFragment.getOrAddFragment(this.activity);
        }
    }

    /**
     * Supplies dialog text at the time a dialog is shown, replacing the fixed hint text.
     */
    public interface MessageProvider
    {
        String getMessage();
    }

    public static final class Builder
    {
        private final Activity activity;
        /**
         * Both lists default to empty, so a request built without setters has nothing to ask for.
         */
        @NonNull private List<String> permissions = ImmutableList.of();
        @NonNull private List<String> extraPermissions = ImmutableList.of();

        private String message;
        @Nullable private Class<?> activityClass;
        private boolean finishOnDenied;
        private boolean silent;
        private boolean retryOnDenied;
        @Nullable private MessageProvider messageProvider;
        private String hintText;
        private String goToSettingsText;
        private String leaveText;

        private Builder(@NonNull final Activity activity)
        {
            ObjectHelper.checkNotNullWithMessage(activity, "activity == null");
            this.activity = activity;
        }

        @NonNull public PermissionRequest build()
        {
            // Below Android M the Legacy request is returned and the dialog texts are never
            // checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return new LegacyPermissionRequest(this);
            }
            else
            {
                return new DialogPermissionRequest(this);
            }
        }

        @NonNull
        public Builder enableFinish()
        {
            // The flag setters can only turn their option on; there is no way to turn it off
            // again.
            finishOnDenied = true;
            return this;
        }

        @NonNull
        public Builder enableRetry()
        {
            retryOnDenied = true;
            return this;
        }

        @NonNull
        public Builder setGoToSettingsText(String goToSettingString)
        {
            ObjectHelper.checkNotNullWithMessage(goToSettingString, "goToSettingString == null");
            this.goToSettingsText = goToSettingString;
            return this;
        }

        @NonNull
        public Builder setHintText(String hintString)
        {
            ObjectHelper.checkNotNullWithMessage(hintString, "hintString == null");
            this.hintText = hintString;
            return this;
        }

        @NonNull
        public Builder setLeaveText(String leaveString)
        {
            ObjectHelper.checkNotNullWithMessage(leaveString, "leaveString == null");
            this.leaveText = leaveString;
            return this;
        }

        @NonNull
        public Builder setExtraPermissions(@NonNull Collection<String> extraPermissions)
        {
            // Null becomes an empty list; otherwise the input is copied into an ImmutableList, so
            // later changes to the caller's collection are not seen.
            this.extraPermissions = extraPermissions != null ? ImmutableList.copyOf(extraPermissions) : ImmutableList.of();
            return this;
        }

        @NonNull
        public Builder setPermissions(@NonNull Collection<String> permissions)
        {
            this.permissions = permissions != null ? ImmutableList.copyOf(permissions) : ImmutableList.of();
            return this;
        }

        /**
         * Sets the text of the positive button shown in the retry dialog.
         *
         * @param message Button text, {@code null} permitted.
         */
        @NonNull
        public Builder setMessage(@Nullable String message)
        {
            // Only read by the retry dialog in requestWithCallbacks.
            this.message = message;
            return this;
        }
    }
}
