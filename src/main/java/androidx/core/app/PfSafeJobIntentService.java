package androidx.core.app;

import com.pf.common.utility.Log;

/**
 * JobIntentService that logs and swallows a SecurityException thrown while dequeuing work,
 * treating it as no more work.
 */
public abstract class PfSafeJobIntentService extends JobIntentService {
    private static final String TAG = "PfSafeJobIntentService";

    /**
     * Overriding the package-private dequeueWork requires this class to live in JobIntentService's
     * own package.
     */
    @Override
    GenericWorkItem dequeueWork() {
        GenericWorkItem item = null;
        try {
            item = super.dequeueWork();
        }
        catch (SecurityException e) {
            Log.logException(TAG, e);
        }

        return item;
    }
}
