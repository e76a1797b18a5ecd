/*
 * Lazy Iterable views that read their sources only when iterated. skipNulls wraps an Iterable so
 * that its iterators step over null elements. concat returns a builder that is itself an Iterable,
 * chaining the iterables and single elements added to it in order. Each call to iterator() starts
 * a fresh pass, and every iterator here rejects remove().
 */
package com.renvivel.ycf.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class IterableUtils {

    public static <E> Iterable<E> skipNulls(final Iterable<E> source) {
        return new NonNullIterable<E>(source);
    }

    private static class NonNullIterable<E> implements Iterable<E> {

        private final Iterable<E> source;

        public NonNullIterable(Iterable<E> source) {
            this.source = source;
        }

        @Override
        public Iterator<E> iterator() {
            return new NonNullIterator<E>(source.iterator());
        }
    }

    /**
     * A read-ahead iterator: pending holds the next non-null element, or null once the source has
     * none left, so hasNext never calls into the source.
     */
    private static class NonNullIterator<E> implements Iterator<E> {

        private final Iterator<E> source;
        private E pending;

        public NonNullIterator(Iterator<E> source) {
            this.source = source;
            // Reading ahead in the constructor makes hasNext correct before the first next.
            advance();
        }

        private void advance() {
            while (source.hasNext()) {
                pending = source.next();
                if (pending != null) {
                    return;
                }
            }
        }

        @Override
        public boolean hasNext() {
            return pending != null;
        }

        @Override
        public E next() {
            E next = pending;
            if (next == null) {
                throw new NoSuchElementException();
            }
            // Clearing before advancing leaves pending null when no non-null element remains;
            // without it advance would keep the old value and the last element would repeat
            // forever.
            pending = null;
            advance();
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public static <E> ChainedIterableBuilder<E> concat(Iterable<? extends E> first, Iterable<? extends E> second) {
        ChainedIterableBuilder<E> builder = new ChainedIterableBuilder<E>(first);
        builder.addIterable(second);
        return builder;
    }

    public static <E> ChainedIterableBuilder<E> concat(Iterable<? extends E> first, Iterable<? extends E> second, Iterable<? extends E> third) {
        ChainedIterableBuilder<E> builder = concat(first, second);
        builder.addIterable(third);
        return builder;
    }

    /**
     * Stores iterables by reference and reads them only when iterated; the add methods return the
     * builder so that calls can be chained.
     */
    public static class ChainedIterableBuilder<E> implements Iterable<E> {
        private List<Iterable<E>> iterables = new ArrayList<Iterable<E>>();

        private ChainedIterableBuilder(Iterable<? extends E> initial) {
            addIterable(initial);
        }

        @SuppressWarnings("unchecked")
        public ChainedIterableBuilder<E> addIterable(Iterable<? extends E> iterable) {
            iterables.add((Iterable<E>) iterable);
            return this;
        }

        /**
         * A null element is stored as a one-element set, so it is yielded as null rather than
         * skipped.
         */
        public ChainedIterableBuilder<E> addElement(E element) {
            iterables.add(Collections.singleton(element));
            return this;
        }

        @SafeVarargs
        public final ChainedIterableBuilder<E> addElements(E... elements) {
            // An empty array adds nothing. Arrays.asList keeps the array itself, so later writes
            // to it show up in later iterations.
            if (elements.length > 0) {
                iterables.add(Arrays.asList(elements));
            }
            return this;
        }

        @Override
        public Iterator<E> iterator() {
            return new ChainedIterator<E>(iterables);
        }
    }

    /**
     * current is the iterator being drained, and null once every iterable is done. After each
     * next, exhausted iterables are skipped at once, so hasNext can answer from current alone.
     */
    private static class ChainedIterator<E> implements Iterator<E> {
        private final Iterator<Iterable<E>> iterators;
        private Iterator<E> current;

        ChainedIterator(Iterable<Iterable<E>> iterables) {
            iterators = iterables.iterator();
            advance();
        }

        private void advance() {
            while (iterators.hasNext()) {
                current = iterators.next().iterator();

                if (current.hasNext()) {
                    return;
                }
            }

            // Reached when no remaining iterable has elements. Clearing current makes next throw
            // NoSuchElementException; e.g. for [a], [], [], the call after a walks both empty
            // lists and nulls current. With no iterables at all, current stays null from the
            // start.
            if (current != null && !current.hasNext()) {
                current = null;
            }
        }

        @Override
        public boolean hasNext() {
            return current != null && current.hasNext();
        }

        @Override
        public E next() {
            if (current == null) {
                throw new NoSuchElementException();
            }
            E next = current.next();
            if (!current.hasNext()) {
                advance();
            }
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
