// Stand-in for the bank-app launcher SDK (bankpay.sdk.api), which hands a payment token to a bank's
// own app; no registry serves it. A bank app is a device here and none is installed, so the app is
// never available and there is nothing to start. Called members only.
package bankpay.sdk.api;

import android.app.Activity;

public class BankAppLauncher {

    public static boolean isBankAppAvailable(Activity activity) {
        return false;
    }

    public static void startPay(Activity activity, String callerPackage, String resultActivity, String bizType, String token) {
    }
}
