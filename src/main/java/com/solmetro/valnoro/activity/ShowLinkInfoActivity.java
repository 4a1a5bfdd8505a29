/*
 * Shows details of a shared link, namely the file name, a file-type icon, and a line naming the
 * server host, then returns the user's choice to the caller as a result code. The
 * link_create_account extra sets the button labels and the result each button returns: when it is
 * true, the main button returns LINK_INFO_RESULT_REGISTER and the secondary link returns
 * LINK_INFO_RESULT_SIGN_IN, and when it is false the two are swapped. The tour link always returns
 * LINK_INFO_RESULT_TOUR. On devices that are not tablets, the screen is held in portrait until the
 * activity is destroyed.
 */
package com.solmetro.valnoro.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;

public class ShowLinkInfoActivity extends GoodActivity {

    /**
     * Request code for this screen; the three values below are the result codes it sets.
     */
    public static final int LINK_INFO_RESULT = 1121;
    public static final int LINK_INFO_RESULT_REGISTER = 1;
    public static final int LINK_INFO_RESULT_SIGN_IN = 2;
    public static final int LINK_INFO_RESULT_TOUR = 3;
    private String mOwenerEmail;
    private String mOwenerName;
    private String mFileName;
    private Boolean mCreateAccount;
    private String mServerHost;
    /**
     * Set when the device is not a tablet, so onDestroy knows to release the portrait lock it
     * applied.
     */
    private boolean isCellolar = false;


    @Override
    protected void onDestroy() {
        if (isCellolar) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_info_layout);
        if (!ValnoroUtils.isTablet(this)) {
            isCellolar = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mOwenerEmail = (String) getIntent().getExtras().get("link_owner_email");
        mFileName = (String) getIntent().getExtras().get("link_file_name");
        mOwenerName = (String) getIntent().getExtras().get("link_owner_name");
        // Drives the button labels, the description, the requirement text and which result each
        // button returns.
        mCreateAccount = (Boolean) getIntent().getExtras().get("link_create_account");
        mServerHost = (String) getIntent().getExtras().get("link_host");

        TextView fileNameView = (TextView) findViewById(R.id.fileName);
        ImageView fileIconView = (ImageView) findViewById(R.id.fileIcon);
        Button mainBtn = (Button) findViewById(R.id.mainBtn);
        TextView link1Desc = (TextView) findViewById(R.id.link1Desc);
        TextView link1Btn = (TextView) findViewById(R.id.link1);
        TextView tourLinkBtn = (TextView) (findViewById(R.id.tourLnk));
        TextView reqTextView = (TextView) findViewById(R.id.link_info_requires);
        link1Desc.setText(mCreateAccount ? R.string.link_info_have_account : R.string.link_info_dont_have_account);
        fileNameView.setText(mFileName);
        // The content type is looked up from a name built from the extension alone: "a.docx" for
        // "plan.docx", or "a" when the name has no dot.
        String fileExt = DocumentLinkHandler
                .getDocumentContentTypeFromFileName("a" + (mFileName.lastIndexOf(".") >= 0
                        ? mFileName.substring(mFileName.lastIndexOf(".")) : ""));

        fileIconView.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(
                this,
                mFileName,
                fileExt,
                ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_MEDIUM));

        mainBtn.setText(mCreateAccount ? R.string.create_account : R.string.label_signin);

        mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreateAccount) {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_REGISTER);
                } else {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_SIGN_IN);
                }
                ShowLinkInfoActivity.this.finish();
            }
        });

        link1Btn.setText(mCreateAccount ? R.string.label_signin : R.string.register);
        link1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreateAccount) {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_SIGN_IN);
                } else {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_REGISTER);
                }
                ShowLinkInfoActivity.this.finish();
            }
        });

        tourLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_TOUR);
                ShowLinkInfoActivity.this.finish();
            }
        });

        // The host is wrapped in bold tags before insertion, and Html.fromHtml turns those tags
        // into styled spans.
        String reqText = getString(mCreateAccount ? R.string.link_info_requires_register : R.string.link_info_requires_sign_in,
                "<b>" + mServerHost + "</b>" );
        reqTextView.setText(Html.fromHtml(reqText), TextView.BufferType.SPANNABLE);
    }

}
