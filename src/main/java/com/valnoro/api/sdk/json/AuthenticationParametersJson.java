/*
 * Carries the authentication settings for a login: the method, several service URIs and a group of
 * flags. Three of the boolean flags each have two getters and two setters over a single field;
 * Jackson annotations pick which accessor names are exposed and mark the rest deprecated. Because
 * all accessors of a flag share one field, any setter changes what every getter of that flag
 * returns.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.AuthenticationMethod;
import com.valnoro.connectors.common.BaseJson;

public class AuthenticationParametersJson extends BaseJson{

    private AuthenticationMethod authenticationMethod;
    private String logoutUri;
    private String changePasswordUri;
    /**
     * Primitive booleans such as this one and the two below default to false when nothing sets
     * them.
     */
    private boolean isMultiModeOrganization;
    private boolean isValnoRoOauth;

    /**
     * A Boolean wrapper rather than a primitive, so unlike the flags above it can be null, and
     * getIsBBEidIDP returns null until a value is set.
     */
    private Boolean isBBEidIDP;
    private String authorizationUri;
    private String accessTokenUri;
    private boolean isOauth;

    private String createAccountUri;

    private String multimodeUri;

    private Boolean supportsAdSso;

    private String primaryDomainUri;

    public AuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(AuthenticationMethod authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    public String getLogoutUri() {
        return logoutUri;
    }

    public void setLogoutUri(String logoutUri) {
        this.logoutUri = logoutUri;
    }

    public String getChangePasswordUri() {
        return changePasswordUri;
    }

    public void setChangePasswordUri(String changePasswordUri) {
        this.changePasswordUri = changePasswordUri;
    }

    @JsonIgnore
    public boolean isIsMultiModeOrganization() {
        return isMultiModeOrganization;
    }

    /**
     * Getter annotated as the JSON property for isMultiModeOrganization.
     */
    @Deprecated
    @JsonProperty
    public boolean isMultiModeOrganization() {
        return isMultiModeOrganization;
    }

    /**
     * This setter and the deprecated setMultiModeOrganization both write the same field, so
     * whichever runs last sets the value.
     */
    public void setIsMultiModeOrganization(boolean isMultiModeOrganization) {
        this.isMultiModeOrganization = isMultiModeOrganization;
    }

    /**
     * Alias to setIsMultiModeOrganization(), ignored by JSON binding.
     */
    @Deprecated
    @JsonIgnore
    public void setMultiModeOrganization(boolean isMultiModeOrganization) {
        this.isMultiModeOrganization = isMultiModeOrganization;
    }

    /**
     * Wrapper type: returns null when the flag was never set, and callers that unbox it must check
     * for null first.
     */
    public Boolean getSupportsAdSso() {
        return supportsAdSso;
    }

    public void setSupportsAdSso(Boolean supportsAdSso) {
        this.supportsAdSso = supportsAdSso;
    }

    public String getPrimaryDomainUri() {
        return primaryDomainUri;
    }

    public void setPrimaryDomainUri(String primaryDomainUri) {
        this.primaryDomainUri = primaryDomainUri;
    }

    /**
     * Ignored by Jackson, so only isValnoRoOauth() is serialized for this field.
     */
    @JsonIgnore
    public boolean isIsValnoRoOauth() {
        return isValnoRoOauth;
    }

    /**
     * Jackson takes the key from this method name with is removed, giving valnoRoOauth.
     */
    @Deprecated
    @JsonProperty
    public boolean isValnoRoOauth() {
        return isValnoRoOauth;
    }

    /**
     * Writes the same field as setValnoRoOauth below, so the two setters are interchangeable.
     */
    public void setIsValnoRoOauth(boolean valnoRoOauth) {
        isValnoRoOauth = valnoRoOauth;
    }

    /**
     * Alias to setIsValnoRoOauth(), ignored by JSON binding.
     */
    @Deprecated
    @JsonIgnore
    public void setValnoRoOauth(boolean valnoRoOauth) {
        isValnoRoOauth = valnoRoOauth;
    }

    public Boolean getIsBBEidIDP() {
        return isBBEidIDP;
    }

    public void setIsBBEidIDP(Boolean isBBEidIDP) {
        this.isBBEidIDP = isBBEidIDP;
    }

    public String getAuthorizationUri() {
        return authorizationUri;
    }

    public void setAuthorizationUri(String authorizationUri) {
        this.authorizationUri = authorizationUri;
    }

    public String getAccessTokenUri() {
        return accessTokenUri;
    }

    public void setAccessTokenUri(String accessTokenUri) {
        this.accessTokenUri = accessTokenUri;
    }

    /**
     * Hidden from Jackson; for this flag the exposed accessor is the get-prefixed getIsOauth
     * below, so the key keeps the is prefix and reads isOauth.
     */
    @JsonIgnore
    public boolean isIsOauth() {
        return isOauth;
    }

    /**
     * Getter annotated as the JSON property for isOauth.
     */
    @Deprecated
    @JsonProperty
    public boolean getIsOauth() {
        return isOauth;
    }

    /**
     * This setter and the deprecated setOauth below both assign the same isOauth field.
     */
    public void setIsOauth(boolean oauth) {
        isOauth = oauth;
    }

    @Deprecated
    @JsonIgnore
    public void setOauth (boolean oauth) {
        isOauth = oauth;
    }


    public String getCreateAccountUri() {
        return createAccountUri;
    }

    public void setCreateAccountUri(String createAccountUri) {
        this.createAccountUri = createAccountUri;
    }

    public String getMultimodeUri() {
        return multimodeUri;
    }

    public void setMultimodeUri(String multimodeUri) {
        this.multimodeUri = multimodeUri;
    }
}
