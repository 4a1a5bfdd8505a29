package com.valnoro.api.sdk.enums;

/**
 * The 31 constants carry codes 0 to 30, each equal to its ordinal. The trailing comma after
 * EDIT_DOCUMENT_STORAGE_LOCATION is legal Java, so append new actions after it and never insert
 * between existing ones. The {n} placeholders in each comment give the order of message arguments,
 * and that order differs between entries. SET_IDENTITY_PROVIDER takes domain, server id and alias
 * as {0}, {1} and {2}. EDIT_SAML_IDP_SETTINGS takes id and alias first and the settings string as
 * {2}. DELETE_SAML_SETTINGS puts the initiator's global id at {1}, while the tier entries put it
 * at {0}. Check the specific entry before building its arguments.
 */
public enum IappUserActionType {
    //0
    EDIT_ORGANIZATION,

    //1
    CREATE_ORGANIZATION,

    //2 The user "{0}" updated the properties of the "{1}" organization.
    UPDATE_ORGANIZATION,

    //3 The user "{0}" added the "{1}" plan to the organization.
    ADD_PLAN,

    //4 The user "{0}" removed the "{1}" plan to the organization.
    REMOVE_PLAN,

    //5 The user "{0}" has been added as an IAPP user.
    ADDED_IAPP_USER,

    //6 The properties of IAPP user "{0}" have been updated.
    EDIT_IAPP_USER,

    //7 The user "{0}" has been removed from the list of IAPP users.
    REMOVED_IAPP_USER,

    //8 This time we were unable to process the request.
    //Please ensure that provided data is in a form of an organization domain.
    //The user associated with that domain should exist in a Valnoro server.
    //{0} - domain string
    ADD_MULTI_IDENTITY_PROVIDER,

    //9 Event of deleting a domain from an organization. The deleted domain string is given.
    //{0} - domain string
    DELETE_MULTI_IDENTITY_PROVIDER,

    //10 Event of adding/editing organization's domain to the idp server table. It should contain the domain and server details (id and alias).
    //{0} - domain string,
    //{1} - idp server id
    //{2} - idp server alias
    SET_IDENTITY_PROVIDER,

    //11 Event of deleting the organization's domain. The deleted domain string and idp server details (id and alias) shold be given.
    //{0} - domain string,
    //{1} - idp server id
    //{2} - idp server alias
    DELETE_IDENTITY_PROVIDER,

    //12 Event of creating idp settings. The string representation of the saml idp settings should be given.
    //{0} - string representation of the new idp settings
    CREATE_SAML_IDP_SETTINGS,

    //13 Event of editing idp settings. The string representation of the saml idp settings and the idp details (id and alias) should be given.
    //{0} - identity provider id
    //{1} - identity provider alias
    //{2} - string representation of the saml idp settings
    EDIT_SAML_IDP_SETTINGS,

    //14 Event of setting new password. It should include created password,relevant email and initiator global id.
    //{0} - global id of the connected user
    //{1} - global id of the user, whom the password was given to
    //{2} - the created password string, hashed
    SET_USER_PASSWORD,

    //15 Event of resetting a password. It should include relevant email and initiator global id.
    //{0} - global id of the connected user
    //{1} - global id of the user, whom the password was given to
    RESET_USER_PASSWORD,

    //16 Creating a billing report event, CSV file format. It should include the signature (randomly generated string), month and year.
    //{0} - signature (randomly generated string) of the created CSV report
    //{1} - month, which was supplied along with the report request
    //{2} - year, which was supplied along with the report request
    CREATE_CSV_BILLING_REPORT,

    //17 Creating a billing report event, PDF file format. It should include the signature (randomly generated string), month and year.
    //{0} - signature (randomly generated string) of the created PDF report
    //{1} - month, which was supplied along with the report request
    //{2} - year, which was supplied along with the report request
    CREATE_BILLING_REPORT,

    //18 Creating a user activity report event, CSV file format. It should include the signature (randomly generated string), start date and end date.
    //{0} - signature (randomly generated string) of the created CSV report
    //{1} - start date, which was supplied along with the report request
    //{2} - end date, which was supplied along with the report request
    CREATE_CSV_USER_ACTIVITY_REPORT,

    //19 Creating a user activity report event, PDF file format. It should include the signature (randomly generated string), start date and end date.
    //{0} - signature (randomly generated string) of the created PDF report
    //{1} - start date, which was supplied along with the report request
    //{2} - end date, which was supplied along with the report request
    CREATE_USER_ACTIVITY_REPORT,

    //20 Deletion event of organization's SAML settings. Event should contain idp's id and initiator global id.
    //{0} - the identity provider id of the settings
    //{1} - global id of the user_id, who initiated the settings' delete
    DELETE_SAML_SETTINGS,

    //21 Event of adding a tier. The added tier name, as well as the start and end numbers for storage units should be included. And of course the initiator global id.
    //{0} - global id of the user_id, who initiated the action
    //{1} - name of the newly created tier
    //{2} - start number of the newly created tier
    //{3} - end number of the newly created tier
    CREATE_NEW_TIER,

    //22 Event of deleting a tier. The event should contain information about the deleted tier and initiator global_id.
    //{0} - global id of the user_id, who initiated the action
    //{1} - name of the deleted tier
    //{2} - start number number of the deleted tier
    //{3} - end number number of the deleted tier
    DELETE_TIER,

    //23 Event of editing the organization's tiers. The following strings should be provided: global_id, tiers bundle strings (concatenation of all tiers' strings with '#').
    //{0} - global id of the user_id, who initiated the action
    //{1} - string representation of organization tiers
    EDIT_ORGANIZATION_TIERS,

    //24  Event of editing a tier. The global_id, as well as the name and end number should be provided.
    //{0} - global id of the user_id, who initiated the action
    //{1} - name of the created tier
    //{2} - end number number of the created tier
    EDIT_TIER,

    //25 Event of GetLogAuthenticationLinks action.
    //{0} - msg contains the request type (link for documentation and upload log ) , IP and global id of the user who called the action.
    GET_LOG_AUTHENTICATION_LINKS,

    //26 Event of Add oauth client details action
    //{0} - client id
    ADD_OAUTH_CLIENT_DETAILS,

    //27 Event of Edit oauth client details action
    //{0} - client id
    EDIT_OAUTH_CLIENT_DETAILS,

    //28 Event of Delete oauth client details action
    //{0} - client id
    DELETE_OAUTH_CLIENT_DETAILS,

    //29 Event of Add document storage location
    ADD_DOCUMENT_STORAGE_LOCATION,

    //30 Event of edit document storage location
    EDIT_DOCUMENT_STORAGE_LOCATION,

}
