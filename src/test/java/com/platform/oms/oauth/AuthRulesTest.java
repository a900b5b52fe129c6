/*
 * Pins the rules underneath the SDK's jobs, with Robolectric supplying Uri and Parcel. These are
 * AuthCheck's validation of a request, BeanConvert.innerToOuter's mapping of a server
 * OMSOAuthResult to the caller's result type, and the Parcel round trip of the request, the
 * response and the user auth info. The output of innerToOuter depends on the request. A session
 * result becomes a PreLoadUrlResponse whose session id and decision URI are kept or dropped
 * according to scope and display. A final result becomes a code or a token result according to
 * responseType, or null when a required field is missing.
 */
package com.platform.oms.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.platform.oms.bean.OMSAuthUrlRequest;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.bean.OMSOAuthResult;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.oauth.tool.AuthCheck;
import com.platform.oms.oauth.tool.BeanConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: which requests are available, how a server result becomes the
 * caller's result, and what survives the Parcel that carries it to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

    @Test
    public void authCheckAcceptsOnlyCompleteCodeOrTokenRequests() {
        // A null request is unavailable, and an uppercase TOKEN response type is accepted.
        assertTrue(AuthCheck.isUnavailable(null));
        assertFalse(AuthCheck.isUnavailable(TestSupport.request("t", "profile", "TOKEN", "page")));
        // A null display, or an empty appId on an otherwise complete request, makes the request
        // unavailable.
        OMSOAuthRequest noDisplay = TestSupport.request("t", "profile", "code", null);
        assertTrue(AuthCheck.isUnavailable(noDisplay));
        OMSOAuthRequest noAppId = TestSupport.request("t", "profile", "code", "page");
        noAppId.appId = "";
        assertTrue(AuthCheck.isUnavailable(noAppId));

        // A null or unknown responseType, such as id_token, throws IllegalArgumentException
        // instead of returning true.
        assertThrows(IllegalArgumentException.class,
                () -> AuthCheck.isUnavailable(TestSupport.request("t", "profile", null, "page")));
        assertThrows(IllegalArgumentException.class,
                () -> AuthCheck.isUnavailable(TestSupport.request("t", "profile", "id_token", "page")));
    }

    /**
     * One session result with a session id, a decision URI and a code, which each request below
     * reads differently.
     */
    private static OMSOAuthResult session() {
        OMSOAuthResult result = new OMSOAuthResult();
        result.processSessionId = "s-1";
        result.decisionUri = "http://127.0.0.1/decision";
        result.code = "c-1";
        return result;
    }

    @Test
    public void beanConvertSessionResultHidesTheSessionOrTheUriAfterScopeAndDisplay() {
        // Scope without customizeauthurl and display none: processSessionId is hidden, and the
        // decisionUri that comes back carries display=none.
        OMSAuthUrlRequest.PreLoadUrlResponse hidden = (OMSAuthUrlRequest.PreLoadUrlResponse)
                BeanConvert.innerToOuter(TestSupport.request("t", "profile", "code", "none"), session());
        assertNull(hidden.processSessionId);
        assertEquals("none", Uri.parse(hidden.decisionUri).getQueryParameter("display"));

        // With customizeauthurl and display none, the id is kept, and the URI's query also carries
        // processSessionId=s-1.
        OMSAuthUrlRequest.PreLoadUrlResponse silent = (OMSAuthUrlRequest.PreLoadUrlResponse)
                BeanConvert.innerToOuter(TestSupport.request("t", "profile customizeauthurl", "code", "none"), session());
        assertEquals("s-1", silent.processSessionId);
        assertEquals("s-1", Uri.parse(silent.decisionUri).getQueryParameter("processSessionId"));

        // With customizeauthurl and display page, the id is kept and the URI is dropped.
        OMSAuthUrlRequest.PreLoadUrlResponse visible = (OMSAuthUrlRequest.PreLoadUrlResponse)
                BeanConvert.innerToOuter(TestSupport.request("t", "profile customizeauthurl", "code", "page"), session());
        assertEquals("s-1", visible.processSessionId);
        assertNull(visible.decisionUri);
    }

    @Test
    public void beanConvertFinalResultFollowsTheResponseType() {
        // The result holds both a code and an access token; the request's responseType decides
        // which one is returned.
        OMSOAuthResult result = new OMSOAuthResult();
        result.code = "c-1";
        result.access_token = "a-1";
        OMSOAuthResponse.OMSAuthCodeResult code = (OMSOAuthResponse.OMSAuthCodeResult)
                BeanConvert.innerToOuter(TestSupport.request("t", "profile", "code", "none"), result);
        assertEquals("c-1", code.code);

        // A token needs its type too.
        OMSOAuthRequest tokenRequest = TestSupport.request("t", "profile", "token", "none");
        // With no token_type the token request yields null; once Bearer is set it yields the
        // access token.
        assertNull(BeanConvert.innerToOuter(tokenRequest, result));
        result.token_type = "Bearer";
        assertEquals("a-1", ((OMSOAuthResponse.OMSAuthTokenResult) BeanConvert.innerToOuter(tokenRequest, result)).access_token);

        // A code request whose result has no code also yields null.
        result.code = null;
        assertNull(BeanConvert.innerToOuter(TestSupport.request("t", "profile", "code", "none"), result));
    }

    /**
     * Writes with flags 0 and rewinds to position 0 before the creator reads, since reading starts
     * at the current position. The parcel is recycled even if reading throws.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void whatCrossesToTheCallerSurvivesTheParcel() {
        // TestSupport.request gives the requestTag tag-1, and app_scheme is set through its
        // setter; both must survive the round trip.
        OMSOAuthRequest request = TestSupport.request("t-1", "profile", "token", "bottom");
        request.setApp_scheme("ios");
        OMSOAuthRequest sentRequest = roundTrip(request, OMSOAuthRequest.CREATOR);
        assertEquals("t-1", sentRequest.authenticationToken);
        assertEquals("bottom", sentRequest.display);
        assertEquals("tag-1", sentRequest.requestTag);
        assertEquals("ios", sentRequest.getApp_scheme());

        // A token parsed from JSON with expires_in and id_token; both must survive the round trip
        // next to success and errorCode.
        OMSOAuthResponse.OMSAuthTokenResult token = OMSOAuthResponse.OMSAuthTokenResult.fromJson(
                "{\"access_token\":\"a-1\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"id_token\":\"i-1\"}");
        OMSOAuthResponse response = new OMSOAuthResponse();
        response.success = true;
        // success is true and an errorCode is also set; each is carried as it is, independently of
        // the other.
        response.errorCode = "80085";
        response.authResult = token;
        OMSOAuthResponse sent = roundTrip(response, OMSOAuthResponse.CREATOR);
        assertTrue(sent.success);
        assertEquals("80085", sent.errorCode);
        OMSOAuthResponse.OMSAuthTokenResult sentToken = (OMSOAuthResponse.OMSAuthTokenResult) sent.authResult;
        assertEquals(3600, sentToken.expires_in);
        assertEquals("i-1", sentToken.id_token);

        // The nested clientLogos object and the requestedScopes list are parsed by Gson, and both
        // must come through the parcel intact.
        OMSUserAuthInfoResponse info = new Gson().fromJson("{\"processSessionId\":\"s-1\",\"clientName\":\"app\","
                + "\"clientLogos\":{\"default_logo\":\"logo\"},\"requestedScopes\":[{\"scope\":\"phone\",\"name\":\"Phone\"}]}",
                OMSUserAuthInfoResponse.class);
        OMSUserAuthInfoResponse sentInfo = roundTrip(info, OMSUserAuthInfoResponse.CREATOR);
        assertEquals("logo", sentInfo.clientLogos.default_logo);
        assertEquals("Phone", sentInfo.requestedScopes.get(0).name);
    }
}
