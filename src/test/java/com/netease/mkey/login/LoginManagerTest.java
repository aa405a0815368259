/*
 * Checks LoginManager's answers when no sign-in service is reachable. login yields one failed
 * token credential, and requestWebTicket ends with a LoginException. checkToken reports one error
 * code only when the result holds both an account and a token. LiveData results are gathered by an
 * observer that stays attached, after the main looper is idled so posted values arrive.
 */
package com.netease.mkey.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.netease.loginapi.expose.URSAPI;
import com.netease.mkey.init.AppBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    @Before
    public void setUp() throws Exception {
        // The app's Application sets this context at start, then MkeyApp.initCrashReporting runs init.
        Field context = AppBase.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        LoginManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * observeForever needs no lifecycle owner and is never removed. Idling first means the list
     * holds every value posted by then.
     */
    private static <T> List<T> collect(LiveData<T> liveData) {
        List<T> values = new ArrayList<>();
        liveData.observeForever(values::add);
        shadowOf(Looper.getMainLooper()).idle();
        return values;
    }

    @Test
    public void loginWithoutSignInServiceGivesFailedCredential() {
        // As LoginHelper calls it: no sign-in service answers, so the SDK's error reaches the app's failure credential.
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<LoginResult.TokenCredential> got = collect(LoginManager.getInstance().login(activity,
                LoginResult.AccountCredential.create("someone@163.com", "secret", LoginType.URS)));
        assertEquals(1, got.size());
        // The credential is not ok, its code is the network error type, and its token is the empty
        // string rather than null.
        assertFalse(got.get(0).isOk());
        // The credential keeps the error type as its code.
        assertEquals(URSAPI.ERROR_TYPE_NETWORK, got.get(0).getCode());
        assertEquals("", got.get(0).getToken());
    }

    @Test
    public void webTicketFailureArrivesAsLoginException() {
        TestObserver<String> observer = LoginManager.getInstance()
                .requestWebTicket("https://localhost/ok", "https://localhost/fail", LoginManager.getInstance().getDomain(), "s").test();
        shadowOf(Looper.getMainLooper()).idle();
        // No values plus an error means the stream failed before emitting any ticket.
        observer.assertNoValues().assertError(LoginException.class);
    }

    @Test
    public void checkTokenPostsErrorCodeOnlyForAccountAndTokenPair() {
        LoginResult.AccountCredential account = LoginResult.AccountCredential.create("someone", "", LoginType.URS);
        List<Integer> checked = collect(LoginManager.getInstance().checkToken(
                LoginResult.create(account, LoginResult.TokenCredential.create("someone", "token"))));
        assertEquals(1, checked.size());
        // With an account and a token, exactly one value arrives, and it is the no-service error
        // code.
        assertEquals(URSAPI.ERROR_CODE_NO_SERVICE, (int) checked.get(0));

        // With a null token credential nothing is posted, so the collected list stays empty.
        assertTrue(collect(LoginManager.getInstance().checkToken(LoginResult.create(account, null))).isEmpty());
    }
}
