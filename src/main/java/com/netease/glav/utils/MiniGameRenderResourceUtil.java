/*
 * Maps a mini game name to drawable resource IDs for its top and bottom layers, its character
 * states (normal, fail, flash, win) and its score badge. Every method follows one pattern: a null
 * or empty name, or a name matching none of the three constants, gets the default drawable, and
 * only YI_MENG and MAO_SHU select their own variants. Matching uses exact String.equals, so a name
 * with extra spaces or other characters falls back to the default. All methods are static and
 * share no state.
 */
package com.netease.glav.utils;

import android.text.TextUtils;

import com.netease.glav.R;

public class MiniGameRenderResourceUtil {

    /**
     * These names are compared character for character with the caller's name, so any new game
     * name must be added both here and in every method.
     */
    public static final String MING_JIAN = "名剑挑战";
    public static final String YI_MENG = "一梦江湖";
    public static final String MAO_SHU = "猫和老鼠";

    /**
     * 小游戏上层图片
     */
    public static int getTopResBackgroundByMiniGameName(String miniGameName) {
        // TextUtils.isEmpty covers both null and "", so neither reaches equals.
        if (TextUtils.isEmpty(miniGameName)) {
            return R.drawable.top;
        }
        if (YI_MENG.equals(miniGameName)) {
            return R.drawable.top_yi_meng;
        } else if (MAO_SHU.equals(miniGameName)) {
            return R.drawable.top_mao_shu;
        } else if (MING_JIAN.equals(miniGameName)) {
            // This branch returns the same drawable as the final fallback, so MING_JIAN currently
            // looks identical to an unknown name.
            return R.drawable.top;
        }
        // Any other non-empty name, for example an unlisted game, gets the default top image.
        return R.drawable.top;
    }

    /**
     * 小游戏下层图片
     */
    public static int getBottomResBackgroundByMiniGameName(String miniGameName) {
        if (TextUtils.isEmpty(miniGameName)) {
            return R.drawable.bottom;
        }
        if (YI_MENG.equals(miniGameName)) {
            // Each method keeps the same branch order, so a new game must be added to all seven.
            return R.drawable.bottom_yi_meng;
        } else if (MAO_SHU.equals(miniGameName)) {
            return R.drawable.bottom_mao_shu;
        } else if (MING_JIAN.equals(miniGameName)) {
            return R.drawable.bottom;
        }
        return R.drawable.bottom;
    }

    /**
     * 小游戏 角色默认状态
     */
    public static int getNormalResBackgroundByMiniGameName(String miniGameName) {
        if (TextUtils.isEmpty(miniGameName)) {
            return R.drawable.people_normal;
        }
        if (YI_MENG.equals(miniGameName)) {
            // Variant resources follow the base name plus a _yi_meng or _mao_shu suffix.
            return R.drawable.people_normal_yi_meng;
        } else if (MAO_SHU.equals(miniGameName)) {
            return R.drawable.people_normal_mao_shu;
        } else if (MING_JIAN.equals(miniGameName)) {
            return R.drawable.people_normal;
        }
        return R.drawable.people_normal;
    }

    /**
     * 小游戏 角色失败状态
     */
    public static int getPeopleFailResBackgroundByMiniGameName(String miniGameName) {
        if (TextUtils.isEmpty(miniGameName)) {
            return R.drawable.people_fail;
        }
        if (YI_MENG.equals(miniGameName)) {
            // Only these two games have their own fail pose. Empty, MING_JIAN and unknown names
            // share people_fail.
            return R.drawable.people_fail_yi_meng;
        } else if (MAO_SHU.equals(miniGameName)) {
            return R.drawable.people_fail_mao_shu;
        } else if (MING_JIAN.equals(miniGameName)) {
            return R.drawable.people_fail;
        }
        return R.drawable.people_fail;
    }

    /**
     * 小游戏 角色闪烁状态
     */
    public static int getPeopleFlashResBackgroundByMiniGameName(String miniGameName) {
        if (TextUtils.isEmpty(miniGameName)) {
            return R.drawable.people_flash;
        }
        if (YI_MENG.equals(miniGameName)) {
            // Same fallback rules as the other character states.
            return R.drawable.people_flash_yi_meng;
        } else if (MAO_SHU.equals(miniGameName)) {
            return R.drawable.people_flash_mao_shu;
        } else if (MING_JIAN.equals(miniGameName)) {
            return R.drawable.people_flash;
        }
        return R.drawable.people_flash;
    }

    /**
     * 小游戏 角色胜利状态
     */
    public static int getPeopleWinResBackgroundByMiniGameName(String miniGameName) {
        if (TextUtils.isEmpty(miniGameName)) {
            return R.drawable.people_win;
        }
        if (YI_MENG.equals(miniGameName)) {
            // Same fallback rules as the other character states.
            return R.drawable.people_win_yi_meng;
        } else if (MAO_SHU.equals(miniGameName)) {
            return R.drawable.people_win_mao_shu;
        } else if (MING_JIAN.equals(miniGameName)) {
            return R.drawable.people_win;
        }
        return R.drawable.people_win;
    }

    /**
     * 小游戏 左上角分数
     */
    public static int getScoreResBackgroundByMiniGameName(String miniGameName) {
        if (TextUtils.isEmpty(miniGameName)) {
            return R.drawable.score;
        }
        if (YI_MENG.equals(miniGameName)) {
            // Unknown or empty names show the default score badge.
            return R.drawable.score_yi_meng;
        } else if (MAO_SHU.equals(miniGameName)) {
            return R.drawable.score_mao_shu;
        } else if (MING_JIAN.equals(miniGameName)) {
            return R.drawable.score;
        }
        return R.drawable.score;
    }


}
