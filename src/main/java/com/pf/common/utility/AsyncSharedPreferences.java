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

/**
 * Reads see staged edits at once through an in-memory overlay, while the writes reach the base
 * SharedPreferences later on a background thread. Change listeners are not supported.
 */
public final class AsyncSharedPreferences
  implements PreferenceStore
{
  /**
   * One wrapper per base instance, never evicted, so every editor for the same preferences object
   * shares one overlay. Context.getSharedPreferences returns the same object for the same name
   * within a process.
   */
  private static final LoadingCache<SharedPreferences, AsyncSharedPreferences> instances = CacheBuilder.newBuilder().build(new CacheLoader<SharedPreferences, AsyncSharedPreferences>()
  {
    public AsyncSharedPreferences load(SharedPreferences paramAnonymousSharedPreferences)
    {
      return new AsyncSharedPreferences(paramAnonymousSharedPreferences);
    }
  });
  /**
   * A single thread runs commit tasks one at a time in the order they were queued, so a later
   * batch never reaches the base before an earlier one.
   */
  private static final Executor executor = Executors.newSingleThreadExecutor(NamedThreadFactory.fixedNamed("AsyncSharedPreferences"));
  // Stored in the overlay for keys that were removed.
  private static final Object removedMarker = new Object();
  private final SharedPreferences base;
  // Once set, the overlay alone holds the values and the base is ignored.
  private boolean cleared;
  /**
   * Fair ordering keeps a steady stream of readers from starving submit, which needs the write
   * lock.
   */
  private final ReadWriteLock lock = new ReentrantReadWriteLock(true);
  /**
   * Holds every value staged since this wrapper was created. Entries leave it only on a clear, so
   * reads keep returning the staged value even after the base has been written.
   */
  private final Map<String, Object> overlay = new HashMap();
  private final Lock readLock = this.lock.readLock();
  private final Lock writeLock = this.lock.writeLock();

  private AsyncSharedPreferences(SharedPreferences paramSharedPreferences)
  {
    ObjectHelper.checkNotNullWithMessage(paramSharedPreferences, "basePreferences can't be null");
    this.base = paramSharedPreferences;
  }

  public static PreferenceStore open(Context paramContext, String paramString, int paramInt)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(paramString, paramInt);
    return (PreferenceStore)instances.getUnchecked(localSharedPreferences);
  }

  public static PreferenceStore openDefault(String paramString, int paramInt)
  {
    return open(AppContext.get(), paramString, paramInt);
  }

  /**
   * Lookup order: after a clear only the overlay counts; otherwise an overlay entry wins over the
   * base, and a removal marker means absent.
   */
  public final boolean contains(String paramString)
  {
    this.readLock.lock();
    try
    {
      if (this.cleared)
        return (this.overlay.containsKey(paramString)) && (this.overlay.get(paramString) != removedMarker);
      if (!this.overlay.containsKey(paramString))
        return this.base.contains(paramString);
      if (this.overlay.get(paramString) != removedMarker)
        return true;
      return false;
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  /**
   * Returns a fresh map built under the read lock, so the caller may modify it without touching
   * the overlay. Overlay entries replace base values and removal markers delete them.
   */
  public final Map<String, ?> getAll()
  {
    this.readLock.lock();
    Map<String, Object> localMap;
    try
    {
      if (this.cleared)
      {
        localMap = new HashMap<String, Object>(this.overlay);
        localMap.values().removeAll(Collections.singleton(removedMarker));
      }
      else
      {
        localMap = new HashMap<String, Object>(this.base.getAll());
        Iterator<Map.Entry<String, Object>> localIterator = this.overlay.entrySet().iterator();
        while (localIterator.hasNext())
        {
          Map.Entry<String, Object> localEntry = localIterator.next();
          String str = localEntry.getKey();
          Object localObject = localEntry.getValue();
          if (localObject != removedMarker)
            localMap.put(str, localObject);
          else
            localMap.remove(str);
        }
      }
    }
    finally
    {
      this.readLock.unlock();
    }
    return localMap;
  }

  public final PreferenceStore.PreferenceEditor edit()
  {
    return new PendingEditor();
  }

  /**
   * A key staged with a different type throws ClassCastException at the cast; the other typed
   * getters behave the same way.
   */
  public final boolean getBoolean(String paramString, boolean paramBoolean)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(paramString)))
        return paramBoolean;
      if (this.overlay.containsKey(paramString))
      {
        Object localObject = this.overlay.get(paramString);
        if (localObject != removedMarker)
          return ((Boolean)localObject).booleanValue();
        return paramBoolean;
      }
      return this.base.getBoolean(paramString, paramBoolean);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final float getFloat(String paramString, float paramFloat)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(paramString)))
        return paramFloat;
      if (this.overlay.containsKey(paramString))
      {
        Object localObject = this.overlay.get(paramString);
        if (localObject != removedMarker)
          return ((Float)localObject).floatValue();
        return paramFloat;
      }
      return this.base.getFloat(paramString, paramFloat);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final int getInt(String paramString, int paramInt)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(paramString)))
        return paramInt;
      if (this.overlay.containsKey(paramString))
      {
        Object localObject = this.overlay.get(paramString);
        if (localObject != removedMarker)
          return ((Integer)localObject).intValue();
        return paramInt;
      }
      return this.base.getInt(paramString, paramInt);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final long getLong(String paramString, long paramLong)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(paramString)))
        return paramLong;
      if (this.overlay.containsKey(paramString))
      {
        Object localObject = this.overlay.get(paramString);
        if (localObject != removedMarker)
          return ((Long)localObject).longValue();
        return paramLong;
      }
      return this.base.getLong(paramString, paramLong);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  public final String getString(String paramString1, String paramString2)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(paramString1)))
        return paramString2;
      if (this.overlay.containsKey(paramString1))
      {
        Object localObject = this.overlay.get(paramString1);
        if (localObject != removedMarker)
          return (String)localObject;
        return paramString2;
      }
      return this.base.getString(paramString1, paramString2);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  /**
   * A set staged through this wrapper comes back as the immutable copy made in stageStringSet, so
   * callers cannot modify it.
   */
  public final Set<String> getStringSet(String paramString, Set<String> paramSet)
  {
    this.readLock.lock();
    try
    {
      if ((this.cleared) && (!this.overlay.containsKey(paramString)))
        return paramSet;
      if (this.overlay.containsKey(paramString))
      {
        Object localObject = this.overlay.get(paramString);
        if (localObject != removedMarker)
          return (Set)localObject;
        return paramSet;
      }
      return this.base.getStringSet(paramString, paramSet);
    }
    finally
    {
      this.readLock.unlock();
    }
  }

  /**
   * Always throws UnsupportedOperationException, as does the unregister method below.
   */
  public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener paramOnSharedPreferenceChangeListener)
  {
    throw new UnsupportedOperationException();
  }

  public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener paramOnSharedPreferenceChangeListener)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Writes one batch to the base preferences on the executor thread. The edits map is the
   * immutable copy taken in submit, so the editor can be reused while this runs.
   */
  private static final class CommitTask
    implements Callable<Boolean>
  {
    private final boolean clearFirst;
    private final Map<String, Object> edits;
    private final SharedPreferences preferences;

    CommitTask(SharedPreferences paramSharedPreferences, boolean paramBoolean, Map<String, Object> paramMap)
    {
      this.preferences = paramSharedPreferences;
      this.clearFirst = paramBoolean;
      this.edits = paramMap;
    }

    /**
     * The removal marker is checked first, by identity. Only the types the stage methods produce
     * are handled; anything else raises AssertionError.
     */
    private static void applyEntry(SharedPreferences.Editor paramEditor, Map.Entry<String, ?> paramEntry)
    {
      String str = paramEntry.getKey();
      Object localObject = paramEntry.getValue();
      if (localObject == AsyncSharedPreferences.removedMarker)
        paramEditor.remove(str);
      else if ((localObject instanceof String))
        paramEditor.putString(str, (String)localObject);
      else if ((localObject instanceof Set))
        paramEditor.putStringSet(str, (Set)localObject);
      else if ((localObject instanceof Integer))
        paramEditor.putInt(str, ((Integer)localObject).intValue());
      else if ((localObject instanceof Long))
        paramEditor.putLong(str, ((Long)localObject).longValue());
      else if ((localObject instanceof Float))
        paramEditor.putFloat(str, ((Float)localObject).floatValue());
      else if ((localObject instanceof Boolean))
        paramEditor.putBoolean(str, ((Boolean)localObject).booleanValue());
      else
        throw new AssertionError();
    }

    private boolean commitEdits()
    {
      SharedPreferences.Editor localEditor = this.preferences.edit();
      // Clearing before the entries are applied means the batch's own values survive the clear.
      if (this.clearFirst)
        localEditor.clear();
      Iterator localIterator = this.edits.entrySet().iterator();
      while (localIterator.hasNext())
        applyEntry(localEditor, (Map.Entry)localIterator.next());
      return localEditor.commit();
    }

    /**
     * Any Throwable is logged and reported as false, so the future never completes exceptionally
     * and commit returns false rather than throwing.
     */
    public Boolean call()
    {
      try
      {
        return Boolean.valueOf(commitEdits());
      }
      catch (Throwable localThrowable)
      {
        Log.e("AsyncSharedPreferences", "CommitCallable#call()", localThrowable);
      }
      return Boolean.FALSE;
    }
  }

  /**
   * Collects edits until apply or commit. The monitor guards pending and clearRequested, so
   * staging calls from several threads are serialized; a key staged twice keeps the last value.
   */
  private final class PendingEditor
    implements PreferenceStore.PreferenceEditor
  {
    private final Map<String, Object> pending = new HashMap();
    private final Object monitor = new Object();
    private boolean clearRequested;

    private PendingEditor()
    {
    }

    // Moves the pending edits into the overlay, then writes them to the base preferences in the background.
    private ListenableFuture<Boolean> submit()
    {
      boolean bool1;
      ImmutableMap<String, Object> localImmutableMap;
      ListenableFutureTask<Boolean> localListenableFutureTask;
      // Lock order is writeLock then monitor; staging methods take only the monitor, so the two
      // are never taken in reverse order.
      AsyncSharedPreferences.this.writeLock.lock();
      try
      {
        synchronized (this.monitor)
        {
          bool1 = this.clearRequested;
          if (this.clearRequested)
          {
            // The overlay is emptied before the batch is added, so values staged alongside the
            // clear remain, whatever order clear and put were called in.
            AsyncSharedPreferences.this.overlay.clear();
            this.clearRequested = false;
            AsyncSharedPreferences.this.cleared = true;
          }
          // The copy is both merged into the overlay and handed to the background task; pending is
          // then emptied so the next submit starts fresh.
          localImmutableMap = ImmutableMap.<String, Object>copyOf(this.pending);
          AsyncSharedPreferences.this.overlay.putAll(localImmutableMap);
          this.pending.clear();
        }
        // The task is queued while the write lock is held, so batches reach the executor in the
        // same order as their overlay updates; disk work still runs later on the executor thread.
        localListenableFutureTask = ListenableFutureTask.create(new AsyncSharedPreferences.CommitTask(AsyncSharedPreferences.this.base, bool1, localImmutableMap));
        AsyncSharedPreferences.executor.execute(localListenableFutureTask);
      }
      finally
      {
        AsyncSharedPreferences.this.writeLock.unlock();
      }
      return localListenableFutureTask;
    }

    /**
     * Returns as soon as the overlay is updated; the background result is dropped.
     */
    public void apply()
    {
      submit();
    }

    public SharedPreferences.Editor clear()
    {
      requestClear();
      return this;
    }

    /**
     * Unlike apply, this reads back the result of the background write, false if the commit failed
     * or threw.
     */
    public boolean commit()
    {
      return FutureUtils.getUnchecked(submit()).booleanValue();
    }

    public SharedPreferences.Editor putBoolean(String paramString, boolean paramBoolean)
    {
      stageBoolean(paramString, paramBoolean);
      return this;
    }

    public SharedPreferences.Editor putFloat(String paramString, float paramFloat)
    {
      stageFloat(paramString, paramFloat);
      return this;
    }

    public SharedPreferences.Editor putInt(String paramString, int paramInt)
    {
      stageInt(paramString, paramInt);
      return this;
    }

    public SharedPreferences.Editor putLong(String paramString, long paramLong)
    {
      stageLong(paramString, paramLong);
      return this;
    }

    public SharedPreferences.Editor putString(String paramString1, String paramString2)
    {
      stageString(paramString1, paramString2);
      return this;
    }

    public SharedPreferences.Editor putStringSet(String paramString, Set paramSet)
    {
      stageStringSet(paramString, paramSet);
      return this;
    }

    public SharedPreferences.Editor remove(String paramString)
    {
      stageRemove(paramString);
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

    public PreferenceStore.PreferenceEditor stageBoolean(String paramString, boolean paramBoolean)
    {
      synchronized (this.monitor)
      {
        this.pending.put(paramString, Boolean.valueOf(paramBoolean));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageFloat(String paramString, float paramFloat)
    {
      synchronized (this.monitor)
      {
        this.pending.put(paramString, Float.valueOf(paramFloat));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageInt(String paramString, int paramInt)
    {
      synchronized (this.monitor)
      {
        this.pending.put(paramString, Integer.valueOf(paramInt));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageLong(String paramString, long paramLong)
    {
      synchronized (this.monitor)
      {
        this.pending.put(paramString, Long.valueOf(paramLong));
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageRemove(String paramString)
    {
      synchronized (this.monitor)
      {
        this.pending.put(paramString, AsyncSharedPreferences.removedMarker);
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageString(String paramString1, String paramString2)
    {
      synchronized (this.monitor)
      {
        // A null string is staged as a removal, as SharedPreferences.Editor.putString treats null.
        this.pending.put(paramString1, paramString2 == null ? AsyncSharedPreferences.removedMarker : paramString2);
        return this;
      }
    }

    public PreferenceStore.PreferenceEditor stageStringSet(String paramString, Set<String> paramSet)
    {
      synchronized (this.monitor)
      {
        // The copy keeps later changes to the caller's set out of the overlay; ImmutableSet.copyOf
        // throws NullPointerException on a null element. A null set means removal.
        this.pending.put(paramString, paramSet != null ? ImmutableSet.copyOf(paramSet) : AsyncSharedPreferences.removedMarker);
        return this;
      }
    }
  }
}
