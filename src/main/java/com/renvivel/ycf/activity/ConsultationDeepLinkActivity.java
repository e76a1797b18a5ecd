/*
 * Sends a launch intent either straight to FunCamActivity or through a consultation flow first.
 * onResume starts this once per instance. When the intent carries a "BrandId" extra, the brand,
 * server and network flag are read and then removed from the intent. They are passed to
 * ConsultationModeUnit's builder, which runs a FunCamStarter when its flow is done. Without that
 * extra, a FunCamStarter runs right away.
 */
package com.renvivel.ycf.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.consultation.ConsultationModeUnit;

public class ConsultationDeepLinkActivity extends NewBaseActivity {
    /**
     * Set on the first onResume so that later resumes, such as returning from the started screen,
     * do not start the flow again.
     */
    private boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!launched) {
            launched = true;
            startConsultation();
        }
    }

    private void startConsultation() {
        FunCamStarter funCamStarter = new FunCamStarter(this);
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("BrandId")) {
            funCamStarter.run();
            return;
        }
        String brandId      = intent.getStringExtra("BrandId");
        String serverName   = intent.getStringExtra("Server");
        // When "Activate" is missing, the network requirement defaults to true.
        boolean needNetwork = intent.getBooleanExtra("Activate", true);

        // With the extras removed, a later read of this intent finds no "BrandId" and takes the
        // direct path to FunCamActivity.
        intent.removeExtra("BrandId");
        intent.removeExtra("Server");
        intent.removeExtra("Activate");

        final ConsultationModeUnit.ConsultationFlowBuilder builder = new ConsultationModeUnit.ConsultationFlowBuilder(this, this);
        builder.setOnDone(new FunCamStarter(this));
        builder.setBrandId(brandId);
        builder.setServerName(serverName);
        builder.setNetworkRequired(needNetwork);
        builder.start();
    }


    private final class FunCamStarter implements Runnable {
        private final Context appContext;

        private FunCamStarter(Context context) {
            // Holds the application context rather than the activity, which is why run adds
            // FLAG_ACTIVITY_NEW_TASK to the intent.
            appContext = context.getApplicationContext();
        }

        @Override
        public void run()
        {
            appContext.startActivity(new Intent(ConsultationDeepLinkActivity.this, FunCamActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
