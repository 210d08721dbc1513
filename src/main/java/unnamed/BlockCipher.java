/*
 * Declares a block transform that init sets up with a flag and parameters.
 */
package unnamed;

public interface BlockCipher {

  public abstract int processBlock(byte[] input, int i, byte[] output, int j);

  public abstract void init(boolean flag, CipherParameters parameters);
}
