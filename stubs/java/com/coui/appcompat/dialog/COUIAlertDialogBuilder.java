// Stand-in for the maker's COUI appcompat library (not served): alert dialog builder on appcompat.
package com.coui.appcompat.dialog;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.support.appcompat.R;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * A COUI dialog style may name a content layout (attr couiAlertDialogContentLayout), e.g. the
     * loading animation of COUIAlertDialog_Rotating; it becomes the dialog's view.
     */
    public COUIAlertDialogBuilder(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        TypedArray array = getContext().obtainStyledAttributes(new int[]{R.attr.couiAlertDialogContentLayout});
        int layoutResId = array.getResourceId(0, 0);
        array.recycle();
        if (layoutResId != 0) {
            setView(layoutResId);
        }
    }
}
