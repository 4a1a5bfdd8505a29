/*
 * Holds a list of Workspace items and a separate total. setItems wraps the list for synchronized
 * access but does not touch the total, so the total can differ from items.size().
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class WorkspaceList extends BaseModel implements Serializable {

    private static final long serialVersionUID = -9203975766362499024L;

    private int total;
    private List<Workspace> items;

    public int getTotal() {
        return total;
    }
    public List<Workspace> getItems() {
        return items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
    public void setItems(List<Workspace> items) {
        this.items =  Collections.synchronizedList(items);
    }

}
