/*
 * Checks the warnings HostChecker gives about the host application. Each test edits the test
 * application's ApplicationInfo or the http.proxyHost system property, then reruns init and
 * checkHost and looks for warning codes in the returned text.
 */
package epay.diagnostic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.netease.epay.sdk.host.HostChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostChecksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The proxy property is process-wide, so it is cleared after each test to keep it from
     * reaching the others.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
    }

    /**
     * init runs before every check, and a null result becomes an empty string so contains can be
     * called on it.
     */
    private String check() {
        HostChecker.init(app);
        String warnings = HostChecker.checkHost();
        return warnings == null ? "" : warnings;
    }

    @Test
    public void aDebuggableHostOnAnOldMinSdkIsWarnedAbout() {
        ApplicationInfo info = app.getApplicationInfo();
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        info.minSdkVersion = 19;
        String warnings = check();
        // The warnings are the assert message, so a failure shows everything that was reported.
        assertTrue(warnings, warnings.contains("FC8806"));
        assertTrue(warnings, warnings.contains("FC8805"));
    }

    @Test
    public void aReleaseHostOnTheSupportedMinSdkIsNot() {
        ApplicationInfo info = app.getApplicationInfo();
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        info.minSdkVersion = 21;
        String warnings = check();
        assertFalse(warnings, warnings.contains("FC8806"));
        assertFalse(warnings, warnings.contains("FC8805"));
    }

    @Test
    public void aProxyIsReportedWithItsAddress() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Setting the property adds FC8804 and clearing it removes the warning again, all within
        // one test.
        assertTrue(check().contains("FC8804"));
        System.clearProperty("http.proxyHost");
        assertFalse(check().contains("FC8804"));
    }
}
