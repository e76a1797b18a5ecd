package com.pf.common.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * {@link Iterable} utilities, for example combining them, trimming null values etc.
 * <pre>
 *     Iterable&lt;String&gt; first = Arrays.asList("one", "two");
 *     Iterable&lt;String&gt; second = Arrays.asList("three", "four");
 *     Iterable&lt;String&gt; both = IterableUtils.concat(first, second);
 * </pre>
 */
public final class IterableUtils
{
    /**
     * If source is a collection, calls {@code dest.addAll(source)}, otherwise iterate
     * through every item from source adding it to dest.
     */
    @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
    public static <E> void addAll(Collection<? super E> dest, Iterable<? extends E> source)
    {
        if (source instanceof Collection<?>)
        {
            dest.addAll((Collection<E>)source);
        }
        else
        {
            for (E item : source)
            {
                dest.add(item);
            }
        }
    }

    /**
     * Wraps {@code sources} with an {@link Iterable} that dispatches to each of the {@code Iterables}
     * source {@link java.util.Iterator}s in order, as if they were all one big Iterable.
     */
    @SuppressWarnings("unchecked")
    public static <E> ConcatIterable<E> concat(Iterable<? extends Iterable<? extends E>> sources)
    {
        return new ConcatIterable<>((Iterable<Iterable<? extends E>>) sources);
    }

    /**
     * Convenience method: calls {@link #concat(Iterable)} with two source Iterables.
     */
    public static <E> ConcatIterable<E> concat(Iterable<? extends E> a, Iterable<? extends E> b)
    {
        List<Iterable<? extends E>> sources = Arrays.asList(a, b);
        return concat(sources);
    }

    /**
     * Returns an {@link Iterable} that filters out any null items from source.
     */
    @SuppressWarnings("unchecked")
    public static <E> Iterable<E> skipNulls(Iterable<E> source)
    {
        // A source that already skips nulls is returned unwrapped, so repeated calls do not stack
        // wrappers.
        if (source instanceof NonNullIterable<?>)
        {
            return source;
        }
        else
        {
            return new NonNullIterable<>(source);
        }
    }

    public static class ConcatIterable<E> implements Iterable<E>
    {
        private final List<Iterable<? extends E>> parts = new ArrayList<>();

        /**
         * The list of sources is copied when this is built, so later changes to the outer Iterable
         * are not seen. Each source's own contents are read only when iteration happens.
         */
        private ConcatIterable(Iterable<Iterable<? extends E>> items)
        {
            IterableUtils.addAll(parts, items);
        }

        @Override
        public Iterator<E> iterator()
        {
            return new ConcatIterator<>(parts);
        }
    }

    @SuppressWarnings("unchecked")
    static class ConcatIterator<E> implements Iterator<E>
    {
        private final Iterator<? extends Iterable<? extends E>> outer;
        private Iterator<? extends E> current;

        /**
         * Advancing in the constructor lets hasNext() answer correctly before the first next().
         */
        ConcatIterator(Iterable<? extends Iterable<? extends E>> items)
        {
            this.outer = (Iterator<Iterable<? extends E>>)items.iterator();
            advance();
        }

        /**
         * Empty sources are skipped. If every remaining source is empty, current ends up null.
         */
        private void advance()
        {
            while (outer.hasNext())
            {
                current = (Iterator<? extends E>)outer.next().iterator();
                if (current.hasNext())
                {
                    break;
                }
            }
            if (current != null && !current.hasNext())
            {
                current = null;
            }
        }

        @Override
        public boolean hasNext()
        {
            return current != null && current.hasNext();
        }

        @Override
        public E next()
        {
            if (current == null)
            {
                throw new NoSuchElementException();
            }

            E result = current.next();
            // After the last item of one source, this advances straight to the next non-empty
            // source so the invariant still holds.
            if (!current.hasNext())
            {
                advance();
            }
            return result;
        }

        @Override
        public void remove()
        {
            if (current == null)
            {
                throw new IllegalStateException();
            }
            current.remove();
            if (!current.hasNext())
            {
                advance();
            }
        }
    }

    private static class NonNullIterable<E> implements Iterable<E>
    {
        private final Iterable<? extends E> source;

        public NonNullIterable(Iterable<? extends E> source)
        {
            this.source = source;
        }

        @Override
        public Iterator<E> iterator()
        {
            return new NonNullIterator<>(source.iterator());
        }
    }

    /**
     * One item is read ahead. A null lookahead means the iterator is exhausted, which is why null
     * items must be filtered out.
     */
    private static class NonNullIterator<E> implements Iterator<E>
    {
        private final Iterator<? extends E> source;
        private E                           next;

        public NonNullIterator(Iterator<? extends E> source)
        {
            this.source = source;
            advance();
        }

        private void advance()
        {
            while (source.hasNext())
            {
                next = source.next();
                if (next != null)
                {
                    break;
                }
            }
        }

        @Override
        public boolean hasNext()
        {
            return next != null;
        }

        @Override
        public E next()
        {
            E item = next;
            if (item == null)
            {
                throw new NoSuchElementException();
            }
            else
            {
                next = null;
                advance();
                return item;
            }
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
