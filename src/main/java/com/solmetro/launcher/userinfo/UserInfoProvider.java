package com.solmetro.launcher.userinfo;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.presence.PresenceInfo;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;

/**
 * Gives the host the user's presence, as the presence service reports it. No profile photos are
 * kept, so profile requests are answered as empty.
 */
public class UserInfoProvider implements HostingApp.UserInfoExposer {

    private static final UserInfoProvider INSTANCE = new UserInfoProvider();

    private UserProfileListener profileListener;
    private UserPresenceListener presenceListener;

    public static UserInfoProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void setUserProfileListener(UserProfileListener listener) {
        profileListener = listener;
    }

    @Override
    public void setUserPresenceListener(UserPresenceListener listener) {
        presenceListener = listener;
    }

    @Override
    public void requestUserProfile(String id) {
        if (profileListener != null) {
            profileListener.onUserProfileEmpty();
        }
    }

    @Override
    public void requestUserPresence(final String id) {
        PresenceManager.getInstance().addListener(id, new PresenceListener() {
            @Override
            public void onPresenceUpdate(PresenceInfo presenceInfo) {
                if (presenceListener == null) {
                    return;
                }
                if (presenceInfo == null) {
                    presenceListener.onUserPresenceEmpty();
                } else {
                    presenceListener.onUserPresenceReceived(id, presenceInfo.getIconRes());
                }
            }
        });
    }
}
