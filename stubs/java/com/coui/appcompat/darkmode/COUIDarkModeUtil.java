// Stand-in for the maker's COUI appcompat library (not served): dark mode checks.
package com.coui.appcompat.darkmode;

import android.content.Context;
import android.content.res.Configuration;

public class COUIDarkModeUtil {
    private COUIDarkModeUtil() {
    }

    public static boolean isNightMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
