// Stand-in for the maker's usercenter tools library: navigation and status bar handling.
package com.platform.usercenter.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

public class NavigationUtils {
    /** Settings.Secure key and value of the gesture navigation mode (Android 10 and later). */
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAVIGATION_MODE_GESTURAL = 2;

    /**
     * Paints the navigation bar with the colour; on a light colour its buttons turn dark.
     */
    public static void tintNavigationColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Lays the page out behind transparent status and navigation bars.
     */
    public static void immerseNavigation(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Adds the status bar height to the view's top padding, so an immersed page starts below it.
     */
    public static void addStatusBarHeightToPage(Activity activity, View anchorView) {
        anchorView.setPadding(anchorView.getPaddingLeft(),
                anchorView.getPaddingTop() + BarUtils.getStatusBarHeight(),
                anchorView.getPaddingRight(), anchorView.getPaddingBottom());
    }

    /**
     * True when the system navigates by gestures instead of buttons; false without a context.
     */
    public static boolean isGestureNavMode(Context context) {
        return context != null && Settings.Secure.getInt(context.getContentResolver(),
                NAVIGATION_MODE, 0) == NAVIGATION_MODE_GESTURAL;
    }
}
