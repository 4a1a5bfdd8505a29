package com.solmetro.launcher.service.bis;

import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.security.model.SecurityModel;
import com.solmetro.launcher.util.Logger2;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the security status that the BIS service reports and tells the launcher's views. It is
 * the one security model: the launch pad's shield listens through StatusListener, the button and
 * the status screen through SecurityModel.StatusListener.
 */
public class BisStatusController implements SecurityModel {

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
        Logger2.info(BisStatusController.class, "LAUNCHER_LIB LBIS", "status " + newStatus);
        status = newStatus;
        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(newStatus);
        }
        for (SecurityModel.StatusListener listener : modelListeners) {
            listener.onSecurityStatusChanged(newStatus);
        }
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
