/*
 * Two sort keys for a groups report: group name or workspace name.
 */
package com.valnoro.api.sdk.enums;

public enum GroupsReportOrder {
	//0
	GROUP_NAME,
	
	//1
	WORKSPACE_NAME;

}
