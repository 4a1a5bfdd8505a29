/*
 * Builds the rows of the shared-with-me list: each entry's embedded notification is resolved into
 * a file, folder or workspace, and static helpers of the other list adapters fill in its icon,
 * details, status icons and cache state. Each built row is stored in mRows under its notification
 * UUID, so that upload and download progress callbacks can later update that exact row without
 * rebuilding the list. Tapping a row's icon flips it and toggles its selection in the activity. A
 * short delayed refresh after each flip redraws the list, and selection mode ends once nothing is
 * selected.
 */
package com.solmetro.valnoro.adapter;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.SharedWithMeListActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.lorrobex.oss.android.animation.AnimationFactory;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedWithMeListAdapter extends BaseAdapter {
  private SharedWithMeListActivity mActivity;
  private List<SharedWithMeResponseJson> mSharedWithMe;
  /**
   * Static, but reassigned from the activity every time an adapter is constructed.
   */
  private static LayoutInflater inflater = null;
  /**
   * Handler for the delayed refresh posted after a selection flip ends; it is replaced at each
   * flip end and its pending callbacks are dropped when the next flip starts.
   */
  private Handler handlerSelectionChanged = null;

  /**
   * Notification UUID to the most recently built row view for it; cleared on repopulate so
   * progress updates never reach rows of an older data set.
   */
  protected Map<String, View> mRows = new HashMap<String, View>();

  /**
   * Last download progress actually applied, used to skip repeating the same update when the row
   * shows no readable percentage.
   */
  protected String mLastDownloadProgressNotificationUuid = null;
  protected int mLastDownloadProgressPercentage = 0;

  /**
   * Copies the given entries into the adapter's own list, so later changes to the caller's list
   * have no effect until repopulateData is called.
   */
  public SharedWithMeListAdapter(SharedWithMeListActivity activity, List<SharedWithMeResponseJson> sharedWithMe) {
    mActivity = activity;
    mSharedWithMe = new ArrayList<SharedWithMeResponseJson>();
    mSharedWithMe.addAll(sharedWithMe);
    inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void repopulateData(List<SharedWithMeResponseJson> items) {
    mRows.clear();
    mSharedWithMe.clear();
    mSharedWithMe.addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mSharedWithMe.size();
  }

  @Override
  public Object getItem(int i) {
    return mSharedWithMe.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so ids are only stable until the data changes.
    return i;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final SharedWithMeResponseJson sharedWithMe = (SharedWithMeResponseJson) getItem(position);
    EmbeddedNotificationJson notificationJson = sharedWithMe.getEmbeddedNotificationJson();
    // An entry with no embedded notification gets an empty row.
    if (notificationJson == null) {
      return new View(mActivity);
    }

    // Marks iManage entries as workspaces in place, before the entry is resolved into a folder or
    // document below.
    if (IManageUtil.isImanage(notificationJson.getWorkspaceUuid())) {
      notificationJson.setNotificationObject("WORKSPACE");
    }

    final Holder holder = new Holder();

    View rowView = inflater.inflate(R.layout.shared_with_me_row_layout, null);
    rowView.setTag(holder);

    holder.icon = (ImageView) rowView.findViewById(R.id.icon);
    holder.iconPH = (LinearLayout) rowView.findViewById(R.id.icon_ph);
    holder.icon_selection_on = (ImageView) rowView.findViewById(R.id.icon_selection_on);
    holder.name = (TextView) rowView.findViewById(R.id.name);
    holder.details = (TextView) rowView.findViewById(R.id.description);
    holder.detailsEllipsized = (TextView) rowView.findViewById(R.id.descriptionEllipsized);
    holder.statusIconsLayout = (LinearLayout) rowView.findViewById(R.id.statusIconsLayout);
    holder.viewFlipper = (ViewFlipper) rowView.findViewById(R.id.viewFlipper);
    holder.btnShowMenu = (ImageView) rowView.findViewById(R.id.btnShowMenu);
    holder.saveForOfflineProgress = (ProgressBar) rowView.findViewById(R.id.saveForOfflineProgress);
    holder.forceUpload = (ImageView) rowView.findViewById(R.id.force_upload);
    holder.btnCancelProgress = (ImageView) rowView.findViewById(R.id.cancel_progress);
    holder.imgFavorites = (ImageView) rowView.findViewById(R.id.imgFavorites);
    holder.imgCollaboration = (ImageView) rowView.findViewById(R.id.imgCollaboration);
    holder.imgPreviousVersions = (ImageView) rowView.findViewById(R.id.imgPreviousVersions);
    holder.numOfVersions = (TextView) rowView.findViewById(R.id.numOfVersions);
    holder.imgLock = (ImageView) rowView.findViewById(R.id.imgLock);
    holder.indicationReadAck = (ImageView) rowView.findViewById(R.id.imgIndicationReadAck);
    holder.imgDwnloadStatus = (ImageView) rowView.findViewById(R.id.imgDownloadStatus);
    holder.saving_for_offline = (TextView) rowView.findViewById(R.id.saving_for_offline);

    final ValnoRoAPIClient valnoRoAPIClient = mActivity.getValnoRoAPIClient();
    Account account = valnoRoAPIClient.getAccount();
    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
    final FolderOrDocument fod = HomePageSharedWithMeSectionAdapter.getFodFromItem(mActivity, account, valnoRoApiManager, sharedWithMe);
    final boolean isWorkspace = fod instanceof WDWorkspace;
    // Workspaces never get the selection overlay; other rows show the flipper's second child when
    // already selected, without animating.
    if (mActivity.getSelectMode() && !isWorkspace) {
      holder.icon_selection_on.setVisibility(View.VISIBLE);
      boolean isSelectedNotification = mActivity.isNotificationSelected(sharedWithMe);
      setChildWithoutAnimatiom(holder.viewFlipper, isSelectedNotification ? 1 : 0);
    } else {
      holder.icon_selection_on.setVisibility(View.GONE);
    }

    Map<String, Object> map = null;
    // Reads the raw JSON map of whichever type was resolved; an unknown type or a null fod leaves
    // the map null and the flag false.
    if (fod instanceof WDFile) {
      map = (Map<String, Object>) ((WDFile) fod).getDocumentJson().getMap();
    } else if (fod instanceof WDFolder) {
      map = (Map<String, Object>) ((WDFolder) fod).getFolderJson().getMap();
    } else if (isWorkspace) {
      map = (Map<String, Object>) ((WDWorkspace) fod).getWorkspaceJson().getMap();
    }

    boolean forbiddenOrForceUpload = false;
    if (map != null) {
      Integer errorCodeInteger = (Integer) map.get("transientErrorCode");
      if (errorCodeInteger != null) {
        int errorCode = errorCodeInteger.intValue();
        // Either of these transient error codes greys the name and hides the row menu.
        if ((errorCode == 10608) || (errorCode == 271)) {
          forbiddenOrForceUpload = true;
        }
      }
    }

    // Expired or flagged items keep the menu's space in the layout (INVISIBLE rather than GONE)
    // but cannot open it.
    if (!forbiddenOrForceUpload && !FolderAndDocumentListAdapter.isExpiredDoc(fod)) {
      if (sharedWithMe != null) {
        holder.btnShowMenu.setVisibility(View.VISIBLE);
        holder.btnShowMenu.getDrawable().setAlpha(255);
        holder.btnShowMenu.setTag(sharedWithMe);
        holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // In selection mode the menu button acts like a tap on the icon, toggling the
            // selection instead of opening the menu; otherwise it needs a data network.
            if (mActivity.getSelectMode()) {
              holder.viewFlipper.callOnClick();
            } else if (mActivity != null && NetworkHelper.isDataNetworkAvailable(mActivity)) {
              if (fod != null && v!= null) {
                mActivity.prepareRowDialog(v.getId(), fod);
              }
            }
          }
        });
      }
    } else {
      holder.btnShowMenu.setVisibility(View.INVISIBLE);
    }

    if (fod != null) {
      // An icon failure is only logged, so the rest of the row is still filled in.
      try {
        FolderAndDocumentListAdapter.setRowViewIcon(mActivity, valnoRoApiManager, valnoRoAPIClient, null,
          holder.iconPH, holder.name, null, null, holder.icon, fod, forbiddenOrForceUpload);

        } catch (Exception e) {
          WDLog.getLog().printStackTrace(e);
        }

      boolean ellipsize = ValnoroSDKUtils.getSharedPreferences(mActivity).getBoolean("turn_on_ellipsize", true);
      holder.name.setSingleLine(ellipsize);

      holder.name.setText(fod.getName());
      int nameLength = fod.getName().length();
      // Long names shrink only when wrapping is allowed: a 60-character name gets the small style
      // with ellipsizing off and the medium style with it on.
      holder.name.setTextAppearance(nameLength > 57 && !ellipsize ? android.R.style.TextAppearance_Small : android.R.style.TextAppearance_Medium);

      holder.name.setTextColor(forbiddenOrForceUpload ? Color.GRAY : Color.BLACK);
      holder.saveForOfflineProgress.setVisibility(View.GONE);
      holder.btnCancelProgress.setVisibility(View.GONE);
      holder.forceUpload.setVisibility(View.GONE);

      // The sender shown in the details comes from the resolved item's notification, not the raw
      // list entry.
      EmbeddedNotificationJson embeddedNotificationJson = fod.getEmbeddedNotification();
      String senderAddress = embeddedNotificationJson != null ? embeddedNotificationJson.getSenderAddress() : null;
      if (fod.isFolder()) {
        FolderAndDocumentListAdapter.setFolderAndWorkspaceDetail(valnoRoApiManager, valnoRoAPIClient, mActivity,
          holder.details, holder.detailsEllipsized, holder.statusIconsLayout, fod, true, null, null, forbiddenOrForceUpload, senderAddress);
      } else {
        FolderAndDocumentListAdapter.setFileDetail(valnoRoAPIClient, mActivity, fod, holder.details, holder.detailsEllipsized, holder.statusIconsLayout,
          false, false, null, null, null, senderAddress);
      }

      FolderAndDocumentListAdapter.setFavoritesLockCollaborationIcons(holder.imgFavorites, holder.imgLock, holder.imgCollaboration,
        holder.imgPreviousVersions, holder.numOfVersions, holder.indicationReadAck, fod);

      // For files, the cached document info is preferred over the resolved item when the cache has
      // it; cache errors fall back to the resolved item.
      WDFile wdFile = null;
      try {
        String guid = fod.getGuid();
        if (guid != null && fod instanceof WDFile) {
          DocumentJson info = valnoRoApiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
          if (info != null) {
            wdFile = new WDFile(info);
          }
        }
      } catch (Exception e) {
        WDLog.getLog().printStackTrace(e);
      }

      if (wdFile != null) {
        HomePageSectionBaseAdapter.setCacheStatus(mActivity, valnoRoApiManager, valnoRoAPIClient, wdFile,
          holder.saveForOfflineProgress, holder.btnCancelProgress,
          holder.imgDwnloadStatus, holder.saving_for_offline, holder.details,
          holder.detailsEllipsized, holder.statusIconsLayout
        );
      } else {
        HomePageSectionBaseAdapter.setCacheStatus(mActivity, valnoRoApiManager, valnoRoAPIClient, fod,
          holder.saveForOfflineProgress, holder.btnCancelProgress,
          holder.imgDwnloadStatus, holder.saving_for_offline, holder.details,
          holder.detailsEllipsized, holder.statusIconsLayout
        );
      }
      // Only rows with a notification are registered, so progress updates for other rows are
      // ignored.
      if (embeddedNotificationJson != null) {
        mRows.put(embeddedNotificationJson.getNotificationUuid(), rowView);
      }
    }

    holder.viewFlipper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The animation listener is attached after flipTransition, to the in-animation the flip
        // has just installed.
        AnimationFactory.flipTransition(holder.viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
        holder.viewFlipper.getInAnimation().setAnimationListener(iconAnimationListener);
        mActivity.addRemoveSelectedNotification(sharedWithMe);
      }
    });

    final FolderOrDocument item = fod;
    View shemBar = rowView.findViewById(R.id.shem);
    shemBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the bar in selection mode toggles selection through the flipper; otherwise it
        // opens the item, but only with a data network.
        if (mActivity.getSelectMode()) {
          holder.viewFlipper.callOnClick();
        } else if (mActivity != null && NetworkHelper.isDataNetworkAvailable(mActivity)) {
          if (item != null) {
            mActivity.performItemClick(item);
          }
        }
      }
    });


    return rowView;
  }

  /**
   * Clears both flip animations while switching children, so a row shows its selection state
   * instantly when built, then restores them so later taps still animate.
   */
  void setChildWithoutAnimatiom(ViewFlipper flipper, int whichChild) {
    Animation prevInAnimation = flipper.getInAnimation();
    Animation prevOutAnimation = flipper.getOutAnimation();
    flipper.setInAnimation(null);
    flipper.setOutAnimation(null);

    flipper.setDisplayedChild(whichChild);
    flipper.setInAnimation(prevInAnimation);
    flipper.setOutAnimation(prevOutAnimation);
  }



  /**
   * Debounces list refreshes across quick successive flips: each start cancels the pending refresh
   * and each end schedules a new one 50 ms later.
   */
  private Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {

    @Override
    public void onAnimationStart(Animation animation) {
      if (null != handlerSelectionChanged) {
        handlerSelectionChanged.removeCallbacksAndMessages(null);
      }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      handlerSelectionChanged = new Handler();
      handlerSelectionChanged.postDelayed(new Runnable() {
        public void run() {
          notifyDataSetChanged();

          // Deselecting the last item leaves selection mode.
          if (!mActivity.hasSelections()) {
            mActivity.clearSelectionAndRefreshList();
          }
        }
      }, 50);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
  };


  /**
   * Row views found once at build time and kept as the row's tag so progress updates can reach
   * them.
   */
  public class Holder {
    TextView name;
    TextView details;
    TextView detailsEllipsized;
    ImageView icon;
    ImageView icon_selection_on;

    ImageView btnShowMenu;
    ProgressBar saveForOfflineProgress;
    ImageView forceUpload;
    ImageView btnCancelProgress;
    ImageView imgFavorites;
    ImageView imgCollaboration;
    ImageView imgPreviousVersions;
    TextView numOfVersions;
    ImageView imgLock;
    ImageView indicationReadAck;
    ImageView imgDwnloadStatus;
    TextView saving_for_offline;
    LinearLayout iconPH;
    LinearLayout statusIconsLayout;
    ViewFlipper viewFlipper;


  }

  /**
   * Does nothing for rows whose tag is not a Holder, such as the empty rows made for entries
   * without a notification.
   */
  private void setProgressText(View rowView, String progressText, String emb_notificationUUId) {
    Object tag = rowView.getTag();
    if (tag instanceof Holder) {
      Holder holder = (Holder) tag;
      FolderAndDocumentListAdapter.setDownloadProgressText(ValnoRoComponentManager.getValnoRoApiManager(), mActivity.getValnoRoAPIClient(), mActivity,
        holder.details, holder.detailsEllipsized, holder.statusIconsLayout, emb_notificationUUId, progressText, false, "", null);
    }
  }

  /**
   * Returns the updated row, or null when no row is registered for the UUID.
   */
  public View setRowViewUploadText(String embeddedNotificationUUID, long uploadedSize, long uploadFileSize) {
    View uploadRowView = null;
    if (mRows.containsKey(embeddedNotificationUUID)) {
      uploadRowView = mRows.get(embeddedNotificationUUID);
      final ProgressBar pb = (ProgressBar) uploadRowView.findViewById(R.id.saveForOfflineProgress);
      final TextView descTv = (TextView) uploadRowView.findViewById(R.id.location);
      // Percent is clamped to 100: 250 of 1000 bytes gives 25, a zero total gives 100, and 1500 of
      // 1000 gives 150, then 100.
      long percents = uploadFileSize > 0 ? 100 * uploadedSize / uploadFileSize : 100;
      int progress = (int) (percents);
      progress = Math.min(progress, 100);

      String progressText = UploadTask.getUploadProgressText(mActivity, uploadedSize, uploadFileSize);

      descTv.setVisibility(View.GONE);
      pb.setProgress(progress);
      setProgressText(uploadRowView, progressText, embeddedNotificationUUID);

      // Once the whole file is sent the upload can no longer be cancelled, so the cancel button is
      // hidden.
      if (uploadedSize >= uploadFileSize) {
        ImageView cancelButton = (ImageView) uploadRowView.findViewById(R.id.cancel_progress);
        cancelButton.setVisibility(View.GONE);
      }
    }

    return uploadRowView;
  }

  /**
   * Updates the registered row for a download; unknown UUIDs are ignored.
   */
  public void setRowViewDownloadText(String embeddedNotificationUUID, int downloadProgress) {
    if(!mRows.containsKey(embeddedNotificationUUID)) return;
    View downloadRowView = mRows.get(embeddedNotificationUUID);

    if (downloadRowView != null) {
      TextView descTv = (TextView) downloadRowView.findViewById(R.id.description);
      String text = descTv.getText().toString();

      // check that downloading progress is present
      boolean isProgressPresent = text.contains("|");
      
      if (isProgressPresent) {
        ImageView imgDwnloadStatus = (ImageView) downloadRowView.findViewById(R.id.imgDownloadStatus);
        imgDwnloadStatus.setVisibility(View.VISIBLE);

        ProgressBar pb = (ProgressBar) downloadRowView.findViewById(R.id.saveForOfflineProgress);
        pb.setVisibility(View.VISIBLE);
        TextView locationTv = (TextView) downloadRowView.findViewById(R.id.location);
        TextView tvSavingForOffline = (TextView) downloadRowView.findViewById(R.id.saving_for_offline);
        tvSavingForOffline.setVisibility(View.GONE);

        // when download completed - remove view with progress
        if (downloadProgress == 100) {
          RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams. WRAP_CONTENT, RelativeLayout.LayoutParams. WRAP_CONTENT);
          rlp.setMargins(0, 0, 0, 0);

          pb.setVisibility(View.GONE);
          imgDwnloadStatus.setColorFilter(null);

          TextView nameTv = (TextView) downloadRowView.findViewById(R.id.name);
          nameTv.setLayoutParams(rlp);
          setProgressText(downloadRowView, null, embeddedNotificationUUID);

          notifyDataSetChanged();
        } else {
          Integer currentPercentage = FolderAndDocumentListAdapter.getCurrentDownloadProgressPercentage(mActivity, downloadRowView);
          // Negative progress is shown as 0.
          int progressToSet = (downloadProgress <= 0) ? 0: downloadProgress;

          // Progress never moves backwards: with 40% shown, an update of 30 is skipped and 55 is
          // applied.
          boolean needToSet = ((currentPercentage != null) && (currentPercentage >= progressToSet));

          // When the row shows no readable percentage, repeating the last applied non-zero value
          // for the same notification is also skipped.
          if (currentPercentage == null &&
                  mLastDownloadProgressNotificationUuid != null &&
                  mLastDownloadProgressPercentage != 0 &&
                  mLastDownloadProgressNotificationUuid.equals(embeddedNotificationUUID) &&
                  mLastDownloadProgressPercentage == progressToSet) {
            needToSet = true;
          }

          if (!needToSet) {
            mLastDownloadProgressNotificationUuid = embeddedNotificationUUID;
            mLastDownloadProgressPercentage = progressToSet;

            locationTv.setVisibility(View.GONE);
            pb.setProgress(progressToSet);

            String progressText = mActivity.getString(R.string.downloading) + " " + progressToSet + "%";
            setProgressText(downloadRowView, progressText, embeddedNotificationUUID);
          }
        }
      }
    }
  }
}
