/*
 * Result object with one Boolean flag exposed as a bean property.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AccountCreationStatusResultJson extends BaseJson {
    /**
     * Defaults to false, but the boxed setter can still store null.
     */
    private Boolean userPasswordRegisteredAccount = false;

    public Boolean getUserPasswordRegisteredAccount() {
        return userPasswordRegisteredAccount;
    }

    public void setUserPasswordRegisteredAccount(Boolean userPasswordRegisteredAccount) {
        this.userPasswordRegisteredAccount = userPasswordRegisteredAccount;
    }
}
