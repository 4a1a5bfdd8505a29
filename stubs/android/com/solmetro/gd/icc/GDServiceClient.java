// Stand-in of the container SDK (closed, not served): sends service requests to the container's apps.
// The stand-in container holds no peer apps: a request to this app's own address (its package name)
// reaches its service listener on the main thread, any other address is refused. The attachments
// arrive first, one by one, copied as a receiving app gets them: into the container's storage under
// /Inbox/<sender>/. A request id names its service.
package com.solmetro.gd.icc;

import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.file.File;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class GDServiceClient {
    private static GDServiceClientListener clientListener;

    public static synchronized void setServiceClientListener(GDServiceClientListener listener) throws GDServiceException {
        if (listener == null) {
            throw new GDServiceException("no service client listener");
        }
        clientListener = listener;
    }

    public static String sendTo(final String application, final String service, final String version,
                                final String method, final Object params, final String[] attachments,
                                GDICCForegroundOptions option) throws GDServiceException {
        final String self = GDAndroid.getInstance().getContext().getPackageName();
        if (!self.equals(application)) {
            throw new GDServiceException("no application " + application + " in the container");
        }
        final GDServiceListener listener = GDService.getServiceListener();
        if (listener == null) {
            throw new GDServiceException(application + " offers no service " + service);
        }
        final String requestId = service + "-" + UUID.randomUUID();
        final String[] received = attachments == null ? null : new String[attachments.length];
        for (int i = 0; received != null && i < received.length; i++) {
            received[i] = "/Inbox/" + self + "/" + new File(attachments[i]).getName();
            File copy = new File(received[i]);
            copy.getParentFile().mkdirs();
            try {
                Files.copy(new File(attachments[i]).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new GDServiceException("unreadable attachment " + attachments[i]);
            }
        }
        final GDServiceClientListener sender;
        synchronized (GDServiceClient.class) {
            sender = clientListener;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (received != null && received.length > 0) {
                listener.onReceivingAttachments(self, received.length, requestId);
                for (String path : received) {
                    listener.onReceivingAttachmentFile(self, path, new File(path).length(), requestId);
                }
            }
            listener.onReceiveMessage(self, service, version, method, params, received, requestId);
            if (sender != null) {
                sender.onMessageSent(self, requestId, attachments);
            }
        });
        return requestId;
    }
}
