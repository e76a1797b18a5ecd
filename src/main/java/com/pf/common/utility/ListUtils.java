/*
 * Joins several lists end to end into one read-only List view without copying elements. The view
 * keeps the given lists and recomputes from them on every call, so later changes to a child list
 * show through. get walks the children in order to find the owning one, size sums the child sizes,
 * and iteration is delegated to IterableUtils.ConcatIterator. Mutators are inherited from
 * AbstractList and throw UnsupportedOperationException.
 */
package com.pf.common.utility;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ListUtils
{
    @SafeVarargs
    public static <E> List<E> concat(List<? extends E>... lists)
    {
        return concat(Arrays.asList(lists));
    }

    @SuppressWarnings("unchecked")
    public static <E> List<E> concat(Iterable<? extends List<? extends E>> outer)
    {
        return new ConcatList<>((Iterable<List<? extends E>>)outer);
    }

    private static class ConcatList<E> extends AbstractList<E>
    {
        private final Iterable<? extends List<? extends E>> lists;

        public ConcatList(Iterable<? extends List<? extends E>> lists)
        {
            this.lists = lists;
        }

        @Override
        public E get(int i)
        {
            if (i < 0)
            {
                throw new IndexOutOfBoundsException("Invalid index " + i);
            }

            // Example with children of sizes 2 and 3 and i=3: the first child gives end=2, so
            // start becomes 2. The second gives end=5, and 3<5, so element 1 of the second child
            // is returned. Each lookup walks the lists from the start.
            int start = 0;
            for (List<? extends E> child : lists)
            {
                int end = start + child.size();
                if (i < end)
                {
                    int childIndex = i - start;
                    return child.get(childIndex);
                }
                else
                {
                    start = end;
                }
            }
            // After the loop, start has accumulated the total size.
            int size = start;
            throw new IndexOutOfBoundsException("Invalid index " + i + ", size is " + size);
        }

        @Override
        public Iterator<E> iterator()
        {
            return new IterableUtils.ConcatIterator<>(lists);
        }

        @Override
        public int size()
        {
            int total = 0;
            for (List<? extends E> child : lists)
            {
                total += child.size();
            }
            return total;
        }
    }
}
