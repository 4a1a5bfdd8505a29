/*
 * Response entry that links a user address to that user's annotations and an update date; it
 * offers getters only.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class UserAnnotationResponseDto extends BaseModel {

    @JsonProperty
    private String userAddress;

    private Date updateDate;

    @JsonProperty
    private UserAnnotationsDto userAnnotations;

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public UserAnnotationsDto getUserAnnotations() {
        return userAnnotations;
    }
}
