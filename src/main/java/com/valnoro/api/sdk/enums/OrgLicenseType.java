package com.valnoro.api.sdk.enums;

/**
 * The various organization license types
 * 
 *
 */
public enum OrgLicenseType {
    //0, PAID
    PAID,
    
    //1, TRIAL
    TRIAL,
    
    //2,	NON_PAID
    NON_PAID,
    
    //3, PARTNER
    PARTNER,
	
	//4,PAAS
	PAAS;

}
