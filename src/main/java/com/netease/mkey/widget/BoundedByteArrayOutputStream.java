/*
 * Collects written bytes in a growable in-memory array that may never grow past a ceiling set by
 * the caller. Callers set the ceiling with setMaxSize before the first write. Each write grows the
 * array on demand. A write that would push the total past the ceiling throws
 * BufferOverflowException and sets the overflowed flag, which isOverflowed reports later. The
 * bytes come back as a copy from toByteArray or decoded by toString, and the write methods are
 * synchronized on the instance.
 */
package com.netease.mkey.widget;

import java.io.IOException;
import java.io.OutputStream;

public class BoundedByteArrayOutputStream extends OutputStream {

    /**
     * The buffer where data is stored.
     */
    protected byte buf[];

    /**
     * The number of valid bytes in the buffer.
     */
    protected int count;

    /**
     * Ceiling on total bytes; it stays 0 until setMaxSize is called, so any write that needs more
     * than the initial 32 bytes then overflows.
     */
    protected int maxSize;
    /**
     * Set true by the first overflow and never reset, so it still reports the overflow after the
     * exception has been caught.
     */
    protected boolean overflowed = false;

    /**
     * Creates a new byte array output stream. The buffer capacity is
     * initially 32 bytes, though its size increases if necessary.
     */
    public BoundedByteArrayOutputStream() {
        this.buf = new byte[32];
    }

    /**
     * Grows the buffer so i more bytes fit, doubling the needed size but capping it at maxSize;
     * e.g. count 32, i 1, maxSize 50 gives newcount 33 and a new array of min(50, 66) = 50. A
     * request past maxSize throws before any copy, so buf and count stay as they were.
     */
    private void ensureCapacity(int i) throws BufferOverflowException {

        int newcount = count + i;
        if (newcount <= buf.length) {
            return;
        }
        if (newcount > maxSize) {
            overflowed = true;
            throw new BufferOverflowException();
        }
        byte newbuf[] = new byte[Math.min(maxSize, newcount * 2)];
        System.arraycopy(buf, 0, newbuf, 0, count);
        buf = newbuf;
    }

    /**
     * Only allowed while nothing has been written, because the buffer may already hold data sized
     * under the old ceiling.
     */
    public void setMaxSize(int maxSize) {
        if (count != 0) {
            throw new IllegalStateException("can only set the max size before writing");
        }

        this.maxSize = maxSize;
    }

    /**
     * Writes the specified byte to this byte array output stream.
     *
     * @param   b   the byte to be written.
     */
    @Override
    public synchronized void write(int b) throws BufferOverflowException {
        // A single byte needs growth only when the buffer is exactly full; otherwise it goes
        // straight into the next free slot.
        if (count == buf.length) {
            ensureCapacity(1);
        }
        buf[count++] = (byte) b;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this byte array output stream.
     *
     * @param   b     the data.
     * @param   off   the start offset in the data.
     * @param   len   the number of bytes to write.
     */
    @Override
    public synchronized void write(byte b[], int off, int len) throws BufferOverflowException {
        // Rejects a negative off or len, and any range running past the end of b, before anything
        // is grown or copied.
        checkBounds(b.length, off, len);
        if (len == 0) {
            return;
        }
        ensureCapacity(len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this output stream and the valid contents of the buffer
     * have been copied into it.
     *
     * @return  the current contents of this output stream, as a byte array.
     */
    public synchronized byte[] toByteArray() {
        byte newbuf[] = new byte[count];
        System.arraycopy(buf, 0, newbuf, 0, count);
        return newbuf;
    }

    public void checkBounds(int len, int off, int length) {
        // The OR of off and length is negative exactly when either one is, so one comparison
        // covers both signs; comparing len - off with length checks the range without adding off
        // and length.
        if ((off | length) < 0 || off > len || (len - off) < length) {
            throw new ArrayIndexOutOfBoundsException(off + length - 1);
        }

    }

    /**
     * Closing this stream has no effect. The methods in
     * this class can be called after the stream has been closed without
     * generating an <tt>IOException</tt>.
     * <p>
     *
     */
    @Override
    public void close() throws IOException {
        super.close();
    }

    public boolean isOverflowed() {
        return this.overflowed;
    }

    /**
     * Converts the buffer's contents into a string, translating bytes into
     * characters according to the platform's default character encoding.
     *
     * @return String translated from the buffer's contents.
     */
    @Override
    public String toString() {
        // Decodes only the first count bytes with the platform default charset, so unused capacity
        // at the end of buf is never included.
        return new String(buf, 0, this.count);
    }


    /**
     * Thrown by ensureCapacity when a write would exceed maxSize; as an IOException it fits the
     * OutputStream write signatures.
     */
    public static class BufferOverflowException extends IOException {

        private static final long serialVersionUID = 2010630939367893779L;

    }
}
