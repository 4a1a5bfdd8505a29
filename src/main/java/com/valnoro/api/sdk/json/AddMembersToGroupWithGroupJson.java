package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class AddMembersToGroupWithGroupJson extends BaseJson {

    private Integer roomId;
    private String groupName;
    private Boolean isSendMail;
    private String emailMessage;
    private List<AddMemberToGroupJson> membersList;
    private List<AddMemberToGroupJson> managersList;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Boolean getIsSendMail() {
        return isSendMail;
    }

    public void setIsSendMail(Boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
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
