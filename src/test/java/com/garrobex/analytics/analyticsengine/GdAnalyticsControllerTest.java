package com.garrobex.analytics.analyticsengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garrobex.bis.core.pmoiy;
import com.solmetro.gd.GDAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GdAnalyticsControllerTest {

    @Test
    public void authorizedBroadcastOfTheContainerReachesTheController() throws Exception {
        final CountDownLatch told = new CountDownLatch(1);
        GdAnalyticsController controller = GdAnalyticsController.getInstance();
        controller.setStatusListener(new pmoiy.hbfhc() {
            @Override public void wxau() { told.countDown(); }
            @Override public void dbjc() { told.countDown(); }
            @Override public void jwxax() { }
            @Override public void qkduk() { }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDAndroid.getInstance().activityInit(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told.await(5, TimeUnit.SECONDS));
        assertTrue(controller.isContainerAuthorized());
        assertEquals(Boolean.TRUE, controller.isAuthorized());
    }
}
