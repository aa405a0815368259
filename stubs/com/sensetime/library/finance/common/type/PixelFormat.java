// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): a frame's
// pixel format.
package com.sensetime.library.finance.common.type;

public enum PixelFormat {
    NV21
}
