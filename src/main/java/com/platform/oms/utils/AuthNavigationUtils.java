/*
 * Static helpers that set up the navigation bar, status bar and system-window fitting for auth
 * pages. Except for activityContainMultiFragmentPage, the public entry points act only when
 * Version.hasS() is true. They then immerse the navigation bar through NavigationUtils, clear
 * fitsSystemWindows on the given views and set the status bar text color from DisplayUtil's light
 * or dark status. activityContainMultiFragmentPage has no version check and instead pads a toolbar
 * by the status bar height in gesture navigation mode.
 */
package com.platform.oms.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import com.platform.usercenter.BaseApp;
import com.platform.usercenter.tools.os.Version;
import com.platform.usercenter.tools.ui.BarUtils;
import com.platform.usercenter.tools.ui.DisplayUtil;
import com.platform.usercenter.tools.ui.NavigationUtils;

public class AuthNavigationUtils {
    /**
     * Bit 0x10, set or cleared only when Version.hasM() is false but hasKitKat() is true.
     */
    private static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 16;

    private AuthNavigationUtils() {
    }

    /**
     *  非沉浸式颜色设置
     * @param activity
     * @param navigationBarColor
     */
    public static void unScrollPage(Activity activity, @ColorInt int navigationBarColor) {
        // When this is false the call does nothing, including the default white overload.
        if (Version.hasS()) {
            NavigationUtils.tintNavigationColor(activity, navigationBarColor);
        }
    }

    public static void unScrollPage(Activity activity) {
        unScrollPage(activity, Color.WHITE);
    }

    /**
     * 控件不能占用系统padding
     *
     * @param activity
     * @param fitSystemView
     */
    public static void scrollPageNoNeedPadding(Activity activity, View... fitSystemView) {
        if (Version.hasS()) {
            immerseNavigation(activity);
            setFitsSystemWindowsFalse(fitSystemView);
            setStatusTextColor(activity);
        }
    }

    private static void setStatusTextColor(Activity activity) {
        // The boolean is passed on as darkMode, where true sets the light-status-bar bit.
        boolean isLightModeColor = DisplayUtil.getDarkLightStatus(activity);
        setStatusBarTextColor(activity.getWindow(), isLightModeColor);
    }

    private static void setStatusBarTextColor(Window window, boolean darkMode) {
        // Nothing changes unless Version.hasL_MR1() is true, and the current flags are read first
        // so that only one bit differs.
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
                    // Example: flags 0 become 0 | 0x2000 = 0x2000, and any other set bits are
                    // kept.
                    systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }

            } else if (Version.hasKitKat()) {
                if (darkMode) {
                    systemUiVisibility = systemUiVisibility | SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
                } else {
                    systemUiVisibility = systemUiVisibility & ~SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
                }
            }
            // Writes back the whole flag set, including the bits this method left alone.
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    private static void immerseNavigation(Activity activity) {
        NavigationUtils.immerseNavigation(activity);
    }

    /**
     * 控件不能占用系统statuspadding
     *
     * @param activity
     * @param fitSystemView
     */
    public static void scrollPageNeedStatusBarPadding(Activity activity, View anchorView, View... fitSystemView) {
        if (Version.hasS()) {
            immerseNavigation(activity);
            // A null anchor skips only the padding; immersion, fitting and text color still run.
            if (anchorView != null) {
                NavigationUtils.addStatusBarHeightToPage(activity, anchorView);
            }
            setFitsSystemWindowsFalse(fitSystemView);
            setStatusTextColor(activity);
        }
    }

    public static void activityContainMultiFragmentPage(View toolbar, View... fitSystemView) {
        if (null != toolbar) {
            if (NavigationUtils.isGestureNavMode(BaseApp.mContext)) {
                // Replaces all four paddings, so left, right and bottom become 0 even if the
                // layout set them.
                toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
            }
        }
        setFitsSystemWindowsFalse(fitSystemView);
    }

    private static void setFitsSystemWindowsFalse(View... fitSystemView) {
        // Accepts a null array and null entries; each non-null view stops fitting system windows.
        if (fitSystemView == null) {
            return;
        }
        for (View view : fitSystemView) {
            if (view != null) {
                view.setFitsSystemWindows(false);
            }
        }
    }
}
