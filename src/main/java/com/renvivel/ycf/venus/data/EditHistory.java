/*
 * Keeps five HistoryEntry slots (snapshot, base, current, undo and redo) and an enabled flag. Each
 * setter stores the result of the entry's own copy(), and each getter returns a further copy(), or
 * null for an empty slot. The copy constructor duplicates every slot in the same way and keeps the
 * flag.
 */
package com.renvivel.ycf.venus.data;

public class EditHistory {

	public static abstract class HistoryEntry {

		public boolean visible;

		public abstract HistoryEntry copy();

	}	
	
	private boolean enabled;
	
	private HistoryEntry snapshot;

	private HistoryEntry baseState;

	private HistoryEntry currentState;
	
	private HistoryEntry undoState;
	
	private HistoryEntry redoState;

	/**
	 * Calls in.copy() without a null check, so passing null throws NullPointerException; none of
	 * the setters can clear a slot back to null.
	 */
	public void setUndoState(HistoryEntry in) {
		undoState = in.copy();
	}

	public void setRedoState(HistoryEntry in) {
		redoState = in.copy();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSnapshot(HistoryEntry entry) {
		snapshot = entry.copy();
	}

    public void setBaseState(HistoryEntry entry) {
        baseState = entry.copy();
    }
    
    public void setCurrentState(HistoryEntry entry) {
        currentState = entry.copy();
    }
	
	/**
	 * Empty slots come back as null. A filled slot yields a fresh copy() on each call, so changing
	 * what is returned does not change the stored entry.
	 */
	public HistoryEntry getUndoState() {
		return undoState != null ? undoState.copy() : null;
	}
	
	public HistoryEntry getRedoState() {
		return redoState != null ? redoState.copy() : null;
	}

	public HistoryEntry getSnapshot() {
		return snapshot != null ? snapshot.copy(): null;
	}

    public HistoryEntry getBaseState() {
        return baseState != null ? baseState.copy(): null;
    }
    
    public HistoryEntry getCurrentState() { 
        return currentState != null ? currentState.copy(): null;
    }   

    /**
     * Starts enabled, with every slot null until its setter is called.
     */
    public EditHistory() {
        this.enabled = true;
    }

    /**
     * The source history must not be null. Each of its non-null slots is copied through copy().
     */
    public EditHistory(EditHistory copy) { 
    	this.snapshot = copy.snapshot != null ? copy.snapshot.copy() : null;
    	this.baseState = copy.baseState != null ? copy.baseState.copy() : null;
        this.currentState = copy.currentState != null ? copy.currentState.copy() : null;
        this.undoState = copy.undoState != null ? copy.undoState.copy() : null;
        this.redoState = copy.redoState != null ? copy.redoState.copy() : null;
        this.enabled = copy.enabled;
    }
}
