/*
 * Abstract type that joins CacheKey with the IndexedLookup contract and adds no members of its
 * own.
 */
package unnamed;

public abstract class BaseLayout extends CacheKey implements IndexedLookup {
}
