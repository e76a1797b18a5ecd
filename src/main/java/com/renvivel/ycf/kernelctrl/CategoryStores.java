/*
 * Holds the stores behind CategoryManager: one for collage categories, one for frame categories,
 * and one that does nothing for every other type, chosen by storeFor. The collage and frame stores
 * each load a saved category tree and status from TemplateCategoryUtils when constructed. They
 * replace these through setTree and setStatus and persist them through saveTree and saveStatus.
 * Reads walk the tree breadth-first to find a category by id, then merge in the mode and new flag
 * from a separate status tree that findStatusNode searches the same way. A categoryId of -1 in
 * listCategories means the top level of the tree.
 */
package com.renvivel.ycf.kernelctrl;

import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.CategoryManager.CategoryItem;
import com.renvivel.ycf.kernelctrl.CategoryManager.CategoryStore;
import com.renvivel.ycf.kernelctrl.CategoryManager.FrameEntry;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CollageListResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetFrameTreeResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplateCategoryStatus;
import com.renvivel.ycf.utility.TemplateCategoryUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All stores
 */
final class CategoryStores
{
    /**
     * These are built eagerly as fields, so both real stores load their saved state as soon as
     * CategoryStores itself is constructed.
     */
    private final CategoryStore collageStore = new CollageCategoryStore();
    private final CategoryStore frameStore   = new FrameCategoryStore();
    private final CategoryStore emptyStore   = new EmptyCategoryStore();

    private final static class CollageCategoryStore implements CategoryStore
    {
        /**
         * This type is passed to every load and dump call, which keeps collage state under its own
         * type.
         */
        private static final CategoryType categoryType = CategoryType.COLLAGES;

        /**
         * Both fields are filled by the constructor. setStatus and setTree can later replace them
         * with any value, null included.
         */
        private TemplateCategoryStatus categoryStatus = null;
        private CollageListResponse.CollageTree  collageTree = null;


        CollageCategoryStore()
        {
            this.categoryStatus = TemplateCategoryUtils.loadCollageStatus(categoryType);
            // A loaded tree of another class throws ClassCastException here, while a null tree
            // passes the cast.
            this.collageTree = (CollageListResponse.CollageTree) TemplateCategoryUtils.loadCollageTree(categoryType);
        }

        // build category list
        private List<CategoryItem> buildCategoryList(long categoryId)
        {
            // Returns an empty list, not null, when the parent id is not found or when its
            // sub-category list is null.
            List<CategoryItem> result = new ArrayList<>();
            List<CollageListResponse.CollageCategory> subCollages = findSubCollages(categoryId);

            if (subCollages == null) {
                return result;
            }
            CollageListResponse.CollageCategory subCollage;
            CategoryItem entry;
            TemplateCategoryStatus.Category statusItem;

            for (int index = 0, count = subCollages.size(); index < count; ++ index) {
                subCollage = subCollages.get(index);
                if (subCollage == null) {
                    continue;
                }
                entry = new CategoryItem();
                entry.categoryId    = subCollage.getCategoryId();
                entry.lastModified  = subCollage.getLastModified();
                // Requires a loaded status, since getCategories is called on categoryStatus
                // directly. The status lookup searches the whole status tree by id, not only the
                // matching level.
                statusItem = findStatusNode(entry.categoryId, categoryStatus.getCategories());
                if (statusItem != null)
                {
                    entry.mode = statusItem.getMode();
                    entry.isNew = statusItem.isShowNew();
                }
                result.add(entry);
            }
            return result;
        }

        /**
         * Searches breadth-first from the top-level categories: each polled node is compared by
         * id, then its children are appended to the queue. The first match in level order wins, or
         * the result is null. Example: roots 1{3} and 2{4}; searching 4 polls 1, 2, 3, then 4.
         */
        private CollageListResponse.CollageCategory findCollage(long collageId)
        {
            List<CollageListResponse.CollageCategory> collages = collageTree.getCategories();
            // Copying into a LinkedList gives a working queue, so the tree's own list is never
            // modified by the search.
            Deque<CollageListResponse.CollageCategory>   deque = new LinkedList<>(collages);
            List<CollageListResponse.CollageCategory> descendants;
            CollageListResponse.CollageCategory      collage;
            CollageListResponse.CollageCategory      ret = null;

            while (!deque.isEmpty()) {
                collage = deque.pollFirst();
                if (collage.getCategoryId() == collageId) {
                    ret = collage;
                    break;
                }
                descendants = collage.getSubCategories();
                if (descendants != null && !descendants.isEmpty()) {
                    deque.addAll(descendants);
                }
            }
            return ret;
        }

        private List<CollageListResponse.CollageCategory> findSubCollages(long collageId)
        {
            List<CollageListResponse.CollageCategory> ret = null;

            List<CollageListResponse.CollageCategory> collages = collageTree.getCategories();
            // -1 selects the top-level list, which is returned as the tree's own list object
            // rather than a copy.
            if (collageId == -1) {
                ret = collages;
            } else {
                CollageListResponse.CollageCategory      collage;
                Deque<CollageListResponse.CollageCategory>   deque = new LinkedList<>(collages);
                List<CollageListResponse.CollageCategory> descendants;
                while (!deque.isEmpty()) {
                    collage = deque.pollFirst();
                    // Null nodes are skipped, both when matching and when expanding. A match
                    // returns that node's sub-category list, which may itself be null or empty.
                    if (collage != null && collage.getCategoryId() == collageId) {
                        ret = collage.getSubCategories();
                        break;
                    }
                    descendants = (collage != null) ? collage.getSubCategories() : null;
                    if (descendants != null && !descendants.isEmpty()) {
                        deque.addAll(descendants);
                    }
                }
            }
            return ret;
        }

        @Override
        public List<CategoryItem> listCategories(long categoryId)
        {
            return buildCategoryList(categoryId);
        }

        @Override
        public CategoryItem getCategory(long categoryId)
        {
            CategoryItem categoryItem = null;

            // Returns null when no category in the tree has this id. Otherwise it builds a fresh
            // item the same way buildCategoryList does.
            CollageListResponse.CollageCategory collage = findCollage(categoryId);
            TemplateCategoryStatus.Category categoryStatus;
            if (collage != null) {
                categoryItem = new CategoryItem();
                categoryItem.categoryId   = collage.getCategoryId();
                categoryItem.lastModified = collage.getLastModified();
                categoryStatus = findStatusNode(categoryItem.categoryId, this.categoryStatus.getCategories());
                if (categoryStatus != null) {
                    categoryItem.mode   = categoryStatus.getMode();
                    categoryItem.isNew = categoryStatus.isShowNew();
                }
            }
            return categoryItem;
        }

        @Override
        public void setTree(Object treeDesc)
        {
            // Replaces the tree in memory only; nothing is written until saveTree is called.
            this.collageTree = (CollageListResponse.CollageTree) treeDesc;
        }

        @Override
        public void setStatus(TemplateCategoryStatus status)
        {
            this.categoryStatus = status;
        }

        @Override
        public void saveStatus()
        {
            // A null status is not written, while saveTree passes the tree to the dump call
            // without such a check.
            if (categoryStatus != null) {
                TemplateCategoryUtils.dumpCollageStatus(categoryType, categoryStatus);
            }
        }

        @Override
        public List<FrameEntry> listFrames(long categoryId)
        {
            List<FrameEntry> result = new ArrayList<>();
            CollageListResponse.CollageCategory collageCategory = findCollage(categoryId);
            List<CollageListResponse.CollageTemplate> collages;
            CollageListResponse.CollageTemplate       collage;
            FrameEntry frameEntry;

            // Returns an empty list when the category is missing or has no templates, and null
            // templates are skipped. The assignment inside the condition both fetches and tests
            // the list.
            if (collageCategory != null && null != (collages = collageCategory.getCollages()) && !collages.isEmpty()) {

                for (int index = 0, count = collages.size(); index < count; ++ index) {
                    collage = collages.get(index);
                    if (collage == null) {
                        continue;
                    }
                    frameEntry = new FrameEntry();
                    frameEntry.frameId      = collage.getTid();
                    frameEntry.lastModified = collage.getLastModified();
                    frameEntry.index        = collage.getFrameNum();
                    result.add(frameEntry);
                }
            }
            return result;
        }

        @Override
        public void saveTree()
        {
            TemplateCategoryUtils.dumpCollageTree(categoryType, collageTree);
        }

        @Override
        public long getStatusId()
        {
            // The status's lastModified serves as its id, and -1 means no status is loaded.
            return (categoryStatus == null) ? -1 : categoryStatus.getLastModified();
        }
    }

    /**
     * Mirrors the collage store over a FrameTree, whose categories and frames expose public fields
     * instead of getters.
     */
    private final static class FrameCategoryStore implements CategoryStore
    {
        private static final CategoryType categoryType = CategoryType.FRAMES;

        private TemplateCategoryStatus categoryStatus = null;
        private GetFrameTreeResponse.FrameTree frameTree      = null;


        FrameCategoryStore()
        {
            // Loads through the same helpers as the collage store, keyed by FRAMES, and casts the
            // tree to FrameTree.
            this.categoryStatus = TemplateCategoryUtils.loadCollageStatus(categoryType);
            this.frameTree      = (GetFrameTreeResponse.FrameTree) TemplateCategoryUtils.loadCollageTree(categoryType);
        }

        // build category list
        private List<CategoryItem> buildCategoryList(long categoryId)
        {
            List<CategoryItem> result = new ArrayList<>();
            List<GetFrameTreeResponse.FrameCategory> subFrames = findSubCategories(categoryId);

            if (subFrames == null) {
                return result;
            }
            GetFrameTreeResponse.FrameCategory subFrame;
            CategoryItem entry;
            TemplateCategoryStatus.Category statusItem;

            for (int index = 0, count = subFrames.size(); index < count; ++ index) {
                subFrame = subFrames.get(index);
                if (subFrame == null) {
                    continue;
                }
                entry = new CategoryItem();
                entry.categoryId    = subFrame.categoryId;
                entry.lastModified  = subFrame.lastModified;
                // As in the collage store, categoryStatus must be non-null here. Items with no
                // status node keep their default mode and isNew.
                statusItem = findStatusNode(entry.categoryId, categoryStatus.getCategories());
                if (statusItem != null)
                {
                    entry.mode = statusItem.getMode();
                    entry.isNew = statusItem.isShowNew();
                }
                result.add(entry);
            }
            return result;
        }

        private GetFrameTreeResponse.FrameCategory findFrameCategory(long categoryId)
        {
            // Starts from frameTree.frameTree, the list of top-level categories, and uses the same
            // breadth-first order and first-match rule as findCollage.
            Deque<GetFrameTreeResponse.FrameCategory> deque = new LinkedList<>(frameTree.frameTree);
            GetFrameTreeResponse.FrameCategory category;
            GetFrameTreeResponse.FrameCategory ret = null;

            while (!deque.isEmpty()) {
                category = deque.pollFirst();
                if (category.categoryId == categoryId) {
                    ret = category;
                    break;
                }
                if (category.subCategoryList != null && !category.subCategoryList.isEmpty()) {
                    deque.addAll(category.subCategoryList);
                }
            }
            return ret;
        }

        private List<GetFrameTreeResponse.FrameCategory> findSubCategories(long categoryId)
        {
            List<GetFrameTreeResponse.FrameCategory> ret = null;

            // -1 again means the top-level list itself.
            if (categoryId == -1) {
                ret = frameTree.frameTree;
            } else {
                Deque<GetFrameTreeResponse.FrameCategory> deque = new LinkedList<>(frameTree.frameTree);
                GetFrameTreeResponse.FrameCategory category;
                while (!deque.isEmpty()) {
                    category = deque.pollFirst();
                    if (category != null && category.categoryId == categoryId) {
                        ret = category.subCategoryList;
                        break;
                    }
                    if (category != null && category.subCategoryList != null && !category.subCategoryList.isEmpty()) {
                        deque.addAll(category.subCategoryList);
                    }
                }
            }
            return ret;
        }

        @Override
        public List<CategoryItem> listCategories(long categoryId)
        {
            return buildCategoryList(categoryId);
        }

        @Override
        public CategoryItem getCategory(long categoryId)
        {
            CategoryItem categoryItem = null;

            // Returns null for an unknown id. Otherwise the item merges tree data with the status
            // node found anywhere in the status tree.
            GetFrameTreeResponse.FrameCategory category = findFrameCategory(categoryId);
            TemplateCategoryStatus.Category categoryStatus;
            if (category != null) {
                categoryItem = new CategoryItem();
                categoryItem.categoryId   = category.categoryId;
                categoryItem.lastModified = category.lastModified;
                categoryStatus = findStatusNode(categoryItem.categoryId, this.categoryStatus.getCategories());
                if (categoryStatus != null) {
                    categoryItem.mode   = categoryStatus.getMode();
                    categoryItem.isNew = categoryStatus.isShowNew();
                }
            }
            return categoryItem;
        }

        @Override
        public void setTree(Object treeDesc)
        {
            this.frameTree = (GetFrameTreeResponse.FrameTree) treeDesc;
        }

        @Override
        public void setStatus(TemplateCategoryStatus status)
        {
            this.categoryStatus = status;
        }

        @Override
        public void saveStatus()
        {
            if (categoryStatus != null) {
                TemplateCategoryUtils.dumpCollageStatus(categoryType, categoryStatus);
            }
        }

        @Override
        public List<FrameEntry> listFrames(long categoryId)
        {
            List<FrameEntry> result = new ArrayList<>();
            GetFrameTreeResponse.FrameCategory frameCategory = findFrameCategory(categoryId);
            List<GetFrameTreeResponse.Frame> frames;
            GetFrameTreeResponse.Frame       frame;
            FrameEntry frameEntry;

            // Returns an empty list for a missing category or a null or empty frame list, and
            // skips null frames.
            if (frameCategory != null && null != (frames = frameCategory.frames) && !frames.isEmpty()) {
                for (int index = 0, count = frames.size(); index < count; ++ index) {
                    frame = frames.get(index);
                    if (frame == null) {
                        continue;
                    }
                    frameEntry = new FrameEntry();
                    frameEntry.frameId      = frame.tid;
                    frameEntry.lastModified = frame.lastModified;
                    // Frames here carry no frame number, so every entry gets index 0.
                    frameEntry.index = 0;
                    result.add(frameEntry);
                }
            }
            return result;
        }

        @Override
        public void saveTree()
        {
            TemplateCategoryUtils.dumpCollageTree(categoryType, frameTree);
        }

        @Override
        public long getStatusId()
        {
            return (categoryStatus == null) ? -1 : categoryStatus.getLastModified();
        }
    }

    /**
     * Returned for every type other than collages and frames. Writes do nothing and getStatusId
     * gives -1. Each read returns null rather than an empty list, so callers must handle null for
     * such types.
     */
    private final static class EmptyCategoryStore implements CategoryStore
    {

        @Override
        public void saveTree()
        {

        }

        @Override
        public void saveStatus()
        {

        }

        @Override
        public void setTree(Object treeDesc)
        {

        }

        @Override
        public void setStatus(TemplateCategoryStatus status)
        {

        }

        @Override
        public long getStatusId()
        {
            return -1;
        }

        @Override
        public List<CategoryItem> listCategories(long categoryId)
        {
            return null;
        }

        @Override
        public List<FrameEntry> listFrames(long categoryId)
        {
            return null;
        }

        @Override
        public CategoryItem getCategory(long categoryId)
        {
            return null;
        }
    }

    /**
     * Walks breadth-first over a status tree stored as id-keyed maps. It starts with the top-level
     * values, then appends each node's sub-category map values. The match uses the node's
     * getCategoryId, not its map key. Returns null for a null map or when nothing matches.
     * Example: top {5: P{7: Q}} and id 7 polls P, then Q, and returns Q.
     */
    private static TemplateCategoryStatus.Category findStatusNode(long categoryId, Map<Long, TemplateCategoryStatus.Category> categories)
    {
        if (categories == null) {
            return null;
        }
        Deque<TemplateCategoryStatus.Category> deque = new LinkedList<TemplateCategoryStatus.Category>(categories.values());
        Map<Long,TemplateCategoryStatus.Category> descendants;
        TemplateCategoryStatus.Category categroy;
        TemplateCategoryStatus.Category ret = null;

        while (!deque.isEmpty())
        {
            categroy      = deque.pollFirst();
            if (categroy != null && categroy.getCategoryId() == categoryId) {
                ret = categroy;
                break;
            }

            descendants = (categroy != null) ? categroy.getSubCategories() : null;
            if (descendants != null && !descendants.isEmpty()) {
                deque.addAll(descendants.values());
            }
        }

        return ret;
    }

    CategoryStores()
    {

    }

    CategoryStore storeFor(CategoryType type)
    {
        // A null type throws NullPointerException at the switch, and any unlisted type gets the
        // empty store.
        switch (type) {
            case COLLAGES:
                return collageStore;
            case FRAMES:
                return frameStore;
            default:
                return emptyStore;
        }
    }
}
