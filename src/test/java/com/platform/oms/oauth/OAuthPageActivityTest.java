package com.platform.oms.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;


import com.coui.appcompat.toolbar.COUIToolbar;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.oms.ui.PageWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OAuthPageActivityTest {
    private static final String DECISION_URL = "http://127.0.0.1:1/oauth/decision?display=page";

    private final TestSupport.Replies mReplies = new TestSupport.Replies();

    private Intent launchIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthPageActivity.class);
        intent.putExtra(OMSOAuthConstant.EXTRA_URL, DECISION_URL);
        intent.putExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY,
                TestSupport.request("token-1", "openid", "code", "page"));
        intent.putExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, mReplies.messenger());
        return intent;
    }

    @Test
    public void opensWithToolbarAndLoadsTheDecisionUrl() {
        OAuthPageActivity activity = Robolectric.buildActivity(OAuthPageActivity.class, launchIntent()).setup().get();

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertEquals(COUIToolbar.class, activity.findViewById(R.id.toolbar).getClass());
        WebView webView = ((PageWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_fragment_frame_layout)).getWebView();
        assertEquals(DECISION_URL, shadowOf(webView).getLastLoadedUrl());
    }
}
