/*
 * Reads each four-byte int least significant byte first, throwing EOFException if the stream ends
 * before all four bytes arrive.
 */
package com.talravio.dictionary.model.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian values, as the page file headers store them.
 */
public class LittleEndianDataInputStream extends FilterInputStream {

    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    public int readInt() throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Byte i fills bits 8i to 8i+7, so bytes 01 02 00 00 give 513, and a last byte of 0x80
            // or more makes the result negative.
            value |= b << (8 * i);
        }
        return value;
    }
}
