/*
 * Enumerates template categories, each holding a fixed query key string, and lets COLLAGES and
 * FRAMES turn their category trees to and from JSON. For those two constants, toJson writes a tree
 * object as JSON, fromJson rebuilds the tree and also stores its category pairs in the archive
 * meta store, and the two file-name methods supply tree and status file names. Every other
 * constant uses the base methods, which return null or an empty string.
 */
package com.renvivel.ycf.database.more.types;

import com.renvivel.model.Model;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.CollageTemplate;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CollageListResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetFrameTreeResponse;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public enum CategoryType
{
    COLLAGES("CollageTemplateFirstQuery") {
        @Override
        public JSONObject toJson(final Object tree)
        {
            // Any argument that is not a CollageTree, null included, yields null, because
            // instanceof is false for null.
            return (tree instanceof CollageListResponse.CollageTree) ? ((CollageListResponse.CollageTree)tree).getJson() : null;
        }

        @Override
        public String getTreeFileName()
        {
            return "collagetree.txt";
        }
        @Override
        public String getStatusFileName()
        {
            return "collagestatus.txt";
        }
        @Override
        public Object fromJson(final JSONObject json)
        {
            // Parsing and the store insert share one try, so a malformed object or a failing
            // insert both end in the log below and a null result; the tree is returned only after
            // its pairs were inserted.
            try {
                CollageListResponse.CollageTree tree = new CollageListResponse.CollageTree(json);
                // TreeMap keeps the Long keys in ascending order, so the pairs reach
                // insertCategoryPairs sorted by key.
                TreeMap<Long, ArrayList<CollageTemplate.CategoryPair>> collages = new TreeMap<>();
                tree.collectCollages(collages, (long)-1);
                ArchiveDatabaseManager.getArchiveMetaStore().insertCategoryPairs(collages);
                return tree;
            }
            catch (Throwable e){
                Log.e("CategoryType", "create collage status from json failed.", e);
            }
            return null;
        }
    },
    EFFECTS("EffectTemplateFirstQuery"),
    FRAMES("FrameTemplateFirstQuery") {
        @Override
        public JSONObject toJson(final Object tree)
        {
            // A non-FrameTree argument, null included, gives null instead of a JSON object.
            return (tree instanceof GetFrameTreeResponse.FrameTree) ? Model.toJsonObject((GetFrameTreeResponse.FrameTree) tree) : null;
        }

        @Override
        public String getTreeFileName()
        {
            return "frametree.txt";
        }
        @Override
        public String getStatusFileName()
        {
            return "framestatus.txt";
        }
        @Override
        public Object fromJson(final JSONObject json)
        {
            // Nothing here catches failures, so an exception from Model.fromJson, addFramesToMap
            // or the insert reaches the caller rather than producing null.
            GetFrameTreeResponse.FrameTree tree = Model.fromJson(GetFrameTreeResponse.FrameTree.class, json);
            TreeMap<Long, ArrayList<CollageTemplate.CategoryPair>> frames = new TreeMap<>();
            tree.addFramesToMap(frames, (long)-1);
            ArchiveDatabaseManager.getArchiveMetaStore().insertCategoryPairs(frames);
            return tree;
        }
    },
    IMAGECHEFS("SceneTemplateFirstQuery"),
    BUBBLETEXT(""),
    FUN_STICKER_16TO9("fun_sticker_16to9"),
    FUN_STICKER_HD("fun_sticker_hd"),
    CUTOUTFUN("CutoutFunTemplateFirstQuery"),
    CUTOUTARTISTIC("CutoutArtisticTemplateFirstQuery"),
    NONE("none");

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final String queryKey;

    public String getQueryKey()
    {
        return queryKey;
    }

    CategoryType(String queryKey)
    {
        this.queryKey = queryKey;
    }

    /**
     * These defaults apply to every constant without its own body: no JSON form, empty file names
     * and no parsed tree.
     */
    public JSONObject toJson(final Object tree)
    {
        return null;
    }

    public String getTreeFileName()
    {
        return "";
    }
    public String getStatusFileName()
    {
        return "";
    }
    public Object fromJson(final JSONObject json)
    {
        return null;
    }
}
