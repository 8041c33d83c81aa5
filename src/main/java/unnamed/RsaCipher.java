/*
 * Raises an unsigned big-endian byte array to exp modulo mod and returns the result as exactly
 * maxKey bytes, left-padded with zeros or with surplus leading zero bytes dropped.
 */
package unnamed;

import java.math.BigInteger;

public class RsaCipher {
    public static byte[] modPowPadded(BigInteger exp, BigInteger mod,
      byte[] in, int maxKey) {
        BigInteger b = new BigInteger(1, in);
        byte[] enc = b.modPow(exp, mod).toByteArray();

        // A result of exactly maxKey bytes needs no padding.
        if (enc.length == maxKey) {
            return enc;
        }

        // Pads 0 to the start.
        byte[] result = new byte[maxKey];

        // toByteArray can add a leading zero sign byte, so a 128-byte value with its top bit set
        // comes back as 129 bytes; surplus bytes must be zero, or IllegalArgumentException reports
        // the length counted from the first non-zero byte.
        if (enc.length > maxKey) {
            for (int i = 0; i < enc.length - maxKey; i++) {
                if (enc[i] != 0) {
                    throw new IllegalArgumentException("Wanted " +
                        maxKey + ", got " + (enc.length - i));
                }

                System.arraycopy(enc, enc.length - maxKey, result, 0, maxKey);
            }
        } else {
            System.arraycopy(enc, 0, result, maxKey - enc.length, enc.length);
        }

        return result;
    }
}
