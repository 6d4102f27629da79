/*
 * Converts between bytes and lowercase hex, and runs AES and MD5 over strings. aesEncrypt turns a
 * hex key into raw bytes with toByte and encrypts the string's default-charset bytes with AES in
 * ECB mode with PKCS5 padding. It then hex-encodes the ciphertext through toHex and appendHex.
 * aesDecrypt reverses the path: hex ciphertext goes back through toByte and the plaintext is read
 * as UTF-8. md5 uses its own digit table. No state is shared apart from the two constant digit
 * tables.
 */
package com.youdao.ydaccount.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings({"RedundantCast", "SpellCheckingInspection"})
public class Ciphers {
    static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // Any failure prints the stack trace and returns null. One example is a key that decodes to a
    // length AES rejects; AES accepts 16, 24 or 32 bytes, which is 32, 48 or 64 hex characters.
    public static String aesEncrypt(String str, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(toByte(key), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypt = cipher.doFinal(str.getBytes());
            return toHex(encrypt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private final static String HEX = "0123456789abcdef";

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift removes sign-extension bits, so the index stays 0-15; byte 0xA5
        // (-91) appends 'a' then '5'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    // Null or empty input gives an empty string, and a digest failure returns the input unchanged.
    // Otherwise the 16-byte digest becomes 32 hex characters.
    public final static String md5(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> binds tighter than &, so the byte is widened with its sign, shifted, then
                // masked to the high nibble; -91 gives index 10, 'a'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return s;
        }
    }

    // Parses two characters at a time, so an odd trailing character is dropped ("abc" gives one
    // byte 0xab). Each pair is parsed as 0-255 and narrowed, so "ff" becomes -1. A non-hex pair
    // throws NumberFormatException.
    public static byte[] toByte(String value) {
        byte[] buff = new byte[value.length() / 2];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = (byte) Integer.valueOf(value.substring(i * 2, i * 2 + 2),
                    16).byteValue();
        }
        return buff;
    }

    // Null gives an empty string; otherwise each byte adds exactly two characters, which is why
    // the buffer starts at twice the length.
    private static String toHex(byte[] paramArrayOfByte) {
        if (paramArrayOfByte == null) {
            return "";
        }
        StringBuffer localStringBuffer = new StringBuffer(
                2 * paramArrayOfByte.length);
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            appendHex(localStringBuffer, paramArrayOfByte[i]);
        }
        return localStringBuffer.toString();
    }

    // Unlike aesEncrypt, every failure propagates to the caller, including bad hex, a wrong-sized
    // key and padding that does not verify.
    public static String aesDecrypt(String s, String key) throws Exception {
        byte[] data = toByte(s);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        SecretKeySpec skeySpec = new SecretKeySpec(toByte(key), "AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] bytes = cipher.doFinal(data);
        return new String(bytes, "UTF-8");
    }
}
