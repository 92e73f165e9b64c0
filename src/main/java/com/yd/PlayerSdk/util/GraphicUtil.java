/*
 * Power-of-two helpers: rounding up uses a base-2 logarithm, and the bit test uses n & -n to
 * isolate the lowest set bit.
 */
package com.yd.PlayerSdk.util;

public class GraphicUtil {

    public static final int nextPowerOfTwo(int n){
        return (int) Math.pow(2, Math.ceil(log2(n)));
    }

    public static final double log2(double n){
        return Math.log(n) / Math.log(2);
    }

    public static final boolean isPowerOfTwo(int n){
        return (n != 0) && ((n & -n) == n);
    }
}
