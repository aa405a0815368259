/*
 * Quality levels that pick the preview size bounds in GLGetPreviewParaUtil.
 */
package com.netease.glav.record;

public enum GLVideoQuality {
    LOW, MEDIUM, HIGH;
}
