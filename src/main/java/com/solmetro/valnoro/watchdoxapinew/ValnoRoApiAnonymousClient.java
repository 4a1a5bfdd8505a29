/*
 * Declares the server requests made under an anonymous session flag rather than a user session.
 * These cover device activation, device creation and adding a user to a device, OAuth token
 * retrieval, username/password account activation and creation status, subdomain default
 * customization, authentication parameters, email login validation, the /longUrl lookup, system
 * properties, and a token exchange. Each method takes and returns SDK JSON types, or plain
 * strings, and declares ValnoroSDKException for request failures. Calls are independent of one
 * another, and no method depends on an earlier one having run.
 */
package com.solmetro.valnoro.watchdoxapinew;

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

public interface ValnoRoApiAnonymousClient {

    NewActivateDeviceJson activateDevice(final ActivateDeviceJson activateDeviceJson) throws ValnoroSDKException;

    NewDeviceJson createDevice(final DeviceOperationAuthJson createDeviceJson) throws ValnoroSDKException;

    /**
     * deviceId becomes part of the request path in ValnoRoApiAnonymousClientImpl, so it is
     * inserted as text rather than sent in the JSON body.
     */
    NewDeviceJson addUser(String deviceId, final DeviceOperationAuthJson createDeviceJson) throws ValnoroSDKException;

    /**
     * In ValnoRoApiAnonymousClientImpl, a null or empty oauthServerUrl keeps the default token
     * path. Any other value replaces that path entirely.
     */
    GetOrRefreshAccessTokenResponseJson getOrRefreshAccessToken(GetOrRefreshAccessTokenJson getOrRefreshAccessTokenJson, String oauthServerUrl) throws ValnoroSDKException;

    BulkOperationResultJson activateUsernamePasswordAccount(final ActivateUsernamePasswordAccountJson activateUPUserJson) throws ValnoroSDKException;

    OrganizationSubdomainsCustomizationJson getSubdomainDefaultCustomization(final SubdomainNameJson subdomainNameJson) throws ValnoroSDKException;

    /**
     * userEmail may be null, in which case ValnoRoApiAnonymousClientImpl sends the request without
     * the userEmail query parameter.
     */
    AuthenticationParametersJson getAuthenticationParameters(final String userEmail) throws ValnoroSDKException;

    EmailAuthenticationValidateLoginResponseJson emailAuthenticationValidateLogin(EmailAuthenticationValidateLoginJson emailAuthenticationValidateLoginJson) throws ValnoroSDKException;

    AccountCreationStatusResultJson getUsernamePasswordAccountCreationStatus(AccountCreationStatusRequestJson accountCreationStatusRequestJson) throws ValnoroSDKException;

    UrlJson longUrl(final UrlJson longUrlJson) throws ValnoroSDKException;

    /**
     * Takes no input and is sent as a GET with no body.
     */
    SystemPropertiesJson systemProperties() throws ValnoroSDKException;

    CreateValnoroTokenFromGoodTokenResponseJson createValnoroTokenFromGoodToken(final CreateValnoroTokenFromGoodTokenRequestJson createValnoroTokenFromGoodTokenRequestJson) throws ValnoroSDKException;
}
