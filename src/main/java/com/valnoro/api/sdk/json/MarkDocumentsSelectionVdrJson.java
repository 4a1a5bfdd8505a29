/*
 * Extends DocumentsSelectionVdrJson with an operation string and one boolean value, returned both
 * by isValue and by the deprecated, JSON-facing getValue.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MarkDocumentsSelectionVdrJson extends DocumentsSelectionVdrJson {

    private String operation;

    private boolean value;

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    /**
     * Non-deprecated Java read path; it returns the same field as getValue, which is false by
     * default.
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
