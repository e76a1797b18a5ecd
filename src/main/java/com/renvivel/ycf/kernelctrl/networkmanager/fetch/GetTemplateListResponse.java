/*
 * Parses a template list response into FunSticker objects and skips entries that fail to parse. A
 * non-OK status leaves the list empty rather than null. A JSON structure error, such as a missing
 * templates array, is rethrown unchecked, so the constructor declares no exception.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.BaseResponse;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTemplateListResponse extends BaseResponse
{
    private final List<FunSticker> templates = new ArrayList<>();

    public GetTemplateListResponse(String responseString)
    {
        super(responseString);
        try
        {
            if (status != NetworkManager.ResponseStatus.OK)
            {
                return;
            }
            JSONArray templates = rawJSON.getJSONArray("templates");
            int length = templates.length();
            for (int i = 0; i < length; i++) {
                try {
                    // Each entry is parsed on its own, so a non-object element or a FunSticker
                    // constructor failure is logged and only that entry is dropped.
                    JSONObject json = (JSONObject)templates.get(i);
                    this.templates.add(new FunSticker(json));
                } catch (Exception e) {
                    Log.e("GetTemplateListResponse" , " parse template metadata exception " , e);
                }
            }
        }
        catch (JSONException e)
        {
            // Propagate the checked exception without declaring it
            throw rethrow(e);
        }
    }

    public List<FunSticker> getTemplates(){
        return templates;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
