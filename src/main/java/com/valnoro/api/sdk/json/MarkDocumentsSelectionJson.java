/*
 * Request bean with an operation string, a set of document GUIDs and a boolean value. Java callers
 * read the value through isValue, the JSON mapping goes through the deprecated getValue, and
 * setValue feeds both.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class MarkDocumentsSelectionJson extends BaseJson {

    private String operation;

    private Set<String> documentGuids;

    private boolean value;

    public Set<String> getDocumentGuids()
    {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids)
    {
        this.documentGuids = documentGuids;
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    /**
     * Returns the same field as getValue and serves as the non-deprecated read path for Java code.
     */
    @JsonIgnore
    public boolean isValue()
    {
        return value;
    }

    // Jackson serializes 'value' through this getter; isValue is ignored
    @JsonProperty
    @Deprecated
    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }
}
