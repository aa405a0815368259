/*
 * Builds a lookup from each built-in skin's gameId to its name, filled once from AppConfig2.skins
 * when the class is first loaded.
 */
package com.netease.mkey;

import com.netease.mkey.core.DataStructure;

import java.util.HashMap;

/**
 * Written from its caller (no copy stands in the tree): the names of the built-in skins, by the key
 * SkinRegistry gives them.
 */
public class SkinNames {
    public static final HashMap<String, String> nameMap = new HashMap<>();

    static {
        for (DataStructure.SkinTheme skin : AppConfig2.skins) {
            // A later skin with the same gameId overwrites the earlier one's name.
            nameMap.put(skin.gameId, skin.name);
        }
    }
}
