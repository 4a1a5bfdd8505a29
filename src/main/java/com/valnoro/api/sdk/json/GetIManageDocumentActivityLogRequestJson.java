/*
 * Request body for an activity log addressed by workspace guid and item id string rather than by
 * document guid. It carries the same optional date range, last-action-per-user switch and paging
 * values as GetDocumentActivityLogRequestJson, with the same defaults.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class GetIManageDocumentActivityLogRequestJson extends BaseJson {
    private String workspaceGuid;
    /**
     * A plain string identifier, separate from the workspace guid; both stay null until set.
     */
    private String itemId;
    /**
     * Starts at 0, and pageSize at 100, so a request that never sets them asks for page 0 with a
     * size of 100.
     */
    private Integer pageNumber = 0;
    private Date fromDate;
    /**
     * FALSE rather than null, so the switch is always sent with a value unless the setter is given
     * null.
     */
    private Boolean lastActionPerUser = Boolean.FALSE;
    private Date toDate;
    private Integer pageSize = 100;

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Boolean getLastActionPerUser() {
        return lastActionPerUser;
    }

    public void setLastActionPerUser(Boolean lastActionPerUser) {
        this.lastActionPerUser = lastActionPerUser;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
