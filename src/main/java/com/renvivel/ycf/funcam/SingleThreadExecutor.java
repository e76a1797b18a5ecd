/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread fed by an
 * unbounded queue.
 */
package com.renvivel.ycf.funcam;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SingleThreadExecutor
{
    public static final Executor executor = new Executor()
    {
        // Core and maximum size are both 1, so later tasks wait in the queue.
        private final Executor pool = new ThreadPoolExecutor(1, 1, 5, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

        @Override
        public void execute(Runnable command)
        {
            pool.execute(command);
        }
    };
}
