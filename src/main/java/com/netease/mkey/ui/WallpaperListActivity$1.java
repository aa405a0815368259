/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.netease.mkey.ui;

class WallpaperListActivity$1
{
}
