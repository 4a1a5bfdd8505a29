/*
 * Adds an operation string and a boolean value to DocumentsSelectionSdsJson; Java code reads the
 * value through isValue and JSON through the deprecated getValue, both backed by one field.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MarkDocumentsSelectionSdsJson extends DocumentsSelectionSdsJson {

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

    /**
     * Sole writer of value, which stays false until this is called.
     */
    public void setValue(boolean value)
    {
        this.value = value;
    }
}
