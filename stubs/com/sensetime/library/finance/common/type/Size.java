// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): a size.
package com.sensetime.library.finance.common.type;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
