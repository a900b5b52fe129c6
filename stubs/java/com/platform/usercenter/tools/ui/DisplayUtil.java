// Stand-in for the maker's usercenter tools library: display metrics and the day/night mode.
package com.platform.usercenter.tools.ui;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtil {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True in light (day) mode, false in night mode.
     */
    public static boolean getDarkLightStatus(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode != Configuration.UI_MODE_NIGHT_YES;
    }
}
