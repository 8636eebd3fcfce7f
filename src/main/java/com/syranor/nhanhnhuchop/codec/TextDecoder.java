/*
 * Passes text through exactly as given; the key parameter is never read.
 */
package com.syranor.nhanhnhuchop.codec;

/**
 * Decodes nothing: the question bank ships unencoded, so the text is returned as it is.
 */
public class TextDecoder {
    public static String decode(String key, String text) {
        return text;
    }
}
