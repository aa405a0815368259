/*
 * Holds the attribute id arrays for several custom views, each in the shape of a generated
 * styleable array. Most list fixed literal ids, ProgressButton lists named R.attr constants, and
 * fixedRatioImageViewAttrs points at a generated array.
 */
package com.netease.mkey;

public final class StyleableIds {
    /**
     * The literal ids within each array run in ascending order, for example 2130969301 before
     * 2130969308.
     */
    public static final int[] CheckerView = new int[] {
        2130969301, 2130969308
    };
    public static final int[] dragSwitchAttrs = new int[] {
        2130969444, 2130969498, 
        2130969500, 2130969502, 
        2130969503, 2130969568, 
        2130969569, 2130969575, 
        2130969576, 2130969577, 
        2130969578, 2130969580, 
        2130969611, 2130969612, 
        2130969613, 2130969614, 
        2130969615, 2130969616, 
        2130969617, 2130969618, 
        2130969619, 2130969620
    };
    public static final int[] BottomInfoIcon = new int[] {
        2130969053, 2130969708
    };
    public static final int[] fourthAttrIds = new int[] {
        2130968650
    };
    public static final int[] statusBarViewAttrs = new int[] {
        2130969586
    };
    public static final int[] sixthAttrIds = new int[] {
        2130969327, 2130969328, 
        2130969329, 2130969330, 
        2130969331, 2130969332, 
        2130969333, 2130969334, 
        2130969335, 2130969336, 
        2130969337, 2130969338
    };
    public static final int[] seventhAttrIds = new int[] {
        2130969367, 2130969368, 
        2130969369, 2130969370, 
        2130969371, 2130969372, 
        2130969373, 2130969374, 
        2130969375, 2130969376, 
        2130969377, 2130969378, 
        2130969379, 2130969380
    };
    public static final int[] eighthAttrIds = new int[] {
        2130969119, 2130969123, 2130969390
    };
    /**
     * Named constants follow the resource build instead of fixed numbers, and their order sets
     * each attribute's position.
     */
    public static final int[] ProgressButton = new int[] {
        R.attr.gamecenter__stateOneIcon, R.attr.gamecenter__stateZeroIcon, R.attr.gamecenter__iconSize,
        R.attr.gamecenter__strokeWidth, R.attr.gamecenter__progressColor, R.attr.gamecenter__progressBackground
    };
    /**
     * This is the same array object as R.styleable.FixedRatioImageView, assigned by reference.
     */
    public static final int[] fixedRatioImageViewAttrs = R.styleable.FixedRatioImageView;
}
