/*
 * Callback that receives the widget's state value on an action click.
 */
package com.netease.gl.glbase.ui.widget.load;

public interface OnActionClickListener {
    void onActionClicked(int state);
}
