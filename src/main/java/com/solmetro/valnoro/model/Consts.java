/*
 * Shared constants and enums for the model layer: folder name strings, a file-extension lookup for
 * DocumentType, access levels, document statuses and workspace kinds. The lookup table is filled
 * once when the class loads, and getDocumentType reads it.
 */
package com.solmetro.valnoro.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class Consts {
	public static final String INBOX_STRING = "inbox";
	public static final String SENT_STRING = "sent_items";
	public static final String EXCHANGE = "0";
	
	/**
	 * Keys are the exact extension strings from DocumentType. If two types share an extension, the
	 * one later in values() order overwrites the earlier.
	 */
	public static final Map<String, DocumentType> documentTypeMap = new HashMap<String, DocumentType>();
	
	static {
		for (DocumentType documentType : DocumentType.values()) {
			documentTypeMap.put(documentType.getExtension(), documentType);
		}
	}
	
	/**
	 * Get DocumentType by file extension.
	 * Returns UNDEFINED_SECURE_TRANSFER for undefined types.
	 */
	public static DocumentType getDocumentType(String filename) {
		// Matching is exact and case-sensitive. For example, "a.pdf" looks up "pdf" and "a.PDF"
		// looks up "PDF". Any miss, including a null result for a null name, falls back to
		// UNDEFINED_SECURE_TRANSFER.
		DocumentType res = documentTypeMap.get(FilenameUtils.getExtension(filename));
		if (res == null) res = DocumentType.UNDEFINED_SECURE_TRANSFER;
		return res;
	}
	
	public enum RoomEntityType {
		GROUP,
		DOMAIN,
		ACTIVE_DIRECTORY_GROUP,
		USER
	}
	
	/**
	 * toString returns the message, so DOWNLOAD_CONTROLLED prints as "Controlled".
	 */
	static public enum DownloadType {
		DOWNLOAD_CONTROLLED("Controlled"),
		DOWNLOAD_ORIGINAL("Original");
		
		private String message;
		
		private DownloadType(String s) {
			message = s;
		}
		
		public String getMessage() {
			return message;
		}
		
		@Override
		public String toString() {
			return getMessage();
		}
	};
	
	/**
	 * Access levels with their UI title and tooltip.
	 */
	public enum AccessLevel {
		/**
		 * OPEN and SECURE_TRANSFER share the title "Viewer" and differ only in tooltip, so the
		 * title alone cannot tell them apart.
		 */
		UNDEFINED("Cannot open", "User doesn't have enough priveleges"), 
		OPEN("Viewer", "User can view this document"), 
		FULL_CONTROL("Owner","User can add new authorized users"),
		SECURE_TRANSFER("Viewer", "User can download this document");

		AccessLevel(String title, String hint) {
			this.title = title;
			this.tooltip = hint;
		}

		private String title;
		private String tooltip;

		public String getTitle() {
			return title;
		}
		
		public String getTooltip() {
			return tooltip;
		}
    }
	
	public enum ApiDocumentOrder {
		NAME,
		SENDER,
		FILE_NAME,
		LAST_UPDATED,
		RECENTLY_VIEWED,
		SIZE,
		TYPE
	}
	
	/**
	 * Document processing statuses, each with its API status and status code.
	 */
	public enum DocumentStatus {
		/**
		 * Codes do not follow declaration order: COMPLETED is 0 and CREATED is 1. Use
		 * getApiStatusCode, never ordinal(), to get a code.
		 */
		CREATED(DocumentStatusForApi.IN_PROGRESS, 1), 
		COMPLETED(DocumentStatusForApi.COMPLETED, 0), 
		CONVERTED_ONLY(DocumentStatusForApi.COMPLETED, 2),
		SEALED_ONLY(DocumentStatusForApi.COMPLETED, 3),
		
		UPLOAD_STARTED(DocumentStatusForApi.IN_PROGRESS, 10), 
		UPLOAD_FAILED(DocumentStatusForApi.ERROR, 11), 
		CONVERSION_STARTED(DocumentStatusForApi.IN_PROGRESS, 20), 
		CONVERSION_FAILED(DocumentStatusForApi.ERROR, 21),
		CONVERSION_FINISHED(DocumentStatusForApi.READY, 22),
		SUBMISSION_STARTED(DocumentStatusForApi.IN_PROGRESS, 24),
		SUBMISSION_FAILED(DocumentStatusForApi.ERROR, 25),
		SEAL_STARTED(DocumentStatusForApi.IN_PROGRESS, 30),
		/**
		 * SEAL_FINISHED still reports IN_PROGRESS.
		 */
		SEAL_FINISHED(DocumentStatusForApi.IN_PROGRESS, 32),
		
		DOCUMENT_ALREADY_SEALED(DocumentStatusForApi.ERROR, 41),
		;
		
		
		private DocumentStatus(DocumentStatusForApi apiStatusText,
				int apiStatusCode) {
			this.apiStatusText = apiStatusText;
			this.apiStatusCode = apiStatusCode;
		}
		
		private DocumentStatusForApi apiStatusText;
		private int apiStatusCode;
		
		public DocumentStatusForApi getApiStatusText() {
			return apiStatusText;
		}

		public int getApiStatusCode() {
			return apiStatusCode;
		}
		
		/**
		 * True only for COMPLETED, CONVERTED_ONLY and SEALED_ONLY, the three that map to
		 * COMPLETED. CONVERSION_FINISHED maps to READY and gives false.
		 */
		public boolean isSubmittedSucessfully() {
			return apiStatusText.equals(DocumentStatusForApi.COMPLETED);
		}
		
	}

	/**
	 * Coarse status reported for a DocumentStatus.
	 */
	public enum DocumentStatusForApi {
		COMPLETED, IN_PROGRESS, READY, ERROR
	}

	public enum PDFReadParams {
		ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG,
	}
	
	public enum WorkspaceType {
		INBOX, SENT, WORKSPACE;

		/**
		 * isInbox is checked first, so passing true for both flags gives INBOX.
		 */
		public static WorkspaceType getWorkSpaceType(boolean isSent,
				boolean isInbox) {
			return isInbox ? INBOX : isSent ? SENT : WORKSPACE;
		}

		/**
		 * Any guid other than EXCHANGE ("0") gives WORKSPACE whatever the flags say. A null guid
		 * throws NullPointerException.
		 */
		public static WorkspaceType getWorkSpaceType(String workspaceGuid,
				boolean isSent, boolean isInbox) {

			return !workspaceGuid.equals(Consts.EXCHANGE) ? WORKSPACE
					: getWorkSpaceType(isSent, isInbox);
		}

	}
	
}
