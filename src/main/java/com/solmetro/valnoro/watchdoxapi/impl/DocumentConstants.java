/*
 * String constants for server paths and links: path segments, separators, and key names used with
 * documents and workspaces.
 */
package com.solmetro.valnoro.watchdoxapi.impl;

public class DocumentConstants 
{
		
	 public static final String WAP = "ngdox";
	 public static final String WAP_WORKSPACES = "workspaces";
	 public static final String WAP_IMANAGE_WORKSPACES = "iManage/workspace";
	 /**
	  * DocumentDownloadHelper places this between the API version and the workspace guid when
	  * building CMIS download URLs.
	  */
	 public static final String WAP_TRANSIENT_WORKSPACES = "transient/workspace";
	 public static final String WAP_INBOX = "exchange/inbox";
	 public static final String WAP_OUTBOX = "exchange/sent";
	 public static final String WAP_VIEWER = "viewer";
	 public static final String WAP_EDITOR = "editor";
	 public static final String WAP_DOWNLOAD = "download";
	 public static final String FOLDER_SEPARATOR = "/";
	 public static final String GENERAL_SEPERATOR = "#";
	 /**
	  * The concatenation puts FOLDER_SEPARATOR on both sides of the segment, so it already has its
	  * leading and trailing slash. WAP_TRANSIENT_URI is "/transient/" the same way.
	  */
	 public static final String WAP_IMANAGE_URI = FOLDER_SEPARATOR+"iManage"+FOLDER_SEPARATOR;
	 public static final String WAP_TRANSIENT_URI = FOLDER_SEPARATOR+"transient"+FOLDER_SEPARATOR;
	 public static final String WAP_PERMISSION_REQUESTS_WS = "permissionRequests/workspaces";
	 public static final String WAP_PERMISSION_REQUESTS = "permissionRequests/files";
	 /**
	  * Begins with an ampersand, so it is appended to a URL that already has a query string.
	  */
	 public static final String WAP_EDIT = "&edit=true";
	 public static final String FOLDER = "documents";
	 public static final String DOCUMENT = "doc";
	 public static final String DOCUMENT_VERSION = "document_version";
	 public static final String USER_ADDRESSES_ANNOTATIONS_TO_DOWNLOAD = "userAddressesAnnotationsToDownload";
	 public static final String NON_SUBDOMAIN_LINK = "non_subdomain_link";
	 public static final String ANNOTATING_USER_ADDRESS = "annotating_user_address";
}
