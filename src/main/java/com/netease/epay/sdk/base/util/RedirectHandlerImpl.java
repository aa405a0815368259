/*
 * Subclasses only map codes to page classes; the shared checks and the page switch live here.
 */
package com.netease.epay.sdk.base.util;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;

/**
 * Redirects within a fragment page: a code that names a page shows its message and brings up a new
 * instance of that page.
 */
public abstract class RedirectHandlerImpl implements RedirectHandler {
    private final FragmentLayoutActivity activity;

    public RedirectHandlerImpl(FragmentLayoutActivity activity) {
        this.activity = activity;
    }

    /**
     * The page a code leads to, or null when the code is not a redirect.
     */
    protected abstract Class<?> getRedirectPageByCode(String customerCode);

    @Override
    public boolean isRedirectOccur(String customerCode) {
        // Subclasses never see a null code here; a code counts as a redirect only when the lookup
        // returns a page.
        return customerCode != null && getRedirectPageByCode(customerCode) != null;
    }

    @Override
    public void handleRedirect(String customerCode, String url) {
        Class<?> page = getRedirectPageByCode(customerCode);
        if (page == null) {
            return;
        }
        // The toast comes first, so the message shows even if creating the page fails; the url
        // argument is the text shown.
        ToastUtil.show(activity, url);
        try {
            // The page class needs a public no-argument constructor and must be a Fragment;
            // otherwise the exception is reported and the current page stays.
            activity.setContentFragment((Fragment) page.newInstance());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0101");
        }
    }
}
