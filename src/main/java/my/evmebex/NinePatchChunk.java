/*
 * Parses the serialized nine-patch chunk that a decoded Bitmap carries, in native byte order, into
 * padding, stretch divisions and region colors. decode reads a header of counts, skips fixed
 * fields, reads the padding, and then reads the three int arrays in order.
 */
package my.evmebex;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class NinePatchChunk {
    public final Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    private static void checkDivCount(int length) {
        // Division arrays hold start/end pairs, so an empty or odd count means the chunk is
        // malformed.
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    public static NinePatchChunk decode(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        byte wasSerialized = buffer.get();

        // is not serialized patch
        if (wasSerialized == 0) {
            // A zero first byte marks a chunk that was not serialized, and the caller receives
            // null.
            return null;
        }

        NinePatchChunk result = new NinePatchChunk();
        // Each count is a single signed byte, read in x, y, colors order before any int field.
        result.xDivs = new int[buffer.get()];
        result.yDivs = new int[buffer.get()];
        result.colors = new int[buffer.get()];

        checkDivCount(result.xDivs.length);
        checkDivCount(result.yDivs.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        result.padding.left = buffer.getInt();
        result.padding.right = buffer.getInt();
        result.padding.top = buffer.getInt();
        result.padding.bottom = buffer.getInt();

        // skip 4 bytes
        buffer.getInt();

        readInts(result.xDivs, buffer);
        readInts(result.yDivs, buffer);
        readInts(result.colors, buffer);

        return result;
    }

    private static void readInts(int[] out, ByteBuffer buffer) {
        for (int i = 0, n = out.length; i < n; i++) {
            out[i] = buffer.getInt();
        }
    }
}
