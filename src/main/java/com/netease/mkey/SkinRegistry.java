/*
 * Builds the picker's list of SkinItem entries once, at class load, in the order of
 * AppConfig2.skins.
 */
package com.netease.mkey;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.SkinItem;

import java.util.ArrayList;

/**
 * Written from its caller (no copy stands in the tree): the skins the picker offers, the app's
 * built-in ones, each named by its game in SkinNames but the default one.
 */
public class SkinRegistry {
    public static final ArrayList<SkinItem> skins = new ArrayList<>();

    static {
        for (DataStructure.SkinTheme skin : AppConfig2.skins) {
            // The default skin is given a null game key; every other skin passes its gameId, the
            // key SkinNames is built on.
            skins.add(new SkinItem(skin.skinId, skin.previewDrawableRes, skin == DataStructure.SkinTheme.DEFAULT ? null : skin.gameId));
        }
    }
}
