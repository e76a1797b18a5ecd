/*
 * Describes a campaign group and looks one up by name through a chain of three tasks. The first
 * lists campaign groups with the arguments 0 and 20, the second takes the results out of the
 * ListResult, and the third returns the first group whose name matches exactly. The caller
 * receives the last task, whose value is the matching group or null.
 */
package com.torletro.beautycircle.model;

import com.torletro.beautycircle.model.network.CampaignGroupTasks;
import com.torletro.beautycircle.model.network.ListResult;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

public class CampaignGroup extends Model {
    public long id;

    public String name;
    public long rotationPeriod;

    public ArrayList<Campaign> campaigns;

    /**
     * Only groups returned by this single listing call are searched; no further calls are made to
     * fetch more.
     */
    public static PromisedTask<?, ?, CampaignGroup> findByName(final String groupName) {
        PromisedTask task = CampaignGroupTasks.listCampaignGroups(0, 20);

        PromisedTask<ListResult<CampaignGroup>, Void, ArrayList<CampaignGroup>> onLoadSkusByCampaignGroups = new PromisedTask<ListResult<CampaignGroup>, Void, ArrayList<CampaignGroup>>() {
            protected ArrayList<CampaignGroup> run(ListResult<CampaignGroup> listResult) {

                return listResult.results;
            }
        };
        // then feeds each task's result into the next one, so the order of the chain decides what
        // onParse receives.
        task.then(onLoadSkusByCampaignGroups);

        PromisedTask<ArrayList<CampaignGroup>, Void, CampaignGroup> onParse = new PromisedTask<ArrayList<CampaignGroup>, Void, CampaignGroup>() {

            @Override
            public CampaignGroup run(ArrayList<CampaignGroup> array) {
                // A missing results list gives null, the same as finding no match.
                if (array == null) {
                    return null;
                }
                for (CampaignGroup campaignGroup : array) {
                    // The comparison is case-sensitive and the first match wins. A null groupName
                    // never matches, because equals(null) is false.
                    if (campaignGroup.name != null && campaignGroup.name.equals(groupName)) {
                        return campaignGroup;
                    }
                }
                return null;
            }
        };
        onLoadSkusByCampaignGroups.then(onParse);

        // Returning the end of the chain lets callers wait for the final CampaignGroup instead of
        // the raw listing.
        return onParse;
    }

}
