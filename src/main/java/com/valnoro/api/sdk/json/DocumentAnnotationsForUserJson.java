/*
 * Ties one user's annotations to that user: a userAddress string, a DocumentAnnotationsJson
 * holding the annotations, and an updateDate. All three start null and are set independently, so
 * nothing here keeps the date in step with the annotations.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentAnnotationsForUserJson extends BaseJson{
    private String userAddress;

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    private DocumentAnnotationsJson userAnnotations;

    public DocumentAnnotationsJson getUserAnnotations() {
        return userAnnotations;
    }

    public void setUserAnnotations(DocumentAnnotationsJson userAnnotations) {
        this.userAnnotations = userAnnotations;
    }

    private Date updateDate;

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

}
