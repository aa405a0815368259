/*
 * Shows the user-agreement dialog and tracks whether the user has accepted it, as a process-wide
 * singleton. show builds the dialog once, with a linked agreement text and two buttons. The left
 * button sends the user to the home screen. The right button stores acceptance under a preference
 * key and posts a sticky DismissAgreementDialogEvent. isAgreed reads that same key and caches only
 * a true answer. Nothing here closes the dialog on agreement; dismissDialog does, and it clears
 * both the dialog and the remembered activity so the next show builds a fresh one.
 */
package com.netease.mkey.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.mkey.R;
import com.netease.mkey.core.DismissAgreementDialogEvent;
import com.netease.mkey.widget.AgreeUserAgreementDialog;

import org.greenrobot.eventbus.EventBus;

public class ActivationManager {
    private static volatile ActivationManager instance;

    /**
     * Once true, this short-circuits isAgreed. A stored false also lands here but does not
     * short-circuit, so the preference is read again on each call until it turns true.
     */
    private volatile boolean agreed = false;

    public AgreeUserAgreementDialog dialog;

    /**
     * Activity the dialog was last shown for. The button listeners use it, and isDialogShowing
     * treats null as not showing.
     */
    private Activity activity = null;

    /**
     * Marks four clickable ranges of the agreement string, each opening its own page. The offsets
     * are character positions in the string resource, so editing that string means updating them.
     * A range past the string's end makes setSpan throw IndexOutOfBoundsException.
     */
    private SpannableString buildAgreementText(Context context) {
        SpannableString spanString = new SpannableString(context.getString(R.string.agreement_and_legal2));
        spanString.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(context, "https://app.example/policy/agreement/");
            }
        }, 69, 82, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(context, "https://app.example/policy/privacy/");
            }
        }, 83, 96, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(context, "https://app.example/policy/children/");
            }
        }, 97, 122, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(context, "https://app.example/policy/license-sdk/");
            }
        }, 124, 135, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Link look shared by the spans: a fixed color and no underline. Subclasses supply only
     * onClick.
     */
    private abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5778A1"));
            ds.setUnderlineText(false);
        }
    }

    private ActivationManager() {
    }

    /**
     * Double-checked locking. The unlocked read skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from creating two
     * instances, and the volatile field makes the finished object visible to other threads.
     */
    public static ActivationManager getInstance() {
        if (instance == null) {
            synchronized (ActivationManager.class) {
                if (instance == null) {
                    instance = new ActivationManager();
                }
            }
        }

        return instance;
    }

    /**
     * Opens the address with whatever handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets this start
     * from a context that is not an Activity.
     */
    private void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Example: with the key stored true, the first call caches true and later calls return without
     * reading preferences. With the key absent, activated is null, the cache is untouched and the
     * answer is false.
     */
    public boolean isAgreed(Context context) {
        if (agreed) {
            return true;
        }

        Boolean activated = new PreferenceStore(context).getBoolean("agree_user_agreement_dialog_v3");
        if (activated != null) {
            agreed = activated;
        }
        return activated != null && activated;
    }

    /**
     * The app counts as activated once its user agreement is accepted (the consent isAgreed
     * reads); until then it runs none of its init.
     */
    public boolean isActivated(Context context) {
        return isAgreed(context);
    }

    public boolean isDialogShowing() {
        return activity != null && dialog != null && dialog.isShowing();
    }

    /**
     * Clearing activity first makes isDialogShowing false at once. Nulling dialog makes a later
     * show build a new dialog for its own activity.
     */
    public void dismissDialog() {
        this.activity = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // An existing dialog is reused as it was built; only the remembered activity changes.
        // Title, text and buttons are set once, at creation.
        if (dialog == null) {
            dialog = new AgreeUserAgreementDialog(activity);
            dialog.setTitle(activity.getString(R.string.agreement_and_legal1));
            dialog.setContent(buildAgreementText(activity));
            dialog.setLeftAction(activity.getString(R.string.disagree), homeListener);
            dialog.setRightAction(activity.getString(R.string.agree_and_continue), agreeListener);
        }
        dialog.show();
    }

    private final View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After dismissDialog the activity is null, and a tap does nothing.
            if (activity == null) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(intent);
            } catch (Exception e) {
                // If the home screen cannot be started, the activity is finished instead, so the
                // tap still closes the screen.
                e.printStackTrace();
                activity.finish();
            }
        }
    };

    private final View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acceptance is written only while an activity is remembered, but the event is posted
            // either way. It is sticky, so a subscriber that registers later still receives it.
            if (activity != null) {
                PreferenceStore ps = new PreferenceStore(activity);
                ps.putBoolean2("agree_user_agreement_dialog_v3", true);
            }
            EventBus.getDefault().postSticky(new DismissAgreementDialogEvent());
        }
    };
}
