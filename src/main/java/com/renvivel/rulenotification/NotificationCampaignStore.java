/*
 * Keeps campaigns in a named preferences file, one string per entry, keyed by campaignID. Each
 * campaign is written as campaign.toString() and read back by parsing that string with
 * Model.fromJson. Adding a campaign keeps whichever copy has the newer lastModified.
 */
package com.renvivel.rulenotification;

import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;

import java.util.Collection;
import java.util.HashSet;

public class NotificationCampaignStore
{
    private final NamedPreferences prefs;
    private final String storeName;

    public NotificationCampaignStore(String storeName)
    {
        this.prefs = new NamedPreferences(AppContext.get(), storeName);
        this.storeName = storeName;
    }

    /**
     * A campaign is replaced only when the new lastModified is strictly greater. An equal or older
     * value is skipped and logged. Campaigns that are null or have no ID are ignored without any
     * message.
     */
    public void addCampaign(NotificationCampaign campaign)
    {
        if (campaign == null || campaign.campaignID == null)
            return;

        NotificationCampaign storeCampaign = getCampaign(campaign.campaignID);
        if (storeCampaign != null && storeCampaign.lastModified >= campaign.lastModified)
        {
            Log.i("Rooster", "Skip added Campaign: (" + campaign.campaignID + ")");
            return;
        }

        Log.i("Rooster", "Add Campaign to " + storeName + ": (" + campaign.campaignID + ")");
        prefs.putString(campaign.campaignID, campaign.toString());
    }

    public void removeCampaign(String campaignID)
    {
        Log.i("Rooster", "Remove Campaign from" + storeName + ": (" + campaignID + ")");
        prefs.remove(campaignID);
    }

    public NotificationCampaign getCampaign(String campaignID)
    {
        // Returns null when nothing is stored under the ID, and also when the stored text does not
        // parse.
        String json = prefs.getString(campaignID, null);
        NotificationCampaign campaign = null;
        if (json != null)
            campaign = Model.fromJson(NotificationCampaign.class, json);
        return campaign;
    }

    /**
     * Every value in the preferences file is cast to String, so the file must hold only campaign
     * entries. The result is an unordered set built from each parsed entry.
     */
    public Collection<NotificationCampaign> getAllCampaigns()
    {
        Collection<?> jsonValues = prefs.getAll().values();
        Collection<NotificationCampaign> values = new HashSet<>();
        for (Object jsonValue : jsonValues)
        {
            values.add(Model.fromJson(NotificationCampaign.class, (String) jsonValue));
        }
        return values;
    }


    /**
     * Only checks whether a stored string exists under the ID. It does not parse it, so an entry
     * that cannot be parsed still counts as present.
     */
    public boolean containsCampaign(String campaignID)
    {
        String campaignJson = prefs.getString(campaignID, null);

        Log.i("Rooster", "Is Campaign in " + storeName + "? (" + campaignID + ") (" + Boolean.toString(campaignJson != null) + ")");
        return campaignJson != null;
    }
}
