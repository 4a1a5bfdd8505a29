/*
 * Asks for a PDF of one item in a workspace, naming a block cipher mode and a hash string next to
 * the item id. Every field starts null except the device type.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.BlockCipherMode;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class DownloadIManagePdfJson extends BaseJson {

    private String workspaceUuid;
    private String itemId;
    private BlockCipherMode blockCipherMode;
    private String hash;
    /**
     * Defaults to ANDROID_APP, so callers that never call setDeviceType send that value. Passing
     * null to the setter replaces the default with null.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public BlockCipherMode getBlockCipherMode() {
        return blockCipherMode;
    }

    public void setBlockCipherMode(BlockCipherMode blockCipherMode) {
        this.blockCipherMode = blockCipherMode;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
