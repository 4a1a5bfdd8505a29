/*
 * Backs one activity entry: a transient flag, up to three document views, action and deletion
 * dates, an action type and transient error details, each read by casting the result of
 * getFromMapAndUpdateAttribute.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;

import java.util.Date;

/**
 * Object holding data values about a document and an activity of certain type, 
 * which happened on the specific document at some time 
 *
 */
public class LastDocWithActivityJsonCached extends LastDocWithActivityJson {

    
    @Override
    public Boolean getTransient() {
    	return ((Boolean) getFromMapAndUpdateAttribute());    	
    }

    
    @Override
    public DocumentJson getDocumentJson() {
    	// This and the next two getters all return DocumentJson, so the value's kind depends on
    	// the entry; getTransient can tell the transient case apart.
    	return (DocumentJson)getFromMapAndUpdateAttribute();    	
    }
    
    @Override 
    public DocumentJson getTransientDocumentJson(){
    	return (DocumentJson)getFromMapAndUpdateAttribute();
    }
    
    @Override
    public DocumentJson getImanageDocumentJson() {
    	return (DocumentJson)getFromMapAndUpdateAttribute();
    }
    
    @Override
    public Date getLastActionDate()
    {
    	return ((Date) getFromMapAndUpdateAttribute());
    }

    
    @Override
    public Date getDeleteDate() {
    	return ((Date) getFromMapAndUpdateAttribute());    	
    }
    
    @Override
    public Date getPermanentlyDeleteDate() {
    	return ((Date) getFromMapAndUpdateAttribute());
    }

    
    @Override
    public String getTransientError() {
    	return ((String) getFromMapAndUpdateAttribute());    	    	
    }

    
    @Override
    public Integer getTransientErrorCode() {
    	// Integer cast, so a Long or String error code in the map would throw ClassCastException.
    	return ((Integer) getFromMapAndUpdateAttribute());    	    	    	
    }

    
    @Override
	public String getActionType() {
    	return ((String) getFromMapAndUpdateAttribute());
	}


}
