/*
 * Loads face-distortion models into a fixed number of slots shared with a host filter, and keeps
 * per-slot on/off flags in sync with that filter. setupModel maps each entry's file into memory,
 * and the host's venusConfig turns the buffer into intermediate bytes that go to the filter for
 * the same slot. On any failure, every slot is fixed off and the feature is disabled. enableSlot
 * and disableSlot then change one slot and push the whole flag array to the filter. setupModel
 * must run before the slot methods, since slots hold null until then.
 */
package com.renvivel.ycf.funcam;

import android.text.TextUtils;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.google.common.io.Files;
import com.renvivel.ycf.venus.MutableInteger;
import com.pf.common.utility.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public final class FaceDistortionHelper
{
    /**
     * Calls into host.venusConfig are made under its lock, and flag pushes to the filter are made
     * under host.owner.
     */
    private final StickerFilterHolder host;
    private final int slotCount;
    private final SlotState[] slots;
    /**
     * getEnabledFlags returns this same array and the filter receives it too; syncEnabledFlags
     * rewrites it in place.
     */
    private final boolean[] enabledFlags;

    static final class ModelEntry
    {
        final String path;
        final boolean enabled;

        ModelEntry()
        {
            this("", true);
        }

        ModelEntry(String path, boolean enabled)
        {
            this.path = path;
            this.enabled = enabled;
        }
    }

    FaceDistortionHelper(StickerFilterHolder host)
    {
        this.host = host;
        slotCount = host.stickerCount;
        slots = new SlotState[slotCount];
        enabledFlags = new boolean[slotCount];
    }

    /**
     * Has no effect on a slot created as fixed.
     */
    void disableSlot(int slot)
    {
        slots[slot].setEnabled(false);
        syncEnabledFlags();
    }

    void enableSlot(int slot)
    {
        slots[slot].setEnabled(true);
        syncEnabledFlags();
    }

    boolean[] getEnabledFlags()
    {
        return enabledFlags;
    }

    private void disableFaceDistortion()
    {
        syncEnabledFlags();
        host.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION, false);
    }

    private void enableFaceDistortion()
    {
        syncEnabledFlags();
        host.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION, true);
    }

    /**
     * Returns null for an empty path or when mapping fails, and fillSlots treats that as an empty
     * slot.
     */
    private static ByteBuffer mapFile(ModelEntry input)
    {
        String path = input.path;
        if (TextUtils.isEmpty(path))
        {
            return null;
        }

        try
        {
            return Files.map(new File(path));
        }
        catch (Throwable th)
        {
            Log.w("FaceDistortionHelper", "Files.map() failed.", th);
            return null;
        }
    }

    private int getIntermediateSize()
    {
        MutableInteger integer = new MutableInteger();
        synchronized (host.venusConfig)
        {
            if (!host.venusConfig.getFaceDistortionIntermediateSize(integer))
            {
                throw new RuntimeException("get intermediate size failed");
            }
        }

        return integer.value;
    }

    /**
     * Expects at least slotCount entries, indexed by slot. A shorter list makes get throw, and
     * setupModel catches that like any other failure.
     */
    private void fillSlots(List<ModelEntry> list)
    {
        if (list.isEmpty())
        {
            throw new IllegalArgumentException("empty list");
        }

        int intermediateSize = getIntermediateSize();

        boolean noValidBufferYet = true;
        for (int slot = 0; slot < slotCount; slot++)
        {
            ByteBuffer buffer = mapFile(list.get(slot));
            if (buffer != null)
            {
                noValidBufferYet = false;
                // An entry marked disabled becomes a toggleable slot that starts enabled; an
                // enabled entry becomes a fixed, always-enabled slot.
                slots[slot] = SlotState.create(!list.get(slot).enabled, true);
                // Each slot gets a fresh array of the intermediate size, filled by
                // setFaceDistortionModel and then passed to the filter.
                byte[] bytes = new byte[intermediateSize];
                synchronized (host.venusConfig)
                {
                    host.venusConfig.setFaceDistortionModel(buffer, bytes, slot);
                }

                host.filter.setDistortionModel(bytes, slot);
            }
            else
            {
                // Unloaded slots are fixed off, so enableSlot cannot turn them on.
                slots[slot] = SlotState.create(false, false);
            }
        }

        // Fails only when every slot is empty; a single loaded slot is enough.
        if (noValidBufferYet)
        {
            throw new IllegalStateException("no valid buffer been set");
        }
    }

    private void syncEnabledFlags()
    {
        for (int slot = 0; slot < slotCount; slot++)
        {
            enabledFlags[slot] = slots[slot].isEnabled();
        }

        synchronized (host.owner)
        {
            host.filter.setModelEnabledFlags(enabledFlags);
        }
    }

    void setupModel(List<ModelEntry> list)
    {
        try
        {
            fillSlots(list);
            enableFaceDistortion();
        }
        catch (Throwable th)
        {
            Log.e("FaceDistortionHelper", "setupModel failed", th);
            // A partial load is undone by replacing every slot with a fixed-off one before the
            // feature is disabled.
            for (int slot = 0; slot < slotCount; slot++)
            {
                slots[slot] = SlotState.create(false, false);
            }

            disableFaceDistortion();
        }
    }

    private static abstract class SlotState
    {
        public abstract boolean isEnabled();
        public abstract void setEnabled(boolean flag);

        public static SlotState create(boolean toggleable, boolean enabled)
        {
            // ToggleSlot keeps a changeable flag, while FixedSlot ignores setEnabled.
            return toggleable ? new ToggleSlot(enabled) : new FixedSlot(enabled);
        }

        private static final class ToggleSlot extends SlotState
        {
            private boolean enabled;

            @Override
            public boolean isEnabled()
            {
                return enabled;
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                this.enabled = enabled;
            }

            private ToggleSlot(boolean enabled)
            {
                this.enabled = enabled;
            }
        }

        private static final class FixedSlot extends SlotState
        {
            private final boolean enabled;

            @Override
            public boolean isEnabled()
            {
                return enabled;
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                // state is fixed, ignored
            }

            private FixedSlot(boolean enabled)
            {
                this.enabled = enabled;
            }
        }
    }
}
