/*
 * Computes an MD5 hash. Digest feeds it one little-endian 32-bit word at a time through
 * processBlock, which fills a 16-word block and runs compress when the block is full. finish then
 * calls processLength, which places the 64-bit bit length in the last two words. finishInto writes
 * the four registers out as 16 bytes and then resets, so one instance can hash message after
 * message. The constructor's reset call loads the starting registers before any word arrives.
 */
package unnamed;

public final class MD5Digest extends Digest {

  /**
   * These are the chaining registers A to D. Each compress folds one block into them, and
   * finishInto writes them out in this order.
   */
  private int stateA;
  private int stateB;
  private int stateC;
  private int stateD;
  /**
   * Holds the current 16-word block. compress does not clear it, so processLength zeroes the words
   * it leaves unused.
   */
  private final int[] words;
  /**
   * Counts the words already placed in the block; compress sets it back to 0.
   */
  private int bufferPos;

  public MD5Digest() {
    words = new int[16];
    reset();
  }

  /**
   * Rotates x left by n bits, with >>> keeping sign bits from filling in. For example,
   * rotateLeft(0x80000001, 1) gives 0x00000003. The shifts used here run from 4 to 23.
   */
  private int rotateLeft(int x, int n) {
    return x << n | x >>> 32 - n;
  }

  /**
   * Takes the bits of y where x has a 1 and the bits of z where x has a 0.
   */
  private int functionF(int x, int y, int z) {
    return x & y | ~x & z;
  }

  /**
   * Stores the value low byte first, so 0x67452301 becomes 01 23 45 67.
   */
  private void writeIntLE(int value, byte[] out, int outOff) {
    out[outOff] = (byte)value;
    out[outOff + 1] = (byte)(value >>> 8);
    out[outOff + 2] = (byte)(value >>> 16);
    out[outOff + 3] = (byte)(value >>> 24);
  }

  /**
   * Takes the bits of x where z is 1 and the bits of y where z is 0.
   */
  private int functionG(int x, int y, int z) {
    return x & z | ~z & y;
  }

  /**
   * Gives the bitwise parity of the three inputs.
   */
  private int functionH(int x, int y, int z) {
    return x ^ y ^ z;
  }

  /**
   * Equals y XOR (x OR NOT z), computed bit by bit.
   */
  private int functionI(int x, int y, int z) {
    return (~z | x) ^ y;
  }

  /**
   * finish calls this once padding has ended on a word boundary. The length needs words 14 and 15.
   * If 15 words are already filled, word 15 is zeroed and the block is compressed; the length then
   * goes into a fresh block whose words 0 to 13 are zeroed. Otherwise the gap up to word 13 is
   * zeroed, and finish compresses afterwards. The low 32 bits go in word 14 and the high 32 bits
   * in word 15.
   */
  @Override
  protected final void processLength(long bitLength) {
    if(bufferPos >= 15) {
      if(bufferPos == 15) {
        words[15] = 0;
      }
      compress();
    }
    int i = bufferPos;
    while(i < 14) {
      words[i] = 0;
      i++;
    }
    words[14] = (int)bitLength;
    words[15] = (int)(bitLength >>> 32);
  }

  /**
   * Builds the next word low byte first, so 01 02 03 04 becomes 0x04030201. The & 0xff stops a
   * negative byte from sign-extending over the higher bytes. The 16th word triggers compress.
   */
  @Override
  protected final void processBlock(byte[] bytes, int offset) {
    words[bufferPos++] = bytes[offset] & 0xff | (bytes[offset + 1] & 0xff) << 8
        | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
    if(bufferPos == 16) {
      compress();
    }
  }

  /**
   * Pads through finish, writes A, B, C and D as little-endian bytes at outOff, then resets for
   * the next message. out needs 16 free bytes starting at outOff.
   */
  public final int finishInto(byte out[], int outOff) {
    finish();
    writeIntLE(stateA, out, outOff);
    writeIntLE(stateB, out, outOff + 4);
    writeIntLE(stateC, out, outOff + 8);
    writeIntLE(stateD, out, outOff + 12);
    reset();
    return 16;
  }

  /**
   * Clears the base class's byte buffer and count, loads the MD5 starting registers and empties
   * the word block.
   */
  @Override
  public final void reset() {
    super.reset();
    stateA = 0x67452301;
    stateB = 0xefcdab89;
    stateC = 0x98badcfe;
    stateD = 0x10325476;
    bufferPos = 0;
  }

  /**
   * Mixes the 16 words into A to D in four rounds of 16 steps, then adds back the values saved at
   * the start. It runs whenever the block fills and once more at the end of finish.
   */
  @Override
  protected final void compress() {
    int savedA = stateA;
    int savedB = stateB;
    int savedC = stateC;
    int savedD = stateD;

    // This is a short alias for the block; the rounds only read it.
    int[] X = words;

    // Round 1 - F cycle, 16 times.
    stateA = rotateLeft(stateA + functionF(stateB, stateC, stateD)
        + X[0] - 680876936, 7) + stateB;
    // Each step rewrites one register from the other three, a message word and a constant. The
    // steps cycle A, D, C, B, so each register changes four times per round. Round 1 reads the
    // words in order with shifts 7, 12, 17 and 22. Int additions wrap modulo 2^32, as MD5
    // requires.
    stateD = rotateLeft(stateD + functionF(stateA, stateB, stateC)
        + X[1] - 389564586, 12) + stateA;
    stateC = rotateLeft(stateC + functionF(stateD, stateA, stateB)
        + X[2] + 606105819, 17) + stateD;
    stateB = rotateLeft(stateB + functionF(stateC, stateD, stateA)
        + X[3] - 1044525330, 22) + stateC;
    stateA = rotateLeft(stateA + functionF(stateB, stateC, stateD)
        + X[4] - 176418897, 7) + stateB;
    stateD = rotateLeft(stateD + functionF(stateA, stateB, stateC)
        + X[5] + 1200080426, 12) + stateA;
    stateC = rotateLeft(stateC + functionF(stateD, stateA, stateB)
        + X[6] - 1473231341, 17) + stateD;
    stateB = rotateLeft(stateB + functionF(stateC, stateD, stateA)
        + X[7] - 45705983, 22) + stateC;
    stateA = rotateLeft(stateA + functionF(stateB, stateC, stateD)
        + X[8] + 1770035416, 7) + stateB;
    stateD = rotateLeft(stateD + functionF(stateA, stateB, stateC)
        + X[9] - 1958414417, 12) + stateA;
    stateC = rotateLeft(stateC + functionF(stateD, stateA, stateB)
        + X[10] - 42063, 17) + stateD;
    stateB = rotateLeft(stateB + functionF(stateC, stateD, stateA)
        + X[11] - 1990404162, 22) + stateC;
    stateA = rotateLeft(stateA + functionF(stateB, stateC, stateD)
        + X[12] + 1804603682, 7) + stateB;
    stateD = rotateLeft(stateD + functionF(stateA, stateB, stateC)
        + X[13] - 40341101, 12) + stateA;
    stateC = rotateLeft(stateC + functionF(stateD, stateA, stateB)
        + X[14] - 1502002290, 17) + stateD;
    stateB = rotateLeft(stateB + functionF(stateC, stateD, stateA)
        + X[15] + 1236535329, 22) + stateC;

    // Round 2 - G cycle, 16 times.
    stateA = rotateLeft(stateA + functionG(stateB, stateC, stateD)
        + X[1] - 165796510, 5) + stateB;
    // Round 2 starts at word 1 and steps by 5 mod 16, with shifts 5, 9, 14 and 20.
    stateD = rotateLeft(stateD + functionG(stateA, stateB, stateC)
        + X[6] - 1069501632, 9) + stateA;
    stateC = rotateLeft(stateC + functionG(stateD, stateA, stateB)
        + X[11] + 643717713, 14) + stateD;
    stateB = rotateLeft(stateB + functionG(stateC, stateD, stateA)
        + X[0] - 373897302, 20) + stateC;
    stateA = rotateLeft(stateA + functionG(stateB, stateC, stateD)
        + X[5] - 701558691, 5) + stateB;
    stateD = rotateLeft(stateD + functionG(stateA, stateB, stateC)
        + X[10] + 38016083, 9) + stateA;
    stateC = rotateLeft(stateC + functionG(stateD, stateA, stateB)
        + X[15] - 660478335, 14) + stateD;
    stateB = rotateLeft(stateB + functionG(stateC, stateD, stateA)
        + X[4] - 405537848, 20) + stateC;
    stateA = rotateLeft(stateA + functionG(stateB, stateC, stateD)
        + X[9] + 568446438, 5) + stateB;
    stateD = rotateLeft(stateD + functionG(stateA, stateB, stateC)
        + X[14] - 1019803690, 9) + stateA;
    stateC = rotateLeft(stateC + functionG(stateD, stateA, stateB)
        + X[3] - 187363961, 14) + stateD;
    stateB = rotateLeft(stateB + functionG(stateC, stateD, stateA)
        + X[8] + 1163531501, 20) + stateC;
    stateA = rotateLeft(stateA + functionG(stateB, stateC, stateD)
        + X[13] - 1444681467, 5) + stateB;
    stateD = rotateLeft(stateD + functionG(stateA, stateB, stateC)
        + X[2] - 51403784, 9) + stateA;
    stateC = rotateLeft(stateC + functionG(stateD, stateA, stateB)
        + X[7] + 1735328473, 14) + stateD;
    stateB = rotateLeft(stateB + functionG(stateC, stateD, stateA)
        + X[12] - 1926607734, 20) + stateC;

    // Round 3 - H cycle, 16 times.
    stateA = rotateLeft(stateA + functionH(stateB, stateC, stateD)
        + X[5] - 378558, 4) + stateB;
    // Round 3 starts at word 5 and steps by 3 mod 16, with shifts 4, 11, 16 and 23.
    stateD = rotateLeft(stateD + functionH(stateA, stateB, stateC)
        + X[8] - 2022574463, 11) + stateA;
    stateC = rotateLeft(stateC + functionH(stateD, stateA, stateB)
        + X[11] + 1839030562, 16) + stateD;
    stateB = rotateLeft(stateB + functionH(stateC, stateD, stateA)
        + X[14] - 35309556, 23) + stateC;
    stateA = rotateLeft(stateA + functionH(stateB, stateC, stateD)
        + X[1] - 1530992060, 4) + stateB;
    stateD = rotateLeft(stateD + functionH(stateA, stateB, stateC)
        + X[4] + 1272893353, 11) + stateA;
    stateC = rotateLeft(stateC + functionH(stateD, stateA, stateB)
        + X[7] - 155497632, 16) + stateD;
    stateB = rotateLeft(stateB + functionH(stateC, stateD, stateA)
        + X[10] - 1094730640, 23) + stateC;
    stateA = rotateLeft(stateA + functionH(stateB, stateC, stateD)
        + X[13] + 681279174, 4) + stateB;
    stateD = rotateLeft(stateD + functionH(stateA, stateB, stateC)
        + X[0] - 358537222, 11) + stateA;
    stateC = rotateLeft(stateC + functionH(stateD, stateA, stateB)
        + X[3] - 722521979, 16) + stateD;
    stateB = rotateLeft(stateB + functionH(stateC, stateD, stateA)
        + X[6] + 76029189, 23) + stateC;
    stateA = rotateLeft(stateA + functionH(stateB, stateC, stateD)
        + X[9] - 640364487, 4) + stateB;
    stateD = rotateLeft(stateD + functionH(stateA, stateB, stateC)
        + X[12] - 421815835, 11) + stateA;
    stateC = rotateLeft(stateC + functionH(stateD, stateA, stateB)
        + X[15] + 530742520, 16) + stateD;
    stateB = rotateLeft(stateB + functionH(stateC, stateD, stateA)
        + X[2] - 995338651, 23) + stateC;

    // Round 4 - I cycle, 16 times.
    stateA = rotateLeft(stateA + functionI(stateB, stateC, stateD)
        + X[0] - 198630844, 6) + stateB;
    // Round 4 starts at word 0 and steps by 7 mod 16, with shifts 6, 10, 15 and 21.
    stateD = rotateLeft(stateD + functionI(stateA, stateB, stateC)
        + X[7] + 1126891415, 10) + stateA;
    stateC = rotateLeft(stateC + functionI(stateD, stateA, stateB)
        + X[14] - 1416354905, 15) + stateD;
    stateB = rotateLeft(stateB + functionI(stateC, stateD, stateA)
        + X[5] - 57434055, 21) + stateC;
    stateA = rotateLeft(stateA + functionI(stateB, stateC, stateD)
        + X[12] + 1700485571, 6) + stateB;
    stateD = rotateLeft(stateD + functionI(stateA, stateB, stateC)
        + X[3] - 1894986606, 10) + stateA;
    stateC = rotateLeft(stateC + functionI(stateD, stateA, stateB)
        + X[10] - 1051523, 15) + stateD;
    stateB = rotateLeft(stateB + functionI(stateC, stateD, stateA)
        + X[1] - 2054922799, 21) + stateC;
    stateA = rotateLeft(stateA + functionI(stateB, stateC, stateD)
        + X[8] + 1873313359, 6) + stateB;
    stateD = rotateLeft(stateD + functionI(stateA, stateB, stateC)
        + X[15] - 30611744, 10) + stateA;
    stateC = rotateLeft(stateC + functionI(stateD, stateA, stateB)
        + X[6] - 1560198380, 15) + stateD;
    stateB = rotateLeft(stateB + functionI(stateC, stateD, stateA)
        + X[13] + 1309151649, 21) + stateC;
    stateA = rotateLeft(stateA + functionI(stateB, stateC, stateD)
        + X[4] - 145523070, 6) + stateB;
    stateD = rotateLeft(stateD + functionI(stateA, stateB, stateC)
        + X[11] - 1120210379, 10) + stateA;
    stateC = rotateLeft(stateC + functionI(stateD, stateA, stateB)
        + X[2] + 718787259, 15) + stateD;
    stateB = rotateLeft(stateB + functionI(stateC, stateD, stateA)
        + X[9] - 343485551, 21) + stateC;

    // This feed-forward adds the registers from before the block, so each result depends on every
    // earlier block.
    stateA += savedA;
    stateB += savedB;
    stateC += savedC;
    stateD += savedD;

    // Restarts filling at word 0; processLength relies on this when it compresses early.
    bufferPos = 0;
  }

  public final int getDigestLength() {
    return 16;
  }

  /**
   * Allocates 16 bytes and finishes into them, so the digest is reset afterwards.
   */
  public final byte[] getDigest() {
    byte[] digest = new byte[getDigestLength()];
    finishInto(digest, 0);
    return digest;
  }
}
