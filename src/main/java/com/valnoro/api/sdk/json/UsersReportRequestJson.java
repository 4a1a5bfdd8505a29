/*
 * Describes a users report request: the sort column, the direction, an optional filter, paging and
 * a language flag. Field initializers supply the defaults. A fresh instance sorts by email address
 * in ascending order with useLocalLang off, until a setter changes this.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.UsersReportOrder;
import com.valnoro.connectors.common.BaseJson;

public class UsersReportRequestJson extends BaseJson {

	/**
	 * Passing null to setUsersOrder replaces this default with null; nothing here restores it.
	 */
	private UsersReportOrder usersOrder = UsersReportOrder.EMAIL_ADDRESS;
	/**
	 * Left null unless set; no filter or pagination object is created by default.
	 */
	private ReportFilterJson reportFilter;

	private boolean orderAscending = true;
	private PaginationJson paginationInfo;

	private boolean useLocalLang = false;

	public UsersReportOrder getUsersOrder() {
		return usersOrder;
	}

	public void setUsersOrder(final UsersReportOrder usersOrder) {
		this.usersOrder = usersOrder;
	}

	public ReportFilterJson getReportFilter() {
		return reportFilter;
	}

	public void setReportFilter(final ReportFilterJson reportFilter) {
		this.reportFilter = reportFilter;
	}

	public boolean isOrderAscending() {
		return orderAscending;
	}

	public void setOrderAscending(final boolean orderAscending) {
		this.orderAscending = orderAscending;
	}

	public PaginationJson getPaginationInfo() {
		return paginationInfo;
	}

	public void setPaginationInfo(final PaginationJson paginationInfo) {
		this.paginationInfo = paginationInfo;
	}

	public boolean isUseLocalLang() {
		return useLocalLang;
	}

	public void setUseLocalLang(final boolean useLocalLang) {
		this.useLocalLang = useLocalLang;
	}
}
