package common.extension.collection.map;

import java.util.WeakHashMap;

/**
 * The map behind a set made with Collections.newSetFromMap whose members must not be kept alive by the set (views,
 * activities): its keys are held weakly and drop out once collected elsewhere.
 */
public class BackingMap<K, V> extends WeakHashMap<K, V> {
}
