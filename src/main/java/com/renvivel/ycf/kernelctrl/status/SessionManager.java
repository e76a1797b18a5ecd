/*
 * Keeps the undo and redo history of edits to one image as an initial state, a list of later
 * states and a step counter that marks which one is current. init sets the base state. saveState
 * drops any redo tail and appends a new state. undo and redo only move the counter over the list,
 * swapping out the states they leave and, when enabled, handing the new current buffer to the view
 * engine. Methods that touch the history are synchronized on the manager, and most first pass
 * isInitialized, which resets the manager when its fields disagree.
 */
package com.renvivel.ycf.kernelctrl.status;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.status.ImageStateChangedEvent.ActionDirection;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.widgetpool.panel.preset.ColorGroup;
import com.renvivel.ycf.widgetpool.panel.preset.PaletteState;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SessionManager {

    private static final String TAG = "SessionManager";

    protected final long imageId;
    /**
     * Built as files dir + "/session" + postfix + "/" + imageId; for example, postfix "" and id 42
     * give <files>/session/42. The directory is created in the constructor and deleted by
     * deleteSession.
     */
    protected final String sessionPath;
    /**
     * Number of steps applied after the initial state. -1 means not initialized, 0 means the
     * initial state is current, and n means stateList.get(n - 1) is current; entries at index
     * count and beyond form the redo tail.
     */
    private int count;

    private List<SessionState> stateList;
    /**
     * When non-null, getCurrentState returns it instead of the counter's state; undo moves it into
     * tempStateBackup and redo moves it back, and neither moves count.
     */
    private ImageState tempState;
    private ImageState tempStateBackup;

    private SessionState initState;

    /**
     * One worker thread, so tasks submitted through getExecutor run one at a time in submission
     * order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Whether undo, redo and saveState push the current buffer to the view engine.
     */
    private boolean notifyViewEngine = true;
    /**
     * Passed to every SessionState; it also skips the init event and makes saveState swap the new
     * state out at once.
     */
    private boolean immediateMode = false;

    SessionManager(long imageId, String fileNamePostfix) {
        this.imageId = imageId;
        sessionPath = Globals.getFilesDirPath() + "/session" + fileNamePostfix + "/" + imageId;
        FileUtils2.ensureDirectory(sessionPath);

        reset();
    }

    SessionManager(long imageId, String fileNamePostfix, boolean notifyViewEngine, boolean immediateMode) {
        this.imageId = imageId;
        sessionPath = Globals.getFilesDirPath() + "/session" + fileNamePostfix + "/" + imageId;
        FileUtils2.ensureDirectory(sessionPath);

        reset();
        this.notifyViewEngine = notifyViewEngine;
        this.immediateMode = immediateMode;
    }

    /**
     * On an existing list, removeTail(0) releases every entry and sets count to 0, so callers such
     * as reset must set count afterwards; on first use it only creates the list.
     */
    private synchronized void clearStates() {
        if (null != stateList) {
            removeTail(0);
        } else {
            stateList = new ArrayList<>();
        }
        tempState = null;
        tempStateBackup = null;
    }

    private synchronized void clearRedoHistory() {
        logStateDebug("[clearRedoHistory] ");

        tempState = null;
        tempStateBackup = null;
        // Cuts the list at index count, so count stays the same while everything redo could have
        // restored is released.
        removeTail(count);

        logStateDebug("[clearRedoHistory] ");
    }

    private synchronized SessionState fetchInitState() {
        logStateDebug("[getInitState] ");
        if (isInitialized() == false) {
            Log.i(TAG, "[getInitState] Not initialized. ");
            return null;
        }
        return initState;
    }

    /**
     * Initialized means count >= 0 and initState set. If count is -1 but some state is still held,
     * or count >= 0 without initState, the fields are out of step, so reset empties them before
     * this returns false.
     */
    private synchronized boolean isInitialized() {
        final int size = stateList.size();
        if (count <= -1) {
            if (initState != null || size != 0 || tempState != null || tempStateBackup != null) {
                Log.i(TAG, "[isInitialized] State is not sync. ");
                logStateInfo("[isInitialized] ");
                reset();
            }
            return false;
        }
        if (null == initState) {
            Log.i(TAG, "[isInitialized] State is not sync. mInitState == null");
            logStateInfo("[isInitialized] ");
            reset();
            return false;
        }
        return true;
    }

    private synchronized void logStateInfo(String tag) {
        Log.i(TAG, tag + "mCount: " + count + ", size: " + stateList.size());
    }

    private synchronized void logStateDebug(String tag) {
        Log.d(TAG, tag + "mCount: " + count + ", size: " + stateList.size());
    }

    /**
     * Swaps out the state being left, then steps back; for example, with count 3, stateList[2] is
     * swapped out and stateList[1] becomes current.
     */
    private synchronized void moveBackward() {
        Log.d(TAG, "[moveBackward] begin");
        getCurrState().swapOut();
        count--;
        Log.d(TAG, "[moveBackward] end");
    }

    /**
     * Swaps out the initial state and the state current before the step, then advances; with count
     * 0 the initial state is both, so stateList[0] becomes current after it is swapped out.
     */
    private synchronized void moveForward() {
        Log.d(TAG, "[moveForward] begin");
        getInitialState().swapOut();
        getCurrState().swapOut();
        count++;
        Log.d(TAG, "[moveForward] end");
    }

    /**
     * After undo or redo moved count: the view engine gets the current state's image, as saveState
     * gives it a new state's, when this manager tells it (notifyViewEngine).
     */
    private synchronized void handCurrentStateToViewEngine() {
        if (this.notifyViewEngine) {
            final ImageBufferWrapper buffer = getCurrState().getWrapper();
            ViewEngine.getInstance().setImageBuffer(this.imageId, buffer);
            // The wrapper taken from the state is released once the view engine has been given it.
            if (buffer != null) {
                buffer.release();
            }
        }
    }

    /**
     * Releases every entry from index to the end, truncates the list there and sets count to
     * index. A negative index is treated as 0, which clears the whole list; the result is always
     * true.
     */
    private synchronized boolean removeTail(int index) {
        final int size = stateList.size();
        Log.d(TAG, "[removeTail] mCount: " + count + ", size: " + size + ", index: " + index);
        if (index < 0) {
            Log.i(TAG, "[removeTail] force begin to be 0: " + index);
            index = 0;
        }

        final List<SessionState> suspects = stateList.subList(index, size);
        final List<String> suspectPaths = new ArrayList<>(suspects.size());
        for (final SessionState suspect : suspects) {
            final String path = suspect.release();
            if (null == path) {
                Log.i(TAG, "[removeTail] path == null");
                continue;
            }
            suspectPaths.add(path);
        }

        stateList = stateList.subList(0, index);
        count = index;

        return true;
    }

    /**
     * Marks the ends of a run of states that carry palette groups. A new state with groups after
     * one without a palette is marked dirty as the run's start, which getBestFaces searches for. A
     * new state without a palette after one with groups locks the earlier one as the run's end;
     * null input does nothing.
     */
    private synchronized void updateBestFaceStartEnd(ImageState orgState, ImageState curState) {
        if(orgState == null || curState == null) {
            return;
        }

        PaletteState orgPaletteState = orgState.getPaletteState();
        PaletteState curPaletteState = curState.getPaletteState();
        if (null == orgPaletteState && null != curPaletteState && null != curPaletteState.getGroups()) {
            //previous sate not has best face, set current state as start
            Log.d(TAG, "updateBestFaceStartEnd, previus is null, set current as START");
            curPaletteState.setDirty(true);
            //Set start
        }
        if (null == curPaletteState && null != orgPaletteState && null != orgPaletteState.getGroups()) {
            //current sate not has best face, set previous state as end
            Log.d(TAG, "updateBestFaceStartEnd, currnet is null, set previous as END");
            //Set end
            orgPaletteState.setLocked(true);
        }
    }

    /**
     * True when getBestFaces finds at least one group.
     */
    public synchronized boolean hasBestFaces()  {
        Collection<ColorGroup> bestFaces = getBestFaces();
        return (bestFaces != null && bestFaces.size() > 0);
    }

    /**
     * count is set last because clearStates leaves it at 0.
     */
    protected synchronized void reset() {
        if (null != initState) {
            initState.release();
            initState = null;
        }
        clearStates();
        count = -1;
    }

    /**
     * Collects the palette groups of the latest run of states, from its dirty start up to the
     * current step, and returns an empty collection when the current state has no groups.
     */
    public synchronized Collection<ColorGroup> getBestFaces() {
        Collection<ColorGroup> bestFaces = new ArrayList<>();
        int startPaletteIndex = -1;
        if (getCurrentState() == null || getCurrentState().getPaletteState() == null || getCurrentState().getPaletteState().getGroups() == null) {
            return bestFaces;
        }

        List<PaletteState> paletteStateList = new ArrayList<>();
        // Only applied steps 1..count are read, so the initial state and the redo tail are left
        // out; a step without an ImageState is recorded as null.
        for (int i = 0; i < count; i++) {
            final SessionState sessionState = stateList.get(i);
            if (sessionState.getImageState() != null) {
                paletteStateList.add(sessionState.getImageState().getPaletteState());
            } else {
                paletteStateList.add(null);
            }
        }
        //Search from last one, null means end, dirty is start
        for (int index = paletteStateList.size() - 1; index >= 0; index--) {
            if (paletteStateList.get(index) == null || paletteStateList.get(index).getGroups() == null) {
                startPaletteIndex = -1;
                break;
            }
            if (paletteStateList.get(index).isDirty()) {
                startPaletteIndex = index;
                break;
            }
        }
        // Example: palettes [P0, P1 dirty, P2] scan P2 and then P1, so start is 1 and the groups
        // of P1 and P2 are returned. [P0 dirty, null, P2] stops at index 1 and returns nothing, as
        // does a run with no dirty entry.
        if(startPaletteIndex != -1 && startPaletteIndex <= paletteStateList.size()-1) {
            for (int index = startPaletteIndex; index < paletteStateList.size(); index++) {
                bestFaces.addAll(paletteStateList.get(index).getGroups());
            }
        }

        return bestFaces;
    }

    /** The number of steps saved after the initial state; -1 before init. */
    public synchronized int getCurrentStep() {
        return count;
    }

    public SessionState getInitialState() {
        return fetchInitState();
    }

    /**
     * Maps count to an entry: -1 gives null, 0 the initial state and n stateList.get(n - 1). It
     * ignores tempState and does not call isInitialized.
     */
    public synchronized SessionState getCurrState() {
        logStateDebug("[getCurrState] ");

        if (count == -1) {
            return null;
        } else if (count == 0) {
            return initState;
        } else {
            return stateList.get(count - 1);
        }
    }

    /**
     * Unlike getCurrState, this prefers tempState and returns null when isInitialized fails.
     */
    public synchronized ImageState getCurrentState() {
        if (!isInitialized()) {
            Log.i(TAG, "[getCurrentState] Not initialized. ");
            return null;
        }

        ImageState info;
        if (tempState != null) {
            Log.d(TAG, "[getCurrentState] return mTemporaryStateInfo");
            info = tempState;
        } else {
            Log.d(TAG, "[getCurrentState] return _getCurrState()");
            info = getCurrState().getImageState();
        }
        return info;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public String getPath() {
        return sessionPath;
    }

    /**
     * Returns the image states of steps 1..count only, leaving out the initial state and any redo
     * tail; Math.max keeps the capacity at 0 when count is -1.
     */
    public synchronized Collection<ImageState> getStates() {
        final List<ImageState> list = new ArrayList<>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            final SessionState runtime = stateList.get(i);
            list.add(runtime.getImageState());
        }
        return list;
    }

    /**
     * Works only on an uninitialized manager and returns false otherwise; null arguments are only
     * logged.
     */
    public synchronized boolean init(ImageState stateInfo, ImageBufferWrapper srcBuffer) {
        Log.d(TAG, "[init] ");
        if (stateInfo == null) {
            Log.i(TAG, "[init] stateInfo == null");
        }
        if (srcBuffer == null) {
            Log.i(TAG, "[init] srcBuffer == null");
        }

        if (isInitialized()) {
            Log.i(TAG, "[init] Has already been initialized. ");
            return false;
        }

        // count is still -1 here, so the initial SessionState gets index -1, while each saved
        // state gets its list index.
        initState = new SessionState(this, count, stateInfo, srcBuffer, this.immediateMode);

        count = 0;

        if(!this.immediateMode) {
            final ImageStateChangedEvent event = new ImageStateChangedEvent(stateInfo.imageId, initState, null, ActionDirection.init);
            StatusManager.getInstance().dispatchImageState(event);
        }

        return true;
    }

    /**
     * A backed-up temporary state counts as redoable even before the initialization check;
     * otherwise redo needs entries past count.
     */
    public synchronized boolean isAbleRedo() {
        if (null != tempStateBackup) {
            Log.d(TAG, "[isAbleRedo] true: mTemporaryStateInfoBackup != null");
            return true;
        }

        if (!isInitialized()) {
            Log.d(TAG, "[isAbleRedo] false: !this.isInitialized()");
            return false;
        }

        if (stateList.size() > count) {
            Log.d(TAG, "[isAbleRedo] true: mStateList.size(): " + stateList.size() + ", mCount: " + count);
            return true;
        }

        Log.d(TAG, "[isAbleRedo] false: mStateList.size(): " + stateList.size() + ", mCount: " + count);
        return false;
    }

    public synchronized boolean isAbleUndo() {
        if (!isInitialized()) {
            return false;
        }
        Log.d(TAG, "[isAbleUndo] mCount: " + count);
        // Undo needs at least one applied step, because the initial state itself cannot be undone.
        return count > 0;
    }

    protected synchronized ImageStateChangedEvent redo() {
        final ActionDirection direction = ActionDirection.redo;

        if (!isInitialized()) {
            Log.i(TAG, "[_redo] Not initialized. ");
            return null;
        }

        // Restores a temporary state that undo set aside and returns null, leaving count where it
        // is.
        if (null != tempStateBackup) {
            // mTemporaryStateInfoBackup may not be null
            // after undo always discards temporary state
            tempState = tempStateBackup;
            tempStateBackup = null;
            Log.i(TAG, "[_redo] Unexpected redo mTemporaryStateInfoBackup");
            return null;
        }

        // normal redo mTemporaryStateInfoBackup == null

        final int size = stateList.size();
        if (count < size) {
            Log.d(TAG, "[_redo] redo mStateList");
            logStateDebug("[_redo] ");

            // previous is read before moveForward so the event carries both the state left and the
            // new current one.
            final SessionState previous = getCurrState();
            moveForward();
            handCurrentStateToViewEngine();

            Log.d(TAG, "[_redo] redo mStateList");
            logStateDebug("[_redo] ");
            return new ImageStateChangedEvent(imageId, getCurrState(), previous, direction);
        }

        Log.i(TAG, "[_redo] Unable to redo.");
        logStateInfo("[_redo] ");
        return null;
    }

    /**
     * Not synchronized itself: reset takes the lock, then the whole session directory is deleted.
     */
    public void deleteSession() {
        reset();
        FileUtils2.deleteRecursively(new File(sessionPath));
    }

    /**
     * Saves a new state after the current one and drops the redo history.
     * @param stateInfo ImageState to build runtime
     * @param srcBuffer source buffer of the state
     */
    public synchronized boolean saveState(final ImageState stateInfo, final ImageBufferWrapper srcBuffer) {
        Log.d(TAG, "[saveState] begin");
        if (stateInfo == null) {
            Log.i(TAG, "[saveState] stateInfo == null");
        }
        if (srcBuffer == null) {
            Log.i(TAG, "[saveState] srcBuffer == null");
        }
        if (srcBuffer != null && srcBuffer.getImageBuffer() == null) {
            Log.i(TAG, "[saveState] cBuffer == null");
        }

        if (!isInitialized()) {
            Log.i(TAG, "[saveState] Not initialized. ");
            return false;
        }

        // Runs before the append, so saving after an undo discards the undone states; for example,
        // count 1 with size 3 releases entries 1 and 2.
        clearRedoHistory();

        if (null != tempState) {
            Log.i(TAG, "[saveState] Unexpected, mTemporaryStateInfo != null");
            return false;
        }
        // Compares against the state current before the append, so the palette run marks fall
        // between the old and the new state.
        updateBestFaceStartEnd(getCurrentState(), stateInfo);
        // count is the new state's list index here, since the list was just cut to count entries.
        final SessionState runtime = new SessionState(this, count, stateInfo, srcBuffer, this.immediateMode);
        Log.d(TAG, "[saveState] mStateList.add(state);");
        stateList.add(runtime);
        Log.d(TAG, "[saveState] begin moveForward()");
        moveForward();
        Log.d(TAG, "[saveState] end moveForward()");
        logStateDebug("[saveState] ");

        if(this.notifyViewEngine) {
            Globals.logWithCaller("[SessionManager][saveState] imageId=" + this.imageId);
            // The caller's buffer is handed over directly, not through
            // handCurrentStateToViewEngine, so it is not released here.
            ViewEngine.getInstance().setImageBuffer(this.imageId, srcBuffer);
        }

        if(this.immediateMode) {
            runtime.swapOut();
        }

        Log.d(TAG, "[saveState] end");

        return true;
    }

    protected synchronized ImageStateChangedEvent undo() {
        final ActionDirection direction = ActionDirection.undo;
        if (!isInitialized()) {
            Log.i(TAG, "[_undo] Not initialized. ");
            return null;
        }

        if (null != tempState) {
            // Undo not started from normal state, to discard temporary state.
            Log.i(TAG, "[_undo] undo mTemporaryStateInfo");
            // Keeps the temporary state in tempStateBackup so a following redo can bring it back;
            // count does not move and null is returned.
            tempStateBackup = tempState;
            tempState = null;
            Log.i(TAG, "[_undo] Unexpected undo mTemporaryStateInfo");
            return null;
        }

        if (count > 0) {
            Log.d(TAG, "[_undo] undo mStateList");
            logStateDebug("[_undo] ");

            final SessionState previous = getCurrState();
            moveBackward();
            handCurrentStateToViewEngine();

            return new ImageStateChangedEvent(imageId, getCurrState(), previous, direction);
        }

        Log.i(TAG, "[_undo] Unable to undo.");
        logStateInfo("[_undo] ");
        return null;
    }
}
