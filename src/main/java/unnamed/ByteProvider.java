/*
 * Declares one accessor through which an implementer supplies a single byte value.
 */
package unnamed;

public interface ByteProvider {
    byte byteValue();
}
