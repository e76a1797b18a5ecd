/*
 * Parses a collage-tree reply into nested categories and templates, then flattens it into a map
 * from template id to the list of (category, parent) pairs that contain it and writes that map to
 * the archive meta store. CollageTree holds the top-level categories; each CollageCategory holds
 * its templates and subcategories and walks them recursively through collectTemplates, with the
 * top level receiving the caller's parent id. Entries that fail to parse are kept as null
 * placeholders and skipped during the walk. The store write happens inside the constructor, so
 * building a response with status OK is also the persistence step.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.CollageTemplate.CategoryPair;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager.ResponseStatus;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageListResponse extends BaseResponse
{
    /**
     * Null when the reply status was not OK.
     */
    private CollageTree collageTree;

    public CollageListResponse(String responseString, Long tmpIc) throws JSONException
    {
        super(responseString);
        if (status != ResponseStatus.OK)
        {
            collageTree = null;
            return;
        }
        JSONObject collageTreeJsonObject = rawJSON;
        this.collageTree = new CollageTree(collageTreeJsonObject);
        // pair: tid and category pair
        TreeMap<Long, ArrayList<CategoryPair>> tidAndCategoryPair = new TreeMap<>();
        // tmpIc becomes the parent of every top-level category; if it is null, collectCollages
        // returns at once and an empty map is still passed to the store.
        this.collageTree.collectCollages(tidAndCategoryPair, tmpIc);
        // update db
        ArchiveDatabaseManager.getArchiveMetaStore().insertCategoryPairs(tidAndCategoryPair);
    }

    public CollageTree getCollageTree()
    {
        return collageTree;
    }

    public static class CollageTree
    {
        /**
         * Kept so callers can read the raw reply through getJson.
         */
        JSONObject json;
        List<CollageCategory> categories;


        public CollageTree(JSONObject obj) throws JSONException
        {
            this.json = obj;
            // top-level categories are listed under "collageTree"
            JSONArray collageTreeArray = obj.getJSONArray("collageTree");
            int count = collageTreeArray.length();

            categories = new ArrayList<CollageCategory>(count);
            CollageCategory collageCategory;
            // A category that fails to parse is stored as null instead of dropped, so list
            // positions stay aligned with the JSON array.
            for (int i = 0; i < count; i++)
            {
                try
                {
                    collageCategory = new CollageCategory(collageTreeArray.getJSONObject(i));
                } catch (Exception ex)
                {
                    collageCategory = null;
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", ex)));
                }
                categories.add(collageCategory);
            }

        }

        /**
         * Fills tree in place; a null map or parent id makes it a no-op.
         */
        public void collectCollages(TreeMap<Long, ArrayList<CategoryPair>> tree, Long parentId)
        {
            if (tree == null || parentId == null) return;

            for (CollageCategory category : categories)
            {
                if (category != null)
                {
                    category.collectTemplates(tree, parentId);
                }
            }
        }

        public List<CollageCategory> getCategories()
        {
            return categories;
        }

        public JSONObject getJson()
        {
            return json;
        }
    }

    public static class CollageCategory
    {
        private long categoryId;
        private long lastModified;
        /**
         * Null when the JSON has no "collages" key; may hold null entries for templates that
         * failed to parse.
         */
        private List<CollageTemplate> collages;
        /**
         * Likewise null without "subCategoryList", with null entries for children that failed to
         * parse.
         */
        private List<CollageCategory> subCategories;

        // "collages" and "subCategoryList" are optional
        public CollageCategory(JSONObject object) throws JSONException
        {
            // Both values are parsed from strings with Long.parseLong, so a non-numeric value
            // throws NumberFormatException, which the enclosing catch in the parent turns into a
            // null entry.
            this.categoryId = Long.parseLong(object.getString("categoryId"));
            this.lastModified = Long.parseLong(object.getString("lastModified"));

            if (object.has("collages"))
            {
                JSONArray collagesJsonArray = object.getJSONArray("collages");
                int collageTemplateCount = collagesJsonArray.length();
                collages = new ArrayList<CollageTemplate>(collageTemplateCount);
                CollageTemplate collageTemplate;
                for (int i = 0; i < collageTemplateCount; i++)
                {
                    try
                    {
                        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("CollageTemplate", collagesJsonArray.getJSONObject(i))));
                        collageTemplate = new CollageTemplate(collagesJsonArray.getJSONObject(i));
                    } catch (Exception ex)
                    {
                        collageTemplate = null;
                        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", ex)));
                    }
                    collages.add(collageTemplate);
                }
            }

            if (object.has("subCategoryList"))
            {
                JSONArray subCategoryListJsonArray = object.getJSONArray("subCategoryList");
                int subCategoryCount = subCategoryListJsonArray.length();
                subCategories = new ArrayList<CollageCategory>(subCategoryCount);
                CollageCategory collageCategory;
                for (int i = 0; i < subCategoryCount; i++)
                {
                    try
                    {
                        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("CollageCategory", subCategoryListJsonArray.getJSONObject(i))));
                        collageCategory = new CollageCategory(subCategoryListJsonArray.getJSONObject(i));
                    } catch (Exception ex)
                    {
                        collageCategory = null;
                        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", ex)));
                    }
                    subCategories.add(collageCategory);
                }
            }
        }

        /**
         * Appends one pair per template, keyed by its tid, then recurses with this category's id
         * as the parent of each subcategory. Example: parent 1, category 10 holding tid 100 and
         * subcategory 20 holding tids 100 and 200 gives {100: [(10, 1), (20, 10)], 200: [(20,
         * 10)]}.
         */
        protected void collectTemplates(TreeMap<Long, ArrayList<CategoryPair>> tree, Long parentId)
        {
            if (tree == null || parentId == null) return;
            ArrayList<CategoryPair> treeList;
            if (collages != null)
            {
                for (CollageTemplate tp : collages)
                {
                    if (tp == null)
                        continue;

                    long key = tp.getTid();

                    // Creates the list on first sight of a tid, so a template shared by several
                    // categories gathers all its pairs under one key.
                    if ((treeList = tree.get(key)) == null)
                    {
                        treeList = new ArrayList<CategoryPair>();
                        tree.put(key, treeList);
                    }

                    // No duplicate check: the same template listed twice in one category adds two
                    // equal pairs.
                    CategoryPair pair = new CategoryPair(Long.valueOf(categoryId), parentId);
                    treeList.add(pair);
                }
            }

            if (subCategories != null)
            {
                for (CollageCategory category : subCategories)
                {
                    if (category != null)
                    {
                        category.collectTemplates(tree, categoryId);
                    }
                }
            }
        }

        public long getCategoryId()
        {
            return categoryId;
        }

        public List<CollageTemplate> getCollages()
        {
            return collages;
        }

        public long getLastModified()
        {
            return lastModified;
        }

        public List<CollageCategory> getSubCategories()
        {
            return subCategories;
        }
    }

    public static class CollageTemplate
    {
        private long tid;
        private long lastModified;
        private int frameNum;

        public CollageTemplate(JSONObject json) throws JSONException
        {
            // All three keys are required; a missing or non-numeric value throws JSONException and
            // the enclosing category stores null in this slot.
            this.tid = json.getLong("tid");
            this.lastModified = json.getLong("lastModified");
            this.frameNum = json.getInt("frameNum");

        }

        public int getFrameNum()
        {
            return frameNum;
        }

        public long getLastModified()
        {
            return lastModified;
        }

        public long getTid()
        {
            return tid;
        }
    }
}
