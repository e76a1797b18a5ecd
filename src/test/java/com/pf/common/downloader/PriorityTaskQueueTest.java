/*
 * Tests PriorityTaskQueue ordering: foreground tasks come before background ones, older tasks come
 * first within a priority, and tasks moved by rekeyTasks come ahead of all others. It also checks
 * that removeWithPriority drops only the queued tasks of one priority.
 */
package com.pf.common.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.util.Collections;

/** Sticker downloads run in order: the selected item's parts first, then foreground, then background, oldest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriorityTaskQueueTest {
    /**
     * The key is also the URI path and file name; two tasks may share a key, as the parts of one
     * item do.
     */
    private static Task task(Object key, Priority priority) {
        return new DownloadTask(new Task.Builder(URI.create("http://h/" + key), new File("/tmp/" + key))
                .setKey(key).setPriority(priority), 0);
    }

    @Test
    public void foregroundBeforeBackgroundOldestFirstAndRekeyedTasksAhead() {
        PriorityTaskQueue queue = new PriorityTaskQueue(4);
        Task bg1 = task("a", Priority.BACKGROUND);
        Task fg1 = task("b", Priority.FOREGROUND);
        Task bg2 = task("c", Priority.BACKGROUND);
        Task fg2 = task("d", Priority.FOREGROUND);
        // Added in a different order from creation: bg1, fg2, bg2, fg1.
        queue.add(bg1);
        queue.add(fg2);
        queue.add(bg2);
        queue.add(fg1);

        // fg1 is at the head although fg2 was added before it.
        assertSame(fg1, queue.peek());
        // Rekeying key c puts bg2 ahead of both foreground tasks; no Runnables are passed in.
        queue.rekeyTasks("c", Collections.<Runnable>emptyList());
        assertSame(bg2, queue.poll());
        assertSame(fg1, queue.poll());
        assertSame(fg2, queue.poll());
        assertSame(bg1, queue.poll());
        assertNull(queue.poll());
    }

    @Test
    public void selectingAnItemWithMorePartsThanThreadsKeepsAllItsParts() {
        // The queue is built with 1, fewer than the two parts of item c.
        PriorityTaskQueue queue = new PriorityTaskQueue(1);
        Task fg = task("b", Priority.FOREGROUND);
        Task part1 = task("c", Priority.BACKGROUND);
        Task part2 = task("c", Priority.BACKGROUND);
        queue.add(fg);
        queue.add(part1);
        queue.add(part2);

        // Both parts of c stay queued, and part1, added first, now comes out ahead of the
        // foreground task.
        queue.rekeyTasks("c", Collections.<Runnable>emptyList());
        assertEquals(3, queue.size());
        assertSame(part1, queue.poll());
    }

    @Test
    public void cancellingAPriorityDropsOnlyItsQueuedTasks() {
        PriorityTaskQueue queue = new PriorityTaskQueue(4);
        Task bg = task("a", Priority.BACKGROUND);
        Task fg = task("b", Priority.FOREGROUND);
        queue.add(bg);
        queue.add(fg);
        // Only the background task goes; the foreground one stays and is next.
        queue.removeWithPriority(Priority.BACKGROUND);
        assertEquals(1, queue.size());
        assertSame(fg, queue.poll());
    }
}
