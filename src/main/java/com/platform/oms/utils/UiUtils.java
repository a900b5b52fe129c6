/*
 * Public static copy of the status bar text color logic in AuthNavigationUtils. It reads the decor
 * view's system UI flags, sets or clears one light-status bit according to darkMode, and writes
 * the flags back.
 */
package com.platform.oms.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.platform.usercenter.tools.os.Version;

public class UiUtils {
    /**
     * Bit 0x10, used only when Version.hasM() is false but hasKitKat() is true.
     */
    private static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 16;

    public static void setStatusBarTextColor(Window window, boolean darkMode) {
        // No-op unless Version.hasL_MR1() is true.
        if (Version.hasL_MR1()) {
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if (Version.hasL()) {
                //解决状态栏背景被DecorView中android.R.id.statusBarBackground的颜色值覆盖的问题
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            if (Version.hasM()) {
                //白天模式，把状态栏字体设置为黑色
                //夜间模式
                if (darkMode) {
                    // true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and false clears it; all other
                    // bits pass through unchanged.
                    systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }

            } else if (Version.hasKitKat()) {
                if (darkMode) {
                    // Example: flags 0x4 with darkMode true become 0x4 | 0x10 = 0x14.
                    systemUiVisibility = systemUiVisibility | SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
                } else {
                    systemUiVisibility = systemUiVisibility & ~SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
                }
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }
}
