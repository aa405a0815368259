// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): the circle
// a face must stay in (centre and radius).
package com.sensetime.library.finance.liveness.type;

public class BoundInfo {
    public final int x;
    public final int y;
    public final int radius;

    public BoundInfo(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }
}
