/*
 * Reads the serialized nine-patch chunk returned by Bitmap.getNinePatchChunk, in native byte
 * order, into division arrays, colours and a padding rectangle; ImageLoadTask uses only the
 * padding.
 */
package net.talveren.android.tracker.interstitial;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NinePatchChunk {
    public int colors[];
    public int xDivisions[];
    public int yDivisions[];
    public Rect padding = new Rect();

    public static NinePatchChunk parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder
                ());

        // A zero first byte makes parse return null instead of a chunk.
        boolean wasDeserialized = buffer.get() != 0;
        if (!wasDeserialized) {
            return null;
        }

        NinePatchChunk chunk = new NinePatchChunk();
        chunk.xDivisions = new int[buffer.get()];
        chunk.yDivisions = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];

        // Each division count must be even and non-zero: 4 passes, while 3 or 0 throws a
        // RuntimeException naming the count.
        checkDivisionCount(chunk.xDivisions.length);
        checkDivisionCount(chunk.yDivisions.length);

        // These two ints, and the one after the padding, are read only to move the buffer past
        // them.
        buffer.getInt();
        buffer.getInt();

        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();

        buffer.getInt();
        readInts(chunk.xDivisions, buffer);
        readInts(chunk.yDivisions, buffer);
        readInts(chunk.colors, buffer);

        return chunk;
    }

    private static void checkDivisionCount(int length) {
        if (length == 0 || (length & 1) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    private static void readInts(int[] dst, ByteBuffer buffer) {
        for (int i = 0, n = dst.length ; i < n ; i++) {
            dst[i] = buffer.getInt();
        }
    }
}
