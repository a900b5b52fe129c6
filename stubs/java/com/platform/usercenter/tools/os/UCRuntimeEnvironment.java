// Stand-in for the maker's usercenter tools library: facts about the runtime environment.
package com.platform.usercenter.tools.os;

import java.util.Locale;

public class UCRuntimeEnvironment {
    /**
     * True on an export (overseas) device, one whose region is outside China.
     */
    public static boolean sIsExp = !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
}
