/*
 * Holds one saved step of an image session: its ImageState plus an ImageBufferWrapper that can be
 * moved to a file and back to free memory. swapState records where the buffer lives. swapOut
 * serializes it to path and drops it from memory, while swapIn, getWrapper and useWrapper reload
 * it on demand. release drops any memory copy, marks the state none and returns the path to the
 * caller.
 */
package com.renvivel.ycf.kernelctrl.status;

import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.pf.common.utility.Log;

import java.io.File;

public final class SessionState {
    // Where the image buffer currently lives: on disk, in memory, both, or released.
    private enum SwapState {
        file,
        memory,
        both,
        none
    }

    /**
     * The step number; a negative count names the file with _init instead of a number.
     */
    private final int count;
    private final ImageState imageState;
    private final String path;
    private ImageBufferWrapper wrapper;
    private SwapState swapState;

    public SessionState(SessionManager kernel, int count, ImageState state, ImageBufferWrapper wrapper, boolean isLarge) {
        if (state == null) {
            Log.i("SessionState", "[SessionState] state == null");
        }

        if (wrapper == null) {
            Log.i("SessionState", "[SessionState] wrapper == null");
        }

        this.count = count;
        this.imageState = state;

        // The path is built as session dir, imageId, optional _Large, then the count suffix. For
        // example, image 7, large, count 3 gives dir/7_Large_3, and count -1 gives dir/7_init.
        String path = kernel.getPath() + "/" + String.valueOf(state.imageId) + (isLarge ? "_Large" : "");

        if (this.count >= 0) {
            path += "_" + this.count;
        } else {
            path += "_init";
        }

        this.path = path;
        this.wrapper = wrapper;

        if (this.wrapper != null) {
            // The state keeps its own reference on the wrapper; releaseMemory later calls destroy
            // on it.
            this.wrapper.retain();
        }

        this.swapState = SwapState.memory;
    }

    /**
     * Drops the in-memory buffer and moves the state down one level: memory becomes none and both
     * becomes file. From file or none, only the wrapper field is cleared.
     */
    private void releaseMemory() {
        if (this.wrapper != null) {
            this.wrapper.destroy();
        }
        this.wrapper = null;

        if (this.swapState == SwapState.memory) {
            Log.i("SessionState", "[swapOut] mState = SwapState.none");

            this.swapState = SwapState.none;
        } else if (this.swapState == SwapState.both) {
            this.swapState = SwapState.file;
        } else {
            Log.v("SessionState", "[swapOut] Does not need to release memory, mState: " + this.swapState);
        }
    }

    /**
     * A swapped-out buffer is reloaded first, and if that reload fails the callback receives null.
     * No extra retain is taken, unlike in getWrapper.
     */
    public void useWrapper(final ResultCallback<ImageBufferWrapper, Void, Void> callback) {
        if (this.wrapper == null) {
            this.swapIn();
        }
        callback.onResult(this.wrapper);
    }

    /**
     * Adds one reference for the caller, who must release it, as getRenderResult does.
     */
    public ImageBufferWrapper getWrapper() {
        if (this.wrapper == null) {
            this.swapIn();
        }
        ImageBufferWrapper result = this.wrapper;
        if (result != null) {
            result.retain();
        }
        return this.wrapper;
    }

    /** The state's buffer as a RenderResult copy that the caller owns; null when it holds none. */
    public RenderResult getRenderResult() {
        final ImageBufferWrapper held = getWrapper();
        if (held == null) {
            return null;
        }
        final RenderResult copy = new RenderResult();
        copy.copyFrom(held);
        // Gives back the reference getWrapper added, once copyFrom has finished.
        held.release();
        return copy;
    }

    public ImageState getImageState() {
        return this.imageState;
    }

    public String release() {
        Log.d("SessionState", "[release] " + this.toString());

        // Both memory-holding states go through releaseMemory. Every state then ends as none, so
        // later swapIn calls return false.
        if (this.swapState == SwapState.both || this.swapState == SwapState.memory) {
            this.releaseMemory();
        }

        this.swapState = SwapState.none;
        return this.path;
    }

    public boolean swapIn() {
        Log.d("SessionState", "[swapIn] " + this.swapState);
        if (this.swapState == SwapState.memory) {
            Log.d("SessionState", "[swapIn] Already SwapState.memory");
            return true;
        } else if (this.swapState == SwapState.both) {
            Log.d("SessionState", "[swapIn] Already SwapState.both");
            return true;
        } else if (this.swapState == SwapState.none) {
            Log.i("SessionState", "[swapIn] mState == SwapState.none");
            return false;
        }

        // Only the file state reaches this point.
        ImageBufferWrapper imageBufferWrapper = ImageStateSerializer.deserialize(this.path);
        this.wrapper = imageBufferWrapper;

        if (this.wrapper == null) {
            Log.i("SessionState", "[swapIn] deserialization failed");
            return false;
        }

        // After a reload the state is memory, not both, so a later swapOut writes the file again.
        this.swapState = SwapState.memory;
        return true;
    }

    public boolean swapOut() {
        Log.d("SessionState", "[swapOut] " + this.swapState);
        if (this.swapState == SwapState.file) {
            Log.v("SessionState", "[swapOut] Already SwapState.file");
            return true;
        } else if (this.swapState == SwapState.both) {
            this.releaseMemory();
            return true;
        } else if (this.swapState == SwapState.none) {
            Log.i("SessionState", "[swapOut] mState == SwapState.none");
            return false;
        } else if (this.wrapper == null) {
            Log.i("SessionState", "[swapOut] mImageBufferWrapper == null");
            return false;
        }

        // Any existing file at path is deleted and recreated so the new serialized bytes replace
        // it.
        File file = new File(this.path);

        if (file.exists()) {
            Log.v("SessionState", "[swapOut] File already exists: " + this.path);
            try {
                file.delete();
            } catch (Exception e) {
                Log.e("SessionState", "[swapOut] File can not be deleted!!! path: " + this.path, e);
                return false;
            }
        }
        try {
            if (!file.createNewFile()) {
                Log.i("SessionState", "[swapOut] File can not be created: " + this.path);
                return false;
            }
        } catch (Exception e) {
            Log.e("SessionState", "[swapOut] File can not be created!!! path: " + this.path, e);
            return false;
        }
        if (!ImageStateSerializer.serialize(this.wrapper, file)) {
            Log.i("SessionState", "[swapOut] serialization failed");
            return false;
        }

        // Marking the state both first lets releaseMemory step it down to file, recording that the
        // buffer now lives only on disk.
        this.swapState = SwapState.both;
        this.releaseMemory();
        return true;
    }

    @Override
    public String toString() {
        String string = "ID: " + this.imageState.imageId + ", mCount: " + this.count + ", mState: " + this.swapState + ", mPath: " + this.path;

        return string;
    }

}
