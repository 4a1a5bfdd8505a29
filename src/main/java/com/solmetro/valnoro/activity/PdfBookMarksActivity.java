/*
 * Shows the bookmark list for one PDF document and passes a chosen page number back to the
 * activity that opened it. The static startActivityForResult puts the bookmarks in a nested bundle
 * and the document details in the intent. onCreate unpacks both, fills the header with the file
 * name and icon, and binds PdfBookMarksAdapter to the list. When a screen opened from here returns
 * code 103 with a page of zero or more, that page is passed up with code 103 and this screen
 * closes. Any other result code also closes it.
 */
package com.solmetro.valnoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.PdfBookMarksAdapter;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.pdf.model.PdfBookmark;
import com.solmetro.valnoro.utils.ValnoroUtils;

import java.io.Serializable;

public class PdfBookMarksActivity extends AbstractBaseRoboSherlockFragmentActivity {

    private Context mContext;
    private PdfBookMarksAdapter mPdfBookMarksAdapter;
    private FolderOrDocument mFod;


    PdfBookmark mPdfBookmarks;

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down
     *                           then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle) onSaveInstanceState(Bundle).
     *                           Note: Otherwise it is null.
     * @see Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        mContext = this;
        setContentView(R.layout.pdf_bookmarks_activity);

        Intent intent = getIntent();

        // With no extras there is nothing to show. Returning right after finish skips the rest of
        // setup, which reads the document details from these extras.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        // The bookmarks arrive inside a nested Bundle under "bookmarks". If that key is missing or
        // holds something other than a PdfBookmark, mPdfBookmarks stays null and the adapter
        // receives null.
        if (intent.hasExtra("bookmarks_bundle")) {
            Bundle b=intent.getBundleExtra("bookmarks_bundle");
            Serializable obj= b.getSerializable("bookmarks");
            if(obj instanceof PdfBookmark)
                mPdfBookmarks=(PdfBookmark)obj;
        }

        // mFod is read on the next line, so callers must supply "document_details". The static
        // launcher below always does.
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");

        String fileName = mFod.getName();

        TextView fileNameView = (TextView) findViewById(R.id.file_name);
        ImageView icon = (ImageView) findViewById(R.id.file_icon);

        fileNameView.setText(fileName);

        // isShared is true only when the document reports inherited permissions as explicitly
        // false. A null flag counts as not shared.
        boolean isShared = mFod == null ? false : (mFod != null && mFod.getIsPermsInherited() != null ? !mFod.getIsPermsInherited() : false);
        icon.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(this, fileName, mFod.getContentType(), isShared));
        setTitle(R.string.bookmarks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.bookmarks_list);
        mPdfBookMarksAdapter = new PdfBookMarksAdapter(this,mPdfBookmarks,mFod);
        listView.setAdapter(mPdfBookMarksAdapter);
    }

    /**
     * Nothing to refresh here
     */
    @Override
    public void refreshContent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A page value that a child screen can return with code 103 to close only itself, leaving this
     * list open.
     */
    public static int oneBackOnlyFlag=-2;
    public static void startActivityForResult(AppCompatActivity caller, PdfBookmark pdfBookMarks, FolderOrDocument fod){
        Intent i=new Intent(caller,PdfBookMarksActivity.class);
        Bundle b=new Bundle();
        b.putSerializable("bookmarks",pdfBookMarks);
        i.putExtra("bookmarks_bundle",b);
        i.putExtra("document_details",fod);
        caller.startActivityForResult(i,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode==103){

            if (data != null && data.hasExtra("bookmarks_page")) {
                // The result is traced by its page value. For example, p = 5 is passed upward and
                // both screens close. p = -2 closes neither this screen nor the chain above it.
                // Any other negative value closes this screen without setting a result.
                int p=data.getIntExtra("bookmarks_page",-1);
                if(p > -1){
                    Intent i = new Intent();
                    i.putExtra("bookmarks_page",p);
                    setResult(103,i);
                    finish();
                }
                else{
                    if(p != PdfBookMarksActivity.oneBackOnlyFlag){
                    finish();
                    }
                }
            }

        }else{
            finish();
        }
    }
}
