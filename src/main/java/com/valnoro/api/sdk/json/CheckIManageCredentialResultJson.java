/*
 * Result body reporting a credential check as a boxed Boolean that stays null until set, so
 * unboxing an unset value throws a NullPointerException.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CheckIManageCredentialResultJson extends BaseJson {

    private Boolean hasValidCredential;

    public  Boolean getHasValidCredential() {
        return hasValidCredential;
    }

    public void setHasValidCredential(Boolean hasValidCredential) {
        this.hasValidCredential = hasValidCredential;
    }
}
