/*
 * The three access levels a Workspace can record.
 */
package com.solmetro.valnoro.model;

public enum WorkspaceAccessLevel {

    ADMIN, CONTRIBUTOR, VIEWER;

}
