// Stand-in for the maker's COUI appcompat library (not served): COUI theme attributes for a screen.
package com.coui.appcompat.theme;

import android.content.Context;

import com.support.appcompat.R;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the COUI attributes (couiColorPrimary, from the theme's accent) to the context's theme;
     * values the theme already sets are kept.
     */
    public void applyThemeOverlays(Context context) {
        context.getTheme().applyStyle(R.style.ThemeOverlay_COUI, false);
    }
}
