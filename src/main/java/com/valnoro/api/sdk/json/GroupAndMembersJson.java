package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class GroupAndMembersJson extends BaseJson {

    private String groupName;
    private String description;
    private List<AddMemberToGroupJson> membersList;
    private List<AddMemberToGroupJson> managersList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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
