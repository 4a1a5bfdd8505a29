/*
 * Serializable pair of an external repository name and an identifier within it, both plain
 * strings. They are set independently, and this class requires neither, so either may be null.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;

public class ExternalIdentifier extends BaseModel implements Serializable{

    private String externalRepository;
    private String externalId;

    public String getExternalRepository() {
        return externalRepository;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalRepository(String externalRepository) {
        this.externalRepository = externalRepository;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
