/*
 * Packs ints, raw bytes and UTF-8 strings into byte arrays at given offsets, and reads ints back.
 * The static mapInt and getInt share one byte layout chosen from the platform's native order, so
 * an int written by one is read back unchanged by the other. ByteArrayNavigator wraps an array
 * with a moving cursor. Each read or write starts at the current offset and advances it by the
 * bytes used, so fields must be read in the same order they were written.
 */
package com.talravio.android.dictionary.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

/**
 * Utility class for mapping data to byte arrays.
 */
public class ByteUtil {
    /**
     * Computed once when the class loads. It selects the layout both mapInt and getInt use, so a
     * round trip only holds between hosts with the same native order.
     */
    private static final boolean IS_BIG_ENDIAN = (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);

    /**
     * Writes the int as four bytes: least significant first when the host is big-endian, most
     * significant first otherwise. On a little-endian host 0x01020304 becomes 01 02 03 04. Only
     * the upper bound of the offset is checked here.
     */
    public static void mapInt(byte[] bytes, int offset, int data) {
        if (offset + 4 > bytes.length) {
            throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
        }
        if (IS_BIG_ENDIAN) {
            bytes[offset+0] = (byte)(data & 0xFF);
            bytes[offset+1] = (byte)((data >> 8) & 0xFF);
            bytes[offset+2] = (byte)((data >> 16) & 0xFF);
            bytes[offset+3] = (byte)((data >> 24) & 0xFF);
        } else {
            bytes[offset+0] = (byte)((data >> 24) & 0xFF);
            bytes[offset+1] = (byte)((data >> 16) & 0xFF);
            bytes[offset+2] = (byte)((data >> 8) & 0xFF);
            bytes[offset+3] = (byte)(data & 0xFF);
        }
    }

    /**
     * Reverses mapInt with the same layout. Each byte is masked after shifting because Java bytes
     * are signed and would otherwise sign-extend. On a little-endian host FF 00 00 00 yields
     * 0xFF000000, which is -16777216.
     */
    public static int getInt(byte[] bytes, int offset) {
        if (offset + 4 > bytes.length) {
            throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
        }
        if (IS_BIG_ENDIAN) {
            return (bytes[offset] & 0xff) |
                    ((bytes[offset+1] << 8) & 0xff00) |
                    ((bytes[offset+2] << 16) & 0xff0000) |
                    ((bytes[offset+3] << 24) & 0xff000000);
        } else {
            return ((bytes[offset] << 24) & 0xff000000) |
                    ((bytes[offset+1] << 16) & 0xff0000) |
                    ((bytes[offset+2] << 8) & 0xff00) |
                    (bytes[offset+3] & 0xff);
        }
    }

    public static void mapByteArray(byte[] bytes, int offset, byte[] data) {
        if (offset + data.length > bytes.length) {
            throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
        }
        System.arraycopy(data, 0, bytes, offset, data.length);
    }

    /**
     * Writes the UTF-8 bytes with no length prefix and no terminator, so the reader must already
     * know the size, for example from byteSize.
     */
    public static void mapString(byte[] bytes, int offset, String text) {
        try {
            mapByteArray(bytes, offset, text.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // not going to happen on android
            throw new AssertionError(e);
        }
    }

    /**
     * Counts UTF-8 bytes, not chars: "é" gives 2 and "a" gives 1.
     */
    public static int byteSize(String text) {
        try {
            return text.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            // not going to happen on android
            throw new AssertionError(e);
        }
    }

    /**
     * Cursor over a caller-supplied array. The array is not copied, and its length is fixed at
     * construction.
     */
    public static class ByteArrayNavigator {
        private final byte[] bytes;
        private final int length;
        
        private int offset;

        public ByteArrayNavigator(byte[] bytes) {
            this.bytes = bytes;
            offset = 0;
            length = bytes.length;
        }
        
        /**
         * No bounds check and no masking. The value is signed, so 0xFF reads as -1, and reading
         * past the end throws ArrayIndexOutOfBoundsException.
         */
        public int readByte() {
            return bytes[offset++];
        }
        
        /**
         * Unlike the other writes, a byte past the end is dropped silently and the offset does not
         * move.
         */
        public void writeByte(int data) {
            if (offset < length) {
                bytes[offset++] = (byte)data; 
            }
        }

        /**
         * Uses the same layout as writeInt, so each int read here matches one written there.
         */
        public int readInt() {
            int result = getInt(bytes, offset);
            offset += 4;
            return result;
        }
        public void writeInt(int data) {
            mapInt(bytes, offset, data);
            offset += 4;
        }

        public void readBytes(byte[] dst, int dstOffset, int length) {
            if (offset+length > this.length) {
                throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");            
            }
            if (dstOffset+length > dst.length) {
                throw new IndexOutOfBoundsException("End of map will be out of src[] bounds");            
            }
            System.arraycopy(bytes, offset, dst, dstOffset, length);
            offset += length;
        }
        
        public byte[] readBytes(int length) {
            if (offset+length > this.length) {
                throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");            
            }
            byte[] dst = new byte[length];
            System.arraycopy(bytes, offset, dst, 0, length);
            offset += length;
            return dst;
        }
        
        public void writeBytes(byte[] src) {
            writeBytes(src, 0, src.length);
        }
        
        public void writeBytes(byte[] src, int srcOffset, int length) {
            if (offset+length > this.length) {
                throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");            
            }
            if (srcOffset+length > src.length) {
                throw new IndexOutOfBoundsException("End of map will be out of dest[] bounds");            
            }
            System.arraycopy(src, srcOffset, bytes, offset, length);
            offset += length;
        }

        /**
         * Copies from the source's current offset and advances both cursors by length. The source
         * offset moves only if the copy succeeded.
         */
        public void writeBytes(ByteArrayNavigator source, int length) {
            writeBytes(source.getBytes(), source.getOffset(), length);
            source.setOffset(source.getOffset()+length);
        }
        
        /**
         * Writes the UTF-8 bytes followed by a zero byte as terminator. If the text exactly fills
         * the remaining space, the terminator is lost because writeByte drops it.
         */
        public void writeString(String text) {
            try {
                byte[] textBytes = text.getBytes("utf-8");
                writeBytes(textBytes, 0, textBytes.length);
                writeByte(0);
            } catch (UnsupportedEncodingException e) {
                // not going to happen on android
                throw new AssertionError(e);
            }
        }
        
        /**
         * The offset may equal length, which marks the end; only values beyond it are rejected.
         */
        public void setOffset(int offset) {
            if (offset > length) {
                throw new IllegalArgumentException("Offset is out of array");
            }
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }
        
        /**
         * Returns the backing array itself, so writes through it are seen by this navigator.
         */
        public byte[] getBytes() {
            return bytes;
        }
    }

}
