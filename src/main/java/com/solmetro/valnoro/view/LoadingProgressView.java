/*
 * Shows a loading indicator for one document that starts as a throbber and switches to a progress
 * bar with a text line on the first setProgress call. Real download progress is scaled through
 * setDetails and progressToSimulatedProgress so the data fills only 90 percent of the bar. A
 * CountDownTimer started by initFakeProgress covers the rest by stepping the bar on a fixed
 * schedule, either from 0 before loading or from 90 after it. Each timer start cancels the
 * previous one, so only one fake sequence moves the bar at a time.
 */
package com.solmetro.valnoro.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.HandsetViewerActivity;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;

public class LoadingProgressView extends RelativeLayout {

    /**
     * Total byte count, the promised size plus the bytes still to download, before scaling.
     */
    private long mDataMax;
    /**
     * Scaled bar maximum from setMaxProgress; startPreLoadingProgress also applies it to the bar.
     */
    private int mLoadingMax;
    /**
     * True until the first setProgress call, which performs the one-time swap from throbber to
     * progress layout.
     */
    private boolean mThrobberShowing;

    /**
     * Timer driving the current fake sequence, or null when none is running.
     */
    private CountDownTimer mFakeProgress;
    /**
     * Looked up with the same id as mLoadingThrobberLayout, so both fields refer to the same view.
     */
    private View mLoadingFileView;


    private static int FAKE_LOADING_PERCENT = 10;
    private static int TIMER_MAX = 5000;        //total duration of the fake progress
    private static int TIMER_TIK = 1000;        //Expires this often, and adds the progress
    /**
     * 5000 / 1000 gives 5 ticks.
     */
    private static int MAX_TIKS = TIMER_MAX / TIMER_TIK;
    private static int PROGRESS_TOTAL = 100;
    private static int PROGRESS_START_PRE = 0;
    /**
     * 100 - 10 gives 90, where post-loading fake progress begins.
     */
    private static int PROGRESS_START_POST = PROGRESS_TOTAL - FAKE_LOADING_PERCENT;
    /**
     * Integer division: 10 / 5 gives 2 per tick; a FAKE_LOADING_PERCENT below MAX_TIKS would give
     * 0 and the bar would not move.
     */
    private static int TIK_VALUE = FAKE_LOADING_PERCENT / MAX_TIKS;
    private ProgressBar mProgressBar;
    private TextView mTextViewProgress;


    private LinearLayout mLoadingThrobberLayout;
    private LinearLayout mLoadingProgressLayout;

    /**
     * Walks the ContextWrapper chain through base contexts until it finds an AppCompatActivity,
     * returning null if the chain ends first.
     */
    private AppCompatActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
    public LoadingProgressView(Context context, AttributeSet att) {
        super(context, att);
        init(context);
        // Only inside HandsetViewerActivity are the document icon and the activity title filled in
        // at inflation time.
        AppCompatActivity host = getActivity();
        if (host instanceof HandsetViewerActivity) {
            HandsetViewerActivity atv = (HandsetViewerActivity)host;
            int docID = atv.getDocumentImageResId();
            Drawable icon = host.getResources().getDrawable(docID);
            setImageDrawable(icon);
            String docName = host.getTitle().toString();
            setDocText(docName);
        }
    }

    public LoadingProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this layout puts the inflated children under this view, which lets the
        // findViewById calls below succeed at once.
        li.inflate(R.layout.view_loading_progress, this, true);

        mProgressBar = (ProgressBar) this.findViewById(R.id.vlp_pbr_downloading_percentage);
        mTextViewProgress = (TextView) this.findViewById(R.id.vlp_tv_percentage);
        mLoadingFileView = findViewById(R.id.vlp_loading_file_view);
        mLoadingThrobberLayout = (LinearLayout) this.findViewById(R.id.vlp_loading_file_view);
        mLoadingProgressLayout = (LinearLayout) this.findViewById(R.id.vlp_loading_progress_file_view);
        mThrobberShowing = true;    //at the start of this class, the throbber is active.
        this.setVisibility(View.VISIBLE);
    }

    public void startPreLoadingProgress(String preloadingHeader) {
        mProgressBar.setMax(mLoadingMax);
    }

    public void initFakeProgress(final String progressString, final boolean preLoading)
    {
        // Cancelling first keeps an earlier timer from writing its own values into the bar as
        // well.
        killFakeProgress();

        final int startPoint = preLoading ? PROGRESS_START_PRE : PROGRESS_START_POST;
        setProgress(progressString, startPoint, null, true);

        mProgressBar.setMax(PROGRESS_TOTAL);

        mFakeProgress = new CountDownTimer(TIMER_MAX, TIMER_TIK) {

            private int mTickCount = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                mTickCount++;
                // Progress is absolute, not added to the current value: post-loading tick 3 sets
                // 90 + 2 * 3 = 96, and pre-loading tick 3 sets 6.
                setProgress(progressString,startPoint + (TIK_VALUE * mTickCount), null, true);
            }

            @Override
            public void onFinish() {
            }
        };

        mFakeProgress.start();
    }

    public void setProgress(String actionName, int sizeProgress, String sizeSuffix, boolean allowDisplayThrobber) {
        // Runs once; later calls only update the text and the bar.
        if (mThrobberShowing) {
            mLoadingThrobberLayout.setVisibility(GONE);
            mLoadingProgressLayout.setVisibility(VISIBLE);
            mThrobberShowing = false;
        }
        mTextViewProgress.setText(constructProgressString(actionName, sizeProgress, sizeSuffix));
        mProgressBar.setProgress(sizeProgress);
    }

    private void killFakeProgress()
    {
        if (mFakeProgress != null) {
            mFakeProgress.cancel();
            mFakeProgress = null;
        }
    }

    /**
     * With a suffix the text is the action name, a space, the size text from
     * CacheStorageUtils.getSizeInString and the suffix; with a null suffix it is the action name
     * alone.
     */
    private String constructProgressString(String actionName, int sizeProgress, String sizeSuffix) {
        return sizeSuffix != null
                ? actionName + " " + CacheStorageUtils.getSizeInString(sizeProgress) + sizeSuffix
                : actionName;
    }

    private void setImageDrawable(Drawable icon) {
        ImageView imageView = (ImageView) this.findViewById(R.id.vlp_imgview_doc_icon);
        imageView.setImageDrawable(icon);
    }

    private void setDocText(String docText) {
        TextView textView = (TextView)this.findViewById(R.id.vlp_tv_doc_name);
        textView.setText(docText);
    }

    public void showLoadingFile() {
        mLoadingFileView.setVisibility(VISIBLE);
    }

    private void setMaxProgress(long currentFilePromised, long bytesLeftToDownload) {
        mDataMax = currentFilePromised + bytesLeftToDownload;
        // Example: 600 promised plus 300 left gives 900 bytes and a bar maximum of 1000, so a
        // finished download shows 90 percent.
        mLoadingMax = progressToSimulatedProgress(mDataMax);
        mProgressBar.setMax(mLoadingMax);

    }

    public int progressToSimulatedProgress(long sizeProgress)
    {
        // 1 / (1 - 10 / 100) is about 1.111, so sizes grow by one ninth.
        float scale = 1 / (1.0f - (float)FAKE_LOADING_PERCENT / (float)PROGRESS_TOTAL);
        return (int)((sizeProgress ) * scale);
    }

    public void setDetails(Drawable icon, String docName, long size, long sizeLeft) {
          setImageDrawable(icon);
          setDocText(docName);
          setMaxProgress(size, sizeLeft);
      }

    public void startPostLoadingProgress(Drawable icon, String docName, String postloadingHeader)
    {
        startPostLoadingProgress(icon,docName,postloadingHeader,false);
    }

    public void startPostLoadingProgress(Drawable icon, String docName, String postloadingHeader, boolean keepCurrentHeader)
    {
        String progressString;
        // A given header is used as is and leaves icon, name and maximum untouched; a null header
        // uses the default string and resets the details with zero sizes.
        if (postloadingHeader != null){
            progressString = postloadingHeader;
        }
        else {
            progressString = getContext().getResources().getString(R.string.so_loading_progress_string);
            setDetails(icon,docName,0,0);
        }
        // Empties the document name text view.
        if(keepCurrentHeader)
        {
            TextView textView = (TextView)this.findViewById(R.id.vlp_tv_doc_name);
            textView.setText("");
        }
        // Post-loading fake progress starts at 90 and runs on a 0 to 100 bar.
        initFakeProgress(progressString,false);
    }
}
