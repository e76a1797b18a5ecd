/*
 * Parses a category-list reply and rebuilds it in the caller's order of category ids, preferring
 * entries the caller already holds over those the server returned. The result holds one slot per
 * requested id, with null where neither source has that id, and is null as a whole when the reply
 * status is not OK.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager.ResponseStatus;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryListResponse extends BaseResponse
{
    /**
     * Package-visible so a caller can fill it directly when it builds a reply from cached data
     * with the no-argument constructor.
     */
    List<CollageCategory> categories;

    public CategoryListResponse()
    {
    }

    public List<CollageCategory> getCategories()
    {
        return categories;
    }

    public CategoryListResponse(String responseString, Map<Long, CollageCategory> categoryIdCollageCategoryMap, final List<Long> categoryIds) throws JSONException
    {
        super(responseString);
        if (status != ResponseStatus.OK)
        {
            categories = null;
            return;
        }

        JSONArray categoryListJsonArray = rawJSON.getJSONArray("categoryList");
        int count = categoryListJsonArray.length();
        CollageCategory collageCategory;
        // pair: categoryId and collageCategory
        Map<Long, CollageCategory> map = new HashMap<>();


        // An entry that fails to parse is logged and skipped, so its id later resolves to null
        // unless the caller's map holds it.
        for (int i = 0; i < count; i++)
        {
            try
            {
                collageCategory = new CollageCategory(categoryListJsonArray.getJSONObject(i));
                map.put(collageCategory.getCategoryId(), collageCategory);
            } catch (Exception ex)
            {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", ex)));
            }
        }
        categories = new ArrayList<>(categoryIds.size());
        // Example: ids [5, 7, 9], caller map {5}, server entries {5, 7} gives [cached 5, server 7,
        // null]; the cached 5 wins over the server copy and 9 has no source.
        for (int i = 0; i < categoryIds.size(); i++)
        {
            Long cateId = categoryIds.get(i);
            if (categoryIdCollageCategoryMap != null && categoryIdCollageCategoryMap.containsKey(cateId))
            {
                collageCategory = categoryIdCollageCategoryMap.get(cateId);
            } else if (map.containsKey(cateId))
            {
                collageCategory = map.get(cateId);
            } else
            {
                collageCategory = null;
            }
            categories.add(collageCategory);
        }
    }

}
