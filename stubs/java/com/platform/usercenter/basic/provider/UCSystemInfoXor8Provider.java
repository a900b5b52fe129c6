// Stand-in for the maker's usercenter basic provider library: hidden names of system properties.
package com.platform.usercenter.basic.provider;

public class UCSystemInfoXor8Provider {
    private static final String ROM_VERSION_PROPERTY = "ro.build.version.release";

    /**
     * Name of the system property that holds the ROM version, passed through the XOR8 provider,
     * which returns it as given.
     */
    public static String romVersionPropertySystemName() {
        return UCCommonXor8Provider.getNormalStrByDecryptXOR8(ROM_VERSION_PROPERTY);
    }
}
