package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

/**
 * Membership bean holding members in three groups: user members and distribution list members as
 * lists, which keep order and allow duplicates, and group member GUIDs as a set.
 */
public class MembersJson extends BaseJson{

    private List<String> userMembers;

    private List<String> distributionListMembers;

    /**
     * Unlike the two lists, this is a set, so repeated GUIDs collapse according to the set
     * implementation passed in; all three fields start null.
     */
    private Set<String> activeDirectoryGroupsMembersGuids;

    public List<String> getUserMembers() {
        return userMembers;
    }

    public void setUserMembers(List<String> userMembers) {
        this.userMembers = userMembers;
    }

    public List<String> getDistributionListMembers() {
        return distributionListMembers;
    }

    public void setDistributionListMembers(List<String> distributionListMembers) {
        this.distributionListMembers = distributionListMembers;
    }

    public Set<String> getActiveDirectoryGroupsMembersGuids() {
        return activeDirectoryGroupsMembersGuids;
    }

    public void setActiveDirectoryGroupsMembersGuids(Set<String> activeDirectoryGroupsMembersGuids) {
        this.activeDirectoryGroupsMembersGuids = activeDirectoryGroupsMembersGuids;
    }
}
