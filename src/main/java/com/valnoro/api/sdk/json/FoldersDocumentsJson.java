/*
 * Combines a document list with a folder tree, so one JSON reply can hold both a folder's items
 * and its structure.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.connectors.common.BaseJson;

public class FoldersDocumentsJson extends BaseJson {
    private ItemListJson documents;
    /**
     * A single root node; deeper levels come through that node's own subFolders.
     */
    private FolderJson folderTree;

    public ItemListJson getDocuments() {
        return documents;
    }

    public void setDocuments(ItemListJson documents) {
        this.documents = documents;
    }

    public FolderJson getFolderTree() {
        return folderTree;
    }

    public void setFolderTree(FolderJson folderTree) {
        this.folderTree = folderTree;
    }
}
