/*
 * Contract for pausable AsyncTask-backed work with status, cancel and an open-with flag.
 */
package com.solmetro.valnoro.async;

import android.os.AsyncTask;

public interface PausableTaskInterface {

  AsyncTask execute(Void... params);

  void pause();

  void resume();

  void setOpenWith(boolean value);

  boolean getOpenWith();

  AsyncTask.Status getStatus();

  boolean cancel( boolean val );

}
