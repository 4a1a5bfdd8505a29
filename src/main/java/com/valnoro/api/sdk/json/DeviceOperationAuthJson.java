package com.valnoro.api.sdk.json;

/**
 * Adds auth scheme, language code, operation name and a private-device flag to
 * DeviceOperationJson.
 */
public class DeviceOperationAuthJson extends DeviceOperationJson {
	private String authScheme;
	private String languageCode;
	private String deviceOperation;
	/**
	 * A primitive field, so it is false until set and can never be null.
	 */
	private boolean privateDevice;

	/**
	 * @return the authScheme
	 */
	public String getAuthScheme() {
		return authScheme;
	}

	/**
	 * @param authScheme
	 *            the authScheme to set
	 */
	public void setAuthScheme(String authScheme) {
		this.authScheme = authScheme;
	}

	/**
	 * @return the languageCode
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * @param languageCode
	 *            the languageCode to set
	 */
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * @return the deviceOperation
	 */
	public String getDeviceOperation() {
		return deviceOperation;
	}

	/**
	 * @param deviceOperation
	 *            the deviceOperation to set
	 */
	public void setDeviceOperation(String deviceOperation) {
		this.deviceOperation = deviceOperation;
	}

    /**
     * Jackson maps this is-getter to the JSON key privateDevice.
     */
    public boolean isPrivateDevice() {
        return privateDevice;
    }

    public void setPrivateDevice(boolean privateDevice) {
        this.privateDevice = privateDevice;
    }
}
