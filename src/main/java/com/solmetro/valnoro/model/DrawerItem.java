/*
 * A serializable navigation-drawer entry with a display name, a sub-item count, a kind from
 * DrawerItemType, an icon resource id and an external repository id. The name, kind and repository
 * id are fixed by the constructor. The count can only grow through add1ToSubItems, and the icon
 * can be replaced through its setter.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.R;

import java.io.Serializable;

public class DrawerItem implements Serializable {
    private String                      mDisplayName;
    private int                         mNumOfSubItems;
    private DrawerItemType              mType;
    private int mIconResourceId;
    private String mExternalRepositoryId;

    private static final long           serialVersionUID = 8523615921327957925L;

    /**
     * Kinds of drawer entries, including repository sources, folder-like views such as INBOX,
     * FAVORITES and RECENT_ITEMS, a DIVIDER and SETTINGS.
     */
    public static enum DrawerItemType {
        VALNORO,
        SHAREPOINT,
        CIFS,
        GOOGLE_DRIVE,
        CMIS,
        ONE_DRIVE,
        INBOX,
        SENT_ITEMS,
        SAVED_FOR_OFFLINE,
        FAVORITES,
        RECENT_ITEMS,
        DIVIDER,
        GEMS_CIFS,
        GEMS_CMIS,
        GEMS_SHAREPOINT,
        GEMS_SHAREPOINT_ONLINE,
        GEMS_ONE_DRIVE,
        SETTINGS,
        SHAREPOINT_V30,
        PENDING_ACKNOWLEDGEMENT,
        PERMISSION_REQUESTS,
        GEMS_CMIS_ONLINE,
        EMBEDDED_NOTIFICATIONS,
        HOME,
        IMANAGE,
        DROPBOX,
        IMANAGE_CLOUD,
    }

    public DrawerItem(String displayName, int numOfSubItems, DrawerItemType type, String externalRepositoryId) {
        mDisplayName       = displayName;
        mNumOfSubItems     = numOfSubItems;
        mType              = type ;
        // Every item starts with the workspace_left_pane drawable whatever its type.
        // setIconResourceId is the only way to show a different icon.
        mIconResourceId    = R.drawable.workspace_left_pane;
        mExternalRepositoryId    = externalRepositoryId;
    }

    public String getDisplayName() {
        return mDisplayName ;
    }

    public int getNumOfSubItems() {
        return mNumOfSubItems ;
    }

    public DrawerItemType getItemType() {
        return mType ;
    }

    /**
     * Adds one with no bound check. A count already at Integer.MAX_VALUE would wrap to
     * Integer.MIN_VALUE.
     */
    public void add1ToSubItems() {
        mNumOfSubItems++ ;
    }

    public void setIconResourceId(int mIconResourceId) {
        this.mIconResourceId = mIconResourceId;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public String getExternalRepositoryId() {
        return mExternalRepositoryId ;
    }

}
