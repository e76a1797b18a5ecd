/*
 * Keeps runnables in a deque and runs them last-in, first-out, removing each one before it runs.
 */
package com.pf.common.utility;

import java.util.ArrayDeque;
import java.util.Deque;

public final class RunnableStack
{
  private final Deque<Entry> mEntries = new ArrayDeque();

  public boolean isEmpty()
  {
    return this.mEntries.isEmpty();
  }

  public void runLast()
  {
    // removeLast throws NoSuchElementException on an empty deque, so check isEmpty first. The
    // entry is removed before it runs, so a runnable that throws is still popped.
    this.mEntries.removeLast().mRunnable.run();
  }

  private static class Entry
  {
    private int mId;
    private Runnable mRunnable;

    public String toString()
    {
      return "Entry [mId=" + this.mId + ", mRunnable=" + this.mRunnable + "]";
    }
  }
}
