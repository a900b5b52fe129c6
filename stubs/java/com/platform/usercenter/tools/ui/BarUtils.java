// Stand-in for the maker's usercenter tools library: system bar sizes.
package com.platform.usercenter.tools.ui;

import android.content.res.Resources;

public class BarUtils {
    /**
     * Height of the status bar in pixels, from the platform's status_bar_height dimension.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
