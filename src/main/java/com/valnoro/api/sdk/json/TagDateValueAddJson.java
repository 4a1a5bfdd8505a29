/*
 * Pairs a tag name with a Date value, stored and returned unchanged by plain accessors.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class TagDateValueAddJson extends BaseJson {

    private String tagName;
    /**
     * The setter stores the Date instance it is given, and the getter returns that same mutable
     * object.
     */
    private Date tagValue;
    
  
    public String getTagName() {
        return tagName;
    }
    public void setTagName(String tagName_) {
        this.tagName = tagName_;
    }
    public Date getTagValue() {
        return tagValue;
    }
    public void setTagValue(Date tagValue_) {
        this.tagValue = tagValue_;
    }
}
