/*
 * Groups tag values into three lists by value type: numeric, date and free text. Each list starts
 * empty and has a getter that returns the stored list itself. Callers can therefore add entries to
 * the returned list directly instead of replacing it.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.LinkedList;
import java.util.List;

public class TagListJson extends BaseJson {

    /**
     * Each list is created empty, so the getters return a non-null list until a setter replaces
     * it, possibly with null.
     */
    private List<TagNumericValueAddJson> numericValues = new LinkedList<TagNumericValueAddJson>();
    private List<TagDateValueAddJson> dateValues = new LinkedList<TagDateValueAddJson>();
    private List<TagStringValueAddJson> freeTextValues = new LinkedList<TagStringValueAddJson>();
    
    public List<TagNumericValueAddJson> getNumericValues() {
        return numericValues;
    }
    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * up here. The same holds for the other two setters.
     */
    public void setNumericValues(List<TagNumericValueAddJson> numericValues_) {
        this.numericValues = numericValues_;
    }
    public List<TagDateValueAddJson> getDateValues() {
        return dateValues;
    }
    public void setDateValues(List<TagDateValueAddJson> dateValues_) {
        this.dateValues = dateValues_;
    }
    public List<TagStringValueAddJson> getFreeTextValues() {
        return freeTextValues;
    }
    public void setFreeTextValues(List<TagStringValueAddJson> freeTextValues_) {
        this.freeTextValues = freeTextValues_;
    }
    

}
