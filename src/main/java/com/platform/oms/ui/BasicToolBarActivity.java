/*
 * Builds each screen as a vertical container inside the window content, with the shared toolbar
 * layout first and the subclass layout below it. onCreate sets the status-bar text color, builds
 * the container, applies the theme overlay, adds the subclass layout, then pads for the status
 * bar, colors the system bars, wires the toolbar and finally calls init.
 */
package com.platform.oms.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.coui.appcompat.theme.COUIThemeOverlay;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.platform.oms.oauth.R;
import com.platform.oms.utils.AuthNavigationUtils;
import com.platform.oms.utils.UiUtils;
import com.platform.usercenter.tools.os.Version;
import com.platform.usercenter.tools.ui.DisplayUtil;

/**
 * @describe 抽取Toolbar，页面内容填充在Toolbar下方
 */
public abstract class BasicToolBarActivity extends AppCompatActivity {
    private LinearLayout mParentLinearLayout;
    protected boolean mIsNeedRedrawTranslucentBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setStatusBarTextColor(getWindow(), DisplayUtil.getDarkLightStatus(this));
        // The toolbar must be inflated before setContentView so that it stays the first child and
        // page content stacks beneath it.
        initContentView(R.layout.auth_toolbar);
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        setContentView(getLayoutId());
        // 滚动页面顶部状态栏间距适配
        AuthNavigationUtils.scrollPageNeedStatusBarPadding(this, mParentLinearLayout, findViewById(R.id.appbar));
        setStatusBarColor();
        // Must run after both layouts are inflated, because the toolbar is looked up by id.
        initToolbar();
        // Runs last, so subclasses can rely on their views and the toolbar being ready.
        init();
    }

    public void setStatusBarColor() {
        Window window = getWindow();

        if (Version.hasL()) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.auth_color_F5F5F5));
        }

        if (Version.hasL_MR1()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.auth_color_F5F5F5));
        }
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    private void initContentView(int layoutResId) {
        ViewGroup decorView = findViewById(android.R.id.content);
        // Clears the content frame, dropping any views set before this point.
        decorView.removeAllViews();
        mParentLinearLayout = new LinearLayout(this);
        mParentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        decorView.addView(mParentLinearLayout);
        LayoutInflater.from(this).inflate(layoutResId, mParentLinearLayout, true);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Appends rather than replaces, so each call adds another layout below the existing
        // children.
        LayoutInflater.from(this).inflate(layoutResId, mParentLinearLayout, true);
    }

    @SuppressLint("WrongViewCast")
    private void initToolbar() {
        // 自绘toolbar初始化代码
        COUIToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.coui_back_arrow);
        // The back arrow routes through onBackPressed, so subclasses that override it also control
        // this button.
        toolbar.setNavigationOnClickListener(v -> BasicToolBarActivity.this.onBackPressed());
    }

    protected void onMenuClick() {

    }

}
