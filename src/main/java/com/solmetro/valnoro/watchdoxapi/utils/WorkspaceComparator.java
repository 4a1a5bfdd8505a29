/*
 * Orders workspaces with personal ones first, then by name ignoring case.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import com.solmetro.valnoro.model.Workspace;

import java.util.Comparator;

public class WorkspaceComparator implements Comparator<Workspace> {
    @Override
    public int compare(Workspace workspace1, Workspace workspace2) {
        if (workspace1.getPersonalWorkspaceFlag() && !workspace2.getPersonalWorkspaceFlag()) {
            return -1;
        } else if (workspace2.getPersonalWorkspaceFlag() && !workspace1.getPersonalWorkspaceFlag()) {
            return 1;
        } else {
            // Reached when both or neither are personal. Names are lowercased and compared, so
            // "alpha" sorts before "Beta". Null names throw.
            return workspace1.getName().toLowerCase().compareTo(workspace2.getName().toLowerCase());
        }
    }
}
