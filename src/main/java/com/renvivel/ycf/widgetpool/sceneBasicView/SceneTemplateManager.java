package com.renvivel.ycf.widgetpool.sceneBasicView;

import com.torletro.roma.entity.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The scene templates as the full scene panel lists them, over SceneTemplateRepository: the
 * bundled catalog (getDefaultItems) and the downloaded templates (recentItems, shown first and
 * deletable), each with its folder path and its "new" flag.
 */
public class SceneTemplateManager {

    /**
     * A scene item as the full panel shows it: with its folder and its "new" flag (the repository's
     * downloaded mark, which ScenePanel clears once the item is applied). The adapter shares it with
     * ScenePanel's SceneItems.
     */
    public static class TemplateItem extends SceneTemplateRepository.SceneItem {
        /** The template's folder; null for templates that need no files (XML catalog). */
        public String path;
        public boolean isNew;

        public TemplateItem(long id, String path, Template template, boolean isNew) {
            super(id, template != null ? template.getVersion() : 0, isNew, template);
            this.path = path;
            this.isNew = isNew;
        }
    }

    private static class SingletonHolder {
        private static final SceneTemplateManager INSTANCE = new SceneTemplateManager();
    }

    public static SceneTemplateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final SceneTemplateRepository repository = SceneTemplateRepository.getInstance();

    /** The downloaded templates, newest first as the repository lists them; see getDefaultItems. */
    public List<TemplateItem> recentItems = new ArrayList<TemplateItem>();

    private SceneTemplateManager() {
    }

    /**
     * The catalog templates. It also rebuilds recentItems from the repository's downloaded
     * templates; a downloaded template whose downloaded mark is still set is new.
     */
    public List<TemplateItem> getDefaultItems() {
        repository.refreshItems();
        List<TemplateItem> recent = new ArrayList<TemplateItem>();
        for (SceneTemplateRepository.SceneItem item : repository.items) {
            recent.add(new TemplateItem(item.itemId, pathOf(item.template), item.template, item.downloaded));
        }
        recentItems = recent;

        List<TemplateItem> defaults = new ArrayList<TemplateItem>();
        for (SceneTemplateRepository.SceneItem item : repository.getItems()) {
            defaults.add(new TemplateItem(item.itemId, pathOf(item.template), item.template, false));
        }
        return defaults;
    }

    /** A template can be applied while its folder is still on disk. */
    public boolean isAvailable(String path) {
        return path == null || new File(path).exists();
    }

    /** Stores the "new" flag of a downloaded template (new = flagged in the repository). */
    public void setNew(long id, boolean isNew) {
        if (id < 0) {
            return;
        }
        repository.setFlagged(id, isNew);
        for (TemplateItem item : recentItems) {
            if (item.itemId == id) {
                item.isNew = isNew;
                item.downloaded = isNew;
            }
        }
    }

    /**
     * Deletes the downloaded template at position of recentItems (the repository lists its
     * downloaded items in the same order).
     */
    public void removeRecentItem(Integer position) {
        if (position == null || position < 0 || position >= recentItems.size()) {
            return;
        }
        recentItems.remove(position.intValue());
        repository.removeItem(position);
    }

    private static String pathOf(Template template) {
        return template != null ? template.getImagePath() : null;
    }
}
