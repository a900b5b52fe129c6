/*
 * Tests the popup and bottom decision screens end to end under Robolectric. Each test builds the
 * activity from an intent, then plays the page's part by calling bridge methods on the screen's
 * WebView. It then checks the reply that reaches a TestSupport.Replies messenger, which dialogs
 * are showing, and whether the activity finishes. The center card stays hidden behind a loading
 * AlertDialog until onDomLoadFinish, while the bottom sheet appears once setWebViewHeight arrives.
 * The outcomes checked are success with a code, refusal (80082), cancellation by back, by
 * dismissal or by a finish without a result (80083), and a missing URL (80086).
 */
package com.platform.oms.oauth;

import static com.platform.oms.oauth.OAuthPageActivityTest.callBridge;
import static com.platform.oms.oauth.OAuthPageActivityTest.finish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.ui.CenterDialogWebFragment;
import com.platform.oms.ui.LoadingWebActivity;
import com.platform.oms.ui.js.JSCommondMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The popup (AuthCenterDialogActivity) and bottom (AuthBottomWebDialogActivity) decision screens,
 * started as OMSOAuthPreLoadActivity.launchAuthActivity starts them and driven through the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogScreensTest {
    /**
     * The operateResult of a successful finish; the replied OMSAuthCodeResult must carry code-1.
     */
    private static final String CODE_RESULT = "{\"code\":\"code-1\"}";
    /**
     * Ends in display= so that launch can append the display value, then any extra query, to build
     * extra_url.
     */
    private static final String DECISION_URL = "http://127.0.0.1:1/oauth/decision?processSessionId=s-1&display=";

    /**
     * Receives replies for a test's first screen. Tests that launch more screens make a fresh
     * Replies for each, so one screen's reply is never read as another's.
     */
    private final TestSupport.Replies mReplies = new TestSupport.Replies();
    /**
     * Sent as the back_to_keyword extra. It is null unless a test sets it, and once set it stays
     * for later launches in the same test.
     */
    private String mBackToKeyword;

    private <T extends Activity> T launch(Class<T> screen, String display, TestSupport.Replies replies) {
        return launch(screen, display, "", replies);
    }

    /**
     * Puts in the URL, a request whose display matches the screen, the reply messenger and the
     * back keyword, then runs the activity through setup(), which brings it to resumed and
     * visible.
     */
    private <T extends Activity> T launch(Class<T> screen, String display, String query, TestSupport.Replies replies) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("extra_url", DECISION_URL + display + query);
        intent.putExtra("EXTRA_AUTH_REQUET_ENTITY", TestSupport.request("token-1", "openid", "code", display));
        intent.putExtra("EXYRA_THIRDPART_HANDLER", replies.messenger());
        intent.putExtra("back_to_keyword", mBackToKeyword);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The last dialog of that type shown.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Searches from the end because ShadowDialog keeps every dialog shown during the test, so
        // the newest match is the one just opened.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static CenterDialogWebFragment centerFragment(AuthCenterDialogActivity activity) {
        // The center screen's fragment is taken as the first entry of the fragment list.
        return (CenterDialogWebFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The bottom sheet's WebView (the fragment keeps it private and the sheet is not shown yet).
     */
    private static WebView bottomWebView(FragmentActivity activity) throws Exception {
        // Found by the tag BottomWebFragment; the field is then read by reflection by its name,
        // mWebView.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("BottomWebFragment");
        Field field = fragment.getClass().getDeclaredField("mWebView");
        field.setAccessible(true);
        return (WebView) field.get(fragment);
    }

    @Test
    public void centerDialogShowsAfterDomLoadAndRepliesTheResult() {
        // With display popup, the card appears only after the page reports that its DOM has
        // loaded.
        AuthCenterDialogActivity activity = launch(AuthCenterDialogActivity.class, "popup", mReplies);
        CenterDialogWebFragment fragment = centerFragment(activity);
        AlertDialog loading = shown(AlertDialog.class);
        View dialogLayout = fragment.getView().findViewById(R.id.dialog_layout);
        assertTrue(loading.isShowing());
        assertTrue(fragment.getDialog().isShowing());
        // Before onDomLoadFinish the fragment's dialog is already showing, but its layout is
        // hidden while the loading dialog is up.
        assertFalse(dialogLayout.getVisibility() == View.VISIBLE);

        callBridge(fragment.getWebView(), "onDomLoadFinish", null);
        // Advances the main looper's clock by 150 ms, so that messages posted with a delay up to
        // that long run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, dialogLayout.getVisibility());
        WindowManager.LayoutParams window = fragment.getDialog().getWindow().getAttributes();
        // The dim behind the card must be 0.3, within 0.001.
        assertEquals(0.3f, window.dimAmount, 0.001f);
        // A successful authentication finish must reply success with the code and must finish the
        // activity.
        callBridge(fragment.getWebView(), "onFinish", finish("authentication", true, CODE_RESULT));
        OMSOAuthResponse response = mReplies.response();
        assertTrue(response.success);
        assertEquals("code-1", ((OMSOAuthResponse.OMSAuthCodeResult) response.authResult).code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void centerDialogOfflineShowsTheErrorViewAndTheRetriedPageShowsTheCard() {
        // Offline at launch, the fragment shows its error view.
        TestSupport.setOnline(false);
        AuthCenterDialogActivity activity = launch(AuthCenterDialogActivity.class, "popup", mReplies);
        CenterDialogWebFragment fragment = centerFragment(activity);
        View errView = fragment.getView().findViewById(R.id.web_error_view);
        View dialogLayout = fragment.getView().findViewById(R.id.dialog_layout);
        assertEquals(View.VISIBLE, errView.getVisibility());

        TestSupport.setOnline(true);
        // After going online, a click on the error view reloads exactly the launch URL, with
        // display popup.
        errView.performClick();
        assertEquals(DECISION_URL + "popup", shadowOf(fragment.getWebView()).getLastLoadedUrl());
        callBridge(fragment.getWebView(), "onDomLoadFinish", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.VISIBLE, dialogLayout.getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void centerDialogDefaultHeightIsFourFifthsOfItsDimension() {
        // WEB_VIEW_DEFAULT_HEIGHT is 0.8 of that pixel size, cast to int: 150 times 0.8 gives 120.
        AuthCenterDialogActivity activity = launch(AuthCenterDialogActivity.class, "popup", mReplies);
        // 75.4dp at density 2 is 150px
        assertEquals((int) (150 * 0.8f), centerFragment(activity).getArguments()
                .getInt(CenterDialogWebFragment.WEB_VIEW_DEFAULT_HEIGHT));
    }

    @Test
    public void centerDialogRefusalGives80082AndBackOrAFinishWithoutResultGives80083() {
        // Display touch, refused: the reply is 80082 and the screen finishes.
        AuthCenterDialogActivity refused = launch(AuthCenterDialogActivity.class, "touch", mReplies);
        callBridge(centerFragment(refused).getWebView(), "onFinish", finish("authentication", false, CODE_RESULT));
        assertEquals("80082", mReplies.response().errorCode);
        assertTrue(refused.isFinishing());

        // back reaches the web dialog, which has the window
        TestSupport.Replies replies = new TestSupport.Replies();
        AuthCenterDialogActivity cancelled = launch(AuthCenterDialogActivity.class, "wap", replies);
        Dialog dialog = centerFragment(cancelled).getDialog();
        // Both the down and the up events go to the dialog, as a real key press delivers them; the
        // idle then runs the cancellation.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80083", replies.response().errorCode);
        // Exactly one message: a back press must not reply twice.
        assertEquals(1, replies.messages.size());
        assertTrue(cancelled.isFinishing());

        TestSupport.Replies closed = new TestSupport.Replies();
        AuthCenterDialogActivity plain = launch(AuthCenterDialogActivity.class, "popup", closed);
        // An onFinish with no params counts as a cancellation (80083), not as a success or a
        // refusal.
        callBridge(centerFragment(plain).getWebView(), "onFinish", null);
        assertEquals("80083", closed.response().errorCode);
        assertTrue(plain.isFinishing());

        // a back keyword that no open page's url holds
        mBackToKeyword = "elsewhere";
        TestSupport.Replies keyword = new TestSupport.Replies();
        AuthCenterDialogActivity backed = launch(AuthCenterDialogActivity.class, "popup", keyword);
        // With that keyword, back closes the screen with 80083.
        backed.onBackPressed();
        assertEquals("80083", keyword.response().errorCode);
        assertTrue(backed.isFinishing());
    }

    @Test
    public void bottomSheetOpensAtThePageHeightAndRepliesTheResult() throws Exception {
        // Display bottom: the loading dialog shows first, and the sheet waits for the page's
        // height.
        AuthBottomWebDialogActivity activity = launch(AuthBottomWebDialogActivity.class, "bottom", mReplies);
        WebView webView = bottomWebView(activity);
        AlertDialog loading = shown(AlertDialog.class);
        assertTrue(loading.isShowing());

        callBridge(webView, "setWebViewHeight", new JSONObject().put("webviewHeight", 300));
        BottomSheetDialog sheet = shown(BottomSheetDialog.class);
        assertTrue(sheet.isShowing());
        float density = activity.getResources().getDisplayMetrics().density;
        // The pixel height is dp times density, rounded half up. At density 1, 300 dp gives (int)
        // 300.5, which is 300 px; at density 2 it gives 600 px.
        assertEquals((int) (300 * density + 0.5f), webView.getLayoutParams().height);
        callBridge(webView, "onDomLoadFinish", null);
        // onDomLoadFinish only dismisses the loading dialog; the height call had already shown the
        // sheet.
        assertFalse(loading.isShowing());

        callBridge(webView, "onFinish", finish("authentication", true, CODE_RESULT));
        OMSOAuthResponse response = mReplies.response();
        assertTrue(response.success);
        assertEquals("code-1", ((OMSOAuthResponse.OMSAuthCodeResult) response.authResult).code);
        // On success the sheet is dismissed and just one reply is sent.
        assertFalse(sheet.isShowing());
        assertEquals(1, mReplies.messages.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomSheetLinkWithOnBackRefreshRefreshesThePageOnReturn() throws Exception {
        AuthBottomWebDialogActivity activity =
                launch(AuthBottomWebDialogActivity.class, "bottom", "&onBackRefresh=true", mReplies);
        WebView webView = bottomWebView(activity);
        // A link from the page is taken over (the method returns true) instead of loading in the
        // sheet's WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5.example/terms"));
        // After 200 ms on the looper, the link has started LoadingWebActivity for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoadingWebActivity.class.getName(), started.intent.getComponent().getClassName());

        // Because the launch URL has onBackRefresh=true, even a cancelled result from that page
        // makes the sheet's WebView load JS_H5_PAGE_REFRESH.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(JSCommondMethod.JS_H5_PAGE_REFRESH, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bottomSheetLoadErrorEndsTheLoadingAndAMissingUrlFailsAndCloses() throws Exception {
        AuthBottomWebDialogActivity failed = launch(AuthBottomWebDialogActivity.class, "bottom", mReplies);
        WebView webView = bottomWebView(failed);
        AlertDialog loading = shown(AlertDialog.class);
        // A load error must end the loading dialog and still leave the sheet showing.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", DECISION_URL);
        assertFalse(loading.isShowing());
        assertTrue(shown(BottomSheetDialog.class).isShowing());

        TestSupport.Replies replies = new TestSupport.Replies();
        // This intent has no extra_url. The screen replies 80086 and finishes during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthBottomWebDialogActivity.class);
        intent.putExtra("back_to_keyword", "decision");
        intent.putExtra("EXTRA_AUTH_REQUET_ENTITY", TestSupport.request("token-1", "openid", "code", "bottom"));
        intent.putExtra("EXYRA_THIRDPART_HANDLER", replies.messenger());
        AuthBottomWebDialogActivity noUrl = Robolectric.buildActivity(AuthBottomWebDialogActivity.class, intent).setup().get();
        assertEquals("80086", replies.response().errorCode);
        assertTrue(noUrl.isFinishing());
    }

    @Test
    public void bottomSheetRefusalGives80082AndDismissalGives80083() throws Exception {
        AuthBottomWebDialogActivity refused = launch(AuthBottomWebDialogActivity.class, "bottom", mReplies);
        WebView webView = bottomWebView(refused);
        // The height call shows the sheet first, so the refusal is checked while the sheet is up.
        callBridge(webView, "setWebViewHeight", new JSONObject().put("webviewHeight", 300));
        callBridge(webView, "onFinish", finish("authentication", false, CODE_RESULT));
        assertEquals("80082", mReplies.response().errorCode);
        assertEquals(1, mReplies.messages.size());
        assertTrue(refused.isFinishing());

        TestSupport.Replies replies = new TestSupport.Replies();
        AuthBottomWebDialogActivity dismissed = launch(AuthBottomWebDialogActivity.class, "bottom", replies);
        callBridge(bottomWebView(dismissed), "setWebViewHeight", new JSONObject().put("webviewHeight", 300));
        // Cancels the sheet as a user dismissal would; the idle lets the cancellation run, which
        // gives 80083.
        shown(BottomSheetDialog.class).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80083", replies.response().errorCode);
        assertTrue(dismissed.isFinishing());
    }
}
