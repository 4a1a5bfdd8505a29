package com.solmetro.gt.MDMProvider;

/**
 * A compliance state of the device: its status, the kind of compliance and a text about it.
 */
public class ComplianceStatus {
    private final int complianceStatus;
    private final int complianceType;
    private final String complianceInfo;

    public ComplianceStatus(int complianceStatus, int complianceType, String complianceInfo) {
        this.complianceStatus = complianceStatus;
        this.complianceType = complianceType;
        this.complianceInfo = complianceInfo;
    }

    public int getComplianceStatus() {
        return complianceStatus;
    }

    public int getComplianceType() {
        return complianceType;
    }

    public String getComplianceInfo() {
        return complianceInfo;
    }
}
