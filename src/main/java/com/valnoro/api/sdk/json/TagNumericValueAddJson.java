/*
 * Pairs a tag name with a numeric value, stored and returned unchanged by plain accessors.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class TagNumericValueAddJson extends BaseJson {
    
    private String tagName;
    /**
     * Declared as Number, so any subclass, such as Integer, Long, Double or BigDecimal, is kept
     * with its own type.
     */
    private Number tagValue;
    
  
    public String getTagName() {
        return tagName;
    }
    public void setTagName(String tagName_) {
        this.tagName = tagName_;
    }
    public Number getTagValue() {
        return tagValue;
    }
    public void setTagValue(Number tagValue_) {
        this.tagValue = tagValue_;
    }
}
