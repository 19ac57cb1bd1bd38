package app.cache2;

/**
 * A key that identifies a cache entry.
 */
public interface CacheKey {
    /**
     * @return the key string
     */
    String getKey();

    /**
     * Literal keys are used as they are, without hashing.
     */
    boolean isLiteral();
}
