/*
 * Fetches the template list for one category type and saves each usable sticker into the local
 * template store. buildParams sends the category, the sort order, the content version and, when
 * one is configured, a country code. The body is parsed by GetTemplateListResponse, and
 * onResultReceived saves the entries.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import android.text.TextUtils;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;

public class GetTemplateTypeListTask extends ApiRequestTask<GetTemplateListResponse> {

    private final TemplateFilter type;

    public GetTemplateTypeListTask(TemplateFilter type) {
        this.type = type;
    }

    @Override
    public HttpRequest buildParams() {
        HttpRequest req = new HttpRequest(NetworkManager.getTemplateListUrl());
        NetworkManager.addAllParams(req);
        // Category and sort order both come from the same filter and are sent as enum constant
        // names.
        req.addParam("type", type.getCategoryType().name());
        req.addParam("ordertype", type.getOrderType().name());
        req.addParam("contentVer", String.valueOf(4));
        final String localeCountry = TestConfigHelper.getInstance().getCountryCode();
        // A null or empty country code leaves the parameter out entirely instead of sending an
        // empty value.
        if (!TextUtils.isEmpty(localeCountry)) {
            req.addParam("country", localeCountry);
        }
        return req;
    }

    @Override
    protected GetTemplateListResponse parseResponse(final String responseJson) {
        return new GetTemplateListResponse(responseJson);
    }

    @Override
    protected void onResultReceived(GetTemplateListResponse response) {
        TemplateDao store = ArchiveDatabaseManager.getArchiveTaskStore();

        for(com.renvivel.ycf.database.template.FunSticker sticker : response.getTemplates()) {
            // Null entries and stickers without an id are skipped.
            if(sticker!=null && !sticker.isIdMissing())
                store.save(sticker);
        }
    }
}
