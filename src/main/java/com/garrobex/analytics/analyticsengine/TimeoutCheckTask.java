/*
 * When run, this task calls the controller's onPushChannelTimeout only if a token is still pending
 * and no non-blank pushToken has arrived, and any exception goes to hbfhc.qkduk with the
 * controller's logTag.
 */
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
        // trim() makes a whitespace-only token count as missing, so it triggers the timeout just
        // as null does.
        if ((session.tokenPending) && ((session.pushToken == null) || (session.pushToken.trim().length() == 0)))
        {  
          session.onPushChannelTimeout();
        }
        // else the token has arrived and no timeout occurred
      }
      catch (Exception e)
      {
        com.solmetro.gd.kloes.hbfhc.qkduk(session.logTag, "Exception while checking timeout for GNP Token: " + e.getLocalizedMessage());
      }
    }
  }
