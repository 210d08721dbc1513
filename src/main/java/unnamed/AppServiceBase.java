/*
 * Adds no members of its own, so subclasses get MemoryCache's behavior unchanged.
 */
package unnamed;

public abstract class AppServiceBase extends MemoryCache {
}
