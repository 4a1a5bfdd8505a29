package com.solmetro.launcher.launchpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmetro.launcher.presence.PresenceInfo;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.utils.ServiceUtils;

/**
 * The launch pad's profile row: the user and the presence status that the presence service reports.
 */
public class ProfileFragment extends Fragment implements PresenceListener {

    private TextView statusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusView = new TextView(inflater.getContext());
        statusView.setText(ServiceUtils.getUserId());
        return statusView;
    }

    @Override
    public void onStart() {
        super.onStart();
        String userId = ServiceUtils.getUserId();
        if (userId != null) {
            PresenceManager.getInstance().addListener(userId, this);
        }
        onPresenceUpdate(PresenceManager.getInstance().getPresence());
    }

    @Override
    public void onStop() {
        PresenceManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onPresenceUpdate(PresenceInfo presenceInfo) {
        if (statusView == null) {
            return;
        }
        String status = presenceInfo == null ? "" : presenceInfo.getStatusText();
        statusView.setText(ServiceUtils.getUserId() + (status == null || status.isEmpty() ? "" : "  " + status));
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                presenceInfo == null || presenceInfo.getIconRes() == 0 ? null
                        : statusView.getContext().getDrawable(presenceInfo.getIconRes()), null, null, null);
    }
}
