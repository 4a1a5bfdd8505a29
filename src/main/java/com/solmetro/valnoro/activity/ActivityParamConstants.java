/*
 * Holds the shared key strings under which activities put and read Intent and Bundle extras, so
 * sender and receiver agree on one spelling. Because these are fields of an interface, every
 * constant is implicitly public, static and final. No two values repeat, which matters because a
 * Bundle keeps only one value per key.
 */
package com.solmetro.valnoro.activity;

/**
 * Several values differ from their field names: EXTRA_BACK_NAV_PATH is "back_stack_path" and
 * EXTRA_REFRESH_PAGE_ANNOTATIONS is "update_annotation". Code must therefore use the constant and
 * not a spelled-out key.
 */
public interface ActivityParamConstants {
    String EXTRA_UPLOAD_FILE_PATHS = "upload_file_path";
    /**
     * AfterUploadActivity reads the account Parcelable under this key. Its other extras,
     * "documentId", "documentName" and "uploadTarget", are literal keys that are not in this
     * table.
     */
    String EXTRA_ACTIVE_ACCOUNT = "activeAccount";
    String EXTRA_USER_ID = "user_id";
    String EXTRA_USER_DETAIL = "user_detail";
    String EXTRA_DOCUMENT_COMMENTS = "document_comments";
    String EXTRA_BOOKMARKS = "bookmarks";
    String EXTRA_BOOKMARKS_PAGE = "bookmarks_page";
    String EXTRA_BOOKMARKS_BUNDLE = "bookmarks_bundle";
    String EXTRA_FOLDERS = "folders";
    String EXTRA_ROOM_ID = "room_id";
    String EXTRA_FOLDER_CAPABILITIES = "folder_capabilities";
    String EXTRA_DOCUMENT_GUID = "document_guid";
    String EXTRA_DOCUMENT_LINK_COMMENTS = "document_link_comments";
    String EXTRA_FROM_HOME_PAGE = "from_home_page";
    String EXTRA_DOCUMENT_DETAIL = "document_detail";
    String EXTRA_DOCUMENT_LINK_COMMENTS_REPLY = "document_link_comments_reply";
    String EXTRA_DIRECT_SEND = "directtosend";
    String EXTRA_DONT_SHOW_AGAIN_SRE_OPTION_CONVERSION_ON_DEMAND = "conv_sre_on_demand";
    String EXTRA_INSTALL_FREE_EDIT_DOCUMENT_GUID = "edit-document-guid";
    String EXTRA_SRE_RESULT_CODE = "sre_exit_result_code";
    String EXTRA_OPEN_WITH_DOCUMENT_UUID = "open_with_document_uuid";
    String EXTRA_DRAWER_ITEM_TYPE = "drawer_item_type";
    String EXTRA_NAV_PATH = "navigation_path";
    String EXTRA_NAV_LIST_TYPE = "nav_list_type";
    String EXTRA_FOLDER_GUID = "folder_guid";
    String EXTRA_FORCE_REFRESH = "force_refresh";
    String EXTRA_ROOMS_TYPE = "rooms_type";
    String EXTRA_BACK_NAV_PATH = "back_stack_path";
    String EXTRA_ONLY_GROUP_MANAGER = "only_group_manager";
    String EXTRA_DOC_URI = "doc_uri";
    String EXTRA_DOC_URI_TYPE = "doc_uri_type";
    String EXTRA_CMIS_FOLDER = "cmis_folder";
    /**
     * The LINK keys travel together to describe a shared file link: host, file name, owner and
     * what kind of repository it points at.
     */
    String EXTRA_LINK_HOST = "link_host";
    String EXTRA_LINK_FILE_NAME = "link_file_name";
    String EXTRA_LINK_CREATE_ACCOUNT = "link_create_account";
    String EXTRA_LINK_OWNER_NAME = "link_owner_name";
    String EXTRA_LINK_OWNER_EMAIL = "link_owner_email";
    String EXTRA_IS_LINK_CMIS = "link_is_link_cmis";
    String EXTRA_IS_LINK_IMANAGE = "link_is_link_imanage";
    String EXTRA_FILE_LINK_ACTION = "file_link_action";
    String EXTRA_DROPBOX_USER_FOLDER = "dropbox_user_folder";
    /**
     * The ANNOTATION keys, including the separate red, green and blue color components, describe a
     * single annotation that is passed to an editing screen and back.
     */
    String EXTRA_BUNDLE_ANNOTATION_DETAILS = "annotation_detail_bundle";
    String EXTRA_TEXT_COMMENT_ANNOTATION_DETAILS = "text_comment_annotation_details";
    String EXTRA_ANNOTATION_COLOR_GREEN = "color_green";
    String EXTRA_ANNOTATION_PAGE_INDEX = "annotation_page_index";
    String EXTRA_ANNOTATION_NEW = "is_create_new";
    String EXTRA_ANNOTATION_EDITABLE = "is_annotation_modifiable";
    String EXTRA_ANNOTATION_DELETE_STATE = "delete_state";
    String EXTRA_ANNOTATION_MODIFIED_DATE = "annotation_modified_date";
    String EXTRA_ANNOTATION_COORDINATE = "annotation_coordinates";
    String EXTRA_ANNOTATION_COMMENT_TEXT = "annotation_comment_text";
    String EXTRA_ANNOTATION_COLOR_RED = "color_red";
    String EXTRA_ANNOTATION_COLOR_BLUE = "color_blue";
    String EXTRA_ANNOTATION_TYPE = "annotation_type";
    String EXTRA_ANNOTATION_ID = "annotation_local_db_id";
    String EXTRA_ANNOTATION_IS_INSERT = "annotation_is_insert";
    String EXTRA_ANNOTATION_SETTING_USER_INFO = "annotation_setting_user_info";
    String EXTRA_REFRESH_PAGE_ANNOTATIONS = "update_annotation";
    String EXTRA_SEARCH_TEXT = "extra_search_text";
    String EXTRA_CONNECTOR_UUID = "connector_uuid";
    String EXTRA_EXT_REPO_ID = "external_repository_id";
}
