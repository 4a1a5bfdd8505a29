/*
 * Request bean naming either one repository type or a set of them; the single field and the set
 * are stored separately, and nothing here keeps them in step.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class ListSimpleDataExternalRepositoriesSettingsJson extends BaseJson {

    private ExternalRepositoryType externalRepositoryType;
    /**
     * Starts as an empty HashSet, and the getter returns this same set, so callers can add types
     * in place; the setter swaps in the given reference, including null.
     */
    private Set<ExternalRepositoryType> externalRepositoryTypes = new HashSet<ExternalRepositoryType>();

    public ExternalRepositoryType getExternalRepositoryType() {
        return externalRepositoryType;
    }

    public void setExternalRepositoryType(ExternalRepositoryType externalRepositoryType) {
        this.externalRepositoryType = externalRepositoryType;
    }

    public Set<ExternalRepositoryType> getExternalRepositoryTypes() {
        return externalRepositoryTypes;
    }

    public void setExternalRepositoryTypes(Set<ExternalRepositoryType> externalRepositoryTypes) {
        this.externalRepositoryTypes = externalRepositoryTypes;
    }
}
