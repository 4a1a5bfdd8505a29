package com.valnoro.api.sdk.enums;

/** Severity values
 *
 * ERROR=0, WARNING=1, INFO=2, DEBUG=3, FATAL=4;
 */
public enum LogSeverity {

	// 0,ERROR,
	ERROR,

	// 1,WARNING,
	WARNING,

	// 2,INFO,
	INFO,

	// 3,DEBUG,
	DEBUG,

	// 4,FATAL
	FATAL
}
