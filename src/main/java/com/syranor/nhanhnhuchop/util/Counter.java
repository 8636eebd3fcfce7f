/*
 * Every read subtracts the per-instance offset and every write adds it, so callers only ever see
 * the logical value. increment, add and decrement all go through getValue and setValue.
 */
package com.syranor.nhanhnhuchop.util;

/**
 * A counter whose original value has been added with a random number
 */
public final class Counter {
    /**
     * Field initializers run before the constructor body, so the offset exists when the
     * constructor adds it. For example, with offset 1500, new Counter(7) stores 1507 and getValue
     * returns 7. If a value overflows, it wraps on add and unwraps on subtract, so the logical
     * value survives.
     */
    private final long offset = RandomHelper.instance.randomInRange(1000,2000);
    private long value;

    public Counter() {
        this(0);
    }

    public Counter(long value) {
        this.value = value + offset;
    }

    public long getValue() {
        return value - offset;
    }

    public void setValue(long value) {
        this.value = value + offset;
    }

    public void increment() {
        setValue(getValue() + 1);
    }

    public void add(long num) {
        setValue(getValue() + num);
    }

    public void decrement() {
        setValue(getValue() - 1);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
