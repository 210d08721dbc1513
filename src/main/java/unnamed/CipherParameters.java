package unnamed;

/**
 * Marker for the parameters a BlockCipher is initialised with.
 */
public interface CipherParameters {
}
