package com.syranor.nhanhnhuchop.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringTransform {
    /**
     * Hashes the string and returns the digest as a lowercase hex string.
     *
     * @param s The string to hash
     * @return hex digest, or an empty string if the algorithm is unavailable
     */
    public static String digestHex(String s) {
        String hexDigest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hexDigest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexDigest;
    }
}
