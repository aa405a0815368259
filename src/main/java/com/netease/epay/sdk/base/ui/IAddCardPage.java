package com.netease.epay.sdk.base.ui;

/**
 * Marks a page of an add-card flow.
 */
public interface IAddCardPage {
}
