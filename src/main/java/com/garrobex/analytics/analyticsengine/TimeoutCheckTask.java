package com.garrobex.analytics.analyticsengine;

class TimeoutCheckTask implements Runnable
  {
    final GdAnalyticsController session;

    TimeoutCheckTask(final GdAnalyticsController controller)
    {
      this.session = controller;
    }

    @Override
    public void run()
    {
      try
      {
        // The event is raised only while a token is pending and none, or only whitespace, has
        // arrived.
        if ((session.tokenPending) && ((session.gnpToken == null) || (session.gnpToken.trim().length() == 0)))
        {  
          session.raiseEvent();
        }
        // else the token has arrived and no timeout occurred
      }
      catch (Exception e)
      {
        // Any exception is logged and swallowed, so run never throws.
        com.solmetro.gd.kloes.hbfhc.qkduk(session.logTag, "Exception while checking timeout for GNP Token: " + e.getLocalizedMessage());
      }
    }
  }
