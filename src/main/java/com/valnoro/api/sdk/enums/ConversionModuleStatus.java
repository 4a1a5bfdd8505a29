package com.valnoro.api.sdk.enums;

public enum ConversionModuleStatus {
	PROCESSING,
	WORKING,
	COMPLETED,
	SKIPPED,
	ERROR,
	TODO
}
