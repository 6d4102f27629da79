/*
 * Provides UTF-8 URL encoding and MD5 hex hashing for strings. Each method falls back to returning
 * its input unchanged when the operation fails.
 */
package com.youdao.ydaccount.utils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * desc 编码，加密
 */
public class StringUtil {

    public static final String CHARSET = "UTF-8";

    public static final String EMPTY = "";

    /**
     * If encoding throws, for example on null, the stack trace is printed and src is returned as
     * given.
     */
    public static String URLEncodeUTF8(String src) {
        String ret = src;
        try {
            ret = URLEncoder.encode(src, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only NoSuchAlgorithmException is caught, so a null message throws NullPointerException to
     * the caller.
     */
    public static String convertToMD5Format(String message) {
        String result = message;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(message.getBytes());
            final byte[] digest = messageDigest.digest();
            final StringBuffer hexString = new StringBuffer();
            for (final byte element : digest) {
                // 0xFF & element maps negative bytes to 0-255, and %02x keeps leading zeros, so
                // 0x0a prints "0a" and the result has 32 characters.
                hexString.append(String.format("%02x", 0xFF & element));
            }
            result = hexString.toString();
        } catch (final NoSuchAlgorithmException e) {
            // IGNORE
        }
        return result;
    }

}
