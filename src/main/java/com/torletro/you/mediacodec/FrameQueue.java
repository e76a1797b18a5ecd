package com.torletro.you.mediacodec;

import java.util.ArrayDeque;

/**
 * A bounded first-in first-out queue between two Transcoder stages. The capacity follows the
 * number of codec buffers an item may hold; after markEndOfStream() nothing more is taken.
 */
public class FrameQueue<T> {
    private static final int DEFAULT_CAPACITY = 4;

    private final String name;
    private final ArrayDeque<T> items = new ArrayDeque<>();
    private int capacity = DEFAULT_CAPACITY;
    private boolean endOfStream;

    public FrameQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(T item) {
        if (!hasRoom()) {
            throw new IllegalStateException(name + " is full or ended");
        }
        items.addLast(item);
    }

    /** The oldest item; null when empty. */
    public T poll() {
        return items.pollFirst();
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Whether another item may be added. */
    public boolean hasRoom() {
        return !endOfStream && items.size() < capacity;
    }

    public int size() {
        return items.size();
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = Math.max(1, capacity);
    }

    public void markEndOfStream() {
        endOfStream = true;
    }
}
