/*
 * Holds the settings for creating a room as a mutable bean of getters and setters on top of
 * BaseJson. Most fields start null, but product starts at "VDR"; personalWorkspace, renameIfExists
 * and forcePin start at false; and deviceType stays ANDROID_APP because the class declares no
 * setter for it. Callers fill in only the fields they need and pass the object on. Nothing here
 * checks the values or how they combine.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class CreateRoomJson extends BaseJson{

    /**
     * The getter comes before its field. It returns the value set by the deviceType initializer
     * further down, since nothing in this class reassigns it.
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * This default applies unless setProduct is called. Passing null replaces it with null.
     */
    private String product = "VDR";

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * Boxed Boolean, so a caller can set null, which is distinct from the false default.
     */
    private Boolean personalWorkspace = false;

    public Boolean getPersonalWorkspace() {
        return personalWorkspace;
    }

    public void setPersonalWorkspace(Boolean personalWorkspace) {
        this.personalWorkspace = personalWorkspace;
    }

    private String workspaceType;

    public String getWorkspaceType() {
        return workspaceType;
    }

    public void setWorkspaceType(String workspaceType) {
        this.workspaceType = workspaceType;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String sharepointLibraryId;

    public String getSharepointLibraryId() {
        return sharepointLibraryId;
    }

    public void setSharepointLibraryId(String sharepointLibraryId) {
        this.sharepointLibraryId = sharepointLibraryId;
    }

    private String name; //The name of the room

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The caller's list is stored by reference, so later changes to that list show through
     * getAdministrators.
     */
    private List<String> administrators;

    public List<String> getAdministrators() {
        return administrators;
    }

    public void setAdministrators(List<String> administrators) {
        this.administrators = administrators;
    }

    private String sharepointPath;

    public String getSharepointPath() {
        return sharepointPath;
    }

    public void setSharepointPath(String sharepointPath) {
        this.sharepointPath = sharepointPath;
    }

    private ExternalRepositoryIdRequestJson externalRepositoryIdentifier;

    public ExternalRepositoryIdRequestJson getExternalRepositoryIdentifier() {
        return externalRepositoryIdentifier;
    }

    public void setExternalRepositoryIdentifier(ExternalRepositoryIdRequestJson externalRepositoryIdentifier) {
        this.externalRepositoryIdentifier = externalRepositoryIdentifier;
    }

    /**
     * All three get non-null defaults at construction, because field initializers run before any
     * setter can be called.
     */
    private Boolean renameIfExists = false;
    private DeviceType deviceType = DeviceType.ANDROID_APP;
    private Boolean forcePin = false;

    public Boolean getRenameIfExists() {
        return renameIfExists;
    }

    public void setRenameIfExists(Boolean renameIfExists) {
        this.renameIfExists = renameIfExists;
    }

    public Boolean getForcePin() {
        return forcePin;
    }

    public void setForcePin(Boolean forcePin) {
        this.forcePin = forcePin;
    }
}
