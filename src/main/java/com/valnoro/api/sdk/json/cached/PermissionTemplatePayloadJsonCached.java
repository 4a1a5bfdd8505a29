/*
 * Overrides the permission template getters to return the inherited lookup's value cast to the
 * declared type. The capability flags are cast to Boolean, the expiration date to Date, and the
 * default expiration days and who-can-view to Integer. Most flags return primitive boolean and so
 * need a non-null stored value. The Date, the two Integers and isComment's boxed Boolean pass null
 * through.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;

import java.util.Date;

public class PermissionTemplatePayloadJsonCached extends PermissionTemplatePayloadJson {

    @Override
    public boolean isProgrammaticAccess() {
        // The cast gives a Boolean that is then unboxed, so a null stored value throws
        // NullPointerException here.
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isPdfPrint() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getExpirationDate() {
        return (Date) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCanDownloadOriginal() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCanEdit() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCurtain() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCanPrint() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getDefaultExpirationDays() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isWatermark() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCanCopy() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getWhoCanView() {
        // Returns the stored Integer with no range check, so what its values mean is up to the
        // callers.
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCanDownloadProtected() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isSpotlight() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    /**
     * Declared Boolean rather than boolean, so unlike the other is-getters it hands a null value
     * to the caller.
     */
    @Override
    public Boolean isComment() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
}
