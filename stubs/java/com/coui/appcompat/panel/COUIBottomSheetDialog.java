// Stand-in for the maker's COUI appcompat library (not served): panel on material's BottomSheetDialog.
package com.coui.appcompat.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The content sits in a vertical layout under a drag handle; that layout fills the sheet.
 */
public class COUIBottomSheetDialog extends BottomSheetDialog {
    private final LinearLayout mDragableLinearLayout;
    private final View mDragView;

    public COUIBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        float density = getContext().getResources().getDisplayMetrics().density;
        mDragableLinearLayout = new LinearLayout(getContext());
        mDragableLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mDragView = new View(getContext());
        mDragView.setBackgroundColor(Color.argb(0x33, 0, 0, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) (8 * density);
        params.bottomMargin = (int) (8 * density);
        mDragableLinearLayout.addView(mDragView, params);
    }

    @Override
    public void setContentView(View view) {
        mDragableLinearLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(mDragableLinearLayout);
    }

    public void hideDragView() {
        mDragView.setVisibility(View.GONE);
    }

    public LinearLayout getDragableLinearLayout() {
        return mDragableLinearLayout;
    }

    /**
     * Narrows the sheet (it stays centred horizontally); call after setContentView.
     */
    public void setWidth(int width) {
        View sheet = (View) mDragableLinearLayout.getParent();
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        params.width = width;
        sheet.setLayoutParams(params);
    }
}
