package com.netease.epay.sdk.base.model;

/**
 * The guide the server sends with a reply (read by the pages that show it).
 */
public class GuideContent {
}
