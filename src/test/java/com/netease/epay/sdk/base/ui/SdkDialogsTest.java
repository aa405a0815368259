/*
 * Shows the SDK's dialog fragments in a bare FragmentActivity through
 * LogicUtil.showFragmentInActivity. It drains the main looper so the fragment transaction commits
 * and the views exist, then reads text views by resource id and clicks buttons to check the
 * callbacks. Each test builds its own host activity, so no fragments carry over between tests.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.PwdErrorTipFragment;
import com.netease.epay.sdk.base0.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's message dialogs as its pages show them: the server's message with its code, the buttons
 * and what they do, and one dialog replacing another.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest {

    @Test
    public void messageDialogsShowTheErrorAndAnswerTheirButtons() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Slot 0 records the code handed back by the one-button dialog, and slot 1 records the
        // right-button click of the two-button dialog.
        final String[] told = new String[2];

        OnlyMessageFragment only = OnlyMessageFragment.getInstance("FC0003", "网络异常，请稍后再试", new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String code, String msg) {
                told[0] = code;
            }
        });
        // A true result means the fragment was handed to the activity; the commit itself runs on
        // the main looper, hence the idle before getView.
        assertTrue(LogicUtil.showFragmentInActivity(only, activity));
        ShadowLooper.idleMainLooper();
        View view = only.getView();
        // The message is shown with its code appended in parentheses.
        assertEquals("网络异常，请稍后再试(FC0003)", ((TextView) view.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("我知道了", ((TextView) view.findViewById(R.id.btn_confirm)).getText().toString());
        view.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // The confirm button hands back the code the dialog was built with.
        assertEquals("FC0003", told[0]);

        // The two-button dialog takes its texts from the callback, so getMsg, getLeft and getRight
        // decide what is shown.
        TwoButtonMessageFragment two = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return "支付密码错误";
            }

            @Override
            public String getLeft() {
                return "重试";
            }

            @Override
            public String getRight() {
                return "忘记密码";
            }

            @Override
            public void rightClick() {
                told[1] = "right";
            }
        });
        LogicUtil.showFragmentInActivity(two, activity);
        ShadowLooper.idleMainLooper();
        View twoView = two.getView();
        assertEquals("支付密码错误", ((TextView) twoView.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("忘记密码", ((TextView) twoView.findViewById(R.id.btn_right)).getText().toString());
        twoView.findViewById(R.id.btn_right).performClick();
        // Idling lets the dismissal transaction run before the tag lookup below.
        ShadowLooper.idleMainLooper();
        assertEquals("right", told[1]);
        // the two-button dialog closes itself on a click
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TwoButtonMessageFragment.class.getSimpleName()));
    }

    @Test
    public void aPasswordErrorTipShowsItsMessageWhenTheLinkTitleIsNotInIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The link title given here does not occur in the message, and the assertion expects the
        // message to be shown in full.
        PwdErrorTipFragment tip = PwdErrorTipFragment.getInstance(new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return "支付密码错误，还可以输入2次";
            }

            @Override
            public String getTextLinkTitle() {
                return "忘记密码？";
            }
        }, false);
        assertTrue(LogicUtil.showFragmentInActivity(tip, activity));
        ShadowLooper.idleMainLooper();
        assertEquals("支付密码错误，还可以输入2次", ((TextView) tip.getView().findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void theLoadingIsShownOnceAndDismissed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The same tag is requested twice, yet the host must end up with exactly one fragment.
        LogicUtil.showLoading("device_regist.htm", 0, "netLoading", activity);
        LogicUtil.showLoading("device_regist.htm", 0, "netLoading", activity);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("netLoading"));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The loading dialog is dismissed by the same tag it was shown with.
        LogicUtil.dismissLoading("netLoading", activity);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("netLoading"));
    }
}
