/*
 * Builds request signatures: text followed by salt is hashed as UTF-8 bytes with MD5, and the
 * 16-byte digest is written as 32 lowercase hex digits. Missing MD5 or UTF-8 support surfaces as
 * an unchecked IllegalStateException.
 */
package com.rc.health.lib.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class Md5Utils {

    /**
     * 请求签名：text 后接 salt，按 UTF-8 取 MD5，返回 32 位小写十六进制
     */
    public static String md5WithSalt(String text, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Only the joined string is hashed, so md5WithSalt("ab", "c") and md5WithSalt("a",
            // "bc") give the same result.
            byte[] bytes = digest.digest((text + salt).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask undoes sign extension: byte 0xAB is -85, b >> 4 is -6, and -6 & 0xF is
                // 10, which forDigit writes as 'a'.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
