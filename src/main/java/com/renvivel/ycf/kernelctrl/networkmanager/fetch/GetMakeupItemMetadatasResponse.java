/*
 * Parses one page of a makeup item metadata response into DownloadInfo objects and appends them
 * after the items of earlier pages. Each constructor that takes a response string ends in
 * parseItems, which reads the inherited status and rawJSON. The key list is set after parsing and
 * is only handed back by getKey.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.renvivel.ycf.funcam.DownloadInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.BaseResponse;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMakeupItemMetadatasResponse extends BaseResponse
{

    private List<DownloadInfo> items;
    /** The request's key: the guids this page of metadata was asked for. */
    private List<String> key;

    private void parseItems(final List<DownloadInfo> previousItems, final int originSize) throws JSONException
    {
        // A non-OK status leaves items null, so any previous items are dropped too.
        if (status != NetworkManager.ResponseStatus.OK)
        {
            items = null;
            return;
        }

        JSONArray itemsJsonArray = rawJSON.getJSONArray("itemList");

        // Capacity covers old and new entries, and previous items come first: 3 earlier items plus
        // a page of 2 fill indexes 0 to 4.
        items = new ArrayList<DownloadInfo>(itemsJsonArray.length() + originSize);
        if (originSize != 0)
        {
            items.addAll(previousItems);
        }
        for (int i = 0; i < itemsJsonArray.length(); ++i)
        {
            try
            {
                items.add(new DownloadInfo((JSONObject) itemsJsonArray.get(i)));
            }
            catch (IllegalArgumentException e)
            {
                // A rejected entry keeps a null slot so positions still match itemList. If the
                // second of two new entries fails after 3 previous items, the list is p0, p1, p2,
                // n0, null. A non-object entry throws ClassCastException, which is not caught
                // here.
                items.add(null);
                Log.w("GetMakeupItemMetadatasResponse", "", e);
            }
        }
        if (rawJSON.has("totalCount"))
        {
            rawJSON.getInt("totalCount");
        }
    }

    public List<DownloadInfo> getItems()
    {
        return items;
    }

    public List<String> getKey()
    {
        return key;
    }

    public GetMakeupItemMetadatasResponse(String responseString, List<String> key, List<DownloadInfo> previousItems) throws JSONException
    {
        this(responseString, previousItems);
        this.key = key;
    }

    public GetMakeupItemMetadatasResponse()
    {
    }

    public GetMakeupItemMetadatasResponse(String responseString) throws JSONException
    {
        this(responseString, null);
    }

    public GetMakeupItemMetadatasResponse(String responseString, List<DownloadInfo> previousItems) throws JSONException
    {
        super(responseString);
        // A null previousItems counts as size 0, so parseItems never calls addAll on it.
        parseItems(previousItems, previousItems != null ? previousItems.size() : 0);
    }
}
