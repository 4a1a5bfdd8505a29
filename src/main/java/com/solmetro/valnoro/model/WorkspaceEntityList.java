/*
 * Holds a list of WorkspaceEntity with a running total. setItems resets both the list and the
 * total. addItems appends another list's items and adds their count. The no-argument constructor
 * leaves the list null, so setItems must run before addItems.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class WorkspaceEntityList extends BaseModel implements Serializable {

    private static final long serialVersionUID = -8354254292364811581L;

    /**
     * Matches the list size only while it is changed through setItems and addItems; setTotal can
     * set any value.
     */
    private int mTotal;

    private List<WorkspaceEntity> mItems;

    public WorkspaceEntityList() {
    }

    public WorkspaceEntityList(List<WorkspaceEntity> items) {
        setItems(items);
    }

    public int getTotal() {
        return mTotal;
    }

    public List<WorkspaceEntity> getItems() {
        return mItems;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    /**
     * The synchronized wrapper is a view over the caller's list, so later changes to that list
     * show through. A null list throws.
     */
    public void setItems(List<WorkspaceEntity> items) {
        this.mItems = Collections.synchronizedList(items);
        setTotal(items.size());
    }

    public void addItems(WorkspaceEntityList workspaceEntityList) {
        if (workspaceEntityList != null && workspaceEntityList.getItems() != null) {
            List<WorkspaceEntity> items = workspaceEntityList.getItems();
            // The total grows only when addAll reports a change. Adding 5 items to a total of 10
            // gives 15, and adding an empty list leaves it at 10.
            if (mItems.addAll(items)) {
                mTotal = mTotal + items.size();
            }
        }
    }

}
