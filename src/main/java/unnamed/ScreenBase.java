/*
 * Abstract CacheKey subclass with only an empty protected constructor.
 */
package unnamed;

public abstract class ScreenBase extends CacheKey {
    protected ScreenBase() {
    }
}
