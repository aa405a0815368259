/*
 * Files warning FC8809 of type "package" when SdkConfig.isLogEnable is set, flagging SDK log
 * output left switched on; with logging off it reports nothing.
 */
package epay.diagnostic;

import com.netease.epay.sdk.base.core.SdkConfig;

/**
 * 日志配置检查
 */
public class LogConfigCheck implements HostCheckStrategy {
    @Override
    public void check(WarningReporter reporter) {
        if (SdkConfig.isLogEnable) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "package";
            errorInfo.code = "FC8809";
            errorInfo.message = "日志输出配置错误";
            errorInfo.tip = "正式包请删除配置接口openSdkLog()";
            reporter.addWarning(errorInfo);
        }
    }
}
