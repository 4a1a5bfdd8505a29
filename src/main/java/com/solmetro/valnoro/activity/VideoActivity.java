/*
 * Plays an audio or video document with an ExoPlayer PlayerView, either from a downloaded local
 * file or streamed over HTTPS through a disk cache kept per document. Callers launch it through
 * startVideo, which packs the document, account, path and JSON extras into the intent; onCreate
 * unpacks them into fields and prepares the error dialog. The player starts from onStart on API
 * above 23, or from onResume otherwise. FetchAouthToken gets a bearer token off the main thread,
 * then startStreamingWithToken builds the URL and initializePlayer builds the player and its media
 * source. releasePlayer saves the position and frees the player and cache, and onDestroy deletes
 * the cache folder.
 */
package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.dialog.OpenWithHelper;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Screen that plays one document. OpenWithHelper calls back into onOpenWithTaskCompleted here once
 * an external open has been handed off.
 */
public class VideoActivity extends AbstractBaseRoboSherlockFragmentActivity implements OnOpenWithTaskCompleted {
    /**
     * Intent extra keys. startVideo writes them, onCreate reads them, and showDownloadedVideo
     * writes them again into the result intent.
     */
    public static final String FILE_PATH = "FILE_PATH";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String DOC = "DOC";
    public static final String VIDEO_FROM_DOWNLOADED_FILE = "VIDEO_FROM_DOWNLOADED_FILE";
    public static final String DOCUMENT_VERSION_JSON = "DOCUMENT_VERSION_JSON";
    public static final String USER_DETAILS = "USER_DETAILS";
    public static final String COMMENT_LINK = "COMMENT_LINK";
    public static final String COMMENT_LINK_REPLAY = "COMMENT_LINK_REPLAY";
    /**
     * Request code for startActivityForResult in startVideo. The caller gets the
     * showDownloadedVideo result back under this code.
     */
    public static final int CREATE_VIDEO_ACTIVITY_RESULT = 5123;
    /**
     * Seek step in milliseconds for the player's forward and back buttons, so 5000 skips five
     * seconds.
     */
    private final int PLAYER_FF_RW_INCREMENT = 5000;
    protected static final Class TAG = VideoActivity.class;
    /**
     * Built in onCreate and shown on playback errors. mOnErrorListener can replace it with a
     * different dialog.
     */
    AlertDialog mErrorDlg = null;
    String mFileName = "";
    boolean mIsAudio = false;
    /**
     * True only when the document allows downloading the original and the organisation policy
     * allows both opening in other apps and downloading the original.
     */
    boolean mPolicyAllowOpenWith = false;
    /**
     * Chooses between a local FileDataSource on the path and cached HTTP streaming. It also
     * chooses which error dialog onCreate builds.
     */
    private boolean mIsDownloadedFile;
    FolderOrDocument mDocument = null;
    public static final int OPEN_WITH_ACTION = 202;
    /**
     * This VideoView is hidden at the end of onCreate. It still holds the MediaController and
     * mOnErrorListener, while videoView2 does the visible playback.
     */
    private VideoView videoView;
    private PlayerView videoView2;
    private Account mAccount;
    private String mCommentLink;
    private Boolean mCommentLinkReply;
    private DocumentVersionJson mVersionJson;
    private UserDataJson mUserDetails;
    private String filePath;
    private FetchAouthToken mFetchAouthToken;
    /**
     * Written by FetchAouthToken.onPostExecute on the main thread just before
     * startStreamingWithToken reads it for the Authorization header.
     */
    private String authToken2 = "";
    private SimpleExoPlayer simplePlayer;
    /**
     * releasePlayer saves these two and initializePlayer restores them with seekTo, so a stop and
     * restart resumes at the same point. On first start both are zero.
     */
    private long playbackPosition = 0;
    private int currentWindow = 0;
    /**
     * Set when open-with is launched. When the activity comes back, onStart then finishes instead
     * of streaming again, and VideoView errors just finish.
     */
    private boolean openWithWasCalled = false;
    private SimpleCache simpleCache;
    VideoActivity mContext;
    private File cacheFile;
    /**
     * When this is true and streaming fails, onPlayerError hands back to the caller instead of
     * showing the dialog.
     */
    private boolean bDocumentAvailableInCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        mContext = this;
        setContentView(R.layout.video_layout);
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView2 = (PlayerView) findViewById(R.id.video_view);

        // Asks the system to keep other apps from capturing this app's audio playback.
        // setAllowedCapturePolicy exists only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }

        FolderOrDocument doc = null;

        Intent intent = getIntent();
        filePath = "";
        // Every field below is filled only when extras exist. DOC is required, because mDocument
        // is dereferenced at once.
        if (intent.getExtras() != null) {
            filePath = intent.getExtras().getString(FILE_PATH);
            mIsDownloadedFile = getIntent().getExtras().getBoolean(VIDEO_FROM_DOWNLOADED_FILE, false);

            doc = (FolderOrDocument) intent.getExtras().get(DOC);
            mDocument = doc;
            mIsAudio = mDocument.isViewableAudio();
            mFileName = mDocument.getFilename();
            mAccount = (Account) intent.getExtras().get(ACCOUNT);
            mVersionJson = (DocumentVersionJson) intent.getExtras().get(DOCUMENT_VERSION_JSON);
            mUserDetails = (UserDataJson) intent.getExtras().get(USER_DETAILS);
            mCommentLink = intent.getStringExtra(COMMENT_LINK);
            mCommentLinkReply = intent.getBooleanExtra(COMMENT_LINK_REPLAY, false);
            // For example, a document whose cache status is AVAILABLE_IN_CACHE gives true here,
            // which later enables the fallback in onPlayerError.
            bDocumentAvailableInCache = mDocument.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
        }

        MediaController mediaController;
        // Audio mode keeps the controls on screen for good. setMediaPlayer shows them at once and
        // hide does nothing. While the controller is showing it takes key events, so Back is
        // handled here by finishing the activity, and other keys are not consumed.
        if (mIsAudio) {
            mediaController = new MediaController(this) {
                @Override
                public void setMediaPlayer(MediaController.MediaPlayerControl player) {
                    super.setMediaPlayer(player);
                    show();
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        mContext.finish();
                        return true;
                    }
                    return false;
                }

                @Override
                public void hide() {
                }
            };
            // Audio mode shows the file name in the audio frame. The video branch hides that
            // frame.
            TextView fileNameTv = (TextView) findViewById(R.id.wd_audio_text);
            fileNameTv.setText(mFileName);
        } else {
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(videoView);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            ((FrameLayout) findViewById(R.id.audio_frame_full)).setVisibility(View.GONE);
        }
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        Resources resources = getResources();

        // Starts as false so that any failure below leaves open-with off. For example,
        // canDownloadOriginal true, allowOpenUnsupportedInOtherApps true and allowDownloadOriginal
        // false gives false. A null policy also gives false. An exception from the lookup is
        // logged and leaves false.
        mPolicyAllowOpenWith = false;
        try {
            OrganizationPolicyJson organizationPolicyJson = ValnoRoComponentManager.getValnoRoApiManager()
                    .getSyncingWebAndUpdateCacheApiClient().getUserData().getOrganizationPolicyJson();
            mPolicyAllowOpenWith = (!doc.canDownloadOriginal() || organizationPolicyJson == null)
                    ? false
                    : (organizationPolicyJson.getAllowOpenUnsupportedInOtherApps() && organizationPolicyJson.getAllowDownloadOriginal());
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        // Three dialogs. For a downloaded file with open-with allowed, OK/Cancel where OK tries
        // another app. For a downloaded file without it, a single button labelled OK that sits in
        // the negative slot and so only finishes. For streaming, OK/Cancel where OK asks the
        // caller for the downloaded copy.
        if (mIsDownloadedFile) {
            if (mPolicyAllowOpenWith) {
                String errorMessage = resources.getString(R.string.video_not_supported);
                mErrorDlg = new AlertDialog.Builder(this).setMessage(errorMessage).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create();
            } else {
                String errorMessage = resources.getString(R.string.so_error_loading_document);
                mErrorDlg = new AlertDialog.Builder(this).setMessage(errorMessage).setNegativeButton(android.R.string.ok, dialogClickListener).create();
            }
        } else {
            String errorMessage = getString(R.string.video_streaming_not_supported);
            mErrorDlg = new AlertDialog.Builder(this).setMessage(errorMessage).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create();
        }

        // Not cancelable, so the user must press a button, and every button path ends in finish or
        // a hand-off.
        mErrorDlg.setCancelable(false);
        videoView.setOnErrorListener(mOnErrorListener);
        // Swaps the legacy view for the ExoPlayer view that initializePlayer binds to.
        videoView.setVisibility(View.GONE);
        videoView2.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the request URL and auth headers, then starts the player. The token is fetched in
     * the background and the rest continues once it arrives. The token is null when offline or
     * when fetching fails; StringUtils.trim accepts null.
     */
    private void startStreaming() {
        // A new task is made on every start because an AsyncTask instance can run only once.
        // releasePlayer cancels the current one.
        mFetchAouthToken = new FetchAouthToken();
        mFetchAouthToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startStreamingWithToken() {
        StringBuilder videoApiPath = new StringBuilder();

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", "Bearer " + StringUtils.trim(authToken2));
        headerMap.put("user-agent", ValnoroSDKUtils.getUserAgent(this));
        headerMap.put("Content-type", "video/mp4");

        videoApiPath.append("https://").append(ValnoRoAccountManager.getServerFromAccountName(mContext, mAccount.name));
        String uriString;

        // Three URL shapes. A CMIS guid uses the iManage itemId route or the transient
        // documentPath route. A user with video files enabled gets the media chunk route. Any
        // other case downloads the original. URLEncoder escapes the path, for example "/a b"
        // becomes "%2Fa+b".
        if (ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid())) {
            String encodedPath;
            try {
                if (IManageUtil.isImanageGuid(mDocument.getGuid())) {
                    String workspaceGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(mDocument.getGuid());
                    String itemId = URLEncoder.encode(ValnoroSdkCmis.getPathFromGuid(mDocument.getGuid()), "utf-8");
                    encodedPath = "/api/3.0/imanage/workspace/" + workspaceGuid + "/download" + "?itemId=" + itemId;
                } else {
                    String workspaceGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(mDocument.getGuid());
                    String documentPath = URLEncoder.encode(ValnoroSdkCmis.getPathFromGuid(mDocument.getGuid()), "utf-8");
                    encodedPath = "/api/3.0/transient/workspace/" + workspaceGuid + "/download" + "?documentPath=" + documentPath;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                encodedPath = "";
            }
            videoApiPath.append(encodedPath);
            uriString = videoApiPath.toString();
        } else if (mUserDetails != null && mUserDetails.getEnableVideoFile() != null && mUserDetails.getEnableVideoFile()) {
            videoApiPath.append("/api/3.0/documents/download/media/chunk?guid=").append(mDocument.getGuid());
            uriString = videoApiPath.toString();
        } else {
            videoApiPath.append("/api/3.0/documents/").append(mDocument.getGuid()).append("/download/original");
            uriString = videoApiPath.toString();
        }
        // A downloaded file plays from its local path instead of the server URL. The headers are
        // then unused, because the local source ignores them.
        uriString = (mIsDownloadedFile && !filePath.isEmpty()) ? filePath : uriString;
        initializePlayer(uriString, headerMap);
    }

    /**
     * The headers become default request properties, so every range request carries the bearer
     * token. The cache directory is named after the document in the app's cache dir and is
     * deleted in onDestroy.
     */
    private MediaSource buildMediaSource(Uri uri, Map<String, String> headerMap) {
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, getString(R.string.app_name)));
        dataSourceFactory.setDefaultRequestProperties(headerMap);

        // The eviction limit is the document's download size in bytes, so the cache holds at most
        // one copy of this document. For a 50 MB file the limit is 52,428,800 bytes.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(mDocument.getDownloadSize());
        cacheFile = new File(this.getCacheDir(), mDocument.getFilename());
        // A SimpleCache locks its folder, and a second instance on the same folder throws. That is
        // why releasePlayer releases this one before any restart.
        simpleCache = new SimpleCache(cacheFile, evictor);

        // Reads are served from the cache when present, and otherwise go through the HTTP factory,
        // which adds the auth headers.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory().setCache(simpleCache).setUpstreamDataSourceFactory(dataSourceFactory);

        return new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    private MediaSource buildMediaSourceLocalFile(Uri uri) {
        // The file is opened here only to get its resolved URI, and is closed again. The factory
        // hands this same instance to the player, which opens it itself when loading. Open errors
        // are only printed.
        DataSpec dataSpec = new DataSpec(uri);

        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        Uri openedUri = fileDataSource.getUri();
        try {
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // DefaultExtractorsFactory sniffs the file's container format, so the local path needs no
        // MIME type.
        MediaSource audioSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(openedUri));
        return audioSource;
    }

    private void initializePlayer(String videoUrl, Map<String, String> headerMap) {
        boolean playWhenReady = true;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext.getApplicationContext());

        ExoTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The seek increments set here drive the PlayerView's forward and rewind buttons.
        simplePlayer = new SimpleExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(new DefaultTrackSelector(mContext, adaptiveTrackSelectionFactory))
                .setLoadControl(new DefaultLoadControl()).setSeekForwardIncrementMs(PLAYER_FF_RW_INCREMENT).setSeekBackIncrementMs(PLAYER_FF_RW_INCREMENT).build();

        videoView2.setPlayer(simplePlayer);
        simplePlayer.setPlayWhenReady(playWhenReady);
        // The listener is attached before prepare so that the first buffering and error states are
        // seen.
        eventAndErrorHandlingForPlayer();
        Uri uri = Uri.parse(videoUrl);
        MediaSource mediaSource = mIsDownloadedFile ? buildMediaSourceLocalFile(uri) : buildMediaSource(uri, headerMap);

        // Prepares with a position reset, then seeks to the saved window and position. The first
        // run seeks to 0,0.
        simplePlayer.prepare(mediaSource, true, false);
        simplePlayer.seekTo(currentWindow, playbackPosition);

        // A timeout of 0 keeps the controller from ever hiding by itself. Together with
        // hide-on-touch off, audio controls stay visible.
        if (mIsAudio) {
            videoView2.setUseController(true);
            videoView2.showController();
            videoView2.setControllerShowTimeoutMs(0);
            videoView2.setControllerHideOnTouch(false);
        }
    }

    private void eventAndErrorHandlingForPlayer() {
        simplePlayer.addListener(new Player.Listener() {

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(Tracks tracks) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The progress bar shows while buffering and is hidden on ready or ended. Idle
                // leaves it as it is.
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        showProgressBar(true);
                        break;
                    case ExoPlayer.STATE_READY:
                        showProgressBar(false);
                        break;
                    case ExoPlayer.STATE_ENDED:
                        showProgressBar(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Reacts only while no dialog is showing. When the file is local or no cached copy
                // exists, the dialog is shown. Otherwise a cached download exists, so the activity
                // returns the downloaded-file result and finishes.
                if (mErrorDlg != null && !mErrorDlg.isShowing()) {
                    if (mIsDownloadedFile || !bDocumentAvailableInCache) {
                        mErrorDlg.show();

                    } else {
                        showDownloadedVideo();
                        finish();
                    }
                }
                WDLog.getLog().debug(TAG, "onPlayerError error.type=" + ((ExoPlaybackException) error).type);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
    }

    private void releasePlayer() {
        if (mFetchAouthToken != null) {
            // cancel(false) lets a running token fetch finish, but AsyncTask then skips
            // onPostExecute. A released player is therefore never rebuilt by a late token.
            mFetchAouthToken.cancel(false);
        }
        if (simplePlayer != null) {
            // Position and window are read before release, because the player cannot be queried
            // after it.
            playbackPosition = simplePlayer.getCurrentPosition();
            currentWindow = simplePlayer.getCurrentWindowIndex();
            Boolean playWhenReady = simplePlayer.getPlayWhenReady();
            simplePlayer.release();
            simplePlayer = null;
        }
        if (simpleCache != null) {
            // Releasing the cache frees its folder lock so the next startStreaming can open a new
            // SimpleCache there.
            simpleCache.release();
            simpleCache = null;
        }
    }

    @Override
    protected void performActionAfterPermissionGranted(int action) {
        super.performActionAfterPermissionGranted(action);
        // Records the last use of the document and, for OPEN_WITH_ACTION, opens it in another app.
        if (mDocument != null) {
            Integer parentId = null;
            String roomId = null;
            String filePath = null;
            if (mDocument.getFullPath() != null) {
                // A parent id is sent only when the path has a slash past index 1. For example,
                // "/a/b.mp4" has its last slash at 2 and sends the parent, while "/b.mp4" has it
                // at 0 and sends null.
                if (mDocument.getFullPath().lastIndexOf("/") > 1) {
                    parentId = mDocument.getParentFolderId();
                }
            }
            roomId = mDocument.getRoom();
            // For CMIS workspaces or documents without a room, the folder comes from the CMIS path
            // with a trailing file name stripped. For example, "/ws/docs/clip.mp4" with file name
            // "clip.mp4" becomes "/ws/docs", and the room becomes the CMIS workspace id.
            if (ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom()) || mDocument.getRoom() == null) {
                filePath = mDocument.getCmisFolder();
                if (mDocument.getFilename() != null && filePath.endsWith(mDocument.getFilename())) {
                    filePath = filePath.substring(0, filePath.lastIndexOf("/"));
                }
                roomId = ValnoroSdkCmis.getWorkspaceCmisId(mDocument.getRoom());
            }
            OpenWithHelper openWithHelper = new OpenWithHelper((WDFile) mDocument, mVersionJson, VideoActivity.this, VideoActivity.this);
            ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(),
                    mDocument.getGuid(), roomId, parentId, filePath);
            // The flag makes onStart finish when the user returns. The loading dialog stays up
            // until onOpenWithTaskCompleted finishes the activity.
            if (action == OPEN_WITH_ACTION) {
                openWithWasCalled = true;
                openWithHelper.openWith();
                new AlertDialog.Builder(this)
                        .setTitle(R.string.loading)
                        .setMessage(R.string.please_wait)
                        .show();
            }
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive while streaming sends the downloaded-file result back and finishes.
            // Positive for a local file on API 24 and above with a document goes through the
            // permission check to OpenWithHelper. Otherwise the file is renamed and offered
            // through an ACTION_VIEW chooser.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        if (!mIsDownloadedFile) {
                            showDownloadedVideo();
                            VideoActivity.this.finish();
                            return;
                        }
                        String manufacturer = Build.MANUFACTURER;
                        if (manufacturer != null) {
                            if ((!manufacturer.toLowerCase().startsWith("htc") || Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                                    && mDocument != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                                checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, OPEN_WITH_ACTION, null);
                                return;
                            }
                        }
                        String file = getIntent().getExtras().getString(FILE_PATH);

                        File sourceFile = new File(file);
                        // Every "extension" in the path is replaced by the file name's suffix from
                        // its first dot, for example "clip.mp4" gives ".mp4". A name with no dot
                        // makes substring throw, and the catch then finishes.
                        File destFile = new File(file.replace("extension", mFileName.substring(mFileName.indexOf("."))));
                        sourceFile.renameTo(destFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A wildcard MIME type lets any audio or video app appear in the chooser.
                        String extentionFilter = mIsAudio ? "audio/*" : "video/*";
                        intent.setDataAndType(Uri.fromFile(destFile), extentionFilter);
                        startActivity(Intent.createChooser(intent, null));
                        finish();
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        VideoActivity.this.finish();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    VideoActivity.this.finish();
                    break;
            }
        }
    };

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            // Once open-with has started, VideoView errors just close the activity.
            if (openWithWasCalled) {
                finish();
                return true;
            }

            if (mErrorDlg == null || !mErrorDlg.isShowing()) {
                // For extra code -62 the dialog is rebuilt with the video-not-supported message
                // and OK/Cancel, replacing the one onCreate built.
                if (impl_err == -62) {
                    String errorMessage = getString(R.string.video_not_supported);
                    mErrorDlg = new AlertDialog
                            .Builder(VideoActivity.this).setMessage(errorMessage)
                            .setPositiveButton(android.R.string.ok, dialogClickListener)
                            .setNegativeButton(android.R.string.cancel, dialogClickListener).create();
                }
                mErrorDlg.show();
            }
            WDLog.getLog().debug(VideoActivity.class, "OnError extra=" + impl_err);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call its
            // completion listener.
            return true;
        }
    };

    public static void startVideo(FolderOrDocument doc, AppCompatActivity context, Account account, String filePath,
                                  boolean videoFromDownloads, DocumentVersionJson documentVersionJson,
                                  UserDataJson userDetails, String commentLink, Boolean replay) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(ACCOUNT, account);
        intent.putExtra(DOC, doc);
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(DOCUMENT_VERSION_JSON, documentVersionJson);
        intent.putExtra(USER_DETAILS, userDetails);
        intent.putExtra(COMMENT_LINK, commentLink);
        intent.putExtra(COMMENT_LINK_REPLAY, replay);
        // The flag is written only when true. onCreate reads it with a default of false.
        if (videoFromDownloads)
            intent.putExtra(VIDEO_FROM_DOWNLOADED_FILE, true);
        context.startActivityForResult(intent, CREATE_VIDEO_ACTIVITY_RESULT);
    }

    public static void startVideo(FolderOrDocument doc, AppCompatActivity context, Account account, String filePath) {
        // The short form marks the file as downloaded and passes no version, user, comment or
        // reply data.
        VideoActivity.startVideo(doc, context, account, filePath, true, null, null, null, null);
    }

    private String getAouthToken() {
        try {
            AsyncTask<Void, Void, String> aouthTask = new AsyncTask<Void, Void, String>() {
                String token = "";

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        if (!NetworkHelper.isWorkOffline(true) && NetworkHelper.isDataNetworkAvailable(VideoActivity.this, true)) {
                            token = ValnoRoAccountManager.getAuthToken(VideoActivity.this, mAccount);
                        }
                    } catch (OperationCanceledException unused) {
                    } catch (AuthenticatorException unused) {
                    } catch (ValnoRoAccountException unused) {
                    } catch (IOException unused) {
                    }
                    return token;
                }

                @Override
                protected void onPostExecute(String newAouthToken) {
                    super.onPostExecute(newAouthToken);
                    authToken2 = newAouthToken;
                }
            };
            aouthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (Exception unused) {
        }
        return authToken2;
    }

    @Override
    public void onOpenWithTaskCompleted() {
        // OpenWithHelper reports that the external open is done, so the viewer closes.
        finish();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On API above 23 the player is tied to start and stop, because a paused activity can
        // still be visible there in multi-window. On older APIs it is tied to resume and pause.
        if (Build.VERSION.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT <= 23) {
            startStreaming();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT > 23) {
            // Coming back from an external open ends the viewer instead of streaming again.
            if (!openWithWasCalled) {
                startStreaming();
            } else {
                finish();
            }
        }
    }

    private class FetchAouthToken extends AsyncTask<Void, Void, String> {
        String token;

        public FetchAouthToken() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (!NetworkHelper.isWorkOffline(true) && NetworkHelper.isDataNetworkAvailable(VideoActivity.this, true)) {
                    token = ValnoRoAccountManager.getAuthToken(VideoActivity.this, mAccount);
                }
            } catch (OperationCanceledException unused) {
            } catch (AuthenticatorException unused) {
            } catch (ValnoRoAccountException unused) {
            } catch (IOException unused) {
            }
            return token;

        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the token field and player setup are both
            // touched only from the UI thread.
            authToken2 = result;
            startStreamingWithToken();
        }
    }

    private void showDownloadedVideo() {
        Intent result = new Intent();
        // Uses the same keys startVideo writes, with the downloaded flag forced to true, as the
        // caller's RESULT_OK data.
        result.putExtra(VIDEO_FROM_DOWNLOADED_FILE, true);
        result.putExtra(ACCOUNT, mAccount);
        result.putExtra(DOC, mDocument);
        result.putExtra(DOCUMENT_VERSION_JSON, mVersionJson);
        result.putExtra(USER_DETAILS, mUserDetails);
        result.putExtra(COMMENT_LINK, mCommentLink);
        result.putExtra(COMMENT_LINK_REPLAY, mCommentLinkReply);
        setResult(RESULT_OK, result);
    }

    private void deleteCache() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. It deletes the files directly inside the cache folder,
                // then the folder itself.
                if (cacheFile != null && cacheFile.isDirectory()) {
                    String[] children = cacheFile.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(cacheFile, children[i]).delete();
                    }
                    cacheFile.delete();
                }
                return null;
            }
        };
        task.execute();
    }

    private void showProgressBar(boolean visible) {
        findViewById(R.id.progress_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache folder is removed only at destroy, so stop and start cycles reuse the bytes
        // already cached.
        deleteCache();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On API above 23 the player is released at once on Back. On older APIs onPause does it.
        if (Build.VERSION.SDK_INT > 23) {
            releasePlayer();
        }
    }
}
