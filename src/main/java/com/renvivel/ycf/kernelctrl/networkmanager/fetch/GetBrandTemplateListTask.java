/*
 * Requests the template list for one brand and saves the result locally. buildParams builds the
 * request from the filter's sort order and the brand id. parseResponse turns the body into a
 * GetTemplateListResponse, and onResultReceived writes each usable sticker into the template
 * store.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;

public class GetBrandTemplateListTask extends ApiRequestTask<GetTemplateListResponse> {

    private final TemplateFilter type;
    private final String brandId;

    public GetBrandTemplateListTask(TemplateFilter type , String brandId) {
        this.type = type;
        this.brandId = brandId;
    }

    @Override
    public HttpRequest buildParams() {
        OrderType orderType = type.getOrderType();
        HttpRequest req = new HttpRequest(NetworkManager.getTemplateListWithBrandIdUrl());
        NetworkManager.addAllParams(req);
        // The sort order comes from the filter and is sent as the OrderType constant name; a null
        // filter would throw here.
        req.addParam("ordertype", orderType.name());
        req.addParam("contentVer", String.valueOf(4));
        req.addParam("brandId", brandId);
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
            // Null entries and stickers whose id is missing are skipped, so every saved row has an
            // id.
            if(sticker!=null && !sticker.isIdMissing())
                store.save(sticker);
        }
    }
}
