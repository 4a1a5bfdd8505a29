/*
 * Abstract base model for listed items such as folders, documents and workspaces. Subclasses
 * supply the raw attributes through the abstract getters. This class derives from them the checks
 * the UI asks about: whether an item can be viewed, edited, played or saved offline, plus its full
 * path and its equality. Most checks map the content type to a MimeGroup through MimeMapper, then
 * refine the answer by file extension, PDF conversion status or the PermissionsToUserJson flags.
 * It also holds a little client-side state of its own: cache status, the upload-conflict choice,
 * the favourite date and the annotating user's address.
 */
package com.solmetro.valnoro.model;

import android.text.TextUtils;

import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public abstract class FolderOrDocument extends BaseModel implements Serializable{

	public enum CacheStatus
	{
		NOT_CACHED, AVAILABLE_IN_CACHE, IN_PROGRESS, PENDING;
	}
	
	public enum UploadConflictedDesision
	{
		NON, UPDATE_THE_FILE, KEEP_BOATH;
	}
	
    /**
     * Values compared against getPdfConversionStatus by isBeforeConversionOnDemand, isViewable and
     * their callers.
     */
    public static final String CONVERSION_STATUS_COMPLETED = "COMPLETED";
    public static final String CONVERSION_STATUS_ERROR = "ERROR";
    public static final String CONVERSION_STATUS_NOT_SUPPORTED = "NOT_SUPPORTED";
    public static final String CONVERSION_STATUS_INITIATED = "INITIATED";
    public static final String CONVERSION_STATUS_NOT_INITIATED = "NOT_INITIATED";
    
	private static final long serialVersionUID = -4031998636015150970L;

    public abstract String getFilename();

    public abstract String getConvertedName();

	public abstract String getSender();

	public abstract Long getDownloadPdfSize();

	public abstract Long getDownloadSize();

	public abstract String getUrl();

	public abstract String getPreviewUrl();
	
	public abstract String getViewerUrl();
	
	public abstract String getName();
	
	public abstract String getDocumentName();

	public abstract Float getScore();
	
	public abstract Boolean getOpenToAnyone();
	
	public abstract Date getExpires();

	public abstract String getSharedFolderId();
	
	public abstract String getSharedFolderEmail();
	
	public abstract Status getStatus();
	
	public abstract com.valnoro.api.sdk.enums.DocumentAccessLevel getAccessLevel();

	public abstract boolean hasSubFolder();
	
	public abstract String getGuid();
	
	public abstract String getCmisFolder();

	public abstract Long getOriginalSize();

	public abstract String getFolder();

	public abstract Date getCreationDate();
	
	public abstract Date getLastUpdateDate();
	
	public abstract String getLastVersionUploaderUserAddress();
	
	public abstract String getLastActionType();
	
	public abstract Date getModifiedDate();
	
	public abstract String getSharedFolderModifiedBy();
	
	public abstract Date getSharedFolderTimeInvited();

    public abstract com.valnoro.api.sdk.json.DocumentCurrentVersionJson getDocumentCurrentVersion();

    public abstract void setDocumentCurrentVersion(
            com.valnoro.api.sdk.json.DocumentCurrentVersionJson version);

	public abstract boolean isFolder(); 
	
	public abstract Boolean getCollaboration();
	
    public abstract PermissionsToUserJson getPermissionsJson();
    
    public abstract void setGuid(String v);

    public abstract Date getLastUpdated();

    public abstract Integer getId();

    public abstract Boolean isSecureTransferFile();

    /**
     * Starts as NOT_CACHED for every new item until setCacheStatus changes it.
     */
    protected CacheStatus cacheStatus = CacheStatus.NOT_CACHED;
    
    public abstract BaseJson getItemJson();

	public abstract Integer getParentFolderId();

	public abstract Boolean getIsPermsInherited();

	public abstract String getType();

	public abstract Date getRecentlyViewed();
	
	public abstract DocumentAnnotationsListJson getAnnotationsList();
	
	public abstract String getRoom();
	
	public abstract Integer getPendingRequests();

	public abstract Boolean getRead();

	public abstract Boolean getReadAcknowledged();

	public abstract Boolean getStarred();
	
	public abstract Integer getNumOfVersions();

	public UploadConflictedDesision getUploadConflictedDesision() { return mUploadConflictedDesision; }

	public void setUploadConflictedDesision(UploadConflictedDesision desision) { mUploadConflictedDesision = desision; }

	public abstract Boolean getReadConfirmation();

	public abstract void setCollaboration(Boolean isrecipient);

	public abstract String getContentType();

	public abstract Boolean getIsFoundInContent();

	public abstract Integer getPercentCompleted();
	
	public abstract String getPdfConversionStatus();
	
	public abstract void setPdfConversionStatus(String status);
	
	protected Date addedToFavorites;
	
	public Date getAddedToFavorites() {
		return addedToFavorites;
	}
	
	public void SetAddedToFavorites(Date value) {
		this.addedToFavorites = value;
	}
	
	protected EmbeddedNotificationJson embeddedNotification;
	
	public CacheStatus getCacheStatus() {
		return cacheStatus;
	}
	
	public void setCacheStatus(CacheStatus status) {
		this.cacheStatus = status;
	}
	
	public EmbeddedNotificationJson getEmbeddedNotification() {
		return embeddedNotification;
	}
		
	 /**
	  * Defaults to NON, meaning no choice has been made yet for a conflicting upload.
	  */
	 private UploadConflictedDesision mUploadConflictedDesision = UploadConflictedDesision.NON;
	
	 private String mAnnotatingUserAddress;
	 
	 private String EnsureUTF8(String toChange){		  
		  String retVal="";
		  try {		    
		      byte[] bytes = toChange.getBytes(StandardCharsets.ISO_8859_1);		      
		      String autoDetect = new String(bytes, StandardCharsets.UTF_8);
		      
		      if (autoDetect.contains("?"))  //Symbol not readable 
		    	  return toChange;		      
		      retVal = autoDetect;		       
		  } 
		  catch (Exception x) {		    
			  retVal=toChange;
		  }		  
		  return retVal;
	}

	/**
	 * True only while conversion is NOT_INITIATED or INITIATED. A null status or any other status
	 * gives false.
	 */
	public boolean isBeforeConversionOnDemand() {
		return (getPdfConversionStatus() != null && (getPdfConversionStatus().equals(CONVERSION_STATUS_NOT_INITIATED)
				|| getPdfConversionStatus().equals(CONVERSION_STATUS_INITIATED)));
	}

	/**
	 * Joins the folder and the name with exactly one slash and forces a leading slash. A null
	 * folder gives "/report.pdf", "docs" gives "/docs/report.pdf", and "/a/" gives
	 * "/a/report.pdf". charAt(0) cannot fail, because the builder is never empty at that point.
	 */
	public String getFullPath() {
	   String folder =getFolder();
		StringBuilder fullPath = new StringBuilder(folder==null?"": folder);
		if (fullPath.toString().endsWith("/")) {
			fullPath.append(getName());
		} else {
			fullPath.append('/').append(getName());
		}
		if (fullPath.charAt(0) != '/') {
			fullPath.insert(0, '/');
		}
		return fullPath.toString();
	}
	
	/**
	 * Office-like and PDF groups count as viewable unless the conversion status is ERROR or
	 * NOT_SUPPORTED. A null status also passes the second clause, so a null status is viewable
	 * too. The PDF size is unboxed before the status is checked, so a null size throws. Images are
	 * viewable only when their download size is above 0. All other groups, and an empty content
	 * type, give false.
	 */
	public boolean isViewable(){
		boolean viewable = false;
        if (!TextUtils.isEmpty(getContentType())) {
			switch (MimeMapper.getMimeGroup(getContentType())) {
                case PDF:
				case DOCUMENT:
				case SPREADSHEET:
				case PRESENTATION:
				case TEXT:
                	if((getDownloadPdfSize() > 0 && getPdfConversionStatus() == null) || 
                			(!CONVERSION_STATUS_ERROR.equals(getPdfConversionStatus()) && !CONVERSION_STATUS_NOT_SUPPORTED.equals(getPdfConversionStatus()))){
                		viewable = true;
                	}
                	break;
                case IMAGE:
                	if (getDownloadSize() > 0) {
                		viewable = true;
                	}
            }
        }
        
		return viewable;
	}
	
	/**
	 * OpenDocument content types are rejected before the MIME group is consulted, so they give
	 * false whatever group they map to.
	 */
	public boolean isSupportedByViewer() {
		if (!TextUtils.isEmpty(getContentType())) {
			if (getContentType().contains("oasis.opendocument")) {
				return false;
			}
			switch (MimeMapper.getMimeGroup(getContentType())) {
				case PDF:
				case DOCUMENT:
				case SPREADSHEET:
				case PRESENTATION:
				case TEXT:
				case IMAGE:
					return true;
			}
		}

		return false;
	}

	/**
	 * Video and audio are playable unless the name ends in .avi, .asf or .flv, matched
	 * case-insensitively. Every other case falls through to a case-sensitive .m4v check. For
	 * example, "clip.m4v" with an empty content type gives true, and "clip.M4V" gives false.
	 */
	public boolean isViewableVideo() {

        if (!TextUtils.isEmpty(getContentType())) {
			switch (MimeMapper.getMimeGroup(getContentType())) {
                case VIDEO:
                case AUDIO:
                	return !( getFilename().toLowerCase().endsWith(".avi") ||
							getFilename().toLowerCase().endsWith(".asf") ||
							getFilename().toLowerCase().endsWith(".flv"));
            }
        }
		return getFilename().endsWith(".m4v"); //m4v files are mp4 files, but we need to use the extension to identify them
	}
	
	public boolean isViewableAudio() {

        if (!TextUtils.isEmpty(getContentType())) {
			switch (MimeMapper.getMimeGroup(getContentType())) {
                case AUDIO:
                	return true;
            }
        }
        return false;
	}
	
	/**
	 * Accepts only JPEG, GIF, BMP and PNG within the image group, with the content type matched
	 * case-insensitively.
	 */
	public boolean isViewableImage() {
		if (!TextUtils.isEmpty(getContentType())) {
		switch (MimeMapper.getMimeGroup(getContentType())) {
        case IMAGE:
      	if ((getContentType().equalsIgnoreCase("image/jpeg")) ||  (getContentType().equalsIgnoreCase("image/gif")) || (getContentType().equalsIgnoreCase("image/bmp")) ||  (getContentType().equalsIgnoreCase("image/png"))) {
      		return true;
      	}
		}
		}
		return false;
	}
	
	/**
	 * Differs from isEditable in case handling: only .rtf is matched case-insensitively here. So
	 * "Notes.ODT" passes here but fails isEditable.
	 */
	public boolean isViewableInSmartOffice() {
	  boolean retVal=false;
      if (!TextUtils.isEmpty(getContentType())) {
    	  switch (MimeMapper.getMimeGroup(getContentType())) {
    	  case DOCUMENT: retVal = !getFilename().endsWith(".odt")&&!getFilename().toLowerCase().endsWith(".rtf"); break; 
    	  case SPREADSHEET: retVal=!getFilename().endsWith(".ods"); break;
    	  case PRESENTATION: retVal = !getFilename().endsWith(".odp"); break;
    	  // No break is needed, because TEXT is the last case.
    	  case TEXT: retVal=true;
    	  }
      }
      return retVal;
	}
	

	public boolean isEditable() {
		  boolean retVal=false;
	      if (!TextUtils.isEmpty(getContentType())) {
	    	  switch (MimeMapper.getMimeGroup(getContentType())) {
	    	  case DOCUMENT: retVal = !getFilename().toLowerCase().endsWith(".odt")&&!getFilename().toLowerCase().endsWith(".rtf"); break; 
	    	  case SPREADSHEET: retVal=!getFilename().toLowerCase().endsWith(".ods"); break;
	    	  case PRESENTATION: retVal = !getFilename().toLowerCase().endsWith(".odp"); break;
	    	  case TEXT: retVal=true;
	    	  }
	      }
	      return retVal;
	}
	
	/**
	 * No empty check is made here; the content type goes straight to MimeMapper.
	 */
	public boolean isPDF() {		
		return MimeMapper.getMimeGroup(getContentType()) == MimeGroup.PDF; 
	}

	public boolean canDownloadProtected(){
		return getPermissionsJson() != null && getPermissionsJson().getDownload();
	}

	public boolean canSpotlight(){
		return getPermissionsJson() != null && getPermissionsJson().getSpotlight();
	}

	/**
	 * An item can be saved offline if its original can be downloaded. Otherwise the protected
	 * download must be allowed, spotlight must be off, and a viewer must exist through isViewable
	 * or isViewableInSmartOffice.
	 */
	public boolean canSaveForOffline(){
		return canDownloadOriginal() || (canDownloadProtected() && !canSpotlight() && (isViewable() || isViewableInSmartOffice()));
	}
	
	/**
	 * Three independent routes grant the original: an explicit true permission, a secure-transfer
	 * file, or any item that isViewable rejects.
	 */
	public boolean canDownloadOriginal() {
		return (getPermissionsJson() != null && getPermissionsJson().getDownloadOriginal() != null && getPermissionsJson().getDownloadOriginal()) || Boolean.TRUE.equals(isSecureTransferFile()) || !isViewable();
	}

	public String getAnnotatingUserAddress() {
		return mAnnotatingUserAddress;
	}

	public void setAnnotatingUserAddress(String annotatingUserAddress) {
		this.mAnnotatingUserAddress = annotatingUserAddress;
	}

	/**
	 * An item whose name is null never equals anything, not even itself. Folders compare by name
	 * only. Documents need the same name, the same download and PDF sizes, and the same
	 * permissions change date. They also need either the other item's GUID to be a CMIS document
	 * or both current-version UUIDs to be present and equal. Any exception in these steps, such as
	 * a null version or null permissions, is logged and gives false.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FolderOrDocument)) {
			return false;
		}

		FolderOrDocument fod = (FolderOrDocument) o;

		if (isFolder() != (fod.isFolder())) {
			return false;
		}

		boolean equals;
		if (this.getName() == null) {
			return false;
		}

		try {
			if (this.isFolder()) {
				equals = this.getName().equals(fod.getName());
			} else {
				equals = (ValnoroSdkCmis.isDocumentCmis(fod.getGuid())
						|| this.getDocumentCurrentVersion().getCurrentVersionUuid() != null
						&& fod.getDocumentCurrentVersion().getCurrentVersionUuid() != null
						&& this.getDocumentCurrentVersion().getCurrentVersionUuid()
						.equals(fod.getDocumentCurrentVersion().getCurrentVersionUuid()))
						&& this.getName().equals(fod.getName())
						&& this.getDownloadPdfSize().equals(fod.getDownloadPdfSize())
						&& this.getDownloadSize().equals(fod.getDownloadSize())
						&& this.getPermissionsJson().getLatestChangeDate().compareTo(fod.getPermissionsJson().getLatestChangeDate()) == 0;
			}
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
			return false;
		}

		return equals;
	}
}
