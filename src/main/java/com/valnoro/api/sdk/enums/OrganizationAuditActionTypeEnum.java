package com.valnoro.api.sdk.enums;

/**
 * ADD is 0 and REPORT is 3. Add new actions after REPORT.
 */
public enum OrganizationAuditActionTypeEnum {

	//0, ADD
    ADD,
	//1, EDIT
	EDIT,
	//2, DELETE
	DELETE,
	//3, REPORT
	REPORT

}
