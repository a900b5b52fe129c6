/*
 * Shows a bottom-sheet web page by hosting a BottomDialogWebFragment in a translucent, full-screen
 * activity. The fragment is built from the intent's URL, back keyword, auth request entity and
 * messenger extras. Live instances are tracked in a static stack shared by all instances: onCreate
 * pushes, and finish and onDestroy remove. JS bridge classes are registered only when the stack
 * holds exactly this one instance. Results from activities started here are passed on to the
 * fragment, which is found again by its tag.
 */
package com.platform.oms.oauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.coui.appcompat.theme.COUIThemeOverlay;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.oms.ui.BottomDialogWebFragment;
import com.platform.oms.ui.js.JSCommondMethod;
import com.platform.usercenter.jsbridge.NativeMethodInjectHelper;
import com.platform.usercenter.jsbridge.RainbowBridge;
import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.os.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class AuthBottomWebDialogActivity extends AppCompatActivity {

    private static final String TAG = "OMSOAuthBottomDialogActivity";

    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_BACK_TO_KEYWORD = "back_to_keyword";

    private static final String EXTRA_METHOD_CLASS_NAMES = "method_class_names";

    public static final Stack<AuthBottomWebDialogActivity> mActivityStacks = new Stack<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UCLogUtil.d(TAG,"OMSOAuthBottomDialogActivity onCreate");
        super.onCreate(savedInstanceState);
        // Must come before showWebViewFragment, because initJsInterface counts the stack: the
        // first instance sees size 1 and registers the bridge, while a second one opened on top
        // sees size 2 and skips it.
        mActivityStacks.add(this);
        generateTranslucentBar(AuthBottomWebDialogActivity.this);
        // setSystemUiVisibility replaces the whole value, so after this call only
        // LAYOUT_FULLSCREEN remains of the flags generateTranslucentBar set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The overlay is applied before setContentView, so the layout is inflated after it.
        COUIThemeOverlay.getInstance().applyThemeOverlays(AuthBottomWebDialogActivity.this);
        setContentView(R.layout.auth_bottom_dialog_webview_activity);
        showWebViewFragment();
    }

    private void showWebViewFragment() {
        // The extra holds class names joined by '&', and may be absent.
        String methodClassName = this.getIntent().getStringExtra(EXTRA_METHOD_CLASS_NAMES);
        initJsInterface(methodClassName);

        try {
            Intent intent = this.getIntent();
            // Each extra is passed as read, null included. Any exception is logged and no fragment
            // is added, which leaves the activity open on its bare layout.
            BottomDialogWebFragment webFragment = BottomDialogWebFragment.getInstance(
                intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_BACK_TO_KEYWORD),
                intent.getParcelableExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY),
                intent.getParcelableExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER));
            // Added with no container id, under the tag that onActivityResult uses to find the
            // fragment again.
            getSupportFragmentManager().beginTransaction().add(webFragment, "BottomWebFragment")
                .commit();
        } catch (Exception e) {
            UCLogUtil.e(TAG,e.toString());
        }
    }

    /**
     * Registers the JS bridge classes; only the first activity on the stack does this.
     */
    private void initJsInterface(String methodClassName) {
        if (mActivityStacks.size() == 1) {
            if (TextUtils.isEmpty(methodClassName)) {
                RainbowBridge.getInstance().clazz(JSCommondMethod.class).inject();
            } else {
                // Copied into an ArrayList because Arrays.asList is fixed-size and cannot take the
                // add below. For example, "a.B&c.D" gives [a.B, c.D, JSCommondMethod].
                List<String> classNameList = new ArrayList<>(
                    Arrays.asList(methodClassName.split("&")));
                String jsCommondClassName = JSCommondMethod.class.getName();
                // The contains check keeps JSCommondMethod from being registered twice when the
                // caller already listed it.
                if (!classNameList.contains(jsCommondClassName)) {
                    classNameList.add(jsCommondClassName);
                }
                for (String className : classNameList) {
                    // A name that cannot be loaded is logged and skipped, and the remaining
                    // classes are still registered.
                    try {
                        Class<?> clazz = Class.forName(className);
                        RainbowBridge.getInstance().clazz(clazz);
                    } catch (Exception e) {
                        UCLogUtil.e(TAG,e);
                    }
                }
                // Registration then ends with a single inject call, made once all classes have
                // been registered.
                NativeMethodInjectHelper.getInstance().inject();
            }
        }
    }

    @Override
    public void onDestroy() {
        // finish has usually removed this instance already; Stack.remove on a missing element only
        // returns false.
        mActivityStacks.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sheet's links start LoadingWebActivity for result from this activity.
        Fragment webFragment = getSupportFragmentManager().findFragmentByTag("BottomWebFragment");
        if (webFragment != null) {
            // Forwarded with the same request and result codes; if no fragment was ever added, the
            // result is dropped.
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        UCLogUtil.d(TAG,"onBackPressed");
        // Closes straight away without sending any result.
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        mActivityStacks.remove(this);
        // The exit uses the bottom-sheet slide-out animation.
        this.overridePendingTransition(-1, R.anim.design_bottom_sheet_slide_out);
    }

    public static void generateTranslucentBar(Activity context) {
        // Versions passing hasM get a transparent status bar drawn behind the content. Versions
        // passing only hasL_MR1 get the translucent-status flag, and older ones are left
        // unchanged.
        if (Version.hasL_MR1()) {
            if (Version.hasM()) {
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                context.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                context.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }
}
