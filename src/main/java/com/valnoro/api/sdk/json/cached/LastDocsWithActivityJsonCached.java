package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.LastDocsWithActivityJson;

import java.util.List;

/**
 * Object representing list of documents with activities which happen on them at some time 
 *
 */
public class LastDocsWithActivityJsonCached extends LastDocsWithActivityJson {


    @Override
    public Integer getTotal() {
    	return ((Integer) getFromMapAndUpdateAttribute());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LastDocWithActivityJson> getItems() {
    	// The unchecked cast checks only that the value is a List. A wrong element type surfaces
    	// when an item is read.
    	return ((List<LastDocWithActivityJson>) getFromMapAndUpdateAttribute());    	
    }

}
