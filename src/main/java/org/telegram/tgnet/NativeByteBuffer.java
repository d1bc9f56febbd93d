package org.telegram.tgnet;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable little-endian byte buffer for the binary form of stored objects. Strings and byte
 * arrays are written as an int32 length (-1 for null) followed by the bytes.
 */
public class NativeByteBuffer {

    private byte[] data;
    private int position;
    private int limit;

    /** An empty buffer for writing. */
    public NativeByteBuffer(int capacity) {
        // At least 16 bytes, so growth by doubling does not start from very small sizes.
        data = new byte[Math.max(capacity, 16)];
    }

    /** A buffer for reading the given bytes. */
    public NativeByteBuffer(byte[] bytes) {
        // The given array is used itself, not copied.
        data = bytes;
        limit = bytes.length;
    }

    /** The bytes written so far (or all bytes of a buffer made for reading). */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, limit);
    }

    private void ensure(int count) {
        if (position + count > data.length) {
            // Grows to double the size or to just enough: a full 16 bytes plus 40 more gives
            // max(32, 56) = 56.
            data = Arrays.copyOf(data, Math.max(data.length * 2, position + count));
        }
    }

    private void written() {
        // limit is the furthest position written, so it marks the end of the data.
        if (position > limit) {
            limit = position;
        }
    }

    /**
     * With exception false, a short read returns false and the position does not move.
     */
    private boolean check(int count, boolean exception) {
        if (position + count <= limit) {
            return true;
        }
        if (exception) {
            throw new RuntimeException("read past the end of the buffer");
        }
        return false;
    }

    public void writeInt32(int x) {
        ensure(4);
        for (int i = 0; i < 4; i++) {
            // Little-endian: 0x01020304 is written as 04 03 02 01.
            data[position++] = (byte) (x >> (i * 8));
        }
        written();
    }

    public void writeInt64(long x) {
        // The low word goes first, matching readInt64.
        writeInt32((int) x);
        writeInt32((int) (x >> 32));
    }

    public void writeBool(boolean value) {
        writeInt32(value ? 1 : 0);
    }

    public void writeByteArray(byte[] b) {
        if (b == null) {
            // -1 marks null; an empty array writes length 0, so null and empty stay apart.
            writeInt32(-1);
            return;
        }
        writeInt32(b.length);
        ensure(b.length);
        System.arraycopy(b, 0, data, position, b.length);
        position += b.length;
        written();
    }

    public void writeString(String s) {
        writeByteArray(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }

    public int readInt32(boolean exception) {
        if (!check(4, exception)) {
            return 0;
        }
        int x = 0;
        for (int i = 0; i < 4; i++) {
            // The mask stops sign extension from setting the higher bits.
            x |= (data[position++] & 0xff) << (i * 8);
        }
        return x;
    }

    public long readInt64(boolean exception) {
        // The low half is masked so it cannot fill the high bits. The two reads must stay in this
        // order.
        long low = readInt32(exception) & 0xffffffffL;
        return low | ((long) readInt32(exception) << 32);
    }

    public boolean readBool(boolean exception) {
        return readInt32(exception) != 0;
    }

    public byte[] readByteArray(boolean exception) {
        int length = readInt32(exception);
        // A negative length gives null. A length past the end gives null or throws, with the
        // position already past the length field.
        if (length < 0 || !check(length, exception)) {
            return null;
        }
        byte[] b = Arrays.copyOfRange(data, position, position + length);
        position += length;
        return b;
    }

    public String readString(boolean exception) {
        byte[] b = readByteArray(exception);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** Writes an object, or a zero constructor id for null. */
    public void writeObject(TLObject object) {
        if (object == null) {
            // A reader must take constructor id 0 as null.
            writeInt32(0);
        } else {
            object.serializeToStream(this);
        }
    }
}
