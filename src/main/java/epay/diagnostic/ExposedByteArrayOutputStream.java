/*
 * Returns the internal array itself, so later writes change it, and growth can swap it for a new
 * one.
 */
package epay.diagnostic;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffer is read in place (valid up to size()).
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public byte[] getBuffer() {
        return buf;
    }
}
