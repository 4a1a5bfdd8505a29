/*
 * Rectangle given by two PointDto corners, which Jackson fills from the lowerLeftCorner and
 * upperRightCorner properties.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RectangleDto extends BaseModel {

    @JsonProperty
    private PointDto lowerLeftCorner;
    @JsonProperty
    private PointDto upperRightCorner;

    /**
     * Joins both corners' text with no separator; a null corner appends the text null.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(lowerLeftCorner).append(upperRightCorner);
        return sb.toString();
    }

    public PointDto getLowerLeftCorner() {
        return lowerLeftCorner;
    }

    public PointDto getUpperRightCorner() {
        return upperRightCorner;
    }
}
