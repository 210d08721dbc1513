/*
 * Abstract ScreenBase subtype joining IndexedLookup and ByteProvider; declares no members.
 */
package unnamed;

public abstract class BaseMenuItem extends ScreenBase implements IndexedLookup, ByteProvider {

}
