/*
 * Lists the push providers that PushRegistry.install sets up, in declaration order. On setup,
 * FIREBASE requests the instance ID asynchronously and, on success, passes the token to the
 * registered handler's onMessage. RuleBased does nothing on setup. Both providers return false
 * from enable and ignore debug.
 */
package com.pf.common.push;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public enum PfPushProviders implements PushProvider {
    FIREBASE() {
        @Override
        public void setup(Context context) {
            // The listener runs when the task succeeds, and no failure listener is attached, so a
            // failed request delivers no token. PushRegistry.getHandler is read when the listener
            // fires, not when setup runs.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // Copied into a final local so the anonymous supplier can capture it.
                    final String token = instanceIdResult.getToken();
                    PushRegistry.getHandler().onMessage(FIREBASE, new PushRegistry.TokenSupplier.TokenSupplierBase() {
                        @Override
                        public String get() {
                            return token;
                        }
                    });
                }
            });
        }

        @Override
        public boolean enable(boolean enable) {
            return false;
        }

        @Override
        public void debug(boolean enableOrDisable) {
        }
    },

    RuleBased {
        @Override
        public void setup(Context context) {
        }

        @Override
        public boolean enable(boolean enable) {
            return false;
        }

        @Override
        public void debug(boolean enableOrDisable) {
        }
    };

    private static final String TAG = "PfPushProviders";

    public abstract void debug(boolean enableOrDisable);

    @Override
    public abstract boolean enable(boolean enable);

    @Override
    public abstract void setup(Context context);
}
