/*
 * Pairs an annotating user's address with the date that user's annotation was last updated, and
 * serves as the element type of DocumentAnnotationsListJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentAnnotationsListRecordJson extends BaseJson {
    private String annotatingUserAddress;
    /**
     * Date is mutable, and the getter returns this same instance rather than a copy.
     */
    private Date annotationUpdateDate;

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

   
}
