/*
 * Hashes a string's bytes, in the platform default charset, with MD5 and returns the digest as 32
 * lowercase hex characters.
 */
package com.meizu.flymelab.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String string)
            throws NoSuchAlgorithmException {
        String resultString = "";
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(string.getBytes());
        byte b[] = md.digest();
        string = "";
        for (byte temp : b) {
            int i = temp;
            // Bytes are signed, so -1 becomes 255 and prints "ff". Values under 16 get a leading
            // zero, so 10 prints "0a".
            if (i < 0) {
                i += 256;
            }
            if (i < 16) {
                string += "0";
            }
            string += Integer.toHexString(i);
        }
        resultString = string;
        return resultString;
    }
}
