/*
 * Overrides the user permission getters to return values from the inherited
 * getFromMapAndUpdateAttribute lookup. The three dates are cast to Date, the access level to
 * AccessLevel, the default expiration days to Integer and the permission flags to Boolean. Only
 * isPinRequired returns a primitive, so it alone needs a non-null stored value; every other getter
 * can return null.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.AccessLevel;
import com.valnoro.api.sdk.json.PermissionsToUserJson;

import java.util.Date;

public class PermissionsToUserJsonCached extends PermissionsToUserJson {

    @Override
    public Date getMinExpirationDate(){
        return (Date)getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getExpirationDate() {
        return (Date)getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isPinRequired(){
        // Unboxing means a null lookup result throws NullPointerException here instead of reading
        // as false.
        return (Boolean)getFromMapAndUpdateAttribute();
    }
    @Override
    public Date getLatestChangeDate(){
        return (Date)getFromMapAndUpdateAttribute();
    }
    @Override
    public Boolean getEdit() {
        return(Boolean)getFromMapAndUpdateAttribute();
    }
    @Override
    public Boolean getDownload() {
        return (Boolean)getFromMapAndUpdateAttribute();
    }
    @Override
    public AccessLevel getAccessLevel() {
        // The stored value must already be an AccessLevel enum constant; a string name is not
        // converted and fails the cast.
        return (AccessLevel)getFromMapAndUpdateAttribute();
    }
    @Override
    public Boolean getPrint() {
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getWatermark() {
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getDefaultExpirationDays() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getNeverExpires() {
        // Being a Boolean, it has three possible results: true, false, or null when the lookup
        // returns null.
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getSpotlight() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getDownloadOriginal() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getProgAccess() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getCopy() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
    
    
    @Override
    public Boolean getComment() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
}
