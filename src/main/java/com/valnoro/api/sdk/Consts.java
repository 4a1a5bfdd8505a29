/*
 * Holds shared enums for the document API and an extension-to-type lookup built once when the
 * class loads. The DocumentStatus enum maps each internal status to the coarse API status and a
 * numeric code.
 */
package com.valnoro.api.sdk;

import com.valnoro.api.sdk.common.DocumentType;

import java.util.HashMap;
import java.util.Map;

public class Consts {

	
	public enum ApiDocumentOrder {
		NAME, SENDER, FILE_NAME, LAST_UPDATED, RECENTLY_VIEWED, SIZE, TYPE
	}
	
	/**
	 * Filled in the static block below, keyed by each DocumentType's extension. If two types share
	 * an extension, the later one in values() order replaces the earlier.
	 */
	public static final Map<String, DocumentType> documentTypeMap = new HashMap<String, DocumentType>();
	
	static{
		for(DocumentType docType : DocumentType.values()){		
			documentTypeMap.put(docType.getExtension(), docType);
		}
		
	}
	
	///************** enums **************
	
	public enum RoomEntityType {
		GROUP, DOMAIN, EVERYONE, ACTIVE_DIRECTORY_GROUP, USER
	}
	
	public enum DownloadType {
		
		/**
		 * toString returns the label, so this constant prints as "Controlled" rather than its enum
		 * name.
		 */
		DOWNLOAD_CONTROLLED ("Controlled"),
		
		DOWNLOAD_ORIGINAL ("Original");
		
		private String message;

		DownloadType(String message){
			this.message = message;
		}
		
		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return getMessage();
		}	
		
	}
	
	public enum DocumentStatusForApi{
		COMPLETED,
		IN_PROGRESS,
		READY,
		ERROR;
	}
	
	public enum DocumentStatus {

		/**
		 * Each constant pairs the coarse status reported to the API with a numeric code. Example:
		 * UPLOAD_FAILED reports ERROR with code 11.
		 */
		CREATED (DocumentStatusForApi.IN_PROGRESS, 1),

		COMPLETED (DocumentStatusForApi.COMPLETED, 0),

		CONVERTED_ONLY (DocumentStatusForApi.COMPLETED, 2),

		SEALED_ONLY (DocumentStatusForApi.COMPLETED, 3),

		UPLOAD_STARTED (DocumentStatusForApi.IN_PROGRESS, 10),

		UPLOAD_FAILED (DocumentStatusForApi.ERROR, 11),

		CONVERSION_STARTED (DocumentStatusForApi.IN_PROGRESS, 20),

		CONVERSION_FAILED (DocumentStatusForApi.ERROR, 21),

		CONVERSION_FINISHED (DocumentStatusForApi.READY, 22),

		SUBMISSION_STARTED (DocumentStatusForApi.IN_PROGRESS, 24),

		SUBMISSION_FAILED (DocumentStatusForApi.ERROR, 25),
		
		SEAL_STARTED (DocumentStatusForApi.IN_PROGRESS, 30),
		
		/**
		 * SEAL_FINISHED still reports IN_PROGRESS, so isSubmittedSucessfully returns false for it.
		 */
		SEAL_FINISHED (DocumentStatusForApi.IN_PROGRESS, 32),

		DOCUMENT_ALREADY_SEALED (DocumentStatusForApi.ERROR, 41);

		private DocumentStatusForApi apiStatusText;
		private int apiStatusCode;

		DocumentStatus(DocumentStatusForApi apiStatusText, int apiStatusCode) {
			this.apiStatusText = apiStatusText;
			this.apiStatusCode = apiStatusCode;
		}

		public DocumentStatusForApi getApiStatusText() {
			return apiStatusText;
		}

		public int getApiStatusCode() {
			return apiStatusCode;
		}

		/**
		 * Only the coarse status is compared, so any constant mapped to COMPLETED counts as
		 * submitted.
		 */
		public boolean isSubmittedSucessfully(){
			//submission succeeded if document has one of the statuses:
			//COMPLETED, CONVERTED_ONLY, SEALED_ONLY
			return this.apiStatusText.equals(DocumentStatusForApi.COMPLETED);
		}

	}
	
	public static enum AccessLevel {
		/**
		 * OPEN and SECURE_TRANSFER share the title "Viewer" and differ only by tooltip. The
		 * constructor takes the title first, then the tooltip.
		 */
		UNDEFINED("Cannot open", "User doesn't have enough priveleges"),
		OPEN("Viewer", "User can view this document"),
		FULL_CONTROL("Owner", "User can add new authorized users"),
		SECURE_TRANSFER("Viewer", "User can download this document");

		private String tooltip;
		private String title;

		public String getTitle() {
			return title;
		}

		public String getTooltip() {
			return tooltip;
		}

		AccessLevel(String title, String tooltip) {
			this.title = title;
			this.tooltip = tooltip;
		}
	}
}
