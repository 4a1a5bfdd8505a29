/*
 * Holds one annotation entry of a document version. It records who annotated the version, when the
 * annotation last changed, and a preview link, each read and written through a plain getter and
 * setter pair.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentVersionAnnotationsListRecordJson extends BaseJson {

    private String annotatingUserAddress;
    /**
     * The getter returns the stored Date object itself and does not copy it, so a caller who
     * changes it also changes this record.
     */
    private Date annotationUpdateDate;
    private String previewUrl;

    public String getAnnotatingUserAddress() {
        return annotatingUserAddress;
    }

    public void setAnnotatingUserAddress(String annotatingUserAddress) {
        this.annotatingUserAddress = annotatingUserAddress;
    }

    public Date getAnnotationUpdateDate() {
        return annotationUpdateDate;
    }

    public void setAnnotationUpdateDate(Date annotationUpdateDate) {
        this.annotationUpdateDate = annotationUpdateDate;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
}
