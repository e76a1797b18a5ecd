/*
 * Forwards its launch to EditViewActivity with the extras, action and type copied and CHECK_GDPR
 * added, then closes itself. A session source is recorded from the CrossType and CrossId extras.
 * It finishes after 600 ms or on stop, whichever comes first.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.clflurry.EventRecord;

public final class PhotoEditorActivity extends NewBaseActivity {

    private static void logCrossIntent(Intent intent) {
        if (intent == null)
            return;

        final String type = intent.getStringExtra("CrossType");
        final String id = intent.getStringExtra("CrossId");
        EventRecord.setSessionSource(type, id);
    }

    /**
     * The flag turns later runs into no-ops, because onStop cancels the delayed post and then runs
     * the task directly.
     */
    private final Runnable autoFinishTask = new Runnable() {
        private boolean finished;

        @Override
        public void run() {
            if (!finished) {
                finish();
                finished = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        Globals.runPendingRunnables();
        super.onCreate(bundle);
        
        Intent intent = getIntent();
        Intent newIntent = new Intent(this, EditViewActivity.class).
            putExtras(getIntent()).putExtra("CHECK_GDPR", true);
        newIntent.setAction(intent.getAction());
        newIntent.setType(intent.getType());
        startActivity(newIntent);

        Globals.postToMainThreadDelayed(autoFinishTask, 600L);

        logCrossIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Globals.removeMainThreadCallbacks(autoFinishTask);
        autoFinishTask.run();
    }
}
