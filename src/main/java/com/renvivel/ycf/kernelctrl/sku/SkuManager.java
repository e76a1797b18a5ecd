package com.renvivel.ycf.kernelctrl.sku;

import com.pf.common.utility.Log;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.sku.SkuItem;
import com.renvivel.ycf.database.typemetadata.ArchiveSyncStore;
import com.renvivel.ycf.database.typemetadata.PresetSource;
import com.renvivel.ycf.database.typemetadata.TypeMetadata;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetSkusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetSkusTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceDataCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SKUs (makeup products) of each type. The server status names, per SKU type, when its list
 * last changed; a type whose list changed since the last download is fetched again (GetSkusTask
 * refreshes the SKU cache of the archive database), and the SKU lists are read from that cache.
 */
public final class SkuManager {
    private static final String TAG = "SkuManager";
    /** Preference key prefix of the last-modified time of a type's downloaded SKU list. */
    private static final String LAST_MODIFIED_KEY = "SKU_LAST_MODIFIED_";

    private static final SkuManager instance = new SkuManager();

    private SkuManager() {
    }

    public static SkuManager getInstance() {
        return instance;
    }

    /**
     * Downloads the SKU lists of the types whose last-modified time in the status is newer than
     * the one downloaded before. A null status (the status request failed) or one without SKU
     * statuses changes nothing: the cached SKUs stay in use.
     */
    public void updateStatus(StatusResponse status) {
        final List<TypeMetadata> skuStatuses = status != null ? status.getSkuStatuses() : null;
        if (skuStatuses == null) {
            Log.d(TAG, "[updateStatus] no SKU status, cached SKUs stay");
            return;
        }
        final List<TypeMetadata> changed = new ArrayList<>();
        final List<String> changedTypes = new ArrayList<>();
        for (TypeMetadata typeStatus : skuStatuses) {
            if (typeStatus.getLastModified() > PreferenceHelper.getLong(LAST_MODIFIED_KEY + typeStatus.getType(), 0)) {
                changed.add(typeStatus);
                changedTypes.add(typeStatus.getType());
            }
        }
        if (changed.isEmpty()) {
            return;
        }
        NetworkManager.getInstance().enqueueTask(new GetSkusTask(changedTypes, true, false, new GetSkusTask.SkusCallback() {
            @Override
            public void onResult(GetSkusResponse result) {
                // Only a completed download moves the types' times on, so a failed one is retried
                // with the next status.
                for (TypeMetadata typeStatus : changed) {
                    PreferenceHelper.putLong(LAST_MODIFIED_KEY + typeStatus.getType(), typeStatus.getLastModified());
                }
            }

            @Override
            public void onError(TaskFailure error) {
                Log.e(TAG, "[updateStatus] GetSkusTask error: " + error);
            }

            @Override
            public void onCancel(Void cancel) {
                Log.d(TAG, "[updateStatus] GetSkusTask cancel");
            }
        }));
    }

    /** The ids of the cached SKUs of this type offered now (empty when none or unreadable). */
    public List<Long> getSkuIds(String type) {
        final List<Long> ids = new ArrayList<>();
        final ArchiveSyncStore store = ArchiveDatabaseManager.getArchiveSyncStore();
        final Collection<PresetSource> sources = store != null ? store.getSources(type, System.currentTimeMillis()) : null;
        if (sources != null) {
            for (PresetSource source : sources) {
                ids.add(source.getId());
            }
        }
        return ids;
    }

    /** The cached SKU of this type and id, or null. */
    public SkuItem getSkuItem(String type, long skuId) {
        final ArchiveSyncStore store = ArchiveDatabaseManager.getArchiveSyncStore();
        final PresetSource source = store != null ? store.getSource(type, skuId) : null;
        if (source == null) {
            return null;
        }
        try {
            return new SkuItem(source.getJson());
        } catch (Exception e) {
            Log.e(TAG, "[getSkuItem] " + e);
            return null;
        }
    }

    /**
     * The localized texts of an SKU's name. The SKU answer carries one display name only
     * (PresetSource.getName), so no localized text is known: the texts are empty, and the caller
     * shows the SKU's own name.
     */
    public BestFaceDataCenter.LocalizedText getSkuText(String type, String guid) {
        return new BestFaceDataCenter.LocalizedText();
    }
}
