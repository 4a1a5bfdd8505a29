package com.solmetro.valnoro.model;

import android.content.Context;

import com.solmetro.valnoro.utils.ValnoroSDKUtils;

import java.util.Set;

/**
 * Holds user access information for a specific document
 */
public class UserLicense extends BaseModel {

    private final String guid;
    private final String userAddress;
    private final String currentVersionId;
    /**
     * The array is stored and returned without copying, so every caller shares the same key bytes.
     */
    private final byte[] contentKey;
    private final Set<UserPermission> permissions;
    private final long expirationTime;
    private final long validUntil;

    /**
     * Initializes a new instance of UserLicense
     *
     * @param guid             Document guid
     * @param userAddress      Address of a user for whom this license is issued
     * @param contentKey       Encryption key of document content for this user
     * @param permissions      Set of permissions the user has on the document
     * @param currentVersionId Current document version
     * @param expirationTime   Time of the license expiration
     */
    public UserLicense(final String guid,
                       final String userAddress,
                       final byte[] contentKey,
                       final Set<UserPermission> permissions,
                       final String currentVersionId,
                       final long expirationTime,
                       final long validUntil) {
        super();
        this.guid = guid;
        this.userAddress = userAddress;
        this.contentKey = contentKey;
        this.permissions = permissions;
        this.currentVersionId = currentVersionId;
        this.expirationTime = expirationTime;
        this.validUntil = validUntil;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getUserAddress() {
        return this.userAddress;
    }

    public byte[] getContentKey() {
        return this.contentKey;
    }

    public Set<UserPermission> getPermissions() {
        return this.permissions;
    }

    /**
     * permissions must be non-null. Every check reads the set given at construction.
     */
    public boolean hasPermission(final UserPermission permission) {
        return this.permissions.contains(permission);
    }

    public boolean isOwner() {
        return this.permissions.contains(UserPermission.OWNER);
    }

    public String getCurrentVersionId() {
        return this.currentVersionId;
    }

    public long getExpirationTime() {
        return this.expirationTime;
    }

    public long getValidUntil() {
        return this.validUntil;
    }

    /**
     * The content key is printed as <key>, so the key bytes stay out of logs.
     */
    public String toString() {
        return "UserLicense[" + this.getGuid() + "," + this.userAddress + ",<key>," + this.permissions + "]";
    }

    /**
     * A PIN is needed only outside an MDM environment and only when the license carries
     * REQUIRES_PIN. Inside MDM the permission set is not consulted.
     */
    public boolean isPinRequired(Context context) {
        return !(ValnoroSDKUtils.isMDMEnvironment(context))
                && this.permissions.contains(UserPermission.REQUIRES_PIN);
    }
}
