/*
 * Plain holder for three server properties: an appliance flag, a revision number and a version
 * string. They are set all at once through the constructor or one at a time through setters.
 */
package com.solmetro.valnoro.model;

/**
 * Model class for server properties.
 *
 */
public class ServerProperties extends BaseModel {

    private boolean isAppliance;
    /**
     * Boxed, so it can be null when unknown, while isAppliance is a primitive that defaults to
     * false.
     */
    private Integer serverRevision;
    private String serverVersion;

    public ServerProperties() {
        super();
    }

    public ServerProperties(boolean isAppliance, Integer serverRevision, String serverVersion) {
        super();
        this.isAppliance = isAppliance;
        this.serverRevision = serverRevision;
        this.serverVersion = serverVersion;
    }

    public boolean isAppliance() {
        return isAppliance;
    }

    public void setAppliance(boolean isAppliance) {
        this.isAppliance = isAppliance;
    }

    public Integer getServerRevision() {
        return serverRevision;
    }

    public void setServerRevision(Integer serverRevision) {
        this.serverRevision = serverRevision;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

}
