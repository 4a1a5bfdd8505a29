/*
 * Overrides two annotation-record getters so each returns the inherited
 * getFromMapAndUpdateAttribute result cast to String or Date; a value of any other type throws
 * ClassCastException.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentAnnotationsListRecordJson;

import java.util.Date;

public class DocumentAnnotationsListRecordJsonCached extends DocumentAnnotationsListRecordJson {
    @Override
    public String getAnnotatingUserAddress() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getAnnotationUpdateDate() {
        return (Date) getFromMapAndUpdateAttribute();
    }
}
