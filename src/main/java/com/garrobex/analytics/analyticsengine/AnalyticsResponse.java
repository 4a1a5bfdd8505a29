package com.garrobex.analytics.analyticsengine;

/**
 * Analytics responses
 *
 * Applications can consider these responses once they record any events/record features. They use analytics calls and get responses based on enumerated values, which can be used to take appropriate action accordingly
 *
 */
public enum AnalyticsResponse
{
    /**
     * Analytics has not been initialized.
     */
    ANALYTICS_NOT_INITIALIZED(2000, "Analytics not initialized, please check API document."), 
    
    /**
     * Developer initializes analytics without enabling the feature in administration portal for application. 
     */
    ANALYTICS_DISABLED(2001, "Analytics not enabled, please check with admin."), 
    
    /**
     * The event is not supported by this API.
     */
    INVALID_EVENT(2002, "Event is not supported by this API. Please check for Analytics updates."), 
    
    /**
     * Feature name or event key/value from Developer must not exceed char length of 50 characters. 
     */
    LIMIT_EXCEEDED(2003, "Maximum 50 characters allowed, please try to enter within limit."), 
    
    /**
     * The developer passes an empty or null value for feature name.
     */
    INVALID_FEATURE_NAME(2004, "Invalid Feature name, it should not be empty or null."), 
    
    /**
     * The developer passes empty or null value for event value.
     */
    INVALID_EVENT_VALUE(2005, "Invalid Event value, it should not be empty or null."), 
    
    /**
     * The developer passes an empty or null value for event key.
     */
    INVALID_EVENT_KEY(2006, "Invalid Event key, it should not be empty or null."), 
    
    /**
     * Events cannot be stored while the application is not active.
     */
    INACTIVE_APP_STATE(2007, "Application is not active, unable to store events now."),
    
    /**
     * No corresponding active feature was found, or it was already recorded.
     */
    FEATURE_NOT_FOUND(2008, "Corresponding active feature not found or already recorded."),
    
    /**
     * This feature is unavailable in this version. 
     */
    FEATURE_UNAVAILABLE(2009, "This feature is unavailable for this version. It will be available in future release."),
    
    /**
     * The API version is unknown.
     */
    UNKNOWN_API_VERSION(2010, "Unknown API version."),
    
    /**
     * BIS entitlement is not enabled.
     */
    BIS_DISABLED(2011, "BIS entitlement is not enabled, please check with admin."),
    
    /**
     * Continuous Auth (CA) participation is not enabled.
     */
    CA_PARTICIPATION_DISABLED(2012, "Continuous auth participation is not enabled, please check with admin."),
    
    /**
     * BlackBerry Persona metadata is not available in the settings file or is disabled.
     */
    BIS_BB_PERSONA_METADATA_DISABLED(2013, "Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled."),
    
    /**
     * An event is successfully recorded.
     */
    RECORD_SUCCESS(2099, "Event recorded successfully.");
    
    /**
     * Failure codes run from 2000 to 2013 and only RECORD_SUCCESS uses 2099, so any code other
     * than 2099 means nothing was recorded.
     */
    private final int    responseCode;
    private final String description;

    /**
     * Each constant fixes its code and message once; both fields are final and never change after
     * construction.
     */
    private AnalyticsResponse(final int responseCode, final String description)
    {
        this.responseCode = responseCode;
        this.description = description;
    }

    /**
     * Get a description of this AnalyticsResponse.
     * 
     * @return description
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Get the response code for this AnalyticsResponse.
     * 
     * @return response code
     */
    public int getResponseCode()
    {
        return this.responseCode;
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return a string representation of the object.
     */
    @Override
    public String toString()
    {
        // For example, RECORD_SUCCESS renders as "Response code : 2099 Description : Event
        // recorded successfully." Compare getResponseCode rather than this text, whose spacing is
        // fixed here.
        return "Response code : " + this.responseCode + " Description : " + this.description;
    }
}
