/*
 * Fetches collage category records for a list of requested ids, answering from the local category
 * store when every entry there is current and otherwise asking the server only for the ids it
 * lacks. run() sorts each request into fresh cached, stored but stale, or absent; sets
 * missingCategoryIds, which buildRequest reads, before posting; and merges the cached records into
 * the server reply in request order. Fetched records are then written back, updating stale rows
 * and inserting the rest, also filed under the current language, and the merged list goes to the
 * callback. Failures and cancellation are forwarded to the same callback.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.database.catalog.item.CollageCategoryDao;
import com.renvivel.ycf.database.template.TemplateCategoryDao;
import com.renvivel.ycf.kernelctrl.CategoryManager;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager.ResponseStatus;
import com.renvivel.ycf.widgetpool.panel.framepanel.FrameManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCategoryTask extends PostTask
{
    /**
     * Each item carries an id and the lastModified value the caller expects; a stored record with
     * another value counts as stale.
     */
    private final List<CategoryManager.CategoryItem> requestCategories;
    /**
     * Set by run before buildRequest is called; while it is null buildRequest sends an empty
     * parameter.
     */
    private List<Long> missingCategoryIds;
    /**
     * When true no stored record counts as fresh, so every id is requested from the server.
     */
    private final boolean forceRefresh;
    private final Callback callback;

    public static interface Callback extends ResultCallback<CategoryListResponse, TaskFailure, Void>
    {
    }

    public GetCategoryTask(final List<CategoryManager.CategoryItem> categories, final boolean refresh, final Callback callback)
    {
        requestCategories = categories;
        this.forceRefresh = refresh;
        this.callback = callback;
    }

    private void deliverResult(CategoryListResponse categoryListResponse)
    {
        if (callback != null)
            callback.onResult(categoryListResponse);
    }

    @Override
    public void onError(TaskFailure error)
    {
        if (callback != null)
            callback.onError(error);
    }

    @Override
    public void onCancelled()
    {
        if (callback != null)
            callback.onCancel(null);
    }


    public String getUrl()
    {
        return NetworkManager.getCategoryUrl();
    }

    public HttpRequest buildRequest()
    {
        HttpRequest httpRequest = new HttpRequest(getUrl());
        NetworkManager.addAllParams(httpRequest);
        httpRequest.addParam("categoryIds", missingCategoryIds != null ? com.renvivel.ycf.kernelctrl.networkmanager.fetch.ParamFormatter.formatList(missingCategoryIds) : "");
        httpRequest.addParam("lang", com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo.getLocaleCode());
        return httpRequest;
    }

    @Override
    public void run()
    {
        Log.i("BC_LOG", "run");
        CollageCategoryDao dao = ArchiveDatabaseManager.getArchiveTagStore();

        List<CollageCategory> cacheItems = new ArrayList<>();
        List<Long> cachedCategories = new ArrayList<>();
        Map<Long, CollageCategory> categoryIdCollageCategoryMap = new HashMap<>();
        List<Long> disabledCategoryIds = new ArrayList<>();

        CollageCategory collageCategory;
        // The store is consulted whether or not the device is online; only ids not found there
        // are requested.
        if (requestCategories != null)
        {
            // check if exists in db
            for (int i = 0, count = requestCategories.size(); i < count; i++)
            {
                CategoryManager.CategoryItem categoryItem = requestCategories.get(i);
                collageCategory = dao.loadCategory(categoryItem.categoryId);
                // A record is reused only if it exists, its lastModified equals the requested one
                // exactly, and no refresh was forced.
                if (collageCategory != null && collageCategory.getLastModified() == categoryItem.lastModified && !forceRefresh)
                {
                    cacheItems.add(collageCategory);
                    cachedCategories.add(categoryItem.categoryId);
                    categoryIdCollageCategoryMap.put(categoryItem.categoryId, collageCategory);
                } else if (collageCategory != null)
                {
                    // Stored but stale or forced: remembered so the later write updates and
                    // re-enables the row instead of inserting it.
                    disabledCategoryIds.add(categoryItem.categoryId);
                }
            }

            // return local result if all the requested category is in db
            if (cachedCategories.size() == this.requestCategories.size())
            {
                // An empty non-null request list also reaches here, since 0 equals 0, and is
                // answered with an empty list; the empty-list error below is therefore reached
                // only for a null list.
                final CategoryListResponse response = new CategoryListResponse();
                response.categories = cacheItems;
                deliverResult(response);
                return;
            }
        }

        if (requestCategories != null && requestCategories.size() > 0)
        {
            missingCategoryIds = new ArrayList<>();
            // Holds all ids, not just missing ones, so the response can slot cached records back
            // into their original positions.
            final List<Long> requestIds = new ArrayList<>();
            for (int i = 0; i < requestCategories.size(); i++)
            {
                CategoryManager.CategoryItem categoryItem = requestCategories.get(i);
                requestIds.add(categoryItem.categoryId);
                if (!cachedCategories.contains(categoryItem.categoryId))
                {
                    missingCategoryIds.add(categoryItem.categoryId);
                }
            }

            try
            {
                // Read before the post so the categories are filed under the language in effect
                // when the request was sent.
                String langCode = FrameManager.getLanguageCode();
                String jsonString = post(buildRequest());
                // A null body ends the task without calling any callback method.
                if (jsonString == null)
                    return;

                final CategoryListResponse response = new CategoryListResponse(jsonString, categoryIdCollageCategoryMap, requestIds);

                final ResponseStatus status = response.getStatus();
                if (status != ResponseStatus.OK)
                {
                    Log.i("BC_LOG", "call mCallback.error");
                    onError(new TaskFailure(status, null));

                } else
                {
                    Log.i("BC_LOG", "call mCallback.complete()");

                    // insert or update db
                    List<CollageCategory> categories = response.getCategories();
                    for (int i = 0; i < categories.size(); i++)
                    {
                        collageCategory = categories.get(i);
                        if (collageCategory != null)
                        {
                            // Cached records merged into the reply are not in this list either, so
                            // they pass through insertCategory again alongside ids that had no
                            // stored row.
                            if (disabledCategoryIds.contains(collageCategory.getCategoryId()))
                            {
                                collageCategory.setEnabled(true);
                                dao.updateCategory(collageCategory);
                            } else
                            {
                                dao.insertCategory(collageCategory.getCategoryId(), collageCategory);
                            }
                        }
                    }

                    // store the categories for the current language
                    TemplateCategoryDao.getInstance().insertCategoriesForLang(response.getCategories(), langCode);

                    deliverResult(response);
                }
            } catch (Exception ex)
            {
                // Any exception, including one thrown by the callback inside deliverResult, lands
                // here and is reported as a failure with no status.
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(ex)));
                onError(new TaskFailure(null, ex));
            } finally
            {
                Log.i("BC_LOG", "finally");
            }
        } else
        {
            // Reached only when requestCategories is null.
            onError(new TaskFailure(ResponseStatus.ERROR, new Exception("category Id list is empty, abort GetCategoryTask")));
        }
    }
}
