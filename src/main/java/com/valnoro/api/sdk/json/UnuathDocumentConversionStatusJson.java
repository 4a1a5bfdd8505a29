/*
 * Reports conversion progress for one document along two tracks, PDF and SWF, each with its own
 * status and estimated time. The four fields are independent boxed values with no defaults, so
 * each reads null until set, and one track can be filled while the other stays empty.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ConversionModuleStatus;
import com.valnoro.connectors.common.BaseJson;

public class UnuathDocumentConversionStatusJson extends BaseJson {

    private ConversionModuleStatus pdfStatus;
    private ConversionModuleStatus swfStatus;
    /**
     * Integer rather than int, so a missing estimate reads as null, not zero.
     */
    private Integer estimatedTimeForPdfConversion;
    private Integer estimatedTimeForSwfConversion;

    public ConversionModuleStatus getPdfStatus() {
        return pdfStatus;
    }

    public void setPdfStatus(ConversionModuleStatus pdfStatus) {
        this.pdfStatus = pdfStatus;
    }

    public Integer getEstimatedTimeForSwfConversion() {
        return estimatedTimeForSwfConversion;
    }

    public void setEstimatedTimeForSwfConversion(Integer estimatedTimeForSwfConversion) {
        this.estimatedTimeForSwfConversion = estimatedTimeForSwfConversion;
    }

    public ConversionModuleStatus getSwfStatus() {
        return swfStatus;
    }

    public void setSwfStatus(ConversionModuleStatus swfStatus) {
        this.swfStatus = swfStatus;
    }

    public Integer getEstimatedTimeForPdfConversion() {
        return estimatedTimeForPdfConversion;
    }

    public void setEstimatedTimeForPdfConversion(Integer estimatedTimeForPdfConversion) {
        this.estimatedTimeForPdfConversion = estimatedTimeForPdfConversion;
    }
}
