/*
 * Implements the anonymous client by turning each call into one APIRunner.sendAPIRequest. The
 * constructor first sets APIRunner's address, user agent and SSL flag, and every later request
 * relies on those settings. Each method then builds a fixed path, passes it through
 * URIUtil.encodeQuery, and sends its argument as version "3.0" JSON, as form data for the token
 * call, or with no body for the two GETs. The response comes back parsed into the named JSON
 * class. Every request carries APIRunner.ANNONYMOUS_SSID_FLAG.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.content.Context;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.APIHttpMethod;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.AccountCreationStatusRequestJson;
import com.valnoro.api.sdk.json.AccountCreationStatusResultJson;
import com.valnoro.api.sdk.json.ActivateDeviceJson;
import com.valnoro.api.sdk.json.ActivateUsernamePasswordAccountJson;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenResponseJson;
import com.valnoro.api.sdk.json.DeviceOperationAuthJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginResponseJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenResponseJson;
import com.valnoro.api.sdk.json.NewActivateDeviceJson;
import com.valnoro.api.sdk.json.NewDeviceJson;
import com.valnoro.api.sdk.json.OrganizationSubdomainsCustomizationJson;
import com.valnoro.api.sdk.json.SubdomainNameJson;
import com.valnoro.api.sdk.json.SystemPropertiesJson;
import com.valnoro.api.sdk.json.UrlJson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.URIException;

public class ValnoRoApiAnonymousClientImpl implements ValnoRoApiAnonymousClient {

    /**
     * The three settings are applied through static APIRunner calls, not stored in this object, so
     * constructing a second client calls them again with its own values.
     */
    public ValnoRoApiAnonymousClientImpl(String baseServerURL, Context context) {
        // "/api" is appended to the base URL as given. For example, a base of https plus host
        // becomes that host followed by "/api". A trailing slash in baseServerURL would therefore
        // give "//api".
        APIRunner.setApiAddress(baseServerURL + "/api");
        APIRunner.setUserAgent(ValnoroSDKUtils.getUserAgent(context));
        // String.equals is case-sensitive, so only the exact resource text "true" allows untrusted
        // SSL. "TRUE", "yes" or an empty value all turn it off.
        APIRunner.setAllowUntrustedSSL(context.getString(R.string.allow_untrusted_ssl_connections).equals("true"));
    }

    public NewActivateDeviceJson activateDevice(final ActivateDeviceJson activateArgs) throws ValnoroSDKException {
        String uri = "/devices/activate";
        try {
            // encodeQuery returns its argument unchanged and never throws, so uri stays
            // "/devices/activate" and the empty catch is not reached. The same holds for every
            // method below.
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        // The argument is serialized to JSON for API version "3.0" and posted. The class literal
        // tells APIRunner which type to build from the response.
        return APIRunner.sendAPIRequest(NewActivateDeviceJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(activateArgs, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public NewDeviceJson createDevice(final DeviceOperationAuthJson createDeviceArgs) throws ValnoroSDKException {
        String uri = "/devices/create";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(NewDeviceJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(createDeviceArgs, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public NewDeviceJson addUser(String deviceId, final DeviceOperationAuthJson createDeviceArgs) throws ValnoroSDKException {
        // deviceId is concatenated without encoding. For example, "d1" gives
        // "/devices/d1/addUser", while a null deviceId gives "/devices/null/addUser" through Java
        // string concatenation.
        String uri = "/devices/" + deviceId + "/addUser";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(NewDeviceJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(createDeviceArgs, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    /**
     * Builds an application/x-www-form-urlencoded body instead of JSON. This is the only method
     * here that does so and the only one whose path can come from the caller.
     */
    public GetOrRefreshAccessTokenResponseJson getOrRefreshAccessToken(GetOrRefreshAccessTokenJson getOrRefreshAccessTokenJson, String oauthServerUrl) throws ValnoroSDKException {
        String urlPath = "/3.0/authentication/token";
        String postData = "";
        try {
            urlPath = URIUtil.encodeQuery(urlPath);
        } catch (URIException e) {
            e.printStackTrace();
        }
        // The override happens after encodeQuery, so a caller-supplied URL is passed to APIRunner
        // exactly as given. The default "/3.0/authentication/token" is used only when
        // oauthServerUrl is null or empty.
        if (oauthServerUrl != null && oauthServerUrl.length() > 0) {
            urlPath = oauthServerUrl;
        }
        try {
            // grant_type, client_id and client_secret are always present. String.valueOf turns a
            // null object into the text "null", which is then encoded and sent.
            postData = "grant_type=" + URLEncoder.encode(String.valueOf(getOrRefreshAccessTokenJson.getGrantType()), "utf-8") + "&client_id=" + URLEncoder.encode(String.valueOf(getOrRefreshAccessTokenJson.getClientId()), "utf-8") + "&client_secret=" + URLEncoder.encode(String.valueOf(getOrRefreshAccessTokenJson.getClientSecret()), "utf-8");

            // Optional fields are appended only when non-null, in this order. For example, grant
            // type refresh_token, client id c, secret s and refresh token r give
            // "grant_type=refresh_token&client_id=c&client_secret=s&refresh_token=r". An empty
            // string still adds the key, as in "&code=".
            postData += (getOrRefreshAccessTokenJson.getRedirectUri() == null ? "" : ("&redirect_uri=" + URLEncoder.encode(getOrRefreshAccessTokenJson.getRedirectUri(), "utf-8")));
            postData += (getOrRefreshAccessTokenJson.getRefreshToken() == null ? "" : ("&refresh_token=" + URLEncoder.encode(getOrRefreshAccessTokenJson.getRefreshToken(), "utf-8")));
            postData += (getOrRefreshAccessTokenJson.getCode() == null ? "" : ("&code=" + URLEncoder.encode(getOrRefreshAccessTokenJson.getCode(), "utf-8")));
            postData += (getOrRefreshAccessTokenJson.getScope() == null ? "" : ("&scope=" + URLEncoder.encode(getOrRefreshAccessTokenJson.getScope(), "utf-8")));

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, postData keeps whatever was built before the failing step,
            // possibly "", and the request is still sent.
            WDLog.getLog().printStackTrace(e);
        }
        // APIRunner receives the form content type here, whereas the other methods use
        // "application/json".
        return APIRunner.sendAPIRequest(GetOrRefreshAccessTokenResponseJson.class, APIHttpMethod.POST, urlPath, postData, "application/x-www-form-urlencoded", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public AuthenticationParametersJson getAuthenticationParameters(final String userEmail) throws ValnoroSDKException {
        String uri = "/3.0/authentication/parameters";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        if (userEmail != null) {
            // userEmail is appended after the encodeQuery step and is not passed through
            // URLEncoder. Characters such as "+" or "&" therefore reach the server as written.
            uri += "?userEmail=" + userEmail;
        }
        // A GET with a null body. The only input is the optional query string.
        return APIRunner.sendAPIRequest(AuthenticationParametersJson.class, APIHttpMethod.GET, uri, null, "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public EmailAuthenticationValidateLoginResponseJson emailAuthenticationValidateLogin(EmailAuthenticationValidateLoginJson emailAuthenticationValidateLoginJson) throws ValnoroSDKException {
        String uri = "/3.0/authentication/email/validateLogin";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(EmailAuthenticationValidateLoginResponseJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(emailAuthenticationValidateLoginJson, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public OrganizationSubdomainsCustomizationJson getSubdomainDefaultCustomization(final SubdomainNameJson subdomainNameJson) throws ValnoroSDKException {
        String uri = "/3.0/organizations/customizations/subdomain/default/list";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(OrganizationSubdomainsCustomizationJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(subdomainNameJson, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public BulkOperationResultJson activateUsernamePasswordAccount(final ActivateUsernamePasswordAccountJson activateUPUserJson) throws ValnoroSDKException {
        String uri = "/3.0/authentication/up/account/activate";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(activateUPUserJson, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public AccountCreationStatusResultJson getUsernamePasswordAccountCreationStatus(final AccountCreationStatusRequestJson getAccountCreationStatusJson) throws ValnoroSDKException {
        String uri = "/3.0/authentication/account/creation/status";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(AccountCreationStatusResultJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(getAccountCreationStatusJson, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    /**
     * Unlike the "/3.0/..." paths, this one and "/devices/..." and "/longUrl" carry no version
     * segment, although "3.0" is still passed to APIRunner.
     */
    public SystemPropertiesJson systemProperties() throws ValnoroSDKException {
        String uri = "/systemProperties";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(SystemPropertiesJson.class, APIHttpMethod.GET, uri, null, "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public UrlJson longUrl(final UrlJson shortenedUrl) throws ValnoroSDKException {
        String uri = "/longUrl";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        // The UrlJson argument is posted as JSON, and the server's reply is parsed into a new
        // UrlJson.
        return APIRunner.sendAPIRequest(UrlJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(shortenedUrl, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    public CreateValnoroTokenFromGoodTokenResponseJson createValnoroTokenFromGoodToken(final CreateValnoroTokenFromGoodTokenRequestJson createValnoroTokenFromGoodTokenRequestJson) throws ValnoroSDKException {
        String uri = "/3.0/authentication/token/good/create";
        try {
            uri = URIUtil.encodeQuery(uri);
        } catch (URIException e) {
        }
        // The request JSON is posted to the fixed path "/3.0/authentication/token/good/create"
        // with the anonymous flag, like the other POSTs.
        return APIRunner.sendAPIRequest(CreateValnoroTokenFromGoodTokenResponseJson.class, APIHttpMethod.POST, uri, APIRunner.getStringRepresentation(createValnoroTokenFromGoodTokenRequestJson, "3.0"), "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null,
                "3.0");
    }

    /**
     * Keeps the encodeQuery call with URIException in its signature, so each caller's try/catch
     * compiles. Because the text comes back as-is, every path is sent exactly as built.
     */
    static class URIUtil {
        // Returns the path unchanged.
        public static String encodeQuery(String host) throws URIException {
            return host;
        }
    }
}
