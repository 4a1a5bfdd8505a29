/*
 * Serializable contact entry holding a name, a distribution-list flag and an active directory
 * group guid, each with a plain getter and setter.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;

public class ExchangeContactDetail extends BaseModel implements Serializable {

    private static final long serialVersionUID = -5957360084647669220L;

    /**
     * Primitive, so it reads false until setDistributionList is called.
     */
    private boolean                            distributionList;
    private String name;

    /**
     * Null until set; this class does not tie it to the distribution-list flag.
     */
    private String activeDirectoryGroupGuid;


    public boolean isDistributionList() {
        return distributionList;
    }

    public void setDistributionList(boolean distributionList) {
        this.distributionList = distributionList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActiveDirectoryGroupGuid() {
        return activeDirectoryGroupGuid;
    }

    public void setActiveDirectoryGroupGuid(String activeDirectoryGroupGuid) {
        this.activeDirectoryGroupGuid = activeDirectoryGroupGuid;
    }

}
