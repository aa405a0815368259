package epay.diagnostic;

/**
 * One check of how the app hosts the payment SDK; problems go to the reporter.
 */
public interface HostCheckStrategy {
    void check(WarningReporter reporter);
}
