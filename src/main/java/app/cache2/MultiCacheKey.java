/*
 * Combines several cache keys into one. Equality and hash code follow the whole ordered list,
 * while getKey reports only the first key's string and the key is never literal.
 */
package app.cache2;

import java.util.List;

/**
 * A cache key composed of multiple keys.
 */
public class MultiCacheKey implements CacheKey {

    /**
     * Order matters: the same keys in a different order make an unequal key, because List.equals
     * compares position by position.
     */
    List<CacheKey> keys;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MultiCacheKey) {
            MultiCacheKey other = (MultiCacheKey) obj;
            return keys.equals(other.keys);
        }
        return false;
    }

    /**
     * An empty list makes get(0) throw, so callers need at least one key.
     */
    @Override
    public String getKey() {
        // the key of the first entry
        return keys.get(0).getKey();
    }

    @Override
    public boolean isLiteral() {
        return false;
    }

    public List<CacheKey> getKeys() {
        return keys;
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        return "MultiCacheKey:" + keys.toString();
    }
}
