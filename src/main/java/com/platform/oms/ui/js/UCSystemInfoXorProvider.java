/*
 * Supplies two JSON key names that are stored only in encoded form and decoded on each request
 * through UCCommonXor8Provider. formatClientContext uses them as keys for the ROM version and a
 * runtime flag.
 */
package com.platform.oms.ui.js;

import com.platform.usercenter.basic.provider.UCCommonXor8Provider;

class UCSystemInfoXorProvider {
    private static final String PROPERTY_KEY_OSVERSION_XOR8 = "KgdgzG{^mz{agf";
    private static final String PROPERTY_KEY_EXP_XOR8 = "a{GXXGMpx";

    public static String getPropertyKeyOsVersionXor8() {
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(PROPERTY_KEY_OSVERSION_XOR8);
    }

    public static String getPropertyKeyExpXor8() {
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(PROPERTY_KEY_EXP_XOR8);
    }
}
