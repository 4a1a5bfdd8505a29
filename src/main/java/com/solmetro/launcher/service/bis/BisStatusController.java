package com.solmetro.launcher.service.bis;

import android.os.Handler;
import android.os.Looper;

import com.garrobex.analytics.analyticsengine.GdAnalyticsController;
import com.garrobex.bis.core.RiskAssessment;
import com.garrobex.bis.core.pmoiy;
import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.security.model.SecurityModel;
import com.solmetro.launcher.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the security status that the BIS service reports and tells the launcher's views. It is
 * the one security model: the launch pad's shield listens through StatusListener, the button and
 * the status screen through SecurityModel.StatusListener. It hears the analytics engine
 * (GdAnalyticsController's status listener): its BIS entitlement turns the shield on or off, and
 * the container's security engine gives the assessment that becomes the report.
 */
public class BisStatusController implements SecurityModel, pmoiy.hbfhc {

    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<SecurityModel.StatusListener> modelListeners = new CopyOnWriteArrayList<>();
    private SecurityStatus status = SecurityStatus.NONE;
    private SecurityReport report = new SecurityReport(new Date(), "");
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public SecurityStatus getStatus() {
        return status;
    }

    @Override
    public SecurityReport getReport() {
        return report;
    }

    /**
     * Takes a new report from the BIS service; its overall status is the worst of its entries.
     */
    public void setReport(SecurityReport report) {
        this.report = report;
        SecurityStatus worst = SecurityStatus.NONE;
        for (Integer id : report.getOrderedIds()) {
            if (report.getStatus(id).ordinal() > worst.ordinal()) {
                worst = report.getStatus(id);
            }
        }
        setStatus(worst);
    }

    private void setStatus(SecurityStatus newStatus) {
        Logger.info(BisStatusController.class, "LAUNCHER_LIB LBIS", "status " + newStatus);
        status = newStatus;
        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(newStatus);
        }
        for (SecurityModel.StatusListener listener : modelListeners) {
            listener.onSecurityStatusChanged(newStatus);
        }
    }

    /** The container authorized the app for the first time: the BIS entitlement is asked for. */
    @Override
    public void wxau() {
        GdAnalyticsController.getInstance().fetchGeoLocationEntitlement();
    }

    @Override
    public void dbjc() {
    }

    @Override
    public void jwxax() {
    }

    /** The BIS entitlement arrived or changed (on the engine's thread): the views hear it on the main thread. */
    @Override
    public void qkduk() {
        final boolean entitled = GdAnalyticsController.getInstance().isBisEntitlementEnabled();
        final JSONObject assessment = RiskAssessment.latest();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setEnabled(entitled);
                setReport(assessment == null ? report : toReport(assessment));
            }
        });
    }

    private static SecurityReport toReport(JSONObject assessment) {
        SecurityReport report = new SecurityReport(new Date(), assessment.optString("name"));
        JSONArray checks = assessment.optJSONArray("checks");
        for (int i = 0; checks != null && i < checks.length(); i++) {
            JSONObject check = checks.optJSONObject(i);
            report.putStatus(check.optInt("id"), SecurityStatus.fromLabel(check.optString("status")));
            JSONArray details = check.optJSONArray("details");
            for (int j = 0; details != null && j < details.length(); j++) {
                report.addDetail(check.optInt("id"), details.optJSONObject(j).optString("text"),
                        SecurityStatus.fromLabel(details.optJSONObject(j).optString("status")));
            }
        }
        return report;
    }

    public void addListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    @Override
    public void addListener(SecurityModel.StatusListener listener) {
        modelListeners.add(listener);
    }

    @Override
    public void removeListener(SecurityModel.StatusListener listener) {
        modelListeners.remove(listener);
    }

    public interface StatusListener {
        void onStatusChanged(SecurityStatus status);
    }
}
