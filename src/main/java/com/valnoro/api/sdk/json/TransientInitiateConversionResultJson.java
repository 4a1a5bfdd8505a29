/*
 * Holds the reply to a conversion request: a status, a GUID and an estimated conversion time.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ConversionModuleStatus;
import com.valnoro.connectors.common.BaseJson;

public class TransientInitiateConversionResultJson extends BaseJson {

    /**
     * No default, so the status reads null until set.
     */
    private ConversionModuleStatus status;

    /**
     * Boxed Integer, so it stays null when no estimate was set; the code gives no unit for it.
     */
    private Integer estimatedTimeForConversion;
    private String guid;

    public Integer getEstimatedTimeForConversion() {
        return estimatedTimeForConversion;
    }

    public void setEstimatedTimeForConversion(Integer estimatedTimeForConversion) {
        this.estimatedTimeForConversion = estimatedTimeForConversion;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ConversionModuleStatus getStatus() {
        return status;
    }

    public void setStatus(ConversionModuleStatus status) {
        this.status = status;
    }
}
