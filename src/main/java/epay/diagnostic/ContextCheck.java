/*
 * Keeps the Context given at construction but checks nothing, so it never adds a warning.
 */
package epay.diagnostic;

import android.content.Context;

/**
 * 上下文检查，当前不执行任何检查
 */
public class ContextCheck implements HostCheckStrategy {

    private Context context;

    public ContextCheck(Context context) {
        this.context = context;
    }

    @Override
    public void check(WarningReporter reporter) {
        // 无检查项
    }
}
