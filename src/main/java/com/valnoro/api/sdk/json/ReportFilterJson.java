/*
 * Report filter built from six sets that select rooms (by GUID or id), directory groups, groups,
 * distribution lists and user addresses. The constructor gives each set an empty HashSet, so a new
 * filter selects nothing and callers can add to the sets returned by the getters. Setters replace
 * a whole set, including with null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class ReportFilterJson extends BaseJson {

    private Set<String> roomGuids;
    private Set<Integer> roomIds;
    private Set<String> activeDirectoryGroupsGuids;
    // HashSet finds duplicates through GroupRequestJson's equals and hashCode, so two requests
    // count as the same only if those methods say so.
    private Set<GroupRequestJson> groups;
    private Set<String> distributionListsNames;
    private Set<String> usersAddresses;

    // Starting every set empty, not null, lets callers write getRoomGuids().add(guid) straight
    // away; a new filter has no entries in any set.
    public ReportFilterJson() {
        roomGuids = new HashSet<String>();
        roomIds = new HashSet<Integer>();
        activeDirectoryGroupsGuids = new HashSet<String>();
        groups = new HashSet<GroupRequestJson>();
        distributionListsNames = new HashSet<String>();
        usersAddresses = new HashSet<String>();
    }

    // Returns the live set, not a copy, so adding to or removing from it changes this filter
    // directly.
    public Set<String> getRoomGuids() {
        return roomGuids;
    }

    // Replaces the whole set, so entries added earlier through the getter are dropped; passing
    // null makes the getter return null afterwards.
    public void setRoomGuids(Set<String> roomGuids) {
        this.roomGuids = roomGuids;
    }

    public Set<Integer> getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(Set<Integer> roomIds) {
        this.roomIds = roomIds;
    }

    public Set<String> getActiveDirectoryGroupsGuids() {
        return activeDirectoryGroupsGuids;
    }

    public void setActiveDirectoryGroupsGuids(Set<String> activeDirectoryGroupsGuids) {
        this.activeDirectoryGroupsGuids = activeDirectoryGroupsGuids;
    }

    public Set<GroupRequestJson> getGroups() {
        return groups;
    }

    public void setGroups(Set<GroupRequestJson> groups) {
        this.groups = groups;
    }

    public Set<String> getDistributionListsNames() {
        return distributionListsNames;
    }

    public void setDistributionListsNames(Set<String> distributionListsNames) {
        this.distributionListsNames = distributionListsNames;
    }

    public Set<String> getUsersAddresses() {
        return usersAddresses;
    }

    public void setUsersAddresses(Set<String> usersAddresses) {
        this.usersAddresses = usersAddresses;
    }
}
