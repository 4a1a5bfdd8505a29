package com.valnoro.api.sdk.enums;

/**
 * The various organization attribute types
 *
 *
 */
public enum OrgAttributeType {

    //0, EXCHANGE
    EXCHANGE,

    //1, WORKSPACES
    WORKSPACES,

    //2, DRM
    DRM,

    //3, SHAREPOINT
    SHAREPOINT,

    //4, CIFS
    CIFS,

    //5, ICAP
    ICAP,

    //6, SYSLOG
    SYSLOG,

    //7, VALNORO_APP
    VALNORO_APP,

    //8, VALNORO_EDITOR
    VALNORO_EDITOR,

    //9, org client active directory provisioning
    AD_PROVISIONING,

    //10,legal hold feature
    LEGAL_HOLD,
    
    //11, DOCUMENT_TAGS
    DOCUMENT_TAGS,
    
    //12, FILE RETENTION POLICY
    FILE_RETENTION_POLICIES,  
    
    //13, SIMPLE_SHARING
    SIMPLE_SHARING,
    
    //14, SYNC POLICIES
    SYNC_POLICIES,
    
    // 15, ENABLE_BLACKLISTING
    ENABLE_BLACKLISTING,

    // 16, TIERED_ADMINISTRATOR_ROLES
    TIERED_ADMINISTRATOR_ROLES,

    // 17, Change company logo
    CUSTOM_LOGO,

    // 18, Change product name
    CUSTOM_PRODUCT_NAME,
    
    // 19, CHANGE_LINKS
    CHANGE_LINKS,
    
    // 20, SHAREPOINT_PROTECTOR
    SHAREPOINT_PROTECTOR,
    
    // 21, EMAIL_PROTECTOR
    EMAIL_PROTECTOR,
    
    // 22, MYDOX - personal rooms
    MYDOX,
    
    // 23, SALES FORCE
    SALES_FORCE,
    
    // 24, CMIS
    CMIS,
    
    // 25, CMIS EXTERNALIZE
    CMIS_EXTERNALIZE,
    
    // 26, ONE DRIVE
    ONE_DRIVE,

    // 27, Manage workspace role
    WORKSPACE_ROLE_BUILDER,
    
    // 28, EMAIL INJECTOR
    EMAIL_INJECTOR,
    
    // 29 LARGE_FILES_OUTLOOK
    LARGE_FILES_OUTLOOK,
    
    //30 OFFICE_ONLINE_EDITING
    OFFICE_ONLINE_EDITING,

    //31 LOCK_DOCUMENTS
    LOCK_DOCUMENTS,

    //32 DOCU_SIGN Support
    DOCU_SIGN,
    
    //33 COMMENTS Add comments for documents
    COMMENTS,

    //34 READ_CONFIRMATION
    READ_CONFIRMATION,

    //35 ADMIN_CONSOLE_MISC
    ADMIN_CONSOLE_MISC,

    //36 REPORTS_AUTHENTICATION
    REPORTS_AUTHENTICATION
}
