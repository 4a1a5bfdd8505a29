/*
 * Sends a list of files to another app through the GD inter-container service API, either as a
 * mail attachment or as a plain file transfer, chosen by the sendToGood flag. SendService asks the
 * matching helper for providers: none gives a toast, one is used directly, and several are offered
 * in a chooser dialog. Each path looks up the chosen provider's address by name and goes through
 * sendFiles to goodSendFile, which builds the request. Service failures are wrapped in
 * IllegalStateException inside goodSendFile so that sendFiles can show an error toast.
 */
package com.solmetro.valnoro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.valnoro.util.FileTransferService;
import com.solmetro.gd.valnoro.util.IconAndTextListAdapter;
import com.solmetro.gd.valnoro.util.SendEmailService;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoodSendMailService {

    /**
     * Offers the user a dialog with the available 'send to' options and then forwards the given files.
     * @param context The activity that offers that option
     * @param sendToGood Should it be send to good if not - will send normally.
     * @param outputFilesPaths The files to send
     */
    public	static	void	SendService(final Context context, final Boolean sendToGood, final List<String> outputFilesPaths) {
        // Any exception during discovery or dialog setup is logged and the method returns without
        // telling the user. This includes a null sendToGood being unboxed or a context that is not
        // an AppCompatActivity.
        try {

            final SendEmailService		sendMailService	=
                    new SendEmailService(context);
            final FileTransferService	fts	=
                    new FileTransferService(context);

            // Figure out which set of service providers to ask for
            // a list of service providers we can send a mail to.
            List<GDServiceProvider>		svcLst;

            if(sendToGood){
                svcLst	= sendMailService.getList();
            }else{
                svcLst	= fts.getList();
            }


            // A null list and an empty list both mean there is no target app, so the user sees a
            // toast and nothing is sent.
            if (svcLst == null || svcLst.isEmpty()) {
                Toast.makeText(context, context.getText(R.string.viewer_not_available), Toast.LENGTH_SHORT).show();
                return;
            }

            // With exactly one provider the chooser is skipped, and that provider's address is
            // looked up and used straight away.
            if (svcLst.size() == 1) {
                final GDServiceProvider	svc = svcLst.get(0);
                final String out;
                 if (sendToGood){
                    out	= sendMailService.addressLookup(svc.getName());
                }else{
                    out	= fts.addressLookup(svc.getName());
                }
                sendFiles(context, out, outputFilesPaths, sendToGood);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.share_menu_open_with);

            // The adapter needs an AppCompatActivity, so context must be one; otherwise the cast
            // fails and the outer catch logs it.
            IconAndTextListAdapter iconlist = new IconAndTextListAdapter ((AppCompatActivity)context, svcLst);

            builder.setAdapter(
                    iconlist,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position of the tapped row, used as an index into the
                            // same list the adapter was given.
                            final GDServiceProvider	svc	=	svcLst.get(which);
                            final String out;
                            if (sendToGood){
                                out	= sendMailService.addressLookup(svc.getName());
                            }else{
                                out	= fts.addressLookup(svc.getName());
                            }

                            sendFiles(context, out, outputFilesPaths, sendToGood);
                        }
                    }
            ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                // Cancel needs no action of its own; pressing the button closes the dialog.
                public void onClick(DialogInterface dialog, int which) {
                }


            })
                    .setCancelable(true);

            AlertDialog alert = builder.create();
            // Touching outside the dialog or pressing back closes the chooser without sending
            // anything.
            alert.setCanceledOnTouchOutside(true);
            alert.show();

        } catch	(Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private static void goodSendFile(final String address, final List<String> outputFilesPaths, Boolean sendToGood ) {
        // Each path gets a leading slash, so docs/a.pdf becomes /docs/a.pdf, while a path that
        // already starts with a slash ends up with two.
        final List<String> filePaths = new ArrayList<String>();
        String tempPath;

        for(int i = 0; i < outputFilesPaths.size(); i++){
            String name = outputFilesPaths.get(i);
            tempPath = "/"+name;
            filePaths.add(tempPath);
        }

        try {
            // The request carries no attributes; only the file list goes with it.
            final Map<String, Object> attributes = new HashMap<String, Object>();
            if(sendToGood){
                GDServiceClient.sendTo(address, "com.solmetro.gfeservice.send-email", "1.0.0.0",
                        "sendEmail", attributes,
                        filePaths.toArray(new String[filePaths.size()]), GDICCForegroundOptions.PreferPeerInForeground);
            }else{
                GDServiceClient.sendTo(address, "com.solmetro.gdservice.transfer-file", "1.0.0.0",
                        "transferFile", attributes,
                        filePaths.toArray(new String[filePaths.size()]), GDICCForegroundOptions.PreferPeerInForeground);
            }


        } catch (final GDServiceException e) {


            // Failures are logged and passed on so the caller can tell the user that the send failed.
            Log.e("AppKinetics", "OpenWithHelper.goodSendFile: unable to transfer file: " + e.toString());
            throw new IllegalStateException(e);
        } catch	(Exception e) {
            // Any other exception, including an IllegalStateException thrown inside the try, is
            // only logged, so the caller shows no error for it.
            WDLog.getLog().printStackTrace(e);
        }

    }

    private static void sendFiles(final Context context, final String address, final List<String> outputFilesPaths, final Boolean sendToGood) {
        try {
            // Only the wrapped GDServiceException reaches this catch, so the toast appears just
            // for service send failures.
            goodSendFile(address, outputFilesPaths, sendToGood);
        } catch (final IllegalStateException e) {
            Toast.makeText(context, context.getText(R.string.sending_multiple_files_error_generic_message), Toast.LENGTH_SHORT).show();
        }
    }


}
