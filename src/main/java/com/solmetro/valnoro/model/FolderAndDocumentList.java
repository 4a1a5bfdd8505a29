/*
 * Converts one page of SDK JSON items into client-side models for folders, documents and
 * workspaces. The constructor walks the items once, in order. Document JSON becomes WDFile and
 * folder JSON becomes WDFolder, with the IManage variants converted to the plain JSON types first
 * through IManageUtil. Everything else becomes WDWorkspace. getTotal reports the size of the
 * current list, so a value passed to setTotal is stored but never read back.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.List;

public class FolderAndDocumentList extends BaseModel
{
    private List<FolderOrDocument> items = new ArrayList<>();
    private int total;
    private int offset;
    
    /**
     * A null page or null item list leaves the list empty. Any item that is not one of the four
     * document or folder types is cast to WorkspaceInfoJson, so the page must hold only those five
     * kinds.
     */
    public FolderAndDocumentList(PagingItemListJson propIn) {    	
    	if (propIn == null || propIn.getItems() == null) {
    		return;
    	}
		
    	for(BaseJson bj:propIn.getItems()) {	        
            if (bj instanceof DocumentJson) {
            	DocumentJson dj = (DocumentJson)bj;
                items.add(new WDFile(dj));
        	} else if (bj instanceof IManageDocumentJson) {
        		DocumentJson dj = IManageUtil.convertIManageDocumentJsonToDocumentJson((IManageDocumentJson) bj);
                items.add(new WDFile(dj));
        	} else if (bj instanceof FolderJson) {
        		FolderJson fj = (FolderJson)bj;
                items.add(new WDFolder(fj));
	        } else if (bj instanceof IManageFolderJson) {
				FolderJson fj = IManageUtil.convertIManageFolderJsonToFolderJson((IManageFolderJson) bj);
				items.add(new WDFolder(fj));
	        }else {
                WorkspaceInfoJson wj = (WorkspaceInfoJson)bj;
                items.add(new WDWorkspace(wj));
        	}
        }
    }

    public void setItems(List<FolderOrDocument> items)
    {
        this.items = items;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public List<FolderOrDocument> getItems()
    {
        return items;
    }

    /**
     * Derived from the list rather than the total field: with three items this returns 3, whatever
     * setTotal last received.
     */
    public int getTotal()
    {
        return getItems().size();
    }

    public int getOffset()
    {
        return offset;
    }
}
