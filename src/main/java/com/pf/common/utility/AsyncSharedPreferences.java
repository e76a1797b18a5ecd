/*
 * Wraps a SharedPreferences object so that submitted edits are visible to readers at once and
 * reach disk later on one background thread. An editor gathers edits in its own pending map, and
 * apply or commit moves them into an in-memory overlay map. Reads check the overlay before the
 * base preferences, treat a removal marker as absent, and ignore the base entirely after a clear.
 * A read-write lock guards the overlay and the cleared flag, so getters can run side by side while
 * submit installs a batch exclusively. A static cache keeps one wrapper per base object.
 */
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.AppContext;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureUtils;
import com.pf.common.objects.ObjectHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AsyncSharedPreferences
  implements PreferenceStore
{
  /**
   * Keyed by the SharedPreferences object itself, so every open of the same file yields the same
   * wrapper and all callers share one overlay. No eviction is configured, so a wrapper stays
   * cached for the life of the process.
   */
  private static final LoadingCache<SharedPreferences, AsyncSharedPreferences> instances = CacheBuilder.newBuilder().build(new CacheLoader<SharedPreferences, AsyncSharedPreferences>()
  {
    public AsyncSharedPreferences load(SharedPreferences base)
    {
      return new AsyncSharedPreferences(base);
    }
  });
  /**
   * One thread shared by every wrapper, so commits for all files run one at a time, in the order
   * they were queued.
   */
  private static final Executor executor = Executors.newSingleThreadExecutor(NamedThreadFactory.fixedNamed("AsyncSharedPreferences"));
  // Stored in the overlay for keys that were removed.
  private static final Object removedMarker = new Object();
  private final SharedPreferences base;
  // Once set, the overlay alone holds the values and the base is ignored.
  private boolean cleared;
  /**
   * Fair mode grants the lock roughly in arrival order, so a steady stream of readers cannot hold
   * off submit's write lock indefinitely.
   */
  private final ReadWriteLock lock = new ReentrantReadWriteLock(true);
  /**
   * Maps each edited key to its latest value or to removedMarker. Entries stay after the
   * background write finishes, so later reads of those keys still come from here and not from the
   * base.
   */
  private final Map<String, Object> overlay = new HashMap();
  private final Lock readLock = this.lock.readLock();
  private final Lock writeLock = this.lock.writeLock();

  private AsyncSharedPreferences(SharedPreferences base)
  {
    ObjectHelper.checkNotNullWithMessage(base, "basePreferences can't be null");
    this.base = base;
  }

  public static PreferenceStore open(Context context, String name, int mode)
  {
    SharedPreferences preferences = context.getSharedPreferences(name, mode);
    // getUnchecked builds the wrapper on first use. Android returns the same SharedPreferences
    // object for a given name within a process, so repeated opens share one wrapper.
    return (PreferenceStore)instances.getUnchecked(preferences);
  }

  public static PreferenceStore openDefault(String name, int mode)
  {
    return open(AppContext.get(), name, mode);
  }

  public final boolean contains(String key)
  {
    this.readLock.lock();
    try
    {
      // After a clear, only overlay keys that are not removal markers count, even though the base
      // may still hold old entries until the commit runs.
      if (this.cleared)
        return (this.overlay.containsKey(key)) && (this.overlay.get(key) != removedMarker);
      // Untouched keys fall through to the base. A key mapped to removedMarker reports false even
      // while the base still has it.
      if (!this.overlay.containsKey(key))
        return this.base.contains(key);
      if (this.overlay.get(key) != removedMarker)
        return true;
      return false;
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final Map<String, ?> getAll()
  {
    this.readLock.lock();
    Map<String, Object> result;
    try
    {
      if (this.cleared)
      {
        // removeAll with a singleton drops every value equal to the marker. Object's identity
        // equals means only the marker itself matches.
        result = new HashMap<String, Object>(this.overlay);
        result.values().removeAll(Collections.singleton(removedMarker));
      }
      else
      {
        // Starts from a copy of the base and lays the overlay over it, so an overlay removal hides
        // a base value. Example: base {a=1, b=2} with overlay {b=marker, c=3} gives {a=1, c=3}.
        result = new HashMap<String, Object>(this.base.getAll());
        Iterator<Map.Entry<String, Object>> iterator = this.overlay.entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry<String, Object> entry = iterator.next();
          String key = entry.getKey();
          Object value = entry.getValue();
          if (value != removedMarker)
            result.put(key, value);
          else
            result.remove(key);
        }
      }
    }
    finally
    {
      this.readLock.unlock();
    }
    return result;
  }

  public final PreferenceStore.PreferenceEditor edit()
  {
    // Each call returns a fresh editor with its own pending map. Nothing reaches readers until
    // apply or commit.
    return new PendingEditor();
  }

  public final boolean getBoolean(String key, boolean defValue)
  {
    this.readLock.lock();
    try
    {
      // Lookup order shared by every typed getter: after a clear only the overlay counts;
      // otherwise an overlay value wins, a removal marker yields defValue, and only untouched keys
      // are read from the base.
      if ((this.cleared) && (!this.overlay.containsKey(key)))
        return defValue;
      if (this.overlay.containsKey(key))
      {
        Object value = this.overlay.get(key);
        // If the key was staged with a different type, this cast throws ClassCastException.
        if (value != removedMarker)
          return ((Boolean)value).booleanValue();
        return defValue;
      }
      return this.base.getBoolean(key, defValue);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final float getFloat(String key, float defValue)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(key)))
        return defValue;
      if (this.overlay.containsKey(key))
      {
        Object value = this.overlay.get(key);
        if (value != removedMarker)
          return ((Float)value).floatValue();
        return defValue;
      }
      return this.base.getFloat(key, defValue);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final int getInt(String key, int defValue)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(key)))
        return defValue;
      if (this.overlay.containsKey(key))
      {
        Object value = this.overlay.get(key);
        if (value != removedMarker)
          return ((Integer)value).intValue();
        return defValue;
      }
      return this.base.getInt(key, defValue);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final long getLong(String key, long defValue)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(key)))
        return defValue;
      if (this.overlay.containsKey(key))
      {
        Object value = this.overlay.get(key);
        if (value != removedMarker)
          return ((Long)value).longValue();
        return defValue;
      }
      return this.base.getLong(key, defValue);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final String getString(String key, String defValue)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(key)))
        return defValue;
      if (this.overlay.containsKey(key))
      {
        Object value = this.overlay.get(key);
        if (value != removedMarker)
          return (String)value;
        return defValue;
      }
      return this.base.getString(key, defValue);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final Set<String> getStringSet(String key, Set<String> defValue)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(key)))
        return defValue;
      if (this.overlay.containsKey(key))
      {
        Object value = this.overlay.get(key);
        // Returns the ImmutableSet copy made at staging time, so callers cannot change the
        // overlay's set through it.
        if (value != removedMarker)
          return (Set)value;
        return defValue;
      }
      return this.base.getStringSet(key, defValue);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  /**
   * Change listeners are not supported; both registration methods throw
   * UnsupportedOperationException.
   */
  public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    throw new UnsupportedOperationException();
  }

  public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Writes one batch to the base preferences on the executor thread. It keeps the immutable
   * snapshot of the batch, so later overlay changes cannot alter what gets written.
   */
  private static final class CommitTask
    implements Callable<Boolean>
  {
    private final boolean clearFirst;
    private final Map<String, Object> edits;
    private final SharedPreferences preferences;

    CommitTask(SharedPreferences preferences, boolean clearFirst, Map<String, Object> edits)
    {
      this.preferences = preferences;
      this.clearFirst = clearFirst;
      this.edits = edits;
    }

    private static void applyEntry(SharedPreferences.Editor editor, Map.Entry<String, ?> entry)
    {
      String key = entry.getKey();
      Object value = entry.getValue();
      // There is a branch for each value type the stage methods can store. Anything else raises
      // AssertionError, which call catches and logs.
      if (value == AsyncSharedPreferences.removedMarker)
        editor.remove(key);
      else if ((value instanceof String))
        editor.putString(key, (String)value);
      else if ((value instanceof Set))
        editor.putStringSet(key, (Set)value);
      else if ((value instanceof Integer))
        editor.putInt(key, ((Integer)value).intValue());
      else if ((value instanceof Long))
        editor.putLong(key, ((Long)value).longValue());
      else if ((value instanceof Float))
        editor.putFloat(key, ((Float)value).floatValue());
      else if ((value instanceof Boolean))
        editor.putBoolean(key, ((Boolean)value).booleanValue());
      else
        throw new AssertionError();
    }

    private boolean commitEdits()
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      // An Android Editor applies clear before its puts, whatever the call order, so a cleared
      // batch still keeps its own new values.
      if (this.clearFirst)
        editor.clear();
      Iterator iterator = this.edits.entrySet().iterator();
      while (iterator.hasNext())
        applyEntry(editor, (Map.Entry)iterator.next());
      // commit writes synchronously on this executor thread and returns whether the write
      // succeeded.
      return editor.commit();
    }

    public Boolean call()
    {
      // Any failure, including AssertionError from applyEntry, is logged and reported as false, so
      // the future does not complete exceptionally.
      try
      {
        return Boolean.valueOf(commitEdits());
      }
      catch (Throwable e)
      {
        Log.e("AsyncSharedPreferences", "CommitCallable#call()", e);
      }
      return Boolean.FALSE;
    }
  }

  /**
   * Collects edits in pending under its own monitor, so staging from several threads is
   * serialized. The outer write lock is taken only in submit.
   */
  private final class PendingEditor
    implements PreferenceStore.PreferenceEditor
  {
    private final Map<String, Object> pending = new HashMap();
    private final Object monitor = new Object();
    /**
     * Set by clear and requestClear; the next submit reads it and resets it.
     */
    private boolean clearRequested;

    private PendingEditor()
    {
    }

    // Moves the pending edits into the overlay, then writes them to the base preferences in the background.
    private ListenableFuture<Boolean> submit()
    {
      boolean clearFirst;
      ImmutableMap<String, Object> edits;
      ListenableFutureTask<Boolean> task;
      // Locks are taken in the order write lock, then monitor. Staging methods take only the
      // monitor, so the two locks cannot deadlock.
      AsyncSharedPreferences.this.writeLock.lock();
      try
      {
        synchronized (this.monitor)
        {
          clearFirst = this.clearRequested;
          // A clear empties the overlay and sets cleared before this batch's edits are added, so
          // the batch's own values survive the clear.
          if (this.clearRequested)
          {
            AsyncSharedPreferences.this.overlay.clear();
            this.clearRequested = false;
            AsyncSharedPreferences.this.cleared = true;
          }
          // The immutable snapshot lets pending be emptied for reuse while the overlay and the
          // task keep their own entries.
          edits = ImmutableMap.<String, Object>copyOf(this.pending);
          AsyncSharedPreferences.this.overlay.putAll(edits);
          this.pending.clear();
        }
        // The task is queued while the write lock is held, so batches reach the executor in the
        // same order as their overlay updates; disk work still runs later on the executor thread.
        task = ListenableFutureTask.create(new AsyncSharedPreferences.CommitTask(AsyncSharedPreferences.this.base, clearFirst, edits));
        AsyncSharedPreferences.executor.execute(task);
      }
      finally
      {
        AsyncSharedPreferences.this.writeLock.unlock();
      }
      return task;
    }

    public void apply()
    {
      // Returns at once. Readers already see the edits, and the result of the disk write is
      // discarded.
      submit();
    }

    public SharedPreferences.Editor clear()
    {
      requestClear();
      return this;
    }

    public boolean commit()
    {
      // Blocks the caller until the background write finishes and returns its result, which is
      // false when CommitTask caught a failure.
      return FutureUtils.getUnchecked(submit()).booleanValue();
    }

    public SharedPreferences.Editor putBoolean(String key, boolean value)
    {
      stageBoolean(key, value);
      return this;
    }

    public SharedPreferences.Editor putFloat(String key, float value)
    {
      stageFloat(key, value);
      return this;
    }

    public SharedPreferences.Editor putInt(String key, int value)
    {
      stageInt(key, value);
      return this;
    }

    public SharedPreferences.Editor putLong(String key, long value)
    {
      stageLong(key, value);
      return this;
    }

    public SharedPreferences.Editor putString(String key, String value)
    {
      stageString(key, value);
      return this;
    }

    public SharedPreferences.Editor putStringSet(String key, Set value)
    {
      stageStringSet(key, value);
      return this;
    }

    public SharedPreferences.Editor remove(String key)
    {
      stageRemove(key);
      return this;
    }

    public PreferenceStore.PreferenceEditor requestClear()
    {
      synchronized (this.monitor)
      {
        this.clearRequested = true;
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageBoolean(String key, boolean value)
    {
      synchronized (this.monitor)
      {
        this.pending.put(key, Boolean.valueOf(value));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageFloat(String key, float value)
    {
      synchronized (this.monitor)
      {
        this.pending.put(key, Float.valueOf(value));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageInt(String key, int value)
    {
      synchronized (this.monitor)
      {
        this.pending.put(key, Integer.valueOf(value));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageLong(String key, long value)
    {
      synchronized (this.monitor)
      {
        this.pending.put(key, Long.valueOf(value));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageRemove(String key)
    {
      synchronized (this.monitor)
      {
        this.pending.put(key, AsyncSharedPreferences.removedMarker);
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageString(String key, String value)
    {
      synchronized (this.monitor)
      {
        // A null string is stored as a removal. This matches SharedPreferences, where putString
        // with null removes the key.
        this.pending.put(key, value == null ? AsyncSharedPreferences.removedMarker : value);
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageStringSet(String key, Set<String> value)
    {
      synchronized (this.monitor)
      {
        // Copies the set at staging time, so later changes to the caller's set do not reach the
        // overlay or the disk write. A null set means removal.
        this.pending.put(key, value != null ? ImmutableSet.copyOf(value) : AsyncSharedPreferences.removedMarker);
        return this;
      }
    }
  }
}
