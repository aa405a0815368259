/*
 * getPageName supplies the name; the interface declares nothing else.
 */
package com.netease.epay.sdk.base.ui;

/**
 * A page with a name of its own for the reports.
 */
public interface INamedPage {
    String getPageName();
}
