package epay.diagnostic;

/**
 * The stream a bitmap is compressed into to probe its size.
 */
public class ProbeByteArrayOutputStream extends ExposedByteArrayOutputStream {
}
