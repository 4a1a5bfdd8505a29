/*
 * Callbacks for the start and end of a content refresh.
 */
package com.solmetro.valnoro.activity;

public interface ContentRefreshListener {

    public void onRefreshCompleted();

    public void OnAsyncRefresh();

    public void onRefreshStart(boolean fromAsyncTask);
}
