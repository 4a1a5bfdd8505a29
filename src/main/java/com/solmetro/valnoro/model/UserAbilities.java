/*
 * Holds what the user may do: whether a PIN is required, an inbox flag, and the exchange and
 * workspace policy objects.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;

import java.io.Serializable;

public class UserAbilities extends BaseModel implements Serializable{

	private static final long serialVersionUID = -8849600969401270717L;


	private boolean pinRequired;

    /**
     * Both policy fields start null until set, so callers must check them before use.
     */
    private ExchangesPolicy exchangesPolicy;

    private OrganizationWorkspacesPolicyJson workspacesPolicy;

    /**
     * Read and written only through hasInbox and setHasInbox; no accessor is named after the field
     * itself.
     */
    private boolean sdsTab;

    public boolean isPinRequired() {
        return pinRequired;
    }

    public boolean hasInbox() {
        return sdsTab;
    }

    public ExchangesPolicy getExchangesPolicy() {
        return exchangesPolicy;
    }

    public OrganizationWorkspacesPolicyJson getWorkspacesPolicy() {
        return workspacesPolicy;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public void setHasInbox(boolean hasInbox) {
        this.sdsTab = hasInbox;
    }

    public void setExchangesPolicy(ExchangesPolicy exchangesPolicy) {
        this.exchangesPolicy = exchangesPolicy;
    }

    public void setWorkspacesPolicy(OrganizationWorkspacesPolicyJson workspacesPolicy) {
        this.workspacesPolicy = workspacesPolicy;
    }

}
