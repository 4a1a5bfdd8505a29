package com.valnoro.api.sdk.enums;

/**
 * ADMIN is 0, MANAGER is 1 and OPERATOR is 2. The permission meaning of each comes only from its
 * comment, not from its ordinal.
 */
public enum IappUserLevel {

	//0 - full permissions
	ADMIN, 
	//1 - read-only
	MANAGER, 
	//2 - needs approval
	OPERATOR;
	
}
