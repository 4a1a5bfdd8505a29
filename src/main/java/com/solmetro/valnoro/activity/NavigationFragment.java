/*
 * Gives the workspace and folder strings that a navigation fragment shows.
 */
package com.solmetro.valnoro.activity;

public interface NavigationFragment {
    public String getWorkspace();
    public String getFolder();
}
