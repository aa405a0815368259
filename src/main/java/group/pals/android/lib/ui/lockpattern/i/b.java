package group.pals.android.lib.ui.lockpattern.i;

/**
 * Thrown when the configured encrypter class can't be made.
 */
public class b extends RuntimeException {
}
