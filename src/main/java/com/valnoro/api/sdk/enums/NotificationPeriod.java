/*
 * Five notification frequencies, from NEVER with ordinal 0 to MONTHLY with 4.
 */
package com.valnoro.api.sdk.enums;

public enum NotificationPeriod {

	//0
	NEVER, 
	
	//1
	IMMEDIATE,
	
	//2
	DAILY, 
	
	//3
	WEEKLY,
	
	//4
	MONTHLY;

}
