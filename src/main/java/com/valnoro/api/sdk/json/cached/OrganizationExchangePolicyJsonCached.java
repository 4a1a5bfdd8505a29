/*
 * Backs an organisation exchange policy whose getters return primitive booleans unboxed from the
 * Boolean that getFromMapAndUpdateAttribute returns. Most of them throw NullPointerException when
 * the value is absent. Only the image-protection flag, which defaults to true, and the
 * read-confirmation flag, which turns null or any failure into false, tolerate a missing value.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;

public class OrganizationExchangePolicyJsonCached extends OrganizationExchangePolicyJson {

	@Override
	public boolean isDisableCurtain() {
		// Unboxing a null Boolean here throws NullPointerException; the same holds for every
		// getter without an explicit null check.
		return (Boolean) getFromMapAndUpdateAttribute();
	}

	@Override
	public boolean isEnableSimpleSharing() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}
	
	@Override
	public boolean isAllowPrintingToPdf() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}
	
	@Override
	public boolean isDisableWdSentItems() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}

	@Override
	public boolean isDisablePasscodeLock() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}
	
	
	@Override
	public boolean isAllowNonControllableFileTypes(){
		return (Boolean) getFromMapAndUpdateAttribute();
	}
	
	@Override
	public boolean isSimpleSharingDefault() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}
	
	@Override
	public boolean isProtectImagesInExchangeDocuments() {
		// defaults to true when the value is missing
		Boolean value = (Boolean) getFromMapAndUpdateAttribute();
		// A missing value becomes true, whereas the other flags either throw or become false.
		return value == null ? true : value.booleanValue();
		
	}
	
	@Override
	public boolean isUseAutoComplete() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}
	
	@Override
	public boolean isEnableReadConfirmation() {
		try {
			Boolean confirmation = (Boolean)getFromMapAndUpdateAttribute();
			// A null value counts as false, and the catch also turns a failed read or cast into
			// false.
			return confirmation!=null && confirmation;
		} catch (Exception e) {
	       return false;
		}
	}

	@Override
	public boolean isReadConfirmByDefault() {
        // No null guard, so a missing value throws on unboxing, unlike the read-confirmation flag
        // just above.
        return (Boolean) getFromMapAndUpdateAttribute();
	}

}
