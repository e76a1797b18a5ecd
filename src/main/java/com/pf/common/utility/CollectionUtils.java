/*
 * Null-tolerant helpers for collections, maps and arrays: a null input counts as empty or as size
 * zero. The add helpers require a non-null target and skip null input without touching it.
 */
package com.pf.common.utility;

import com.pf.common.objects.ObjectHelper;

import java.util.Collection;
import java.util.Map;

/**
 * Utils to operate with collections
 */
@SuppressWarnings("unused")
public final class CollectionUtils
{
    public static <E> boolean addAll(Collection<? super E> c, Collection<? extends E> items)
    {
        ObjectHelper.checkNotNullWithMessage(c, "c == null");
        // Null items add nothing and return false. Otherwise the result is whatever the target's
        // addAll reports, so a set that already holds every item also returns false.
        if (items == null)
        {
            return false;
        }
        else
        {
            return c.addAll(items);
        }
    }

    public static <E> boolean addIfNotNull(Collection<? super E> c, E item)
    {
        ObjectHelper.checkNotNullWithMessage(c, "c == null");
        if (item == null)
        {
            return false;
        }
        else
        {
            return c.add(item);
        }
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isArrayEmpty(T[] array)
    {
        return array == null || array.length <= 0;
    }

    public static int sizeOf(Collection<?> collection)
    {
        return collection != null ? collection.size() : 0;
    }
}
