/*
 * Two lists of single-entity wrappers, one for members and one for managers; both start null and
 * keep order and duplicates as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class AddMembersToGroupJson extends BaseJson {
    private List<AddMemberToGroupJson> membersList;
    /**
     * Separate from membersList; the class does not stop an entity from appearing in both.
     */
    private List<AddMemberToGroupJson> managersList;

    public List<AddMemberToGroupJson> getMembersList() {
        return membersList;
    }

    public void setMembersList(List<AddMemberToGroupJson> membersList) {
        this.membersList = membersList;
    }

    public List<AddMemberToGroupJson> getManagersList() {
        return managersList;
    }

    public void setManagersList(List<AddMemberToGroupJson> managersList) {
        this.managersList = managersList;
    }
}
