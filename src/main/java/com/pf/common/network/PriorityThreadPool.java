/*
 * Runs only NetworkTask instances and keeps the PriorityTaskQueue's current priority at the latest
 * enum level in use. execute records each task in pendingTasks. When a task with a later priority
 * arrives, it switches the queue to that priority and pauses pending tasks below it. afterExecute
 * drops finished tasks, lowers the queue priority once no pending task has the current level, and
 * resumes paused tasks and queues them again. queueLock guards pendingTasks and currentPriority.
 */
package com.pf.common.network;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class PriorityThreadPool extends ThreadPoolExecutor{
    private final PriorityTaskQueue taskQueue;
    private PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, PriorityTaskQueue workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.taskQueue = workQueue;
        // Field initializers run right after the super call, so currentPriority is already LOWER
        // here and the queue starts in step with it.
        workQueue.setPriority(currentPriority);
    }
    public static PriorityThreadPool create(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        return new PriorityThreadPool( corePoolSize,  maximumPoolSize,  keepAliveTime,  unit, new PriorityTaskQueue(),  threadFactory);
    }


    private NetworkTaskManager.TaskPriority   currentPriority = NetworkTaskManager.TaskPriority.LOWER;
    private final Lock queueLock = new ReentrantLock();
    private final Collection<Runnable> pendingTasks = new HashSet<Runnable>();

    private void interruptLowerPriority(){
        for(Runnable r: pendingTasks){
            NetworkTask task = (NetworkTask)r;
            // Only tasks ordered before the new current priority are paused; tasks with an equal
            // or later priority keep running.
            if (task.getPriority().compareTo(currentPriority) < 0){
                task.pause();
            }
        }
    }

    private void setQueuePriority(NetworkTaskManager.TaskPriority priority){
        taskQueue.setPriority(priority);
        currentPriority = priority;
    }

    void pauseAll(){
        queueLock.lock();
        try{
            // Calls cancelFuture(true) on every pending task, including paused ones, which stay in
            // the set.
            for(Runnable r: pendingTasks){
                ((NetworkTask)r).cancelFuture(true);
            }
        }finally {
            queueLock.unlock();
        }
    }
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        queueLock.lock();

        try {
            NetworkTask task = (NetworkTask) r;
            if ( !task.isPaused()) {
                pendingTasks.remove(r);
            }

            // Drop the queue priority when no pending task still has the current one.
            boolean foundCurrent = true;
            NetworkTaskManager.TaskPriority highestPriority = NetworkTaskManager.TaskPriority.LOWER;
            for (Runnable rs : pendingTasks) {
                NetworkTask taskSetRunnable = (NetworkTask) rs;
                if (taskSetRunnable.getPriority() == currentPriority) {
                    // foundCurrent ends true only when no pending task has currentPriority, while
                    // highestPriority tracks the latest enum value among the rest, starting from
                    // LOWER. Example: with current NORMAL and only LOWER tasks pending, the queue
                    // switches to LOWER; an empty set also falls back to LOWER.
                    foundCurrent = false;
                } else if (highestPriority.compareTo(taskSetRunnable.getPriority()) > 0) {
                    //do nothing
                } else {
                    highestPriority = taskSetRunnable.getPriority();
                }
            }

            if (foundCurrent && highestPriority != currentPriority) {
                setQueuePriority(highestPriority);
            }

            // A paused task stays in pendingTasks and is resumed and offered again to the queue of
            // its priority; a refused offer fails the task.
            if (task.isPaused()) {
                task.resume();
                if ( !taskQueue.offer(task)) {
                    task.setFailure(new RejectedExecutionException("offer task queue failed"));
                }
            }
        }finally {
            queueLock.unlock();
        }
    }


    public void execute(Runnable command){
        if (!(command instanceof NetworkTask)){
            throw new IllegalArgumentException("Runnable must be NetworkTask instance");
        }
        queueLock.lock();
        try {
            NetworkTask task = (NetworkTask) command;
            pendingTasks.add(task);
            // Raising the priority happens before submission, so workers already read the new
            // task's queue.
            if(currentPriority.compareTo(task.getPriority()) < 0){
                setQueuePriority(task.getPriority());
                interruptLowerPriority();
            }
            // ThreadPoolExecutor may hand the task straight to a new worker while fewer than
            // corePoolSize threads run; otherwise the task goes into taskQueue.
            super.execute(task);
        }finally {
            queueLock.unlock();
        }
    }
}
