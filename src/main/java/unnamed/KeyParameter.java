package unnamed;

/**
 * Cipher parameters that carry a secret key.
 */
public final class KeyParameter implements CipherParameters {
  private final byte[] key;

  public KeyParameter(byte[] key) {
    this.key = (byte[]) key.clone();
  }

  public byte[] getKey() {
    return key;
  }
}
