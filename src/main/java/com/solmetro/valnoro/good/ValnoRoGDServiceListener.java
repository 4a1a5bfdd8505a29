/*
 * Handles this app's inter-container callbacks on both the client side and the service side, and
 * forwards each one to the shared util listener before acting on it. Attachment paths from
 * outgoing requests go into a static map in onMessageSent. When the client-side response for that
 * request ID arrives, the paths are removed from the map and the files are deleted. Incoming
 * open-url requests and transfer-file attachments start LaunchActivity in a new task. setContext
 * must have been called before any of those callbacks, because the stored context builds and
 * starts the intents.
 */
package com.solmetro.valnoro.good;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solmetro.gd.file.File;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gd.valnoro.util.GDUtilServiceListener;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.LaunchActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens both for responses to requests this app sends (client side) and for requests other apps
 * send to this app (service side). The container keeps one listener of each kind, so each call is
 * handed on to the util listener (GDUtilServiceListener) first.
 */
public class ValnoRoGDServiceListener implements GDServiceClientListener,
        GDServiceListener {

    /**
     * Lazily created singleton. It is volatile so that the double-checked locking in getInstance
     * never hands out a reference to a half-built object.
     */
    private static volatile ValnoRoGDServiceListener instance;
    /**
     * Stays null until setContext is called. The callbacks that build intents and call
     * startActivity depend on it.
     */
    private Context context;
    /**
     * Shared util listener. Every callback passes its arguments here first, and only then runs its
     * own handling.
     */
    private final GDUtilServiceListener util = GDUtilServiceListener.getInstance();

    /**
     * Checks once without the lock for the fast path, then again inside the lock, so two threads
     * racing on first use still create only one instance.
     */
    public static ValnoRoGDServiceListener getInstance() {
        if (instance == null) {
            synchronized (ValnoRoGDServiceListener.class) {
                if (instance == null) {
                    instance = new ValnoRoGDServiceListener();
                }
            }
        }
        return instance;
    }

    // Attachments of sent requests, keyed by request ID, deleted once the response arrives
    private static Map<String, String[]> requestSent = new HashMap<String, String[]>();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Saves the attachment paths only when the array is non-empty, so requests without files leave
     * no entry. Sending again with the same requestID replaces the earlier array.
     */
    @Override
    public void onMessageSent(String application, String requestID, String files[]) {
        util.onMessageSent(application, requestID, files);
        WDLog.getLog().debug(getClass(), "GDUtilServiceListener.onMessageSent");

        // Uses the same class lock as the removal in the client-side onReceiveMessage, so the
        // plain HashMap is never read and written at the same time.
        synchronized (ValnoRoGDServiceListener.class) {
            if (files != null && files.length > 0) {
                requestSent.put(requestID, files);
            }
        }
    }

    @Override
    public void onReceivingAttachments(String serviceID, int numberOfAttachments, String requestId) {
        util.onReceivingAttachments(serviceID, numberOfAttachments, requestId);
        WDLog.getLog().debug(getClass(), "ValnoRoGDServiceListener.onReceivingAttachments number of attachments: "
                + numberOfAttachments + " for requestID: " + requestId + "\n");
    }

    /**
     * Besides forwarding and logging, relaunches LaunchActivity with ACTION_SEND when the file
     * belongs to a file-transfer request. The URI is passed both as the data and as EXTRA_STREAM.
     */
    @Override
    public void onReceivingAttachmentFile(String serviceID, String uri, long size, String requestId) {
        util.onReceivingAttachmentFile(serviceID, uri, size, requestId);
        WDLog.getLog().debug(getClass(), "ValnoRoGDServiceListener.onReceivingAttachmentFile attachment: "
                + uri + " size: " + size + " for requestID: " + requestId + "\n");

        // This is a substring test, not an equality test, so any request ID that contains the
        // transfer-file service string matches.
        if (requestId.contains("com.solmetro.gdservice.transfer-file")) {
            Intent i = new Intent(context, LaunchActivity.class);
            i.setData(Uri.parse(uri));
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            i.setAction(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("gdContext", true);
            context.startActivity(i);
        }
    }

    /**
     * Service-side entry point that dispatches on serviceID. A transfer-file request only logs
     * here, because its files come in through the attachment callbacks. Both open-url services
     * start LaunchActivity with ACTION_VIEW.
     */
    @Override
    public void onReceiveMessage(String requestID, String serviceID,
                                 String path, String op, Object params, String attachments[],
                                 String mimeXtype) {
        util.onReceiveMessage(requestID, serviceID, path, op, params, attachments, mimeXtype);
        WDLog.getLog().debug(getClass(), "ValnoRoGDServiceListener.onReceiveMessage (from serviceListener)");

        if (serviceID.equals("com.solmetro.gdservice.transfer-file")) {
            if (op.equals("transferFile")) {
                WDLog.getLog().debug(getClass(), "Receiving files");
            }
        } else if (serviceID.equals("com.solmetro.gdservice.open-url.http")) {
            // Expects params to be a Map with a "url" entry. Any other params type fails the cast
            // with ClassCastException.
            String url = (String) ((Map<String, String>) params).get("url");

            Intent i = new Intent(context, LaunchActivity.class);
            i.setData(Uri.parse(url));
            i.setAction(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("gdContext", true);
            context.startActivity(i);

        } else if (serviceID.equals("com.solmetro.gdservice.open-url.valnoro")) {
            String url = (String) ((Map<String, String>) params).get("url");

            Intent i = new Intent(context, LaunchActivity.class);
            i.setData(Uri.parse(url));
            i.setAction(Intent.ACTION_VIEW);
            // Unlike the http branch, this also sets CLEAR_TASK, so the new task's existing
            // activities are cleared before LaunchActivity starts.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("gdContext", true);
            context.startActivity(i);
        }
    }

    /**
     * Client-side response to a request this app sent. Success or error, it then deletes the
     * attachment files recorded for that requestID.
     */
    @Override
    public void onReceiveMessage(String application, Object params,
                                 String attachments[], String requestID) {
        util.onReceiveMessage(application, params, attachments, requestID);
        WDLog.getLog().debug(getClass(), "ValnoRoGDServiceListener.onReceiveMessage (from clientListener)");

        if (params instanceof GDServiceError) {
            WDLog.getLog().debug(getClass(), "Error sending files");
        }

        String files[] = null;
        synchronized (ValnoRoGDServiceListener.class) {
            // Removing inside the lock hands the entry to just one caller. A second response with
            // the same ID gets null and deletes nothing.
            files = requestSent.remove(requestID);
        }
        if (files != null)
            for (String file : files)
                new File(file).delete();
    }
}
