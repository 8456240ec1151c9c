/*
 * Encodes and decodes the flat binary records passed to the renderer. A Session writes values into
 * a growing byte buffer and, after load, reads them back in the order they were written. Nothing
 * in the stream marks a value's type, so reader and writer must agree on the exact sequence.
 */
package com.alvaza.internal.editor.modal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Binary form of styles handed to the renderer: big-endian values, strings as length + UTF-8
 * (length -1 for null).
 */
public class StyleCodec {
    /**
     * A session holds one write buffer and, once load is called, one read stream; the two are
     * separate, so written bytes are only readable after passing them through load, e.g.
     * load(toBytes(), 0, n).
     */
    public static class Session {
        private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private DataOutputStream out = new DataOutputStream(bytes);
        private DataInputStream in;

        public static Session create() {
            return new Session();
        }

        /**
         * Writes four bytes, big-endian; the checked IOException is rethrown unchecked so callers
         * need no try block.
         */
        public void writeInt(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void writeLong(long v) {
            try {
                out.writeLong(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Stores the float's IEEE bits as an int, so 1.0f is written as 0x3F800000.
         */
        public void writeFloat(float v) {
            writeInt(Float.floatToIntBits(v));
        }

        /**
         * Goes straight to the byte buffer; DataOutputStream does no buffering of its own, so this
         * stays in order with the int and long writes.
         */
        public void writeByte(byte v) {
            bytes.write(v);
        }

        public void writeBoolean(boolean v) {
            writeByte((byte) (v ? 1 : 0));
        }

        /**
         * The length counts UTF-8 bytes, not characters: "ab" is written as 00 00 00 02 61 62, and
         * "é" gets length 2; null writes only the length -1.
         */
        public void writeString(String s) {
            if (s == null) {
                writeInt(-1);
                return;
            }
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            writeInt(b.length);
            bytes.write(b, 0, b.length);
        }

        public byte[] toBytes() {
            return bytes.toByteArray();
        }

        /**
         * Must be called before any read; reads then start at offset and stop at offset + length.
         */
        public void load(byte[] data, int offset, int length) {
            in = new DataInputStream(new ByteArrayInputStream(data, offset, length));
        }

        /**
         * Reading past the loaded bytes raises EOFException, which is rethrown as
         * IllegalStateException.
         */
        public int readInt() {
            try {
                return in.readInt();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public float readFloat() {
            return Float.intBitsToFloat(readInt());
        }

        /**
         * Any negative length decodes as null, not only -1.
         */
        public String readString() {
            int n = readInt();
            if (n < 0) {
                return null;
            }
            byte[] b = new byte[n];
            try {
                in.readFully(b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new String(b, StandardCharsets.UTF_8);
        }

        /**
         * Empties the write buffer and drops the read stream, so the session can be reused for a
         * new record.
         */
        public void close() {
            bytes.reset();
            in = null;
        }
    }
}
