/*
 * Builds direct NIO buffers filled from Java arrays, each in native byte order except the empty
 * sized byte buffer, and rewound to position 0 so they can be read from the start.
 */
package com.yd.PlayerSdk.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BufferUtil{
    public static ByteBuffer makeByteBuffer(byte[] arrs) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(arrs.length);
        buffer.order(ByteOrder.nativeOrder());
        buffer.put(arrs);
        buffer.position(0);
        return buffer;
    }

    /**
     * No order is set here, so multi-byte views of this buffer use the ByteBuffer default,
     * big-endian.
     */
    public static ByteBuffer makeByteBuffer(int n) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(n);
        buffer.position(0);
        return buffer;
    }
    
    public static ShortBuffer makeShortBuffer(short[] arrs) {
        // Two bytes per short; the short view shares the direct storage, and its own position is
        // the one reset.
        ByteBuffer bb = ByteBuffer.allocateDirect(arrs.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = bb.asShortBuffer();
        buffer.put(arrs);
        buffer.position(0);
        return buffer;
    }

    public static IntBuffer makeIntBuffer(int[] arrs) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arrs.length * 4);
        bb.order(ByteOrder.nativeOrder());
        IntBuffer buffer = bb.asIntBuffer();
        buffer.put(arrs);
        buffer.position(0);
        return buffer;
    }

    public static FloatBuffer makeFloatBuffer(float arrs[]) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arrs.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arrs);
        fb.position(0);
        return fb;
    }

}
