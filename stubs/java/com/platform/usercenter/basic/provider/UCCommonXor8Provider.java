// Stand-in for the maker's usercenter basic provider library: XOR8 "decryption" of hidden strings.
package com.platform.usercenter.basic.provider;

public class UCCommonXor8Provider {
    /**
     * Decodes nothing: the text is returned as it is given.
     */
    public static String getNormalStrByDecryptXOR8(String str) {
        return str;
    }
}
