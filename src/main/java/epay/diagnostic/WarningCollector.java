/*
 * Collects ErrorInfo warnings from checks. On drain it builds one multi-line log text and sends
 * each warning to Sentry with environment details. Draining empties the list, so each warning is
 * sent once; with no warnings it returns null and sends nothing.
 */
package epay.diagnostic;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.host.HostChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 警告批量收集器
 */
public class WarningCollector implements WarningReporter {

    private List warnings = new ArrayList();

    /**
     * Extra fields are the test-environment flag, the host target SDK version as a string, and the
     * warning's code, message and tip; the warning message itself is the Sentry message.
     */
    private void reportToSentry(ErrorInfo errorInfo) {
        JSONObject extra = new JSONObject();
        LogicUtil.jsonPut(extra, "testEnv", SdkConfig.isTestUrl());
        LogicUtil.jsonPut(extra, "targetVerEnv", String.valueOf(HostChecker.targetSdkVersion));
        LogicUtil.jsonPut(extra, "snapshot", Boolean.FALSE);
        LogicUtil.jsonPut(extra, "errorCode", errorInfo.code);
        LogicUtil.jsonPut(extra, "errorMsg", errorInfo.message);
        LogicUtil.jsonPut(extra, "errorTip", errorInfo.tip);
        LogicUtil.jsonPut(extra, "checkType", "runtime");
        SentryUploadUtil.send2Sentry(errorInfo.message, extra);
    }

    @Override
    public void addWarning(ErrorInfo errorInfo) {
        // Null warnings are skipped, so the drain loop never meets null.
        if (errorInfo != null) {
            warnings.add(errorInfo);
        }
    }

    @Override
    public String drainWarnings() {
        if (warnings.isEmpty()) {
            return null;
        }
        StringBuilder warningLog = new StringBuilder();
        // A header line, then one line per warning made of "- " followed by ErrorInfo.toString().
        warningLog.append("\u26a0 Warning!!! \n");
        for (Object o : warnings) {
            ErrorInfo errorInfo = (ErrorInfo) o;
            warningLog.append("- ");
            warningLog.append(errorInfo.toString());
            warningLog.append("\n");
            // 批量上报异常信息
            reportToSentry(errorInfo);
        }
        warnings.clear();
        return warningLog.toString();
    }
}
