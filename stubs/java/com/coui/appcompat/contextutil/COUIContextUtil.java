// Stand-in for the maker's COUI appcompat library (not served): theme attribute lookups.
package com.coui.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

public class COUIContextUtil {
    private COUIContextUtil() {
    }

    /**
     * The colour the context's theme gives the attribute, or 0 (transparent) when it has none.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }
}
