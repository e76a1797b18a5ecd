/*
 * Keeps one headless, retained fragment per activity under a fixed tag, and uses it to open the
 * app's system settings page and turn the return from that page into a future. getOrAddFragment
 * finds or attaches the instance. openAppSettings stores a pending task in the fragment and starts
 * the settings screen with a fixed request code. onActivityResult runs that task when the same
 * code comes back, which completes the future with true. Because the instance is retained, the
 * pending task stays on the same object when the activity is recreated.
 */
package com.pf.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

public final class PermissionFragment extends Fragment
{
    /**
     * Created by openAppSettings whenever an activity is attached, and run by onActivityResult.
     */
    private ListenableFutureTask<Boolean> pendingResult;

    @Nullable
    private static PermissionFragment findFragment(@NonNull Activity activity)
    {
        return (PermissionFragment) activity.getFragmentManager().findFragmentByTag("RuntimePermissionsFragment");
    }

    static PermissionFragment getOrAddFragment(final Activity activity)
    {
        PermissionFragment fragment = findFragment(activity);
        final boolean fragmentNotFound = fragment == null;
        if (fragmentNotFound)
        {
            fragment = new PermissionFragment();
            final FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction()
                    .add(fragment, "RuntimePermissionsFragment")
                    .commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached when it is returned, and so a later
            // findFragment call with the same tag finds it instead of adding a second one.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    @SuppressWarnings("UnusedReturnValue")
    ListenableFuture<Boolean> openAppSettings()
    {
        // getActivity() is null while the fragment is not attached; the caller then gets a future
        // that has already completed with false.
        Activity activity = getActivity();
        if (activity == null)
        {
            return Futures.immediateFuture(false);
        }
        else
        {
            // The task yields true whatever happened on the settings screen, so true only means
            // the user came back; callers must check the permissions again themselves.
            pendingResult = ListenableFutureTask.create(new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() { return true; }
                    });
            Intent appSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getApplicationContext().getPackageName(), (String)null));
            try
            {
                this.startActivityForResult(appSettings, 3061536);
                return pendingResult;
            }
            catch (Throwable t)
            {
                // Fail to start setting activity?
                return Futures.immediateFuture(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass. A null pendingResult means no settings
        // launch from this instance is waiting.
        if (requestCode == 3061536 && pendingResult != null)
        {
            pendingResult.run();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public PermissionFragment() { }
}
