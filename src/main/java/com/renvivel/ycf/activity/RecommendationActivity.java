/*
 * Builds the page in onCreate and starts requestRecommendations, which the retry listener runs
 * again. The request is two chained network tasks: GetGroupsTask for the intent's group, then
 * GetAdUnitsTask for the ad unit ids of the groups it returns. Every callback path hands the one
 * waiting indicator to closeOnUi, showError or showResult, which close it on the UI thread.
 * showResult adds one slot and one AdViewHolder per usable unit; the holders stay in adHolders
 * until onDestroy destroys them.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanroRel.PFADInitParam;
import com.renvivel.ycf.NetworkBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.ads.AdUnitConfig;
import com.renvivel.ycf.database.ads.AdUnitInfo;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.AdUnitsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdUnitsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetGroupsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GroupsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.utility.ad.AdConfigFactory;
import com.renvivel.ycf.utility.ad.AdViewHolder;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation page: the server keeps the recommended items as ad units in groups. The
 * page asks for the ad units of the group its intent names (Groups.addToIntent; Recommendation by
 * default), then shows the ad of each unit that has one, one under the other. The "title" extra
 * is the page title.
 */
public class RecommendationActivity extends NetworkBaseActivity {
    private static final String TAG = "RecommendationActivity";

    /** The ad unit groups of recommendations; the name is the group id the server knows. */
    public enum Groups {
        Recommendation,
        TorleTro;

        /**
         * Only addToIntent and fromIntent use this key; the value stored is the constant's name().
         */
        private static final String EXTRA_GROUP = "RecommendationActivity.EXTRA_GROUP";

        public void addToIntent(Intent intent) {
            intent.putExtra(EXTRA_GROUP, name());
        }

        /**
         * A null intent, a missing extra or a name with no exact, case-sensitive match, such as
         * "recommendation", all give Recommendation.
         */
        static Groups fromIntent(Intent intent) {
            final String name = intent != null ? intent.getStringExtra(EXTRA_GROUP) : null;
            if (name != null) {
                for (Groups group : values()) {
                    if (group.name().equals(name)) {
                        return group;
                    }
                }
            }
            return Recommendation;
        }
    }

    /**
     * Added to only in showResult on the UI thread; onDestroy destroys each holder, whether its ad
     * loaded or not, then clears the list.
     */
    private final List<AdViewHolder> adHolders = new ArrayList<>();
    private ViewGroup adContainer;
    /**
     * Stays visible until the first ad is shown, so a result with no usable unit leaves it as the
     * page content.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation);

        // Optional: without the extra the layout's own title text stays.
        final String title = getIntent().getStringExtra("title");
        if (title != null) {
            ((TextView) findViewById(R.id.moduleTitle)).setText(title);
        }
        findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        adContainer = (ViewGroup) findViewById(R.id.recommendationAdContainer);
        emptyView = findViewById(R.id.recommendationEmptyView);

        requestRecommendations();
    }

    @Override
    protected void onDestroy() {
        for (AdViewHolder holder : adHolders) {
            holder.destroy();
        }
        adHolders.clear();
        super.onDestroy();
    }

    @Override
    protected View.OnClickListener getRetryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecommendations();
            }
        };
    }

    /** Groups of the intent's group, then the ad units of those groups; the answers arrive off the main thread. */
    private void requestRecommendations() {
        // Offline, only the dialog shows; no indicator is opened and no task is enqueued.
        if (!NetworkManager.isNetworkConnected()) {
            showNoNetworkDialog();
            return;
        }
        // The one indicator for this request; each callback path below closes it on the UI thread.
        final LoadingIndicator waiting = showWaitingCursor();
        final NetworkManager networkManager = NetworkManager.getInstance();
        // The group id sent is the enum's toString, which here is its name, e.g. "Recommendation"
        // by default.
        networkManager.enqueueTask(new GetGroupsTask(new GetGroupsTask.Callback() {
            @Override
            public void onResult(GroupsResponse result) {
                // One ad unit id per group entry, in the server's order; duplicates are passed on
                // as they are.
                final List<String> adUnitIds = new ArrayList<>();
                for (AdUnitInfo group : result.getGroups()) {
                    adUnitIds.add(group.getAdUnitId());
                }
                // No ids: the second request is skipped and the empty list goes to showResult,
                // which closes the indicator and leaves emptyView up.
                if (adUnitIds.isEmpty()) {
                    showResult(waiting, new ArrayList<AdUnitConfig>());
                    return;
                }
                networkManager.enqueueTask(new GetAdUnitsTask(new GetAdUnitsTask.Callback() {
                    @Override
                    public void onResult(AdUnitsResponse response) {
                        List<AdUnitConfig> adUnits;
                        // A response that cannot be parsed is logged and treated as no ad units,
                        // not as a network error.
                        try {
                            adUnits = AdUnitsResponse.parseAdUnits(response.getJsonObject());
                        } catch (Exception e) {
                            Log.e(TAG, "parse ad units", e);
                            adUnits = new ArrayList<>();
                        }
                        showResult(waiting, adUnits);
                    }

                    @Override
                    public void onError(TaskFailure failure) {
                        showError(waiting);
                    }

                    @Override
                    public void onCancel(Void aVoid) {
                        // A cancel only closes the indicator, with no dialog.
                        closeOnUi(waiting);
                    }
                }, adUnitIds));
            }

            @Override
            public void onError(TaskFailure failure) {
                showError(waiting);
            }

            @Override
            public void onCancel(Void aVoid) {
                closeOnUi(waiting);
            }
        }, new String[]{Groups.fromIntent(getIntent()).toString()}));
    }

    private void closeOnUi(final LoadingIndicator waiting) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waiting.close();
            }
        });
    }

    private void showError(final LoadingIndicator waiting) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waiting.close();
                // The indicator is closed in any case; the dialog only while the screen is not
                // finishing.
                if (!isFinishing()) {
                    showErrorDialog(getString(R.string.network_server_not_available));
                }
            }
        });
    }

    /** Each ad unit with an ad gets a slot; its ad goes into the slot once it has loaded. */
    private void showResult(final LoadingIndicator waiting, final List<AdUnitConfig> adUnits) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waiting.close();
                // The indicator is closed first so a finishing screen does not keep it; nothing is
                // added then.
                if (isFinishing()) {
                    return;
                }
                for (AdUnitConfig adUnit : adUnits) {
                    // Units without a DFP ad unit get no slot.
                    if (!adUnit.hasDfpAdUnit()) {
                        continue;
                    }
                    // Only the first item's DFP id is used as the placement.
                    final String placementId = adUnit.getAdUnitItems().get(0).getDfpAdUnitId();
                    // The slot is added before its ad loads, so slots keep the order of adUnits:
                    // if unit 2 loads before unit 1, it still shows below it.
                    final ViewGroup slot = new android.widget.FrameLayout(RecommendationActivity.this);
                    adContainer.addView(slot);
                    final AdViewHolder holder = new AdViewHolder(PFADInitParam.create().setPlacementId(placementId));
                    holder.setAdCallback(new AdConfigFactory.AdCallback() {
                        @Override
                        public void onReady() {
                            // The view work is posted to the UI thread, whatever thread onReady
                            // comes on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        holder.showAd(null, slot, null);
                                        // The first ad shown hides emptyView; later ads set GONE
                                        // again with no effect.
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
                    // Kept even before its ad loads, so onDestroy can destroy it.
                    adHolders.add(holder);
                }
            }
        });
    }
}
