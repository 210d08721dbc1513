/*
 * Checks MD5Digest against known results: a 16-byte digest length, the digest of "abc", and an
 * 80-byte input digested after the first result has been read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5DigestTest {

    /**
     * Masks each byte with 0xff so negative bytes print as two lowercase hex digits; for example,
     * (byte) -112 becomes 144 and then "90".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void knownDigests() throws Exception {
        MD5Digest digest = new MD5Digest();
        assertEquals(16, digest.getDigestLength());
        digest.update("abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(digest.getDigest()));
        // the digest starts over after it is read; 80 bytes cross a block boundary
        StringBuilder digits = new StringBuilder();
        // Eight copies of ten digits give 80 bytes.
        for (int i = 0; i < 8; i++) {
            digits.append("1234567890");
        }
        digest.update(digits.toString().getBytes("UTF-8"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", hex(digest.getDigest()));
    }
}
