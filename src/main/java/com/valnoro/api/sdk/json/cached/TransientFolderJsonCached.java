/*
 * Makes the cached folder's room getter fall back to the room UUID when the lookup returns null.
 */
package com.valnoro.api.sdk.json.cached;

public class TransientFolderJsonCached extends FolderJsonCached {

    @Override
    public String getRoom() {
        String fromJson = (String) getFromMapAndUpdateAttribute();

        // For example, a null lookup result returns getRoomUUID(), while a stored string is
        // returned as it is.
        return fromJson==null ? getRoomUUID() : fromJson;
    }
}
