/*
 * Wraps the platform AES cipher in ECB mode without padding, so each processBlock call is one
 * independent transform under the key given to init; processBlock before init throws
 * IllegalStateException, and a bad key surfaces as an unchecked IllegalArgumentException.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block cipher: init with a KeyParameter, then each processBlock turns one 16-byte block.
 */
public final class CipherEngine implements BlockCipher {
  private Cipher cipher;

  @Override
  public void init(boolean forEncryption, CipherParameters parameters) {
    if (!(parameters instanceof KeyParameter)) {
      throw new IllegalArgumentException();
    }
    try {
      cipher = Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
          new SecretKeySpec(((KeyParameter) parameters).getKey(), "AES"));
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  @Override
  public int processBlock(byte[] input, int inOff, byte[] output, int outOff) {
    if (cipher == null) {
      throw new IllegalStateException();
    }
    try {
      // Reads exactly 16 bytes from inOff; output needs 16 free bytes at outOff.
      return cipher.update(input, inOff, 16, output, outOff);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.toString());
    }
  }
}
