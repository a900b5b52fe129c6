/*
 * Shows an error image for the auth web page. When Version.hasS() is true it uses an animated
 * view, and otherwise a static ImageView; both are inflated from err_layout into this frame.
 * onFinishInflate binds the children and must run before setVisibility, onResume, onPause or
 * onDestroy, because all of them dereference the animation field it fills. Visibility changes
 * drive the animation: becoming visible plays it and becoming gone cancels it.
 */
package com.platform.oms.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.anim.EffectiveAnimationView;
import com.platform.oms.oauth.R;
import com.platform.usercenter.tools.os.Version;

/**
 * Description: weboauth error Page
 */
public class ErrView extends FrameLayout {
    /**
     * Null until onFinishInflate runs, and kept GONE on the static-image path.
     */
    private EffectiveAnimationView mErrAnim;

    public ErrView(@NonNull Context context) {
        super(context);
        loadView();
        // Built in code, no inflater calls onFinishInflate, so the children are set up here.
        onFinishInflate();
    }

    public ErrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    private void loadView() {
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's children become direct children of this frame and
        // findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.err_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mErrAnim = findViewById(R.id.error_img_anim);
        ImageView errView = findViewById(R.id.error_img);
        // Exactly one of the two children is left visible; the other is set GONE.
        if (Version.hasS()) {
            mErrAnim.setVisibility(View.VISIBLE);
            errView.setVisibility(View.GONE);
        } else {
            errView.setVisibility(View.VISIBLE);
            mErrAnim.setVisibility(View.GONE);
        }
        // Goes through the override below, so on the animated path the animation starts playing
        // here.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // On the static path the animation is never touched.
        if (!Version.hasS()) {
            return;
        }
        if (visibility == View.VISIBLE) {
            mErrAnim.playAnimation();
        } else if (visibility == View.GONE) {
            // INVISIBLE matches neither branch, so it leaves the animation running.
            onDestroy();
        }
    }

    public void onResume() {
        // Acts only while the animated child is visible, so this and the next two methods do
        // nothing on the static path.
        if (mErrAnim.getVisibility() == View.VISIBLE) {
            mErrAnim.resumeAnimation();
        }
    }

    public void onPause() {
        if (mErrAnim.getVisibility() == View.VISIBLE) {
            mErrAnim.pauseAnimation();
        }
    }

    public void onDestroy() {
        if (mErrAnim.getVisibility() == View.VISIBLE) {
            mErrAnim.cancelAnimation();
        }
    }

}
