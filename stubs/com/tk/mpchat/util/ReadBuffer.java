package com.tk.mpchat.util;

/**
 * Stand-in for the container SDK's buffer reader.
 */
public class ReadBuffer {
    /** The big-endian int in the four bytes at offset. */
    public static int getInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }
}
