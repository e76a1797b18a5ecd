/*
 * Collects a thread name, whether to number it, and an optional priority. build then snapshots
 * these settings into a factory that passes naming on to NamedThreadFactory. When a priority was
 * set, each runnable is wrapped so that the new thread applies that Android priority to itself
 * before running the task.
 */
package com.pf.common.concurrent;

import com.pf.common.objects.ObjectHelper;

import java.util.concurrent.ThreadFactory;

@SuppressWarnings ("unused")
public final class ThreadFactoryBuilder
{
    private static final class PriorityRunnable implements Runnable
    {
        private final Runnable delegate;
        private final int priority;


        private PriorityRunnable (Runnable delegate, int priority)
        {
            this.delegate = delegate;
            this.priority = priority;
        }


        @Override
        public void run ()
        {
            // Set inside run because setThreadPriority affects the calling thread, so it has to
            // execute on the new thread itself.
            android.os.Process.setThreadPriority (priority);
            delegate.run ();
        }
    }

    private static final class PriorityThreadFactory implements ThreadFactory
    {
        private final ThreadFactory factory;
        private final int priority;
        private final boolean applyPriority;


        /**
         * Copies the builder's fields, so later changes to the builder do not affect factories
         * that have already been built.
         */
        private PriorityThreadFactory (ThreadFactoryBuilder builder)
        {
            applyPriority = builder.hasPriority;
            priority = builder.priority;
            factory = builder.useCounter ? NamedThreadFactory.countingNamed (builder.name) : NamedThreadFactory.fixedNamed (builder.name);
        }


        @Override
        public Thread newThread (Runnable r)
        {
            if (applyPriority)
            {
                r = new PriorityRunnable (r, priority);
            }

            return factory.newThread (r);
        }
    }

    private String name;
    private int priority = 0;
    private boolean useCounter;
    // Separates an explicit priority from none, since 0 is also the default value of priority.
    private boolean hasPriority;


    public ThreadFactory build ()
    {
        return new PriorityThreadFactory (this);
    }


    public ThreadFactoryBuilder setName (String name)
    {
        ObjectHelper.checkNotNull (name);

        this.name = name;
        return this;
    }


    public ThreadFactoryBuilder setCountedName (String name)
    {
        ObjectHelper.checkNotNull (name);

        this.name = name;
        this.useCounter = true;
        return this;
    }


    public ThreadFactoryBuilder setPriority (int priority)
    {
        this.priority = priority;
        this.hasPriority = true;
        return this;
    }
}
