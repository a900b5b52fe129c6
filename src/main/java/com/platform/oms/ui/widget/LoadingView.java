/*
 * Shows a progress indicator for the auth web page. When Version.hasS() is true it uses an
 * animated view, choosing the night or day animation from the dark-mode state at inflate time;
 * otherwise it uses a COUILoadingView. Children come from progress_layout and are bound in
 * onFinishInflate, which must run before the other methods because they use the animation field.
 * setVisibility plays the animation on VISIBLE and cancels it on GONE, and the lifecycle methods
 * act only while the animated child is visible.
 */
package com.platform.oms.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coui.appcompat.darkmode.COUIDarkModeUtil;
import com.coui.appcompat.progressbar.COUILoadingView;
import com.oplus.anim.EffectiveAnimationView;
import com.platform.oms.oauth.R;
import com.platform.usercenter.tools.os.Version;

/**
 * Description: weboauth loading view
 */
public class LoadingView extends FrameLayout {

    /**
     * Filled in onFinishInflate, and GONE whenever the COUILoadingView is shown instead.
     */
    private EffectiveAnimationView mLoadingAnim;

    public LoadingView(@NonNull Context context) {
        super(context);
        loadView();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    private void loadView() {
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated children hang directly off this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.progress_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadingAnim = findViewById(R.id.progress);
        COUILoadingView progress = findViewById(R.id.progress_loading);
        if (Version.hasS()) {
            mLoadingAnim.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            // Dark mode is read only here, so switching modes later does not swap the animation
            // resource.
            if (COUIDarkModeUtil.isNightMode(getContext())) {
                mLoadingAnim.setAnimation(R.raw.auth_loading_night);
            } else {
                mLoadingAnim.setAnimation(R.raw.auth_loading);
            }
        } else {
            progress.setVisibility(View.VISIBLE);
            mLoadingAnim.setVisibility(View.GONE);
        }
        // Goes through the override, which starts the chosen animation on the animated path.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (!Version.hasS()) {
            return;
        }
        // Only VISIBLE plays and only GONE cancels; INVISIBLE leaves the animation as it was.
        if (visibility == View.VISIBLE) {
            mLoadingAnim.playAnimation();
        } else if (visibility == View.GONE) {
            onDestroy();
        }
    }

    public void onResume() {
        // The visibility check makes this and the next two methods no-ops when the COUILoadingView
        // path was taken.
        if (mLoadingAnim.getVisibility() == View.VISIBLE) {
            mLoadingAnim.resumeAnimation();
        }
    }

    public void onPause() {
        if (mLoadingAnim.getVisibility() == View.VISIBLE) {
            mLoadingAnim.pauseAnimation();
        }
    }

    public void onDestroy() {
        if (mLoadingAnim.getVisibility() == View.VISIBLE) {
            mLoadingAnim.cancelAnimation();
        }
    }

}
