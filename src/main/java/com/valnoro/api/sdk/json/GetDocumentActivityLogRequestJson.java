/*
 * Request body for one document's activity log, with an optional date range, a
 * last-action-per-user switch and paging values. Fields left unset keep their defaults: FALSE,
 * page 0, size 100, and null for both dates.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class GetDocumentActivityLogRequestJson extends BaseJson {
    private String documentGuid;
    /**
     * Starts as FALSE rather than null, so a request sent without calling the setter carries an
     * explicit false.
     */
    private Boolean lastActionPerUser = Boolean.FALSE;
    /**
     * Both dates stay null until set; nothing in this class checks that fromDate comes before
     * toDate.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * With these defaults a request that never touches paging asks for page 0 with a size of 100;
     * both setters also accept null or any int.
     */
    private Integer pageSize = 100;
    private Integer pageNumber = 0;

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }

    public Boolean getLastActionPerUser() {
        return lastActionPerUser;
    }

    public void setLastActionPerUser(Boolean lastActionPerUser) {
        this.lastActionPerUser = lastActionPerUser;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
}
