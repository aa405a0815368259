/*
 * A check passes any problem it finds to the given reporter.
 */
package epay.diagnostic;

/**
 * One check of the host app that HostChecker runs.
 */
public interface HostCheckStrategy {
    void check(WarningReporter reporter);
}
