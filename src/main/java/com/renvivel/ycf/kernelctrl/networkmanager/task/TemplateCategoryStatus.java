/*
 * Parses a template category listing made of a lastModified stamp, a flat list of parent
 * categories and a list of categories, each of which may nest subcategories recursively. Entries
 * are indexed by id in HashMaps, and the source JSONObject is kept and returned unchanged by
 * getJson. A missing or mistyped field throws JSONException out of the constructor, so a partly
 * valid listing yields no object.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCategoryStatus {

    private Map<Long, Category> categories;
    private Map<Long, ParentCategory> parentCategories;
    private long lastModified;

    private JSONObject json;

    public TemplateCategoryStatus(JSONObject json) throws JSONException {
        this.json = json;

        lastModified = json.getLong("lastModified");

        JSONArray children = this.json.getJSONArray("categoryList");
        int childCount = children.length();
        parentCategories = new HashMap<>(childCount);
        // When two entries share an id, the later one replaces the earlier in the map.
        for (int i = 0; i < childCount; ++i) {
            ParentCategory pc = new ParentCategory(children.getJSONObject(i));
            parentCategories.put(pc.getParentCategoryId(), pc);
        }

        children = this.json.getJSONArray("category");
        childCount = children.length();
        categories = new HashMap<>(childCount);
        for (int i = 0; i < childCount; ++i) {
            Category c = new Category(children.getJSONObject(i));
            categories.put(c.getCategoryId(), c);
        }
    }

    public Map<Long, Category> getCategories() {
        return categories;
    }

    public long getLastModified() {
        return lastModified;
    }

    public JSONObject getJson() {
        return json;
    }

    public class ParentCategory {
        private long parentCategoryId;

        public ParentCategory(JSONObject json) throws JSONException {
            parentCategoryId = json.getLong("parentCategoryId");
            // The value is read but not kept; getLong still throws JSONException when lastModified
            // is absent or not a number, so the field is required.
            json.getLong("lastModified");
        }

        public long getParentCategoryId() {
            return parentCategoryId;
        }
    }

    public class Category {
        private long categoryId;
        private CategoryMode mode;
        private int maxTid;
        private Map<Long, Category> subCategories;
        private boolean showNew;

        /**
         * Reads id, the required lastModified, maxTid, mode, showNew and subCategoryList, then
         * builds each subcategory with this same constructor, so the nesting depth follows the
         * JSON.
         */
        public Category(JSONObject json) throws JSONException {
            categoryId = json.getLong("categoryId");
            json.getLong("lastModified");
            maxTid = json.getInt("maxTid");

            // Matching is exact and case-sensitive: "New" and "Top" map to their modes, and any
            // other string, including "new", becomes Normal.
            String modeStr = json.getString("mode");
            if (modeStr.equals("New")) {
                mode = CategoryMode.New;
            } else if (modeStr.equals("Top")) {
                mode = CategoryMode.Top;
            } else {
                mode = CategoryMode.Normal;
            }

            showNew = json.getBoolean("showNew");

            JSONArray children = json.getJSONArray("subCategoryList");
            int childCount = children.length();
            subCategories = new HashMap<>(childCount);
            // Subcategories are keyed by their own categoryId; when ids repeat, the last entry
            // wins.
            for (int i = 0; i < childCount; ++i) {
                Category c = new Category(children.getJSONObject(i));
                subCategories.put(c.getCategoryId(), c);
            }
        }

        public long getCategoryId() {
            return categoryId;
        }

        public CategoryMode getMode() {
            return mode;
        }

        public int getMaxTid() {
            return maxTid;
        }

        public Map<Long, Category> getSubCategories() {
            return subCategories;
        }

        public boolean isShowNew() {
            return showNew;
        }
    }

    public enum CategoryMode {
        New, Top, Normal
    }
}
