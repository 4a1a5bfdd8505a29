/*
 * Immutable holder for a sealed document's UUID, server name, owner and block cipher mode, each
 * set once in the constructor.
 */
package com.solmetro.valnoro.sealer;

public class DocumentInfo {
    private final String mUuid;
    private final String mServerName;
    private final String mOwner;
    private final String mBlockCipherMode;

    public DocumentInfo(String uuid, String server, String owner, String blockCipherMode) {
        this.mUuid = uuid;
        this.mServerName = server;
        this.mOwner = owner;
        this.mBlockCipherMode = blockCipherMode;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getOwner() {
        return mOwner;
    }

    public String getBlockCipherMode() { return mBlockCipherMode; }

    @Override
    public String toString() {
        // The block cipher mode is left out of the text form.
        return "DocumentInfo[uuid=" + mUuid + ", server=" + mServerName + ", owner=" + mOwner +"]";
    }
}
