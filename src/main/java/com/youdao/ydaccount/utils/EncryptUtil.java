/*
 * Encodes and decodes lowercase hex on byte arrays rather than strings, so hexDecode can take
 * hexEncode's output directly. rsa encrypts raw bytes with an RSA public key supplied as
 * X.509-encoded bytes. Nothing is shared but the two constant digit tables.
 */
package com.youdao.ydaccount.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {
    /**
     * hex chars
     */
    private static final byte[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String HEX_DIGITS_STR = "0123456789abcdef";

    /**
     * convert input to hexadecimal
     *
     * @param data data
     * @return hex chars as bytes
     */
    public static byte[] hexEncode(byte[] data) {
        int len = data.length;
        byte[] out = new byte[len << 1];

        for (int i = 0, j = 0; i < len; i++) {
            // The mask is applied to the int-promoted byte before shifting, so the index is 0-15;
            // 0x3C writes '3' then 'c'.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return out;
    }

    /**
     * convert hexadecimal to byte array
     *
     * @param input input
     * @return decoded bytes
     */
    public static byte[] hexDecode(byte[] input) {
        // An odd-length input drops its last character because both the size and the loop bound
        // halve with rounding down.
        int len = input.length;
        byte[] out = new byte[len >> 1];
        for (int i = 0; i < len / 2; ++i) {
            int i2 = i * 2;
            // A character missing from HEX_DIGITS_STR, uppercase included, gives index -1. As the
            // low digit, that makes the byte 0xff.
            byte i0 = (byte) HEX_DIGITS_STR.indexOf(input[i2]);
            byte i1 = (byte) HEX_DIGITS_STR.indexOf(input[i2 + 1]);
            // Moves the high nibble into place before the OR; "c3" gives 12 << 4 = 192, ORed with
            // 3 to make 0xc3.
            int ii = i0 << 4;
            int iii = (byte) i1 | (byte) ii;
            out[i] = (byte) iii;
        }
        return out;
    }

    /**
     * rsa encrypt with an X.509 encoded public key
     *
     * @param encryptDada encryptDada
     * @param key         public key
     * @return encrypted data
     * @throws Exception on key or cipher errors
     */
    public static byte[] rsa(byte[] encryptDada, byte[] key) throws Exception {

        // The key must be DER SubjectPublicKeyInfo bytes, or generatePublic throws and the
        // exception reaches the caller.
        X509EncodedKeySpec ks = new X509EncodedKeySpec(key);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey pubKey = kf.generatePublic(ks);

        // Without padding the input is treated as one big integer. It must be below the key
        // modulus, and the output is always the modulus length, for example 256 bytes for a
        // 2048-bit key.
        Cipher cp2 = Cipher.getInstance("RSA/ECB/NoPadding");
        cp2.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] encryptedData2 = cp2.doFinal(encryptDada);
        return encryptedData2;
    }
}
