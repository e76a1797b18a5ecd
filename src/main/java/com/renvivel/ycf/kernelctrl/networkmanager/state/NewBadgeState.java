/*
 * Tracks which content areas hold items the user has not seen, so that new badges can be shown.
 * For fixed areas it keeps the server's highest tid per data type, the highest tid seen per view,
 * and a new flag per item. For template categories it keeps the same three values under string
 * keys made from a badge name and a category id. updateFromStatus raises server values and turns
 * on flags where the server value is ahead of the seen value. The mark and clear methods lower
 * those flags, and every update is also written to PreferenceHelper.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.state;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplateCategoryStatus;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.HashMap;

public final class NewBadgeState
{
    private final NetworkManager networkManager;

    /**
     * The constructor fills these three maps for every constant, so a lookup by a non-null
     * constant always finds a value.
     */
    private final HashMap<BadgeDataType, Long> serverMaxTids;
    private final HashMap<BadgeViewType, Long> seenMaxTids;
    private final HashMap<BadgeItemType, Boolean> itemNewFlags;

    /**
     * Keyed by strings such as TemplateCategory_12. Entries exist only for keys that
     * loadDynamicBadge has read or that clearDynamicBadge has created.
     */
    private final HashMap<String, Long> serverMaxIds;
    private final HashMap<String, Long> seenMaxIds;
    private final HashMap<String, Boolean> dynamicNewFlags;

    public enum DynamicBadgeName
    {
        TemplateCategory,
        TemplatePreview,
    }

    public enum BadgeViewType
    {
        NoticeView,
        EffectView,
        FrameView,
        CollageView,
        ImageChefView,
        BubbleView,
        FunSticker16To9,
    }

    private static String seenMaxTidKey(BadgeViewType type)
    {
        return "NewBadgeState.Seen_MAX_TID(" + type + ")";
    }

    private static String seenMaxIdKey(String badgeKey)
    {
        return "NewBadgeState.Seen_MAX_ID(" + badgeKey + ")";
    }

    public enum BadgeItemType
    {
        MoreItem,
        NoticeItem,
        ExtrasItem,
        EffectItem,
        FrameItem,
        CollageItem,
        ImageChefItem,
        BubbleItem,
        CutoutItem,
        FunSticker16To9,
    }

    /**
     * This shares a prefix with newPrefKey. CollageItem gives NewBadgeState.IS_NEW(CollageItem),
     * while a dynamic key gives NewBadgeState.IS_NEW(TemplateCategory_12), which differs by its
     * underscore and id.
     */
    private static String itemPrefKey(BadgeItemType type)
    {
        return "NewBadgeState.IS_NEW(" + type + ")";
    }

    private static String newPrefKey(String badgeKey)
    {
        return "NewBadgeState.IS_NEW(" + badgeKey + ")";
    }

    // Static data type for server data
    private enum BadgeDataType
    {
        Notice,
        Effect,
        Frame,
        Collage,
        ImageChef,
        Bubble,
        FunSticker16To9,
    }

    private static String serverMaxTidKey(BadgeDataType type)
    {
        return "NewBadgeState.Server_MAX_TID(" + type + ")";
    }

    private static String serverMaxIdKey(String badgeKey)
    {
        return "NewBadgeState.Server_MAX_ID(" + badgeKey + ")";
    }

    /**
     * TemplateCategory with id 12 gives TemplateCategory_12, and TemplatePreview for the same
     * category gets its own separate key.
     */
    private static String badgeKey(DynamicBadgeName badge, String database)
    {
        return badge + "_" + database;
    }

    public NewBadgeState(NetworkManager networkManager)
    {
        this.networkManager = networkManager;
        serverMaxTids = new HashMap<>();
        seenMaxTids = new HashMap<>();
        itemNewFlags = new HashMap<>();

        serverMaxIds = new HashMap<>();
        seenMaxIds = new HashMap<>();
        dynamicNewFlags = new HashMap<>();

        // Missing preferences default to 0 for tids and false for flags, so a first run starts
        // with nothing seen and nothing new.
        for (BadgeDataType type : BadgeDataType.values())
        {
            serverMaxTids.put(type, PreferenceHelper.getLong(serverMaxTidKey(type), 0L));
        }
        for (BadgeViewType type : BadgeViewType.values())
        {
            seenMaxTids.put(type, PreferenceHelper.getLong(seenMaxTidKey(type), 0L));
        }
        for (BadgeItemType type : BadgeItemType.values())
        {
            itemNewFlags.put(type, PreferenceHelper.getBoolean(itemPrefKey(type), false));
        }
        Log.v("NewBadgeState", "constructed");
    }

    // --- ID data type

    private void loadDynamicBadge(DynamicBadgeName badge, long id)
    {
        // This replaces the in-memory entries with values read from preferences. Every in-memory
        // update also writes to preferences, so reloading keeps the current state.
        String badgeKey = badgeKey(badge, String.valueOf(id));

        long serverMaxId = PreferenceHelper.getLong(serverMaxIdKey(badgeKey), 0L);
        serverMaxIds.put(badgeKey, serverMaxId);

        long seenMaxId = PreferenceHelper.getLong(seenMaxIdKey(badgeKey), 0L);
        seenMaxIds.put(badgeKey, seenMaxId);

        boolean isNew = PreferenceHelper.getBoolean(newPrefKey(badgeKey), false);
        dynamicNewFlags.put(badgeKey, isNew);
    }

    public long getSeenMaxId(DynamicBadgeName badge, long id)
    {
        String badgeKey = badgeKey(badge, String.valueOf(id));
        // A key that was never loaded gives 0 and an info log.
        Long seenMaxId = seenMaxIds.get(badgeKey);
        if (seenMaxId != null)
            return seenMaxId;
        Log.i("NewBadgeState", Joiner.on("")
                .useForNull("null")
                .join(Arrays.asList("id is null, type: ", badgeKey)));
        return 0L;
    }

    private boolean setServerMaxId(DynamicBadgeName badge, long id, long newValue)
    {
        String badgeKey = badgeKey(badge, String.valueOf(id));

        // An unloaded key refuses the update, and values only rise. With 10 stored, a new value of
        // 8 logs and returns false, while 15 is stored and returns true.
        Long oldValue = serverMaxIds.get(badgeKey);
        if (oldValue == null)
            return false;
        if (oldValue == newValue)
            return false;
        if (oldValue > newValue)
        {
            Log.i("NewBadgeState", "oldValue > newValue");
            return false;
        }

        serverMaxIds.put(badgeKey, newValue);
        PreferenceHelper.putLong(serverMaxIdKey(badgeKey), newValue);
        return true;
    }

    public boolean isDynamicNew(DynamicBadgeName badge, long id)
    {
        String badgeKey = badgeKey(badge, String.valueOf(id));

        // A key that was never loaded reads as not new.
        if(!dynamicNewFlags.containsKey(badgeKey)){
            return false;
        }

        return dynamicNewFlags.get(badgeKey);
    }

    public void clearDynamicBadge(DynamicBadgeName badge, long id)
    {
        String badgeKey = badgeKey(badge, String.valueOf(id));

        // This works on an unloaded key too, creating a false entry both in memory and in
        // preferences.
        dynamicNewFlags.put(badgeKey, false);
        PreferenceHelper.putBoolean(newPrefKey(badgeKey), false);
    }

    public void markDynamicSeen(DynamicBadgeName badge, long id)
    {
        String badgeKey = badgeKey(badge, String.valueOf(id));

        // An unloaded key records nothing, because there is no server value to copy into the seen
        // value.
        Long serverMaxId = serverMaxIds.get(badgeKey);

        if (serverMaxId != null) // The server value must exist
        {
            seenMaxIds.put(badgeKey, serverMaxId);
            PreferenceHelper.putLong(seenMaxIdKey(badgeKey), serverMaxId);
        }
    }

    // --- TID data type

    private static BadgeDataType dataTypeOf(BadgeViewType type)
    {
        // Every BadgeViewType constant maps to a data type, so null comes back only for a null
        // argument.
        if (type == BadgeViewType.CollageView)
            return BadgeDataType.Collage;
        if (type == BadgeViewType.EffectView)
            return BadgeDataType.Effect;
        if (type == BadgeViewType.FrameView)
            return BadgeDataType.Frame;
        if (type == BadgeViewType.NoticeView)
            return BadgeDataType.Notice;
        if (type == BadgeViewType.ImageChefView)
            return BadgeDataType.ImageChef;
        if (type == BadgeViewType.BubbleView)
            return BadgeDataType.Bubble;
        if (type == BadgeViewType.FunSticker16To9)
            return BadgeDataType.FunSticker16To9;
        return null;
    }

    public long getSeenMaxTid(BadgeViewType type)
    {
        Long seenMaxTid = seenMaxTids.get(type);
        if (seenMaxTid != null)
            return seenMaxTid;
        Log.i("NewBadgeState", Joiner.on("")
                .useForNull("null")
                .join(Arrays.asList("id is null, type: ", type)));
        return 0L;
    }

    private boolean setServerMaxTid(BadgeDataType type, long newValue)
    {
        // Every data type has an entry from the constructor. The same rise-only rule as
        // setServerMaxId applies: an equal or lower value returns false.
        long oldValue = serverMaxTids.get(type);

        if (oldValue == newValue)
            return false;

        if (oldValue > newValue)
        {
            Log.i("NewBadgeState", "oldValue > newValue");
            return false;
        }

        serverMaxTids.put(type, newValue);
        PreferenceHelper.putLong(serverMaxTidKey(type), newValue);
        return true;
    }

    // --- Item type

    public boolean isItemNew(BadgeItemType type)
    {
        // The constructor filled every item type, so this lookup has a value for any constant.
        return itemNewFlags.get(type);
    }

    public void clearItemBadge(BadgeItemType type)
    {
        itemNewFlags.put(type, false);
        PreferenceHelper.putBoolean(itemPrefKey(type), false);
    }

    public void markViewSeen(BadgeViewType viewType)
    {
        BadgeDataType dataType = dataTypeOf(viewType);
        // This copies the server tid into the seen tid, so updateItemBadge finds nothing new until
        // the server tid rises again. The item flag itself is left as is and needs clearItemBadge.
        long serverMaxTid = serverMaxTids.get(dataType);

        seenMaxTids.put(viewType, serverMaxTid);
        PreferenceHelper.putLong(seenMaxTidKey(viewType), serverMaxTid);
    }

    // Update server data from status response,
    // then update the dynamic badges of the collage and frame template categories.
    public void updateFromStatus(StatusResponse status)
    {
        // needReset collects whether any server value rose. Changes in the fixed areas recompute
        // item badges right away, and category changes add to it later.
        boolean needReset = false;

        // Update core values
        long collageVer = status.getCollageVersion();
        needReset |= setServerMaxTid(BadgeDataType.Collage, collageVer);

        long effectVer = status.getCategoryVersion(CategoryType.EFFECTS);
        needReset |= setServerMaxTid(BadgeDataType.Effect, effectVer);

        long frameVer = status.getCategoryVersion(CategoryType.FRAMES);
        needReset |= setServerMaxTid(BadgeDataType.Frame, frameVer);

        long noticeVer = status.getNoticeVersion();
        needReset |= setServerMaxTid(BadgeDataType.Notice, noticeVer);

        long imageChefVer = status.getCategoryVersion(CategoryType.IMAGECHEFS);
        needReset |= setServerMaxTid(BadgeDataType.ImageChef, imageChefVer);

        long bubbleVer = status.getCategoryVersion(CategoryType.BUBBLETEXT);
        needReset |= setServerMaxTid(BadgeDataType.Bubble, bubbleVer);

        long funStickerVer = status.getCategoryVersion(CategoryType.FUN_STICKER_16TO9);
        needReset |= setServerMaxTid(BadgeDataType.FunSticker16To9, funStickerVer);

        // Item badges are recomputed only when some fixed tid rose. Otherwise flags stay as they
        // are, including one that was cleared while its view's seen tid is still behind.
        if (needReset)
        {
            updateItemBadges();
        }

        // Update dynamic badges
        TemplateCategoryStatus[] categoryStatuses = {
                status.getCategoryStatus(CategoryType.COLLAGES),
                status.getCategoryStatus(CategoryType.FRAMES)
        };

        for (TemplateCategoryStatus categoryStatus : categoryStatuses)
        {
            // A status without collage or frame category data is skipped.
            if (categoryStatus == null)
                continue;
            for (TemplateCategoryStatus.Category category : categoryStatus.getCategories().values())
            {
                // New data from server
                long catMaxId = getMaxTreeId(category);
                long catId = category.getCategoryId();

                // Update the new data into local states
                loadDynamicBadge(DynamicBadgeName.TemplateCategory, catId);
                // Loading first makes the key present, so setServerMaxId can succeed. The result
                // is kept in catUpdate because a second call with the same value would return
                // false, so needReset and the badge update must share this one result.
                boolean catUpdate = setServerMaxId(DynamicBadgeName.TemplateCategory, catId, catMaxId);   // Do not merge two lines!
                needReset |= catUpdate;
                if (catUpdate)
                {
                    updateDynamicBadge(DynamicBadgeName.TemplateCategory, catId);
                }

                // TemplatePreview tracks the same category maximum under its own key, so it can be
                // seen and cleared separately from TemplateCategory.
                loadDynamicBadge(DynamicBadgeName.TemplatePreview, catId);
                boolean templateUpdate = setServerMaxId(DynamicBadgeName.TemplatePreview, catId, catMaxId);  // Do not merge two lines!
                needReset |= templateUpdate;
                if (templateUpdate)
                {
                    updateDynamicBadge(DynamicBadgeName.TemplatePreview, catId);
                }
            }
        }

        if (needReset)
        {
            // Listeners are notified at most once per status, after all item and category badges
            // have been recomputed.
            networkManager.notifyResetListeners();
        }
    }

    private void updateDynamicBadge(DynamicBadgeName badge, long database)
    {
        String badgeKey = badgeKey(badge, String.valueOf(database));
        // updateFromStatus loads this key just before calling here, so the lookup has a value. A
        // flag that is already on stays on until clearDynamicBadge.
        if (dynamicNewFlags.get(badgeKey))
        {
            return; // No need to compare
        }

        long seenMaxId = seenMaxIds.get(badgeKey);
        long serverMaxId = serverMaxIds.get(badgeKey);

        // A server maximum of 40 against a seen value of 35 turns the flag on. After
        // markDynamicSeen both are 40, so no flag turns on until the server value rises.
        boolean isNew = serverMaxId > seenMaxId;

        if (isNew)
        {
            dynamicNewFlags.put(badgeKey, true);
            PreferenceHelper.putBoolean(newPrefKey(badgeKey), true);
        }
    }

    // Get the recursive max TID from a dynamic category.
    private long getMaxTreeId(TemplateCategoryStatus.Category category)
    {
        // A category with its own positive max tid uses it and does not visit its children.
        // Otherwise the largest child result wins: own value 0 with children at 7 and 12 gives 12,
        // and no children returns the own value.
        long catMaxId = category.getMaxTid();
        if (catMaxId > 0)
            return catMaxId;

        for (TemplateCategoryStatus.Category child : category.getSubCategories().values())
        {
            long childMaxId = getMaxTreeId(child);
            if (childMaxId > catMaxId)
            {
                catMaxId = childMaxId;
            }
        }
        return catMaxId;
    }

    // Update the item badges, then propagate their new flags to the Extras and More items
    private void updateItemBadges()
    {
        updateItemBadge(BadgeItemType.CollageItem, BadgeViewType.CollageView);
        updateItemBadge(BadgeItemType.EffectItem, BadgeViewType.EffectView);
        updateItemBadge(BadgeItemType.FrameItem, BadgeViewType.FrameView);
        updateItemBadge(BadgeItemType.ImageChefItem, BadgeViewType.ImageChefView);
        updateItemBadge(BadgeItemType.NoticeItem, BadgeViewType.NoticeView);
        updateItemBadge(BadgeItemType.BubbleItem, BadgeViewType.BubbleView);
        updateItemBadge(BadgeItemType.FunSticker16To9, BadgeViewType.FunSticker16To9);

        boolean isCollageNew = itemNewFlags.get(BadgeItemType.CollageItem);
        boolean isEffectNew = itemNewFlags.get(BadgeItemType.EffectItem);
        boolean isFrameNew = itemNewFlags.get(BadgeItemType.FrameItem);

        boolean isExtrasNew = itemNewFlags.get(BadgeItemType.ExtrasItem);

        // Extras rolls up Collage, Effect and Frame. More then rolls up Extras, read again after
        // it may have just been set, and Notice. A new Frame therefore turns on Frame, Extras and
        // More in one pass, while ImageChef, Bubble and FunSticker16To9 affect neither.
        if (!isExtrasNew && (isCollageNew || isEffectNew || isFrameNew)) // Extras was false
        {
            itemNewFlags.put(BadgeItemType.ExtrasItem, true);
            PreferenceHelper.putBoolean(itemPrefKey(BadgeItemType.ExtrasItem), true);
        }

        boolean isExtrasNewNow = itemNewFlags.get(BadgeItemType.ExtrasItem);
        boolean isNoticeNew = itemNewFlags.get(BadgeItemType.NoticeItem);

        boolean isMoreNew = itemNewFlags.get(BadgeItemType.MoreItem);

        if (!isMoreNew && (isExtrasNewNow || isNoticeNew)) // More was false
        {
            itemNewFlags.put(BadgeItemType.MoreItem, true);
            PreferenceHelper.putBoolean(itemPrefKey(BadgeItemType.MoreItem), true);
        }
    }

    private void updateItemBadge(BadgeItemType itemType, BadgeViewType viewType)
    {
        if (itemNewFlags.get(itemType))   // Current state is true already
        {
            return;
        }

        // The view's seen tid is compared with its data type's server tid. Seen 5 against server 9
        // turns the item on, and equal values leave it off.
        long seenMaxTid = seenMaxTids.get(viewType);
        long serverMaxTid = serverMaxTids.get(dataTypeOf(viewType));

        boolean isNew = serverMaxTid > seenMaxTid;

        if (isNew)
        {
            itemNewFlags.put(itemType, true);
            PreferenceHelper.putBoolean(itemPrefKey(itemType), true);
        }
    }

}
