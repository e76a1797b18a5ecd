/*
 * Presents one BlockingQueue built from a separate PriorityBlockingQueue for each TaskPriority
 * value, all guarded by one ReentrantLock. Inserts go to the queue of the task's own priority.
 * Removals by workers (poll, take, peek, element, remove) read only the queue of currentPriority,
 * so tasks of other priorities wait until setPriority switches to them. Query and bulk methods
 * such as size, contains, toArray and clear cover every priority queue. Every inserted element
 * must be a NetworkTask, since offer casts to it.
 */
package com.pf.common.network;

import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

final class PriorityTaskQueue implements BlockingQueue<Runnable> {
    /**
     * Starts at LOWER; PriorityThreadPool changes it through setPriority.
     */
    private NetworkTaskManager.TaskPriority currentPriority = NetworkTaskManager.TaskPriority.LOWER;
    private final Map<NetworkTaskManager.TaskPriority, BlockingQueue<Runnable>> queues = new EnumMap<NetworkTaskManager.TaskPriority, BlockingQueue<Runnable>>(NetworkTaskManager.TaskPriority.class);
    private final ReentrantLock lock;
    private final Condition notEmpty;
    /**
     * Caches queueFor(currentPriority) and is kept in step by setPriority; poll and remove use it,
     * while the other readers look the queue up again.
     */
    private BlockingQueue<Runnable> currentQueue;
    PriorityTaskQueue(){
        for (NetworkTaskManager.TaskPriority priority : NetworkTaskManager.TaskPriority.values()) {
            // Within one priority, tasks come out ordered by getStartNanos, smallest first; 11 is
            // only the initial capacity, and the queues are unbounded.
            queues.put(priority, new PriorityBlockingQueue<Runnable> (11, new Comparator<Runnable>() {
                public int compare(Runnable first, Runnable second) {
                    NetworkTask t1 = (NetworkTask) first;
                    NetworkTask t2 = (NetworkTask) second;
                    return Longs.compare(t1.getStartNanos(), t2.getStartNanos());
                }
            }));
        }
        lock = new ReentrantLock();
        // Signalled when a task of the current priority arrives and, through signalAll, whenever
        // the current priority changes, which wakes take and timed poll.
        notEmpty = lock.newCondition();
        currentQueue = queueFor(currentPriority);
    }
    private BlockingQueue<Runnable> queueFor(NetworkTaskManager.TaskPriority priority)
    {
        return queues.get(priority);
    }
    @Override
    public boolean addAll(Collection<? extends Runnable> c) {
        lock.lock();
        try {
            boolean result = false;
            // result becomes true if any single offer succeeds; the lock is reentrant, so offer
            // can take it again.
            for (Runnable task : c)
                result |= offer(task);
            return result;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public boolean add(Runnable runnable) {
        return offer(runnable);
    }

    @Override
    public Runnable element() {
        lock.lock();
        try{
            // Only the current-priority queue is examined, so this throws NoSuchElementException
            // even when other priority queues hold tasks.
            return  queueFor(currentPriority).element();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes all of the elements from every priority queue.
     */
    public void clear() {
        lock.lock();
        try {
            for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values())
                queueFor(p).clear();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Returns {@code true} if any priority queue contains the specified element.
     *
     * @param o object to be checked for containment in this queue
     * @return {@code true} if this queue contains the specified element
     */
    public boolean contains(Object o) {
        lock.lock();
        try {
            for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values()) {
                if (queueFor(p).contains(o))
                    return true;
            }
            return false;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Returns {@code true} if this queue contains all of the elements
     * of the specified collection.
     *
     * @param c collection to be checked for containment in this queue
     * @return {@code true} if this queue contains all of the elements
     *         of the specified collection
     */
    public boolean containsAll(Collection<?> c) {
        lock.lock();
        try {
            for (Object o : c) {
                // contains takes the same reentrant lock again, so the whole loop holds it; an
                // empty collection yields true.
                if(!contains(o))
                    return false;
            }
            return true;
        }
        finally {
            lock.unlock();
        }
    }

    public int drainTo(Collection<? super Runnable> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    /**
     * Inserts the specified task into the queue of its own priority.
     *
     * @param runnable the element to add
     * @return {@code true} if the element was added to this queue, else
     *         {@code false}
     * @throws ClassCastException if the specified element is not a
     *         {@link NetworkTask}
     * @throws NullPointerException if the specified element is null
     */
    public boolean offer(Runnable runnable) {
        NetworkTask task = (NetworkTask)runnable;
        lock.lock();
        try{
            boolean result = queueFor(task.getPriority()).offer(task);

            // only send the signal if it's gonna be used.

            if (result && task.getPriority() == currentPriority) {
                notEmpty.signal();
            }
            return result;
        } finally {
            lock.unlock();
        }
    }



    @Override
    public boolean offer(Runnable runnable, long timeout, TimeUnit unit) throws InterruptedException {
        NetworkTask task = (NetworkTask)runnable;
        lock.lock();
        try{
            // PriorityBlockingQueue is unbounded, so this timed offer does not wait and behaves
            // like the untimed one.
            boolean result =  queueFor(task.getPriority()).offer(task, timeout, unit);
            // only send the signal if it's gonna be used.
            if (result && task.getPriority() == currentPriority) {
                notEmpty.signal();
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        lock.lock();
        try{
            // Returns true only when all priority queues are empty, even though poll and take see
            // only the current one.
            for (NetworkTaskManager.TaskPriority priority : NetworkTaskManager.TaskPriority.values()) {
                if (!queueFor(priority).isEmpty())
                    return false;
            }
            return true;
        } finally {
            lock.unlock();
        }
       }

    /**
     * Returns an iterator over a snapshot of the elements of all priority
     * queues, taken when the iterator is created.
     *
     * @return an iterator over the elements in this queue
     */
    public Iterator<Runnable> iterator() {
        lock.lock();
        try {
            // Calling remove on the returned iterator changes only the copied list, not the
            // queues.
            final Object a[] = this.toArray();
            Collection<Runnable> collection = new ArrayList<Runnable>();
            for (Object runnable: a){
                collection.add((Runnable)runnable);
            }
            return collection.iterator();
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable peek() {
        lock.lock();
        try{
            return queueFor(currentPriority).peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll() {
        lock.lock();
        try{
            return currentQueue.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            for (;;) {
                // awaitNanos returns the time still left, so after a wakeup for another priority
                // the loop rechecks the current queue and returns null once time runs out.
                // Example: a 100 ms timeout with a wakeup after 30 ms leaves about 70 ms for the
                // next wait.
                Runnable x = queueFor(currentPriority).poll();
                if (x != null)
                    return x;
                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(Runnable runnable) {
        // offer to an unbounded queue does not block, so put never waits, and its result is
        // dropped.
        offer(runnable);
    }

    @Override
    public Runnable remove() {
        lock.lock();
        try {
            return currentQueue.remove();
        } finally {
            lock.unlock();
        }
    }

    void setPriority(NetworkTaskManager.TaskPriority priority) {
        lock.lock();
        // Switching wakes every waiter, so each one rechecks the newly selected queue.
        currentPriority = priority;
        currentQueue = queueFor(currentPriority);
        notEmpty.signalAll();
        lock.unlock();
    }


    @Override
    public int remainingCapacity() {
        lock.lock();
        try{
            // Reports only the current queue; a PriorityBlockingQueue returns Integer.MAX_VALUE
            // here.
            return queueFor(currentPriority).remainingCapacity();
        } finally {
            lock.unlock();
        }
    }


    @Override
    public boolean removeAll(Collection<?> c) {
        lock.lock();
        try {
            boolean result = false;
            for (Object o : c)
                result |= remove(o);
            return result;
        }
        finally {
            lock.unlock();
        }

    }


    @Override
    public boolean retainAll(Collection<?> c) {
        lock.lock();
        try{
            boolean result = false;
            for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values())
                result |= queueFor(p).retainAll(c);
            return result;
        }
        finally {
            lock.unlock();
        }
    }


    @Override
    public int size() {
        lock.lock();
        try{
            int size = 0;
            for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values())
                size += queueFor(p).size();
            return size;
        }finally {
            lock.unlock();
        }

    }

    @Override
    public Object[] toArray() {
        lock.lock();
        try {
            Collection<Object> collection = new ArrayList<Object>();
            for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values()) {
                List<Object> tmp = Lists.newArrayList(queueFor(p).toArray());
                collection.addAll(tmp);
            }
            return collection.toArray();
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable take() throws InterruptedException{
        lock.lockInterruptibly();
        try {
            for (;;) {
                // Unlike the timed poll, this waits without limit until a task appears in whatever
                // queue is current when it wakes.
                Runnable x = queueFor(currentPriority).poll();
                if (x != null)
                    return x;
                notEmpty.await();
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public int drainTo(Collection<? super Runnable> c, int n) {
        lock.lock();
        try {
            int result = 0;
            for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values())
                result += queueFor(p).drainTo(c, n - result);
            return result;
        }
        finally {
            lock.unlock();
        }

    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            if (!(o instanceof NetworkTask))
                return false;
            NetworkTask task = (NetworkTask) o;
            // Searches only the queue matching task.getPriority(); an object that is not a
            // NetworkTask gives false without any search.
            return queueFor(task.getPriority()).remove(task);
        }
        finally {
            lock.unlock();
        }

    }

    @Override
    public <T> T[] toArray(T[] a) {
        lock.lock();
        try {
            // Concatenates snapshots of each priority queue in enum order, then copies them into
            // a, which Collection.toArray reuses if it is large enough or else replaces with a new
            // array of its type.
            Collection<Object> collection = new ArrayList<Object>();
            for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values()) {
                List<Object> tmp = Lists.newArrayList(queueFor(p).toArray());
                collection.addAll(tmp);
            }
            return collection.toArray(a);
        }
        finally {
            lock.unlock();
        }

    }

}
