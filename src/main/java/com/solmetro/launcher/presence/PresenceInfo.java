/*
 * Holds the local user's presence as display-ready values: an email, personal and out-of-office
 * messages, and Android resource ids for a status string and an icon. updateFromContact copies
 * whichever fields a Contact carries, so fields absent from a later contact keep their earlier
 * values. setAvailability turns a numeric availability plus an optional secondary-presence word
 * into the two resource ids, and getStatusText then picks which message to show from the chosen
 * status string.
 */
package com.solmetro.launcher.presence;

import android.text.TextUtils;

import com.solmetro.launcher.R;
import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.util.Logger;

/**
 * Data object representing presence information
 * for the current user. Values are filled in as
 * needed by {@link PresenceManager}.
 */
public class PresenceInfo {

    private String email;
    private String personalMessage;
    private String outOfOfficeMessage;
    /**
     * Both resource ids stay 0 until setAvailability runs, so getIconRes returns 0 before any
     * availability is known.
     */
    private int statusTextRes;
    private int iconRes;
    /**
     * Becomes true once any update lands and is not set back to false afterwards.
     */
    private boolean hasPresence;

    PresenceInfo() {
        hasPresence = false;
    }

    /**
     * Fill in current presence data from the contact object.
     * @param contact The ContactObject containing updated presence info for local user.
     * @return true if any presence data was updated.
     */
    public boolean updateFromContact(Contact contact) {
        boolean modified = false;
        if (contact.hasEmailAddress()) {
            setEmail(contact.getEmail());
            modified = true;
        }
        if (contact.hasSipAddress()) {
            setSipAddress(contact.getSipAddress());
            modified = true;
        }
        // Availability is applied when the contact is available or carries a secondary presence,
        // so a secondary state alone still rewrites the status and icon.
        if (contact.isAvailable() || contact.hasSecondaryPresence()) {
            setAvailability(contact.getAvailability(), contact.getSecondaryPresence());
            modified = true;
        }
        if (contact.hasPersonalMessage()) {
            setPersonalMessage(contact.getPersonalMessage());
            modified = true;
        }
        if (contact.hasOutOfOfficeMessage()) {
            setOutOfOfficeMessage(contact.getOutOfOfficeMessage());
            modified = true;
        }
        // OR-ing keeps hasPresence true after a later update that changed nothing.
        hasPresence = hasPresence || modified;
        return modified;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getStatusText() {
        // The out-of-office message is shown only when the secondary presence chose that status;
        // it may be null, unlike the personal message, which falls back to an empty string.
        if (statusTextRes == R.string.presence_out_of_office) {
            return outOfOfficeMessage;
        } else {
            return (personalMessage == null) ? "" : personalMessage;
        }
    }

    void setAvailability(int availability, String secondaryPresence) {
        // Defaults are set first, then the ranges select a status and icon pair; for example
        // availability 5000 falls in 4500 to 5999 and gives presence_available_idle with the
        // online-idle icon, while a value below 3000 or above 99999 reaches the final else and
        // gives presence_unknown.
        statusTextRes = R.string.presence_offline;
        hasPresence = true;
        if (availability >= 3000 && availability <= 4499) {
            statusTextRes = R.string.presence_available;
            iconRes = R.drawable.presence_status_online;
        } else if (availability >= 4500 && availability <= 5999) {
            statusTextRes = R.string.presence_available_idle;
            iconRes = R.drawable.presence_status_online_idle;
        } else if (availability >= 6000 && availability <= 7499) {
            statusTextRes = R.string.presence_busy;
            iconRes = R.drawable.presence_status_busy;
        } else if (availability >= 7500 && availability <= 8999) {
            statusTextRes = R.string.presence_busy_idle;
            iconRes = R.drawable.presence_status_busy_idle;
        } else if (availability >= 9000 && availability <= 11999) {
            statusTextRes = R.string.presence_do_not_disturb;
            iconRes = R.drawable.presence_status_dnd;
        } else if (availability >= 12000 && availability <= 14999) {
            statusTextRes = R.string.presence_be_right_back;
            iconRes = R.drawable.presence_status_away;
        } else if (availability >= 15000 && availability <= 17999) {
            statusTextRes = R.string.presence_away;
            iconRes = R.drawable.presence_status_away;
        } else if (availability >= 18000 && availability <= 99999) {
            statusTextRes = R.string.presence_offline;
            iconRes = R.drawable.presence_status;
        } else if (availability >= 18000 && availability <= 99999) {
            statusTextRes = R.string.presence_unknown;
            iconRes = R.drawable.presence_status;
        } else {
            statusTextRes = R.string.presence_unknown;
            iconRes = R.drawable.presence_status;
        }

        // A recognised secondary presence, compared case-insensitively, overrides only the status
        // text while the range's icon stays; for example 5000 with "In-A-Meeting" shows
        // presence_in_a_meeting beside the online-idle icon, and an unrecognised word leaves res
        // at 0 and changes nothing.
        if (!TextUtils.isEmpty(secondaryPresence)) {
            int res = 0;
            if("off-work".equalsIgnoreCase(secondaryPresence)) {
                res = R.string.presence_off_work;
            } else if ("in-a-meeting".equalsIgnoreCase(secondaryPresence)) {
                res = R.string.presence_in_a_meeting;
            } else if ("on-the-phone".equalsIgnoreCase(secondaryPresence)) {
                res = R.string.presence_on_the_phone;
            } else if ("in-a-conference".equalsIgnoreCase(secondaryPresence)) {
                res = R.string.presence_in_a_conference;
            } else if ("out-of-office".equalsIgnoreCase(secondaryPresence)) {
                res = R.string.presence_out_of_office;
            } else if ("in-presentation".equalsIgnoreCase(secondaryPresence)) {
                res = R.string.presence_in_presentation;
            } else if ("urgent-interruptions-only".equalsIgnoreCase(secondaryPresence)) {
                res = R.string.presence_urgent_interruptions_only;
            }
            if (res != 0) {
                statusTextRes = res;
            }
        }


    }

    void setEmail(String email) {
        this.email = email;
    }

    void setSipAddress(String sipAddress) {
    }

    void setPersonalMessage(String message) {
        this.personalMessage = message;
    }

    void setOutOfOfficeMessage(String message) {
        this.outOfOfficeMessage = message;
    }

    @Override
    public String toString() {
        // Prints only the email, passed through Logger.mask, and none of the messages.
        return Logger.mask(this.email);
    }
}
