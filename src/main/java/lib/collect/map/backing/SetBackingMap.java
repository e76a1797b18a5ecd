package lib.collect.map.backing;

import common.extension.collection.map.BackingMap;

/** The weak-keyed map behind a set made with Collections.newSetFromMap (see BackingMap). */
public class SetBackingMap<K, V> extends BackingMap<K, V> {
}
