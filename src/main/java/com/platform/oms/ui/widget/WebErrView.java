/*
 * Switches one overlay between a loading state and an error state for the auth web view, hosting a
 * LoadingView and an ErrView inflated from auth_webview_err. A Boolean stored as the loading
 * layout's tag is the loading flag. onFinishInflate sets it false, startLoading sets it true and
 * endLoading resets it, while the click wrapper reads it to drop taps during loading.
 * endLoading(true) hides the whole overlay, and endLoading(false) shows the error page with a
 * message chosen by network connectivity.
 */
package com.platform.oms.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.platform.oms.oauth.R;
import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.net.NetInfoHelper;

/**
 * Description: weboauth error Page
 */
public class WebErrView extends FrameLayout {
    private static final String TAG = "BottomWebErrorView";
    private ViewGroup mLoadingLayout;
    private ViewGroup mErrorLayout;
    private LoadingView mLoadingView;
    private ErrView mErrView;
    private TextView mErrText;

    public WebErrView(@NonNull Context context) {
        super(context);
        initView();
    }

    public WebErrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.auth_webview_err, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingView = findViewById(R.id.loadingview);
        mErrorLayout = findViewById(R.id.err_layout);
        mErrView = findViewById(R.id.errview);
        TextView setNetBtn = findViewById(R.id.set_net);
        mErrText = findViewById(R.id.err_text);
        // The tag must hold a Boolean before isLoading or startLoading cast it, so it is seeded
        // here.
        mLoadingLayout.setTag(false);
        setNetBtn.setOnClickListener(v -> jumpToNetworkSetting(getContext()));
    }

    public void jumpToNetworkSetting(Context context) {
        // Tries the general settings screen first. If starting it throws, this falls back to the
        // wireless settings screen, and a second failure is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            UCLogUtil.e(TAG, e);
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            } catch (Exception e1) {
                UCLogUtil.e(TAG, e1);
            }
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Wraps the caller's listener so taps are ignored while loading and a null listener is
        // skipped. The wrapper itself is never null, so the superclass call still makes the view
        // clickable.
        super.setOnClickListener(v -> {
            if (l != null && !isLoading()) {
                l.onClick(v);
            }
        });
    }


    private boolean isLoading() {
        return (boolean) mLoadingLayout.getTag();
    }


    public void startLoading() {
        // A repeated call while already loading returns without touching any view.
        if ((boolean) mLoadingLayout.getTag()) {
            return;
        }
        UCLogUtil.e(TAG,"startLoading");
        setVisibility(View.VISIBLE);
        // These child calls go through the LoadingView and ErrView overrides, so the loading
        // animation starts and the error animation is cancelled.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        mErrView.setVisibility(View.GONE);
        mLoadingLayout.setTag(true);
        setClickable(false);
    }

    public void endLoading(boolean success) {
        if (success) {
            UCLogUtil.e(TAG,"endLoading true");
            // Children are set GONE before the overlay so their overrides cancel both animations;
            // hiding only this view would not reach them.
            mLoadingView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.GONE);
            mErrView.setVisibility(View.GONE);
            setClickable(false);
            setVisibility(View.GONE);
        } else {
            UCLogUtil.e(TAG,"endLoading false");
            // Clickable again so a tap on the error page reaches the wrapped listener.
            setClickable(true);
            setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            // Connected but failed gives the server-error text, and no connection gives the
            // no-network text.
            mErrText.setText(NetInfoHelper.isConnectNet(getContext().getApplicationContext()) ? R.string.auth_server_error_tips:R.string.auth_no_network_tips);
        }
        // Reset for both outcomes, so a following startLoading is not skipped.
        mLoadingLayout.setTag(false);
    }

    public boolean isErr() {
        // Reads only the error layout, so this is false after startLoading or a successful
        // endLoading.
        return mErrorLayout.getVisibility() == View.VISIBLE;
    }

    public void onResume() {
        // Each child acts only when its own animation is visible.
        mLoadingView.onResume();
        mErrView.onResume();
    }

    public void onPause() {
        mLoadingView.onPause();
        mErrView.onPause();
    }

    public void onDestroy() {
        mLoadingView.onDestroy();
        mErrView.onDestroy();
    }
}
