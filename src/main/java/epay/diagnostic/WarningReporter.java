/*
 * Sink that checks add warnings to; drainWarnings returns the collected warnings as one text.
 */
package epay.diagnostic;

/**
 * 异常上报接口
 */
public interface WarningReporter {
    String drainWarnings();
    void addWarning(ErrorInfo errorInfo);
}
