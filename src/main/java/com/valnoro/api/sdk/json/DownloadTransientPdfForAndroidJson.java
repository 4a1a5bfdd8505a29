/*
 * Has the same shape as DownloadIManagePdfJson, but it names the source by objectUrl instead of
 * itemId and has no device type field. The workspace uuid, cipher mode and hash have no defaults,
 * so each stays null until its setter is called.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.BlockCipherMode;
import com.valnoro.connectors.common.BaseJson;

public class DownloadTransientPdfForAndroidJson extends BaseJson {

    private String workspaceUuid;
    private String objectUrl;
    private BlockCipherMode blockCipherMode;
    private String hash;

    public String getObjectUrl() {
        return objectUrl;
    }

    public void setObjectUrl(String objectUrl) { this.objectUrl = objectUrl; }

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
}
