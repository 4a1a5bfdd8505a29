// Stand-in of the container SDK (closed, not served): receives responses to the app's service requests.
package com.solmetro.gd.icc;

public interface GDServiceClientListener {
    void onReceiveMessage(String application, Object params, String[] attachments, String requestID);

    void onMessageSent(String application, String requestID, String[] attachments);

    void onReceivingAttachments(String application, int numberOfAttachments, String requestID);

    void onReceivingAttachmentFile(String application, String path, long size, String requestID);
}
