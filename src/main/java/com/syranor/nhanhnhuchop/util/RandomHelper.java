/*
 * Eagerly created singleton that returns uniform random ints with both ends included; e.g. (1000,
 * 2000) can give any value from 1000 to 2000.
 */
package com.syranor.nhanhnhuchop.util;

import java.util.Random;

public final class RandomHelper {
    public static final RandomHelper instance = new RandomHelper();

    private RandomHelper() {
    }
    /**
     * Requires max >= min, because nextInt needs a positive bound of max - min + 1.
     */
    public final int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

}
