/*
 * A blocking work queue for a thread pool that holds tasks in two inner queues and always hands
 * out tasks from the bounded queue before those in the priority queue. Every insert goes into the
 * priority queue and calls notifyAll, which wakes threads waiting in take() or the timed poll() on
 * this object's monitor. rekeyTasks moves up to capacity tasks whose key is identical to the new
 * key into the bounded queue and pauses running tasks with any other key. Every override
 * synchronizes on this instance, the same monitor the executor locks around its own bookkeeping.
 */
package com.pf.common.downloader;

import com.google.common.collect.Iterators;
import com.google.common.primitives.Longs;
import com.pf.common.objects.ObjectHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Task ordered priority queue.
 * <p>
 * The Head of this queue is that task that will run next.
 */
final class PriorityTaskQueue implements BlockingQueue<Runnable> {
    /**
     * Holds tasks for the current key so they run first; its fixed capacity caps how many can be
     * promoted, and the rest stay in priorityQueue.
     */
    private final BlockingQueue<Runnable> boundedQueue;
    /**
     * Orders tasks by ascending queue order (order 3 is served before order 7); every element must
     * be a Task or the comparator throws ClassCastException.
     */
    private final BlockingQueue<Runnable> priorityQueue;
    /**
     * Compared with == rather than equals, so only the identical key object counts as current.
     */
    private       Object                  currentKey;

    PriorityTaskQueue(final int capacity) {
        boundedQueue = new ArrayBlockingQueue<>(capacity);
        priorityQueue = new PriorityBlockingQueue<>(capacity, new Comparator<Runnable>() {
            @Override
            public int compare(Runnable left, Runnable right) {
                // Longs.compare gives the sign without the overflow that subtracting two longs
                // could cause.
                return Longs.compare(((Task)left).getQueueOrder(), ((Task)right).getQueueOrder());
            }
        });
    }

    /**
     * Matches priority by identity and deletes through the iterator so the collection itself
     * shrinks; this static method synchronizes on the class object.
     */
    private static synchronized void removeByPriority(Priority priority, Iterable<Runnable> tasks) {
        ObjectHelper.checkNotNullWithMessage(priority, "priority == null");
        Iterator<Runnable> itr = tasks.iterator();
        while (itr.hasNext()) {
            Task task = (Task)itr.next();
            if (task.getPriority() == priority) {
                itr.remove();
            }
        }
    }

    /**
     * Copies both queues into one list, bounded queue first, so containsAll and toArray work on a
     * fixed view instead of two live queues.
     */
    private List<Runnable> snapshot() {
        List<Runnable> tasks = new ArrayList<>();
        tasks.addAll(boundedQueue);
        tasks.addAll(priorityQueue);
        return tasks;
    }

    @Override
    public synchronized boolean addAll(Collection<? extends Runnable> tasks) {
        // Without notifyAll, threads blocked in take() or poll(timeout) would keep sleeping even
        // though a task is now queued.
        boolean added = priorityQueue.addAll(tasks);
        if (added) {
            notifyAll();
        }
        return added;
    }

    @Override
    public synchronized boolean add(Runnable task) {
        boolean added = priorityQueue.add(task);
        if (added) {
            notifyAll();
        }
        return added;
    }

    @Override
    public synchronized Runnable element() {
        // Checking the bounded queue first keeps current-key tasks at the head.
        if (!boundedQueue.isEmpty()) {
            //noinspection ConstantConditions
            return boundedQueue.element();
        }
        return priorityQueue.element();
    }

    @Override
    public synchronized void clear() {
        boundedQueue.clear();
        priorityQueue.clear();
    }

    @Override
    public synchronized boolean contains(Object object) {
        return boundedQueue.contains(object) || priorityQueue.contains(object);
    }

    @Override
    public synchronized boolean containsAll(Collection<?> collection) {
        List<?> snapshot = snapshot();
        return snapshot.containsAll(collection);
    }

    /**
     * Rekey all tasks which equals to new key.
     * <p>
     * All other tasks will be pause.
     *
     * @param newKey New key.
     */
    synchronized void rekeyTasks(Object newKey, Iterable<Runnable> running) {
        ObjectHelper.checkNotNullWithMessage(newKey, "key == null");
        // The early return uses identity, so refreshKey clears currentKey first to force the
        // reorder and pausing to run again.
        if (newKey == currentKey) {
            // Key already modified.
            return;
        }
        currentKey = newKey;
        // Make sure current active task are at first.
        boundedQueue.drainTo(priorityQueue);
        Iterator<Runnable> pItr = priorityQueue.iterator();
        while (pItr.hasNext()) {
            Task task = (Task)pItr.next();
            // offer fails once the bounded queue is full; the task is removed from the priority
            // queue only when it was accepted, so none is dropped.
            if (task.getKey() == newKey && boundedQueue.offer(task)) {
                // Move matched tasks to bounded queue.
                pItr.remove();
            }
        }
        // Pause all other tasks
        for (Runnable r : running) {
            Task task = (Task)r;
            // Running tasks with the new key keep going, and the others are paused; the executor
            // re-queues suspended ones in afterExecute.
            if (task.getKey() != newKey) {
                task.pause();
            }
        }
    }

    @Override
    public synchronized int drainTo(Collection<? super Runnable> collection) {
        // Drains the bounded queue first so the collection receives tasks in head order.
        return boundedQueue.drainTo(collection) + priorityQueue.drainTo(collection);
    }

    synchronized void refreshKey(Object key, Iterable<Runnable> running) {
        // Acts only when key is the current key; clearing currentKey then lets rekeyTasks redo the
        // promotion, for example to pick up tasks for that key queued since the last rekey.
        if (key != currentKey) {
            return;
        }
        currentKey = null;
        rekeyTasks(key, running);
    }

    @Override
    public synchronized boolean offer(Runnable task) {
        boolean offered = priorityQueue.offer(task);
        if (offered) {
            notifyAll();
        }
        return offered;
    }

    @Override
    public synchronized boolean isEmpty() {
        return boundedQueue.isEmpty() && priorityQueue.isEmpty();
    }

    @Override
    public synchronized Iterator<Runnable> iterator() {
        return Iterators.concat(boundedQueue.iterator(), priorityQueue.iterator());
    }

    @Override
    public synchronized boolean offer(Runnable task, long timeout, TimeUnit unit) throws InterruptedException {
        boolean offered = priorityQueue.offer(task, timeout, unit);
        if (offered) {
            notifyAll();
        }
        return offered;
    }

    @Override
    public synchronized Runnable peek() {
        try {
            return element();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public synchronized Runnable poll() {
        Runnable ret = boundedQueue.poll();
        if (ret == null) {
            return priorityQueue.poll();
        } else {
            return ret;
        }
    }

    @Override
    public synchronized Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        // Waits on this object's monitor, like take(), until a task is queued or the timeout
        // elapses.
        long nanos = unit.toNanos(timeout);
        long deadline = System.nanoTime() + nanos;
        // Recomputes the remaining time after each wakeup, since notifyAll can wake the thread
        // while another taker empties the queue; a timeout of 0 skips waiting and polls at once.
        while (isEmpty() && nanos > 0) {
            TimeUnit.NANOSECONDS.timedWait(this, nanos);
            nanos = deadline - System.nanoTime();
        }
        // Returns null if the queue is still empty when the deadline passes.
        return poll();
    }

    @Override
    public synchronized void put(Runnable task) throws InterruptedException {
        // PriorityBlockingQueue is unbounded, so put does not block here.
        priorityQueue.put(task);
        notifyAll();
    }

    @Override
    public synchronized Runnable remove() {
        if (!boundedQueue.isEmpty()) {
            //noinspection ConstantConditions
            return boundedQueue.remove();
        }
        //noinspection ConstantConditions
        return priorityQueue.remove();
    }

    @Override
    public synchronized int remainingCapacity() {
        // Reports unlimited room because every insert lands in the unbounded priority queue.
        return Integer.MAX_VALUE;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> collection) {
        // The non-short-circuit | makes sure both queues are processed even when the first one
        // changed.
        return boundedQueue.removeAll(collection) | priorityQueue.removeAll(collection);
    }

    @Override
    public synchronized boolean retainAll(Collection<?> collection) {
        return boundedQueue.retainAll(collection) | priorityQueue.retainAll(collection);
    }

    @Override
    public synchronized int size() {
        return boundedQueue.size() + priorityQueue.size();
    }

    @Override
    public synchronized Object[] toArray() {
        List<Runnable> snapshot = snapshot();
        return snapshot.toArray();
    }

    synchronized void removeWithPriority(Priority priority) {
        ObjectHelper.checkNotNullWithMessage(priority, "priority == null");
        // Removes queued tasks of this priority from both queues; running tasks are not touched.
        removeByPriority(priority, boundedQueue);
        removeByPriority(priority, priorityQueue);
    }

    synchronized Collection<Runnable> removeByKey(Object key, Iterable<Runnable> running) {
        // Searches the priority queue, then the bounded queue, then the running tasks; each
        // matching task is stopped and waitForRun is called while this monitor is held, before the
        // task is collected.
        Collection<Runnable> removed = new HashSet<>();
        Iterator<Runnable> itr = priorityQueue.iterator();
        while (itr.hasNext()) {
            Task task = (Task)itr.next();
            if (task.getKey() == key) {
                task.stop();
                task.waitForRun();
                removed.add(task);
                itr.remove();
            }
        }
        itr = boundedQueue.iterator();
        while (itr.hasNext()) {
            Task task = (Task)itr.next();
            if (task.getKey() == key) {
                task.stop();
                task.waitForRun();
                removed.add(task);
                itr.remove();
            }
        }
        // Cancel running tasks
        for (Runnable t : running) {
            Task task = (Task)t;
            if (task.getKey() == key) {
                task.stop();
                task.waitForRun();
                // A running task that has already finished after stopping is left out, so the
                // result holds removed queued tasks plus stopped running tasks that are not done.
                if (task.isDone()) {
                    continue;
                }
                removed.add(task);
            }
        }
        return removed;
    }

    @Override
    public synchronized Runnable take() throws InterruptedException {
        // The loop re-checks after each wakeup because another thread may have taken the task
        // first, so poll() below finds at least one task.
        while (isEmpty()) {
            wait();
        }
        // Will be not null.
        return poll();
    }

    @Override
    public synchronized int drainTo(Collection<? super Runnable> collection, int maxElements) {
        // The limit is shared: with maxElements 5 and 2 tasks drained from the bounded queue, at
        // most 3 come from the priority queue.
        int drained = boundedQueue.drainTo(collection, maxElements);
        return drained + priorityQueue.drainTo(collection, maxElements - drained);
    }

    @Override
    public synchronized boolean remove(Object object) {
        // Short-circuits, so at most one queue loses an element.
        return boundedQueue.remove(object) || priorityQueue.remove(object);
    }

    @Override
    public synchronized <T> T[] toArray(T[] array) {
        return snapshot().toArray(array);
    }
}
