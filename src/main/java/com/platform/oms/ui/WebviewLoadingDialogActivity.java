/*
 * Base activity that shows a subclass-supplied web fragment as a centered dialog instead of
 * placing it in a container. onCreate sets up the window and theme, then reads a height from
 * resources, then shows the fragment. Both the URL and the derived dialog height go into the
 * fragment's arguments, and an empty URL finishes the activity. Messages on the handler are
 * forwarded to handlerServerMessage when the activity is still present.
 */
package com.platform.oms.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coui.appcompat.theme.COUIThemeOverlay;
import com.platform.oms.oauth.R;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

/**
 * loading 基类，以对话框形式加载 getLoadUrl() 返回的页面
 **/
public abstract class WebviewLoadingDialogActivity extends AppCompatActivity {
    private static final String TAG = "WebviewLoadingDialogActivity";

    public static final String EXTRA_METHOD_CLASS_NAMES = "method_class_names";
    public static final String EXTRA_BACK_TO_KEYWORD = "back_to_keyword";
    public static final String EXTRA_URL = "extra_url";

    protected static int REQUEST_CODE_START_ACTIVITY_DEFAULT = 1101;
    protected static int REQUEST_CODE_START_ACTIVITY_BACK_REFRESH =
            REQUEST_CODE_START_ACTIVITY_DEFAULT + 2;

    /**
     * Public and reassigned in initParams, so it holds 0 until onCreate has run.
     */
    public int DIALOG_HEIGHT_MIN = 0;
    private int mDialogHeight = DIALOG_HEIGHT_MIN;

    @SuppressLint("HandlerLeak")
    protected final WeakHandler<WebviewLoadingDialogActivity> mActivityHandler = new WeakHandler<WebviewLoadingDialogActivity>(this) {
        @Override
        protected void handleMessage(Message msg, WebviewLoadingDialogActivity activity) {
            if (activity != null) {
                WebviewLoadingDialogActivity.this.handlerServerMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The overlay is applied before setContentView so the inflated layout picks up the
        // overlaid theme.
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        setContentView(R.layout.auth_fragment_container);
        // initParams must run before showWebViewFragment, or the fragment would get a height of 0.
        initParams();
        showWebViewFragment();
    }

    private void initParams(){
        // getDimension already gives pixels; the dialog default height is 80 percent of that value.
        DIALOG_HEIGHT_MIN = (int)getResources().getDimension(R.dimen.auth_75_4dp);
        // The cast truncates, for example a 226 px dimension gives 180.8, which is stored as 180.
        mDialogHeight = (int)(DIALOG_HEIGHT_MIN * 0.8f);
    }

    protected void showWebViewFragment(){
        String loadUrl = getLoadUrl();
        if (!TextUtils.isEmpty(loadUrl)) {
            Bundle args = new Bundle();
            args.putString(CenterDialogWebFragment.WEB_VIEW_INIT_URL, getLoadUrl());
            // The fragment receives this as its default height, in pixels.
            args.putInt(CenterDialogWebFragment.WEB_VIEW_DEFAULT_HEIGHT, mDialogHeight);
            CenterDialogWebFragment webFragment = getFragment();
            showNewFragment(webFragment, R.id.activity_fragment_frame_layout, args, false);
        } else {
            finish();
        }
    }

    protected abstract CenterDialogWebFragment getFragment();

    protected abstract String getLoadUrl();

    protected void handlerServerMessage(Message msg){

    }

    protected void showNewFragment(DialogFragment newFragment, int container, Bundle params, boolean addToBackStack) {
        if (newFragment == null) {
            return;
        }
        if (null != params) {
            newFragment.setArguments(params);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        try {
            // show adds the fragment as a dialog with an empty tag and commits the transaction
            // itself. The container and addToBackStack arguments are not used here.
            newFragment.show(ft, "");
        } catch (Exception e){
            UCLogUtil.e(TAG,e);
        }
    }

}
