/*
 * Tries to load six SDK controller classes by name and files warning FC8803 with the reporter if
 * any of them is missing. When all six load, it reports nothing.
 */
package epay.diagnostic;

/**
 * 检查基础套件是否缺失
 */
public class BaseModuleCheck implements HostCheckStrategy {

    @Override
    public void check(WarningReporter reporter) {
        try {
            // The classes are loaded in order, and the first missing one jumps to the catch, so
            // each call adds at most one warning, whichever class is absent.
            Class.forName("com.netease.epay.sdk.pay.PayController");
            Class.forName("com.netease.epay.sdk.card.AddOrVerifyCardController");
            Class.forName("com.netease.epay.sdk.psw.SetShortPwdController");
            Class.forName("com.netease.epay.sdk.risk.RiskController");
            Class.forName("com.netease.epay.sdk.router.H5RouterController");
            Class.forName("com.netease.epay.sdk.rephone.ModifyPhoneController");
        } catch (ClassNotFoundException e) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "function";
            errorInfo.code = "FC8803";
            errorInfo.message = "基础模块缺失";
            errorInfo.tip = "请检查epay模块是否被exclude了";
            reporter.addWarning(errorInfo);
        }
    }
}
