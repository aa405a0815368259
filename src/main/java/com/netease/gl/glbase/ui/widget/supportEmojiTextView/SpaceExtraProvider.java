/*
 * Implemented by the LineSpaceExtraCompat views, which return their computed extra line space in
 * pixels.
 */
package com.netease.gl.glbase.ui.widget.supportEmojiTextView;

public interface SpaceExtraProvider {
    int getSpaceExtra();
}
