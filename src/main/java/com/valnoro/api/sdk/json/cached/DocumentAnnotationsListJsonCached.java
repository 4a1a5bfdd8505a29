/*
 * Overrides the annotation-records getter to return the result of the inherited
 * getFromMapAndUpdateAttribute call, cast to the declared collection type.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentAnnotationsListRecordJson;

import java.util.Collection;

public class DocumentAnnotationsListJsonCached extends DocumentAnnotationsListJson {

    @Override
    public Collection<DocumentAnnotationsListRecordJson> getAnnotationRecordJsons() {
        // Unchecked cast: only Collection is checked at run time, not the element type.
        return (Collection<DocumentAnnotationsListRecordJson>) getFromMapAndUpdateAttribute();
    }
}
