/*
 * Callback for the product campaign request, writing its result into shared fields of
 * PageProductsFragment.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.CampaignGroup;
import com.pf.common.utility.PromisedTask;

/**
 * Keeps the product campaign group and shows it in the ad slideshow.
 */
class CampaignCallback extends PromisedTask.TaskCallback<CampaignGroup> {
    final PageProductsFragment fragment;

    CampaignCallback(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDone(CampaignGroup result) {
        // Stored even when null; the slideshow is only updated when there is a group and the ad
        // panel view exists.
        fragment.campaignGroup = result;
        if (result != null && fragment.adPanel != null) {
            fragment.adPanel.setCampaignGroup(result);
        }
    }
}
