/*
 * Lets the user choose how to share incoming file URIs. The composer path opens ComposerActivity
 * in send mode with the files attached; the other path switches the list activity into upload
 * folder-selection mode. The constructor builds the view, showing an icon and name for one file or
 * a count for several. Continue stays disabled until a radio option is chosen, and Cancel deletes
 * the files behind the URIs.
 */
package com.solmetro.valnoro.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareViaValnoroDialog extends AlertDialog {

    private ArrayList<Uri> mFilesToUpload;
    private AbstractBaseListActivity mAct;
    private UserDataJson mUserDetails;
    private int selectedRadioId;

    public ShareViaValnoroDialog(UserDataJson userDetails, AbstractBaseListActivity act, ArrayList<Uri> filesToUpload) {
        super(act);
        mAct = act;
        mFilesToUpload = filesToUpload;
        mUserDetails = userDetails;
        View v = act.getLayoutInflater().inflate(R.layout.share_document_via_valnoro, null);
        setTitle(R.string.share_doc_via_valnoro_share_lable);

        File temp = null;
        if (filesToUpload.size() == 1) {
            Uri uri = filesToUpload.get(0);
            String filePath = GDUtils.isGoodFile(uri.toString()) ? GDUtils.getGoodFileName(uri.toString()) : uri.toString();
            ((ImageView) v.findViewById(R.id.icon)).setImageResource(ValnoroUtils.getIconResourceIDFromFileName(getContext(), (temp = new File(filePath)).getName().replace(" ", "-"), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        }

        ShareViaValnoroDialogClickListener onClickListener = new ShareViaValnoroDialogClickListener();
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.so_upload_after_upload_continue), onClickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), onClickListener);

        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.share_radio_group);
        // selectedRadioId starts at 0, which matches no case, so show() keeps Continue disabled
        // until an option is picked.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any check enables Continue and records the chosen button's view ID for the click
                // handler.
                ShareViaValnoroDialog.this.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                selectedRadioId = i;
            }
        });
        ((TextView) v.findViewById(R.id.tvFileName)).setText(filesToUpload.size() == 1 ? temp.getName() : getContext().getString(R.string.upload_number_files_selected, filesToUpload.size()));

        setView(v);

    }

    @Override
    public void show() {
        super.show();
        // getButton only returns the button after super.show(), so the enabled state is applied
        // here; a dialog shown again after a choice stays enabled.
        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(selectedRadioId != 0);
    }


    private class ShareViaValnoroDialogClickListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int type) {
            if (type == DialogInterface.BUTTON_POSITIVE) {
                // Only the two known radio IDs act; any other value does nothing.
                switch (selectedRadioId) {
                    case R.id.radioExchange:
                        ComposerActivity.startComposerActivity(mAct, mAct.getValnoRoAPIClient().getAccount(), new OrganizationPolicy(mUserDetails.getOrganizationPolicyJson()), null,
                                ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE, false, mUserDetails, mFilesToUpload);
                        break;
                    case R.id.radioWorkspace:
                        mAct.setFolderSelectionMode(AbstractBaseListActivity.FolderSelectionMode.UPLOAD, mFilesToUpload);
                        break;
                }
            } else {
                try {
                    // A single try covers the whole loop, so one failed delete skips the files
                    // after it. Delete results are not checked.
                    for (Uri uri : mFilesToUpload) {
                        new File(uri.getPath()).delete();
                    }
                } catch (Exception ignored) {

                }
            }
        }

    }
}
