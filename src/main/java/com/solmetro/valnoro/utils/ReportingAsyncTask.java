/*
 * Makes AsyncTask's protected publishProgress public, so code holding the task can report progress
 * through it.
 */
package com.solmetro.valnoro.utils;

import android.os.AsyncTask;

public abstract class  ReportingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public void updateProgress(Progress... values) {
        super.publishProgress(values);
    }
}
