// Stand-in of the container SDK (closed, not served): receives service requests from the container's apps.
package com.solmetro.gd.icc;

public interface GDServiceListener {
    void onReceiveMessage(String application, String service, String version, String method,
                          Object params, String[] attachments, String requestID);

    void onMessageSent(String application, String requestID, String[] attachments);

    void onReceivingAttachments(String application, int numberOfAttachments, String requestID);

    void onReceivingAttachmentFile(String application, String path, long size, String requestID);
}
