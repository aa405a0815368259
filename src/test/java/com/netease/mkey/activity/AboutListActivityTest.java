/*
 * Exercises the settings list and the feedback form under ScreensTestApp. A row's click is checked
 * by the class of the next started activity. The reminder switch is checked against EkeyDb through
 * its confirmation dialog. Feedback is checked through the alert messages for its length limits
 * and for its failed request. latestDialogText idles the main looper before reading, so dialogs
 * posted by a click already exist.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.netease.mkey.R;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.ChangeMobileNumPreActivity;
import com.netease.mkey.ui.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class AboutListActivityTest {
    /**
     * getNextStartedActivity consumes the intent, so each call sees only the click just before it.
     * If the click started nothing, the result is null and the chained call throws.
     */
    private static String next(BaseActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String latestDialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theSettingsRowsOpenTheirScreensAndTurningMessagesOffAsksFirst() {
        EkeyDb db = AppHolder.getApp().getDatabase();
        // The stored toggle is set before the screen is built, so the switch starts checked from
        // the database.
        db.setDefaultOnToggle(true);
        AboutListActivity about = Robolectric.buildActivity(AboutListActivity.class).setup().get();
        about.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(about));
        about.findViewById(R.id.change_phone_number).performClick();
        assertEquals(ChangeMobileNumPreActivity.class.getName(), next(about));
        about.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), next(about));

        SwitchCompat messages = about.findViewById(R.id.switcher);
        assertTrue(messages.isChecked());
        messages.setChecked(false);
        // Turning the switch off opens a confirmation instead of saving. This call only idles the
        // looper so that the dialog becomes the latest one.
        latestDialogText();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // "不关闭" keeps the reminder on; "关闭" turns it off for good.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining puts the switch back on and leaves the stored value true. Only the positive
        // button writes false.
        assertTrue(messages.isChecked());
        assertTrue(db.isDefaultOnToggle());
        messages.setChecked(false);
        latestDialogText();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(db.isDefaultOnToggle());
    }

    @Test
    public void feedbackKeepsToItsLengthsAndItsRequestTakesTheErrorPathWithoutItsServer() throws InterruptedException {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.content);
        // Empty content is refused as too short.
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("反馈内容过短，请重新输入", latestDialogText());
        // 401 characters, built by replacing NUL chars, is one over the limit. The 400-character
        // case below passes validation.
        content.setText(new String(new char[401]).replace('\0', '字'));
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("反馈内容过长，请重新输入", latestDialogText());

        content.setText(new String(new char[400]).replace('\0', '字'));
        feedback.findViewById(R.id.feedback_button).performClick();
        // Valid content raises no length dialog, so the latest dialog is still the too-long alert.
        // The request runs off the looper, so the loop really sleeps, polling every 25 ms for at
        // most 400 rounds, about 10 s, until a new dialog replaces that alert.
        AlertDialog lengthDialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == lengthDialog; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whatever the error says, it is not a length message, and a failed send keeps the form
        // open.
        assertFalse(latestDialogText().startsWith("反馈内容"));
        assertFalse(feedback.isFinishing());

        feedback.findViewById(R.id.help_button).performClick();
        assertEquals(HelpActivity.class.getName(), next(feedback));
    }
}
