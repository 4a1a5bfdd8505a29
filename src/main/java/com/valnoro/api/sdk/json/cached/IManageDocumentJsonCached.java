/*
 * Backs an external-repository document whose getters read their values through
 * getFromMapAndUpdateAttribute and cast them, so a stored value of another type throws
 * ClassCastException. A few getters add fallbacks: the modified date falls back to lastUpdated,
 * and the filename falls back to the name, which is then stored. The PDF download size and the
 * status log any exception and return 0 or the superclass value instead. Equality compares name,
 * modified date and equalsCompareArrays against any IManageDocumentJson.
 */
package com.valnoro.api.sdk.json.cached;

import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.enums.ReadyForDownloadOriginal;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.DocumentExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;
import com.valnoro.api.sdk.json.StatusJson;
import com.valnoro.api.sdk.json.TagListJson;
import com.valnoro.api.sdk.json.TransientDocumentCommentCountJson;

import java.util.Date;

public class IManageDocumentJsonCached extends IManageDocumentJson {

	
	@Override
	public Float getScore() {
		return (Float) getFromMapAndUpdateAttribute();
	}

	
	@Override
	public Long getDownloadSize() {
		// Auto-boxed Long is required here; an Integer in the map would fail the cast.
		return ((Long) getFromMapAndUpdateAttribute());
	}
	
	@Override 
	public PermissionsToUserJson getPermissionsJson() {
		return (PermissionsToUserJson) getFromMapAndUpdateAttribute();
	}
	
	@Override
	public String getContentType() {
		return (String) getFromMapAndUpdateAttribute();
	}

	
	@Override
	public String getType() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Integer getPendingRequests() {
		return ((Integer) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Boolean getRmsEnabled() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}

	
	@Override
	public String getSender() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Long getOriginalSize() {
		return ((Long) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Date getExpires() {
		return ((Date) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public String getName() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Boolean getRead() {
		return ((Boolean) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public String getDocumentName() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Integer getLicenseHoursValid() {
		return ((Integer) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public String getFileHash() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Integer getPercentCompleted() {
		return ((Integer) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Integer getNumOfVersions() {
		return ((Integer) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Date getLastUpdated() {
		return ((Date) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public DocumentAccessLevel getAccessLevel() {
		// The cast needs the enum constant itself in the map; a string form of the access level
		// would throw ClassCastException.
		return ((DocumentAccessLevel) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public String getUrl() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Date getModifiedDate() {
		// The key check, not the value, picks the branch, so a "modifiedDate" key mapped to null
		// returns null rather than lastUpdated.
		if (!map.containsKey("modifiedDate")) return getLastUpdated(); // fall back to lastUpdated when modifiedDate is absent
		return ((Date) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public String getPreviewUrl() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public DocumentAnnotationsListJson getAnnotationsList() {
		return ((DocumentAnnotationsListJson) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Date getLastUpdateDate() {
		return ((Date) getFromMapAndUpdateAttribute());
	}
	
	
	@Override
	public Date getCreationDate() {
		return ((Date) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public String getFolderUuid() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Boolean getSecureTransferFile() {
		return ((Boolean) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public PdfConversionStatus getPdfConversionStatus() {
		return ((PdfConversionStatus) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Boolean getStarred() {
		return ((Boolean) getFromMapAndUpdateAttribute());
	}

    @Override
    public Date getStarredDate() {
        return ((Date) getFromMapAndUpdateAttribute());
    }
	
	@Override
	public Long getDownloadPdfSize() {
		// A null stored value passes the cast and is returned as null; only a failing read or cast
		// reaches the catch and yields 0.
		try {
			return ((Long) getFromMapAndUpdateAttribute());
		} catch (Exception e) {
		    WDLog.getLog().printStackTrace(e);
		}
		// Returns zero when the value could not be read or cast.
		return new Long(0);
	}
	
	
	
	@Override
	public String getFilename() {
		String fileName =  (String) getFromMapAndUpdateAttribute();
		
	    if (fileName == null) {
	    	// no filename in the JSON, so fall back to the name
	    	fileName = getName();
	    	setFilename(fileName);
	    }
	    return fileName;
	}
	
	@Override
	public DocumentCurrentVersionJson getDocumentCurrentVersion() {
		return (DocumentCurrentVersionJson) getFromMapAndUpdateAttribute();
	}

	@Override
	public String getViewerUrl() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public Boolean getInheritsPerms() {
		return ((Boolean) getFromMapAndUpdateAttribute());
	}

	
	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof IManageDocumentJson == false)
			return false;

		IManageDocumentJson doc = (IManageDocumentJson) o;
		// The name and modified date of this object are dereferenced, so a null name or a null
		// modified date (with no lastUpdated fallback) throws NullPointerException instead of
		// returning false.
		boolean result = getName().equals(doc.getName())
				&& getModifiedDate().equals(doc.getModifiedDate())
				&& equalsCompareArrays(doc);
		
		return result;
	}
	
	@Override
	public String getRoom() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
		return ((DocumentExternalRepositoryDataJson) getFromMapAndUpdateAttribute());
	}
	
	
	@Override
    public String getModifiedBy() {
		return ((String) getFromMapAndUpdateAttribute());
    }

	@Override
	public String getOnlineEditorUrl() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getParentItemId() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public ReadyForDownloadOriginal getReadyForDownloadOriginal() {
		// Enum-typed like the access level, so the map must hold a ReadyForDownloadOriginal
		// constant.
		return ((ReadyForDownloadOriginal) getFromMapAndUpdateAttribute());
	}

	@Override
	public CacheDocumentStatus getCacheStatus() {
		return ((CacheDocumentStatus) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getClassification() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public Integer getFolderId() {
		return ((Integer) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getItemId() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getFolder() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public StatusJson getStatus() {
		try {
			return (StatusJson)getFromMapAndUpdateAttribute();
		} catch (Exception e) {
		    WDLog.getLog().printStackTrace(e);
		}
		// The superclass value stands in when reading or casting the stored status fails; the
		// exception is logged first.
		return super.getStatus();
	}

	@Override
	public String getConvertedName() {
		return (String)getFromMapAndUpdateAttribute();
	}

    
    @Override
    public TransientDocumentCommentCountJson getTransientDocumentCommentCountJson() {
    	return (TransientDocumentCommentCountJson)getFromMapAndUpdateAttribute();
    }

	/* (non-Javadoc)
	 * @see com.valnoro.api.sdk.json.DocumentJson#getDlpStatus()
	 */
    @Override
	public String getDlpStatus() {
		return (String)getFromMapAndUpdateAttribute();
	}

    @Override
	public Boolean getSupportedFileType() {
		return (Boolean)getFromMapAndUpdateAttribute();
	}
    
    @Override
    public Boolean getOpenToAnyone()  {
      return ((Boolean) getFromMapAndUpdateAttribute());
    }
    
    @Override
    public String getEditorUrl() {
    	return ((String) getFromMapAndUpdateAttribute());
    }
    
    
    @Override
    public String getWorkspaceUuid(){
    	return ((String) getFromMapAndUpdateAttribute());
    }
    
    @Override
    public TagListJson getTagList() {
        // Like the other getters, this has no fallback, so an absent tag list comes back as
        // whatever getFromMapAndUpdateAttribute gives.
        return (TagListJson) getFromMapAndUpdateAttribute();
    }
    
}
