/*
 * Base activity that shows a subclass-supplied web fragment inside a fixed container. On init,
 * getLoadUrl is checked, and an empty URL finishes the activity. Otherwise the URL goes into the
 * fragment's arguments and the fragment replaces the container's content. Messages on the shared
 * handler are passed to handlerServerMessage, which subclasses override.
 */
package com.platform.oms.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.platform.oms.oauth.R;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

/**
 * loading 基类，加载 getLoadUrl() 返回的页面，不做中间过渡动画
 **/
public abstract class WebviewLoadingActivity extends BasicToolBarActivity {
    private static final String TAG = "WebviewLoadingActivity";

    public static final String EXTRA_METHOD_CLASS_NAMES = "method_class_names";
    public static final String EXTRA_BACK_TO_KEYWORD = "back_to_keyword";
    public static final String EXTRA_URL = "extra_url";

    /**
     * Not final, so a subclass can change it. BACK_REFRESH is derived from it, so with the
     * defaults that code is 1103.
     */
    protected static int REQUEST_CODE_START_ACTIVITY_DEFAULT = 1101;
    protected static int REQUEST_CODE_START_ACTIVITY_BACK_REFRESH =
            REQUEST_CODE_START_ACTIVITY_DEFAULT + 2;

    @SuppressLint("HandlerLeak")
    protected final WeakHandler<WebviewLoadingActivity> mActivityHandler = new WeakHandler<WebviewLoadingActivity>(this) {
        // Every message goes to handlerServerMessage, which does nothing unless a subclass
        // overrides it.
        @Override
        protected void handleMessage(Message msg, WebviewLoadingActivity activity) {
            WebviewLoadingActivity.this.handlerServerMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.auth_fragment_container;
    }

    @Override
    protected void init() {
        showWebViewFragment();
    }

    protected void showWebViewFragment() {
        String loadUrl = getLoadUrl();
        if (!TextUtils.isEmpty(loadUrl)) {
            Bundle args = new Bundle();
            // getLoadUrl is called a second time here, so a subclass should return the same value
            // on each call.
            args.putString(PageWebFragment.WEB_VIEW_INIT_URL, getLoadUrl());
            PageWebFragment webFragment = getFragment();
            // Passing false keeps this first fragment off the back stack.
            showNewFragment(webFragment, R.id.activity_fragment_frame_layout, args, false);
        } else {
            finish();
        }
    }

    protected abstract PageWebFragment getFragment();

    protected abstract String getLoadUrl();

    protected void handlerServerMessage(Message msg) {
    }

    /**
     * A null fragment is ignored. The replace is added to the back stack only when addToBackStack
     * asks for it.
     */
    protected void showNewFragment(Fragment newFragment, int container, Bundle params, boolean addToBackStack) {
        if (newFragment == null) {
            return;
        }
        if (null != params) {
            newFragment.setArguments(params);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft;
        ft = fm.beginTransaction();
        try {
            ft.replace(container, newFragment);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            // Committing while allowing state loss avoids the exception a plain commit throws
            // after the activity's state is saved. Any other failure is only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            UCLogUtil.e(TAG, e);
        }
    }
}
