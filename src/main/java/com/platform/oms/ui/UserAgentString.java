/*
 * Builds a user-agent suffix of space-prefixed name/value fields from the app version name, a
 * day/night flag, the auth version and, while the activity is not finishing, two theme colors.
 * Each color is read from a theme attribute and turned into a CSS-style rgba() string.
 */
package com.platform.oms.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.coui.appcompat.contextutil.COUIContextUtil;
import com.platform.oms.oauth.BuildConfig;
import com.platform.oms.oauth.R;
import com.platform.usercenter.tools.ApkInfoHelper;
import com.platform.usercenter.tools.ui.DisplayUtil;

import java.text.DecimalFormat;

final class UserAgentString {
    private UserAgentString() {
        throw new InstantiationError();
    }

    public static String getUserAgentString(Activity activity) {
        StringBuilder str = new StringBuilder();
        str
            .append(" usercenter/")
            .append(ApkInfoHelper.getVersionName(activity, activity.getPackageName()))
            .append(" DayNight/")
            .append(DisplayUtil.getDarkLightStatus(activity) ? "0" : "1")
            .append(" ")
            .append("authVersion")
            .append("/")
            .append(BuildConfig.auth_version);
        // While the activity is finishing, the two color fields are left out, so the string ends
        // after authVersion.
        if (!activity.isFinishing()) {
            str
                .append(" ")
                .append("deepThemeColor")
                .append("/")
                .append(getDeepColor(activity))
                .append(" ")
                .append("themeColor")
                .append("/")
                .append(getLightColor(activity));
        }
        return str.toString();
    }

    /**
     * 深色色值
     * @return 深色色值
     */
    private static String getDeepColor(Context context) {
        // Both this method and getLightColor read couiColorPrimary, so their outputs are the same
        // for one context.
        int deepColor = COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimary);
        return valueOf(deepColor);
    }

    /**
     * 浅色色值
     * @return 浅色
     */
    private static String getLightColor(Context context) {
        int lightColor = COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimary);
        return valueOf(lightColor);
    }

    /**
     * Red, green and blue stay as 0 to 255 integers, while alpha becomes a fraction with two
     * decimals, for example 0x80FF0000 gives alpha 128, 128/255 is 0.50196, and the result is
     * "rgba(255,0,0,0.50)".
     */
    private static String valueOf(@ColorInt int color) {
        int alpha = Color.alpha(color);
        float scale = alpha / 255.0F;
        DecimalFormat decimalformat = new DecimalFormat("0.00");
        // DecimalFormat follows the default locale and may write "0,50", so the comma is swapped
        // for a period to keep the rgba() list parseable.
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
            + decimalformat.format(scale).replace(",", ".") + ")";
    }

}
