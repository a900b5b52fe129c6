// Stand-in for the maker's usercenter tools library: the kind of device the app runs on.
package com.platform.usercenter.tools.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class UCDeviceTypeFactory {
    /**
     * True on a television: the UI mode is television.
     */
    public static boolean isTv(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return manager != null
                && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
