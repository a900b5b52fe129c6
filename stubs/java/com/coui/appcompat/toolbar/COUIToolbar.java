// Stand-in for the maker's COUI appcompat library (not served): toolbar on androidx.appcompat's.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
