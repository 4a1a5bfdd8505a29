package com.solmetro.valnoro.events;

/**
 * Interface that contains all event codes that may be received by ValnoRo application listeners.<br>
 * <br>
 * User defined events codes to be added via VALNORO_EVENT_USER_DEFINED + n, where n is an int > 0
 */
public interface ValnoRoAppEvents {

    /**
     * Codes starting with value of 0 are reserved for system events
     */
    public static final int SYSTEM_EVENT_OFFSET = 0;

    /**
     * user defined events starting point
     */
    public static final int VALNORO_EVENT_USER_DEFINED = 10000;
    /**
     * event to inform that user signed in .. usually sent by login activity
     */
    public static final int VALNORO_EVENT_USER_SIGNED_IN = 2;

    /**
     * event to inform that OAuth token lost its grant (for any reason) and need new sign in
     */
    public static final int VALNORO_EVENT_INVALID_OAUTH_GRANT = 3;

    /**
     * event to inform that user sign out is completed
     */
    public static final int VALNORO_EVENT_USER_SIGNOUT = 1;

    /**
     * Codes starting with value of 100 are reserved for all events related with user file/folder structures
     */
    public static final int STRUCTURE_OFFSET = 100;
    /**
     * event sent when any sort of update to user workspace that affects the structure is received
     */
    public static final int VALNORO_EVENT_WORKSPACE_STRUCTURE_UPDATED = STRUCTURE_OFFSET+1;
    /**
     * Sent then any sort of changes to documents / folders list received from the server
     */
    public static final int VALNORO_EVENT_WORKSPACE_LIST_UPDATED = STRUCTURE_OFFSET+2;

    /**
     * Codes starting with value of 200 are reserved for all events related with network connectivity
     */
    public static final int NETWORK_OFFSET = 200;
    /**
     * event that may be triggered when application layer detects network connectivity changed on the system to one that supports communication with server
     */
    public static final int VALNORO_EVENT_NETWORK_AVAILABLE = NETWORK_OFFSET+1;
    /**
     * event that may be triggered when application layer detects network connectivity changed on the system to one that no longer supports communication with server
     */
    public static final int VALNORO_EVENT_NETWORK_UNAVAILABLE = NETWORK_OFFSET+2;

    /**
     * Codes starting with value of 50 are reserved for all events related with cache engines
     */
    public static final int CACHE_ENTITY_OFFSET = 50;
    /**
     * Cache entity codes: queued 51, started 52, progress 53, finished 54, with 55 and 56 below.
     * System codes must start at 1, because listeners drop code 0. This block can grow up to 99
     * before reaching STRUCTURE_OFFSET.
     */
    public static final int VALNORO_EVENT_CACHE_ENTITY_QUEUED = CACHE_ENTITY_OFFSET+1;
    public static final int VALNORO_EVENT_CACHE_ENTITY_STARTED = CACHE_ENTITY_OFFSET+2;
    public static final int VALNORO_EVENT_CACHE_ENTITY_PROGRESS = CACHE_ENTITY_OFFSET+3;
    public static final int VALNORO_EVENT_CACHE_ENTITY_FINISHED = CACHE_ENTITY_OFFSET+4;

    /**
     * Document load progress event
     */
    public static final int VALNORO_EVENT_DOCUMENT_LOAD_PROGRESS = CACHE_ENTITY_OFFSET+5;
    /**
     * Download count updated event
     */
    public static final int VALNORO_EVENT_DOWNLOAD_COUNT_UPDATED = CACHE_ENTITY_OFFSET+6;

    /**
     * Codes starting with value of 300 are reserved for all events related with cache settings
     */
    public static final int CACHE_SETTING_OFFSET = 300;
    /**
     * Cache setting codes: wipe is 301, thread stopped is 302.
     */
    public static final int VALNORO_EVENT_CACHE_WIPE = CACHE_SETTING_OFFSET+1;
    public static final int VALNORO_EVENT_CACHE_THREAD_STOPPED = CACHE_SETTING_OFFSET+2;

    /**
     * Codes starting with value of 400 are reserved for all events related with sync engines
     */
    public static final int EVENT_SYNC_OFFSET = 400;

    /**
     * notification sent when any active sync starts to run
     */
    public static final int VALNORO_EVENT_SYNC_STARTED = EVENT_SYNC_OFFSET+1;

    /**
     * notification sent when any active sync completed to run
     */
    public static final int VALNORO_EVENT_SYNC_COMPLETED = EVENT_SYNC_OFFSET+2;

    /**
     * notification sent when annotations sync is completes
     */
    public static final int VALNORO_EVENT_ANNOTATION_SYNC = EVENT_SYNC_OFFSET+3;
}
