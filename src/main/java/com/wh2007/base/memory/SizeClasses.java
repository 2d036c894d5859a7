/*
 * Static helpers for searching sorted long arrays and for rounding sizes up to size classes.
 */
package com.wh2007.base.memory;

class SizeClasses {
    static final long[] EMPTY_LONG_ARRAY = new long[0];
    static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    static int binarySearchLong(long[] array, int length, long key) {
        int low = 0;
        int high = length - 1;

        while (low <= high) {
            // Parsed as (low + high) >>> 1; the unsigned shift gives the right midpoint even when
            // the sum overflows int.
            int midpoint = low + high >>> 1;
            long midpointValue = array[midpoint];
            if (midpointValue < key) {
                low = midpoint + 1;
            } else if (midpointValue > key) {
                high = midpoint - 1;
            } else {
                return midpoint;
            }
        }

        // Absent keys give ~insertionPoint, always negative: searching [2, 5, 9] for 6 ends with
        // low 2 and returns -3.
        return ~low;
    }

    public static int roundUpWords(int singleInstanceSize) {
        // For example, 3 words is 24 bytes, which rounds to 52 (2^6 - 12), giving 52 / 8 = 6 words
        // after integer division.
        int roundSize = roundUpSize(8 * singleInstanceSize);
        return roundSize / 8;
    }

    public static int roundUpSize(int singleInstanceSize) {
        // Smallest (2^i - 12) for i in [4, 32) that fits the size, else the size itself.
        for (int i = 4; i < 32; i++) {
            int size = (1 << i) - 12;

            if (singleInstanceSize <= size) {
                return size;
            }
        }
        return singleInstanceSize;
    }

}
