/*
 * Handles the framework's inter-app callbacks for the util app and hands the meaningful ones to
 * GDUtilModel. On the service side, a request for the "transferFile" method queues its file paths
 * into the model's pending save list. On the client side, a reply whose payload is a
 * GDServiceError goes to the model's handleError. The other callbacks only log. getInstance
 * creates one instance lazily and returns the same object after that.
 */
package com.solmetro.gd.valnoro.util;

import android.util.Log;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceListener;

/**
 * GDUtilServiceListener is a singleton that registers with the Good Framework
 * as a listener for IPC messages sent to the Util App.
 */
public class GDUtilServiceListener implements GDServiceClientListener, GDServiceListener
{
    // Singleton instance
    private static GDUtilServiceListener instance;

    public static GDUtilServiceListener getInstance() {
        if ( instance == null ) {
            synchronized(GDUtilServiceListener.class) {
                // Created on the first call; later calls return this same object.
                instance = new GDUtilServiceListener();
            }
        }
        return instance;
    }

    /* (non-Javadoc)
     * @see com.solmetro.gd.icc.GDServiceClientListener#onMessageSent(java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public void onMessageSent(String senderApplicationId, String requestId, String[] recipients) {
        // Only logged; sending needs no further handling here.
        Log.d(GDUtilHelpers.LOGTAG, "GDUtilServiceListener.onMessageSent");
    }

    /* (non-Javadoc)
     * @see com.solmetro.gd.icc.GDServiceClientListener#onReceivingAttachments(java.lang.String, int, java.lang.String)
     */
    @Override
    public void onReceivingAttachments(String senderApplicationId, int numberOfAttachments,String requestId) {
        // Attachment progress is only logged; the files come with onReceiveMessage as paths.
        Log.d(GDUtilHelpers.LOGTAG, "GDUtilServiceListener.onReceivingAttachments " +
                "number of attachments: " + numberOfAttachments + " for requestID: " + requestId + "\n");
    }

    /* (non-Javadoc)
     * @see com.solmetro.gd.icc.GDServiceClientListener#onReceivingAttachmentFile(java.lang.String, java.lang.String, long, java.lang.String)
     */
    @Override
    public void onReceivingAttachmentFile(String senderApplicationId, String attachmentFileName, long fileSize, String requestId) {
        Log.d(GDUtilHelpers.LOGTAG, "GDUtilServiceListener.onReceivingAttachmentFile " +
                "attachment: " + attachmentFileName + " size: " + fileSize +
                " for requestID: " + requestId + "\n");
    }

    /* (non-Javadoc)
     * @see com.solmetro.gd.icc.GDServiceListener#onReceiveMessage(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.Object, java.lang.String[], java.lang.String)
     */
    @Override
    public void onReceiveMessage(String senderApplicationId,
            String serviceId, String serviceVersion,
            String serviceMethod, Object payload, String[] filePaths, String requestId) {
        Log.d(GDUtilHelpers.LOGTAG, "GDUtilServiceListener.onReceiveMessage (from serviceListener)");
        // Only the method name is checked, against the same text as SERVICEMETHODNAME; serviceId,
        // version and payload are ignored, and requests for other methods are only logged.
        if (serviceMethod.equals("transferFile"))
            GDUtilModel.getInstance().addFilesToPendingSaveList(filePaths);
    }

    /* (non-Javadoc)
     * @see com.solmetro.gd.icc.GDServiceClientListener#onReceiveMessage(java.lang.String, java.lang.Object, java.lang.String[], java.lang.String)
     */
    @Override
    public void onReceiveMessage(String senderApplicationId, Object payload, String[] filePaths, String requestId) {
        Log.d(GDUtilHelpers.LOGTAG, "GDUtilServiceListener.onReceiveMessage (from clientListener)");
        // instanceof is false for null and for any other payload type, so only service errors
        // reach the model.
        if (payload instanceof GDServiceError)
            GDUtilModel.getInstance().handleError((GDServiceError)payload);
    }
}
