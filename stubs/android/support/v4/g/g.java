/*
 * Stand-in for the support library's LruCache (obfuscated as g): the framework LruCache.
 */
package android.support.v4.g;

import android.util.LruCache;

public class g<K, V> extends LruCache<K, V> {

    public g(int maxSize) {
        super(maxSize);
    }

    public V a(K key) {
        return get(key);
    }

    public V a(K key, V value) {
        return put(key, value);
    }
}
