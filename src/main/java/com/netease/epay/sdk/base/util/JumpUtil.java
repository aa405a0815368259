/*
 * Builds Intents to start the SDK's pages. It starts pages by class with optional extras, opens
 * the web page for agreements, and reaches the add-card page by class name. Both starters do
 * nothing for a null context and add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * Opens the SDK's pages.
 */
public class JumpUtil {

    /**
     * Starts the page with the extras (none for a null bundle); from a non-activity context it starts
     * in a new task.
     */
    public static void go2Activity(Context context, Class<?> clazz, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows an agreement's page under its title.
     */
    public static void gotoServePact(Context context, String title, String url) {
        WebViewActivity.launch(context, url, null, true, title, false, null);
    }

    /**
     * Named as a string, so the class is resolved at run time. If no activity of that name is
     * declared, startActivity throws ActivityNotFoundException.
     */
    static final String ADD_CARD_PAGE = "com.netease.epay.sdk.card.ui.AddCardActivity";

    /**
     * The add-card flow's first page, for the card controller's type.
     */
    public static void gotoAddCardFirstPage(Context context, int type) {
        Bundle bundle = new Bundle();
        // Only the type extra is set here, while gotoForgetHome sends the same key plus its two
        // flags.
        bundle.putInt("type", type);
        go2AddCardPage(context, bundle);
    }

    /**
     * The add-card page in its find-password form: the user proves the account with a card.
     */
    public static void gotoForgetHome(Context context, int type, boolean isSmsVerified) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // These extra keys must match the ones the add-card page reads.
        bundle.putBoolean("intent_AddCard_isforgetPwd", true);
        bundle.putBoolean("isSmsVerified", isSmsVerified);
        go2AddCardPage(context, bundle);
    }

    private static void go2AddCardPage(Context context, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, ADD_CARD_PAGE);
        intent.putExtras(bundle);
        // Android refuses to start an activity from a non-activity context without a new task, so
        // startActivity would throw without this flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
