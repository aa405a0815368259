/*
 * Supplies a fixed mode value, zero, without consulting any stored state.
 */
package com.netease.mkey.core;

/**
 * Written from its caller (EkeyDb.getSelectedMode): the mode used while none is stored.
 */
class ModeDefaults {
    static int getDefaultMode() {
        return 0;
    }
}
