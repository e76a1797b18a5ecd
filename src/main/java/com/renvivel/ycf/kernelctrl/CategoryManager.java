/*
 * Serves as a singleton front for collage and frame category data. Each public method picks the
 * store for the given CategoryType through CategoryStores and forwards the call unchanged. Types
 * without a dedicated store reach a store that ignores writes and answers reads with null or -1.
 * The holder class delays building the instance, and with it the stores that load saved state,
 * until the first getInstance call.
 */
package com.renvivel.ycf.kernelctrl;

import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplateCategoryStatus;

import java.util.List;

/**
 * Category manager
 */
public final class CategoryManager
{
    /**
     * This is a template entry inside a category. The collage store fills index from the
     * template's frame number, while the frame store always sets it to 0.
     */
    public static class FrameEntry
    {
        public long frameId;
        public long lastModified;
        public int  index;
    }

    /**
     * mode stays null and isNew stays false when the store finds no status node for the category.
     */
    public static class CategoryItem
    {
        public long                             categoryId;
        public TemplateCategoryStatus.CategoryMode   mode;
        public long                             lastModified;
        public boolean                          isNew;
    }

    /**
     * This is the per-type backing for the manager. setTree and setStatus replace the in-memory
     * state, while saveTree and saveStatus write it out.
     */
    interface CategoryStore
    {
        void saveTree();
        void saveStatus();
        void setTree(Object treeDesc);
        void setStatus(TemplateCategoryStatus status);
        long getStatusId();
        List<CategoryItem> listCategories(long categoryId);
        List<FrameEntry>   listFrames(long categoryId);
        CategoryItem       getCategory(long categoryId);
    }

    private final CategoryStores stores = new CategoryStores();

    private static class InstanceHolder
    {
        private static final CategoryManager instance = new CategoryManager();
    }

    public static CategoryManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Returns -1 when no status is loaded or when the type has no dedicated store.
     */
    public long getStatusId(CategoryType type)
    {
        return stores.storeFor(type).getStatusId();
    }

    public CategoryItem getCategory(CategoryType type, long categoryId)
    {
        return stores.storeFor(type).getCategory(categoryId);
    }

    public List<CategoryItem> listCategories(CategoryType type, long categoryId)
    {
        return stores.storeFor(type).listCategories(categoryId);
    }

    public List<FrameEntry> listFrames(CategoryType type, long categoryId)
    {
        return stores.storeFor(type).listFrames(categoryId);
    }

    public void saveStatus(CategoryType type)
    {
        stores.storeFor(type).saveStatus();
    }

    public void saveTree(CategoryType type)
    {
        stores.storeFor(type).saveTree();
    }

    public void setStatus(CategoryType type, TemplateCategoryStatus status)
    {
        stores.storeFor(type).setStatus(status);
    }

    public void setTree(CategoryType type, Object treeDesc)
    {
        stores.storeFor(type).setTree(treeDesc);
    }

}
