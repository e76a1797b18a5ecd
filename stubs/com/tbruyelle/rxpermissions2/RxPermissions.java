/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2, not served by any registry).
 * The library asks the user through a headless fragment; this stand-in answers each request with
 * the permission's current grant state (what the user or the test host has granted), so the
 * app's flows for granted and denied permissions both run. Only the members the app calls.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Whether the permission is granted now. */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Permission stateOf(String permission) {
        boolean granted = isGranted(permission);
        boolean rationale = !granted && Build.VERSION.SDK_INT >= 23
                && activity.shouldShowRequestPermissionRationale(permission);
        return new Permission(permission, granted, rationale);
    }

    /** For each item upstream, one Permission per requested permission. */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> upstream) {
                return upstream.flatMap(new Function<T, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(T trigger) {
                        List<Permission> results = new ArrayList<>();
                        for (String permission : permissions) {
                            results.add(stateOf(permission));
                        }
                        return Observable.fromIterable(results);
                    }
                });
            }
        };
    }
}
