/*
 * Creates plain threads whose names come from the abstract threadName hook. One factory supplies
 * the same name every time. The other appends a counter starting at 0, so countingNamed("io")
 * yields io0, io1 and so on.
 */
package com.pf.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NamedThreadFactory implements ThreadFactory
{
    public static ThreadFactory fixedNamed (final String name)
    {
        return new NamedThreadFactory ()
        {
            @Override
            protected String threadName ()
            {
                return name;
            }
        };
    }


    public static ThreadFactory countingNamed (final String name)
    {
        return new NamedThreadFactory ()
        {
            // AtomicInteger keeps the numbers unique when several callers create threads at once.
            private final AtomicInteger counter = new AtomicInteger ();


            @Override
            protected String threadName ()
            {
                return name + counter.getAndIncrement ();
            }
        };
    }


    @Override
    public Thread newThread (Runnable r)
    {
        return new Thread (r, threadName ());
    }


    protected abstract String threadName ();
}
