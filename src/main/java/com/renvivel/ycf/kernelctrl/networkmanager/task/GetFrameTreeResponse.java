/*
 * Parses a tree of frame categories after BaseResponse confirms an OK status. It then flattens the
 * tree into a map from each frame's tid to the (category, parent) pairs that frame appears under,
 * and stores the map through ArchiveDatabaseManager's archive meta store. The walk starts at
 * FrameTree and recurses through FrameCategory.subCategoryList, with each level passing its own
 * categoryId down as the parent id.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.model.Model;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.CollageTemplate.CategoryPair;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.util.ArrayList;
import java.util.TreeMap;

public class GetFrameTreeResponse extends BaseResponse {
    private FrameTree tree;

    /**
     * rootId is the parent id recorded for top-level categories; with a null rootId nothing is
     * added, but the empty map is still passed to insertCategoryPairs.
     */
    public GetFrameTreeResponse(final String rawResponse, final Long rootId) {
        super(rawResponse);

        if (status != NetworkManager.ResponseStatus.OK) {
            tree = null;
            return;
        }

        tree = Model.fromJson(FrameTree.class, rawResponse);
        // A TreeMap keeps the tids in ascending order when the pairs are handed to the store.
        final TreeMap<Long, ArrayList<CategoryPair>> tidCategoryMap = new TreeMap<>();
        tree.addFramesToMap(tidCategoryMap, rootId);
        ArchiveDatabaseManager.getArchiveMetaStore().insertCategoryPairs(tidCategoryMap);
    }

    public FrameTree getTree() {
        return this.tree;
    }

    public static class FrameTree extends Model {
        public String status;
        public ArrayList<FrameCategory> frameTree;

        public FrameTree() {
            this.frameTree = new ArrayList<FrameCategory>();
        }

        public void addFramesToMap(final TreeMap<Long, ArrayList<CategoryPair>> map, final Long rootId) {
            if (map == null || rootId == null) {
                return;
            }

            for (final FrameCategory frameCategory : this.frameTree) {
                if (frameCategory != null) {
                    frameCategory.addFramesToMap(map, rootId);
                }
            }
        }
    }

    public static class FrameCategory extends Model {
        public Long categoryId;
        public Long lastModified;
        public ArrayList<Frame> frames;

        public ArrayList<FrameCategory> subCategoryList;

        /**
         * Adds (categoryId, rootId) to the list for each frame's tid, creating the list on first
         * use, then recurses with this category as the parent. Example: rootId 5 and category 10
         * holding tid 7, whose subcategory 11 also holds tid 7, yields 7 -> [(10,5), (11,10)].
         * Frames without a tid are skipped, and a null categoryId stops the recursion at the
         * children because they receive a null rootId.
         */
        protected void addFramesToMap(final TreeMap<Long, ArrayList<CategoryPair>> map, final Long rootId) {
            if (map == null || rootId == null) {
                return;
            }

            for (final Frame frame : this.frames) {
                if (frame != null) {
                    if (frame.tid == null) {
                        continue;
                    }
                    final long tid = frame.tid;

                    ArrayList<CategoryPair> categoryPairList = map.get(tid);
                    if (categoryPairList == null) {
                        categoryPairList = new ArrayList<>();
                        map.put(tid, categoryPairList);
                    }

                    categoryPairList.add(new CategoryPair(this.categoryId, rootId));
                }
            }

            for (final FrameCategory subCategory : this.subCategoryList) {
                if (subCategory != null) {
                    subCategory.addFramesToMap(map, this.categoryId);
                }
            }
        }
    }

    public static class Frame extends Model {
        public Long tid;
        public Long lastModified;
    }
}
