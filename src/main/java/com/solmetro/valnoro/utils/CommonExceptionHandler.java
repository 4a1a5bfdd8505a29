/*
 * Turns result codes and account or session problems into user-facing dialogs and toasts, and
 * decides whether the calling activity finishes when the user dismisses them. The result-code
 * handleError dispatches each code to a shared error-dialog builder, a toast, the PIN prompt, the
 * sign-out alert or the session-expiry dialog, and returns null whenever no dialog is created. All
 * state is static and shared by every caller: one reusable toast, a flag that allows only one
 * session-expiry dialog at a time, the time "work offline" was last chosen, and a foreground
 * activity reference. The permission-request dialogs send view requests through
 * RequestPermissionTask, and on a workspace list with no workspaces they move the navigation
 * drawer to an inbox item.
 */
package com.solmetro.valnoro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.PINLockActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.activity.base.ValnoRoActivityListener;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.oauth.OAuthActivity;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;

import java.net.URLEncoder;
import java.util.Date;

public class CommonExceptionHandler {

	/**
	 * Single toast reused across calls so that repeated error codes replace or cancel one message
	 * instead of queuing many.
	 */
	private static Toast mAlertToast;
	/**
	 * True while a session-expiry dialog is open; it makes showSessionExpireDialog return null and
	 * getForgroundActivity return null until a button or activity destruction clears it.
	 */
	private static boolean bSessionExpireDialogIsShown = false;
	/**
	 * Epoch milliseconds of the last "work offline" click in the session-expiry dialog; 0 means
	 * none recorded, which turns off the five-second suppression in showSessionExpireDialog.
	 */
	private static long mLastWorkOfflineWasChosen = 0;
	  /**
	   * Activity stored by setForgroundActivity and returned by getForgroundActivity; the method
	   * parameters named activity elsewhere shadow it, so only those two methods read or write it.
	   */
	  private static AppCompatActivity activity;
	
	/**
	 * Shows the sign-out alert for the given account; a null context gives null, and so does an
	 * account whose server URL is empty (see showSigningOutAlert).
	 */
	public static AlertDialog handleInvalidAccount(final AppCompatActivity context,
			final Account account) {

		if (context == null) {
			return null;
		}
		return showSigningOutAlert(context, account);
	}

	/**
	 * Maps one result code to its UI. Codes with a dialog return it; toast codes, codes with no
	 * branch, a null activity, and an invalid OAuth grant with no active account all return null.
	 * allowClose decides whether dismissing the dialog finishes the activity, but several branches
	 * pass a fixed true or false instead.
	 */
	public static AlertDialog handleError(final AppCompatActivity activity,
			final ResultCode stateCode,	final ValnoRoActivityListener activityListener,
			final boolean allowClose) {

		if (activity == null) {
			return null;
		}

		// Network errors are suppressed entirely in work-offline mode, so this branch can return
		// null even with a valid activity.
		if (ResultCode.NETWORK_ERROR.equals(stateCode)) {
			return showCommunicationErrorAlert(activity, allowClose);
		} else if (ResultCode.SERVER_ERROR.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.communication_error), activity.getString(R.string.serverErrorMessage), allowClose);
		} else if (ResultCode.UNPERMITTED_USER.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.view_document_error), activity.getString(R.string.unpermitted_user), allowClose);
		} else if (ResultCode.UNPERMITTED_USER_FOR_WORKSPACE.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.view_workspace_folder_error_title), activity.getString(R.string.unpermitted_user_for_workspace), allowClose);
		} else if (ResultCode.UNKNOWN_DATA_POPULATION_ERROR.equals(stateCode)) {
			// The toast branches fall through to the final return null because a toast is not a
			// dialog the caller can hold.
			showToast(activity, R.string.unknown_data_population_error);
		} else if (ResultCode.DOCUMENT_NOT_FOUND.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.view_document_error), activity.getString(R.string.document_not_found), allowClose);
		} else if (ResultCode.FOLDER_NOT_FOUND.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.view_folder_error), activity.getString(R.string.folder_not_found), allowClose);
		} else if (ResultCode.EMPTY_DOCUMENT.equals(stateCode)) {
			showToast(activity, R.string.empty_document);
		} else if (ResultCode.NO_LICENSE.equals(stateCode)) {
			showToast(activity, R.string.no_license_error_message);
		} else if (ResultCode.INVALID_LICENSE.equals(stateCode)) {
			showToast(activity, R.string.invalid_license_error_message);
		} else if (ResultCode.LICENSE_EXPIRED.equals(stateCode)) {
			showToast(activity, R.string.license_expired_error_message);
		} else if (ResultCode.DOCUMENT_EXPIRED.equals(stateCode)) {
			showToast(activity, R.string.document_expired_error_message);
		} else if (ResultCode.DOCUMENT_LOAD_ERROR.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.open_document_error_title), activity.getString(R.string.document_loading_error_message), allowClose);
		} else if (ResultCode.DOCUMENT_CACHED_PARTIAL.equals(stateCode)) {
			// Partial-cache and offline-only errors never finish the activity, whatever allowClose
			// is.
			return showErrorMessage(activity, activity.getString(R.string.open_document_error_title), activity.getString(R.string.document_not_cached_error_message), false);
		} else if (ResultCode.DOCUMENT_NOT_FOR_OFFLINE.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.open_document_error_title), activity.getString(R.string.document_not_for_offline_error_message), false);
		} else if (ResultCode.NO_PERMISSION_FOR_RECIPIENT.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.permission_error_title), activity.getString(R.string.document_no_view_permission_msg), allowClose);
		} else if (ResultCode.ANNOTATION_USERS_LOADING_ERROR.equals(stateCode)) {
			showToast(activity, R.string.annotation_users_fetching_error);
		} else if (ResultCode.ANNOTATION_LOADING_ERROR.equals(stateCode)) {
			showToast(activity, R.string.user_annotations_fetching_error);
		} else if (ResultCode.PASSCODE_REQUIRED.equals(stateCode)) {
			// The PIN prompt is offered instead of a plain error so the user can unlock and retry.
			return handlePinCodeRequired(activity, allowClose);
		} else if (ResultCode.INVALID_OAUTH_GRANT.equals(stateCode)) {
			// OAuth accounts get the session expire dialog, others are signed out
			Account activeAccount = ValnoRoAccountManager.getActiveAccount(activity);
			if (activeAccount != null) {
				if(ValnoRoAccountManager.isOAuthAccount(activity, activeAccount)){
					return showSessionExpireDialog(activity, activityListener);
				} else {
					return handleInvalidAccount(activity, activeAccount);
				}
			}
		} else if (ResultCode.DOCUMENT_FAILED_CONVERSION_BUT_CAN_BE_DOWNLOADED.equals(stateCode)) {
			// Always finishes the activity on dismiss, ignoring allowClose.
			return showErrorMessage(activity, activity.getString(R.string.open_document_error_title), activity.getString(R.string.document_failed_conversion_but_con_be_downloaded), true);
		} else if (ResultCode.NO_PERMISSIONS_CONVERSION.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.permission_error_title), activity.getString(R.string.document_no_view_permission_on_device_msg), allowClose);
		} else if (ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.open_with_error_no_apps_title), activity.getString(R.string.open_with_error_no_apps_messege), false);
		} else if (ResultCode.FOLDER_ALREADY_EXISTS.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.new_folder_error_title), activity.getString(R.string.new_folder_error_name_already_exists), false);
		} else if (ResultCode.INVALID_FOLDER_NAME.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.new_folder_error_title), activity.getString(R.string.new_folder_error_invalid_folder_name), false);
		} else if (ResultCode.EXTERNAL_REPOSITORY_CREADETIALS_NOT_LOADED.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.external_repository_creadetials_not_loaded), false);
		}  else if (ResultCode.EXTERNAL_REPOSITORY_USER_NOT_FOUND.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.external_repository_user_not_found), false);
		}  else if (ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.external_repository_user_dont_have_permissions), false);
		} else if (ResultCode.EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.external_repository_user_dont_have_permissions), false);
		}  else if (ResultCode.EXTERNAL_REPOSITORY_FILE_IS_CHECKED_OUT.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.external_repository_file_is_checked_out), false);
		}  else if (ResultCode.EXTERNAL_REPOSITORY_NO_MAJOR_FILE_VERSION.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.external_repository_no_major_file_version), false);
		} else if (ResultCode.EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.view_document_error), activity.getString(R.string.external_repository_no_google_drive_permissions), allowClose);
		} else if (ResultCode.GOOGLE_DRIVE_INSUFFICIENT_PRIVILEGES.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.view_document_error), activity.getString(R.string.external_repository_no_google_drive_permissions), allowClose);
		} else if (ResultCode.DEVICE_TYPE_NOT_ALLOWED.equals(stateCode)) {
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.denydownloadmessage), allowClose);
		} else if (ResultCode.ORG_LICENSE_EXPIRED.equals(stateCode)) {
			// With no active account the server name stays the empty string and the formatted
			// message is shown without it.
			Account activeAccount = ValnoRoAccountManager.getActiveAccount(activity);
			String serverName = "";
			if (activeAccount != null) serverName = ValnoRoAccountManager.getServerFromAccountName(activity, activeAccount.name);
			return showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.error_org_license_expired, serverName), allowClose);
		}

		return null;
	}

	/**
	 * Prompts for the PIN. OK starts PINLockActivity for a result with request code 0 and then
	 * finishes the activity when allowClose is set; Dismiss only finishes when allowClose is set,
	 * and any exception thrown by finish is ignored. The dialog is shown before being returned.
	 */
	public static AlertDialog handlePinCodeRequired(final AppCompatActivity activity, final boolean allowClose) {
		ValnoroSDKUtils.LogTrace("CommonExceptionHandler", "Pin Required");
		return new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.passcode_required_message))
				.setTitle(activity.getString(R.string.view_document_error_passcode_required))
					.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PINLockActivity.startActivityForResult(activity, 0, true);
							if (allowClose) {
								activity.finish();
							}
						}
					}).setNegativeButton(activity.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (allowClose) {
									activity.finish();
								}
							} catch (Exception e) {

							}
						}
					})
					.show();
	}

	/**
	 * Convenience overload that always lets dismissal finish the activity.
	 */
	public static AlertDialog handleError(final AppCompatActivity activity,
			final ResultCode stateCode, final ValnoRoActivityListener activityListener) {
		return handleError(activity, stateCode, activityListener, true);
	}

  /**
   * Handles only ANNOTATION_SYNC_ERROR, showing the sync-error text with exceptionMessage on a new
   * line (a null message is appended as the text "null"); any other code returns null without
   * showing anything. Dismissal always finishes the activity.
   */
  public static AlertDialog handleError(final AppCompatActivity activity,
                                     final ResultCode errorCode, final String exceptionMessage,
                                     final ValnoRoActivityListener activityListener) {
    if (ResultCode.ANNOTATION_SYNC_ERROR.equals(errorCode)) {
      return showErrorMessage(activity, activity.getString(R.string.view_document_error),
              activity.getString(R.string.annotations_sync_error) + "\n" + exceptionMessage, true);
    }

    return null;
  }


  /**
   * Builds and shows a one-button error dialog. Touching outside does not close it, but the back
   * key still cancels it, so the cancel listener repeats the OK button's finish-on-allowClose
   * behaviour and both exits act the same.
   */
  public static AlertDialog showErrorMessage(final AppCompatActivity activity, String title,
			String message, final boolean allowClose){

		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(title);

		alertDialog.setMessage(message);
		alertDialog.setCanceledOnTouchOutside(false);
		// The OK button goes in the slot chosen by getButtonOrder, which depends on the platform
		// version.
		alertDialog.setButton(getButtonOrder(), activity.getText(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (activity != null && allowClose) {
							activity.finish();
						}
					}
				});

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (activity != null && allowClose) {
					activity.finish();
				}
			}
		});

		alertDialog.show();

		return alertDialog;
	}


	/**
	 * Like showErrorMessage, but it adds a neutral Sign out button and shows nothing in
	 * work-offline mode. Sign out signs out the active account without finishing the activity;
	 * dismiss and back finish it only when allowClose is set.
	 */
	private static AlertDialog showCommunicationErrorAlert(final AppCompatActivity activity, final boolean allowClose) {
		if (NetworkHelper.isWorkOffline()) {
			return null;
		}
		String message = activity.getResources().getString(R.string.serverErrorMessage);

		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(activity.getText(R.string.communication_error));

		alertDialog.setMessage(message);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(getButtonOrder(), activity.getText(R.string.label_dissmiss),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (activity != null && allowClose) {
							activity.finish();
						}
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				activity.getText(R.string.sign_out) ,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CommonMenuHandler.signOut(activity, ValnoRoAccountManager.getActiveAccount(activity));
					}
				});

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (activity != null && allowClose) {
					activity.finish();
				}

			}
		});

		alertDialog.show();

		return alertDialog;
	}

	/**
	 * Toggles the shared toast. If the toast view is currently visible it is cancelled and
	 * cleared, and msgId is not shown on that call; otherwise the existing toast gets the new
	 * text, or a new long toast is created, and it is shown. A null context does nothing.
	 */
	private static void showToast(Context context, int msgId) {
		if (context == null) {
			return;
		}
		try {
			// getView can be null for toasts built with makeText on newer platform versions, so
			// this branch is skipped there and the toast is just updated and reshown.
			if (mAlertToast != null && mAlertToast.getView() != null && mAlertToast.getView().isShown()) {
				mAlertToast.cancel();
				mAlertToast = null;
			} else {
				if (mAlertToast == null) {
					mAlertToast = Toast.makeText(context, context.getResources()
							.getString(msgId), Toast.LENGTH_LONG);
				} else {
					mAlertToast.setText(msgId);
				}
				mAlertToast.show();
			}
		} catch (Exception e) {
			// toast failures are ignored
		}
	}

	/**
	 * The result code is not read; with a non-null context and an active account this shows the
	 * sign-out alert for that account, and the alert itself is not returned.
	 */
	public static void handleUnexpectedError(final AppCompatActivity context,
			final ResultCode stateCode) {

		if (context != null) {
			Account activeAccount = ValnoRoAccountManager.getActiveAccount(context);
			if (activeAccount != null) {
				handleInvalidAccount(context, activeAccount);
			}
		}
	}

	/**
	 * Slot for the dismiss or OK button: BUTTON1 below API 14, BUTTON_NEGATIVE from API 14 on.
	 */
	private static int getButtonOrder() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return DialogInterface.BUTTON1;
		}
		return DialogInterface.BUTTON_NEGATIVE;
	}


	/**
	 * Tells the user the account must sign out. Both OK and cancelling with back sign the account
	 * out and finish the activity, so the user cannot leave the dialog without signing out.
	 * Returns null, showing nothing, when the account's server URL is empty.
	 */
	private static AlertDialog showSigningOutAlert(
			final AppCompatActivity context, final Account account) {
		String serverURL = ValnoRoAccountManager.getServerURL(context, account);

		if(TextUtils.isEmpty(serverURL)) {
			return null;
		}

		String message = context.getResources().getString(R.string.account_error_signout_message);
		// With an account the message ends with its server URL; otherwise it ends with the app
		// name and a period.
		if(account != null) {
			message = message + " " +  serverURL;

		} else {
			message = message + " " + context.getResources().getString(R.string.valnoro) + ". ";
		}

		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonMenuHandler.signOut(context, account);
						context.finish();

					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						CommonMenuHandler.signOut(context, account);
						context.finish();
					}
				}).show();
	}

	/**
	 * Informational dialog whose OK only dismisses it.
	 */
	public static AlertDialog showMessageDialog(final AppCompatActivity activity, String title, String message) {
		return showMessageDialog(activity, title, message, false);
	}

	/**
	 * When closeOnDissmiss is set, OK finishes the activity; with a null listener the button just
	 * dismisses. An exception while building or showing the dialog is logged and null is returned.
	 */
	public static AlertDialog showMessageDialog(final AppCompatActivity activity, String title, String message, boolean closeOnDissmiss) {
		DialogInterface.OnClickListener onClick = closeOnDissmiss ?
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		} : null;

		try {
			return new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(message)
					.setPositiveButton(activity.getString(R.string.ok), onClick)
					.show();
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}

		return null;
	}

	/**
	 * Clearing the timestamp to 0 turns off the check that skips the session-expiry dialog right
	 * after "work offline".
	 */
	public static void resetLastWorkOfflineWasChosen() {
		mLastWorkOfflineWasChosen = 0;
	}

	/**
	 * Shows the single session-expiry dialog offering Sign in or Work offline. It returns null
	 * while another such dialog is open, for a null activity, or within the offline window below.
	 * Sign in reloads the account's OAuth endpoints in the background before telling the listener;
	 * Work offline records the time and tells the listener straight away.
	 */
	public static AlertDialog showSessionExpireDialog(final AppCompatActivity activity, final ValnoRoActivityListener activityListener) {
		//check if session expired  dialog isn't shown
		if (bSessionExpireDialogIsShown || (activity == null))
			return null;

		// If the user picked "work offline" less than 5000 ms ago, the dialog is skipped and the
		// offline choice is replayed. Example: chosen at t=10000, called at t=13500, span 3500 <
		// 5000, so no dialog; called at t=15000, span 5000 is not < 5000, so the dialog appears.
		if (mLastWorkOfflineWasChosen != 0) {
			long currentTime = new Date().getTime();
			long msTimeSpan = currentTime - mLastWorkOfflineWasChosen;
			if (msTimeSpan < 5000) {

				if (activityListener != null) {
					activityListener.onWorkOfflineClick();	
					// A workspace list listener also receives a structure-updated event so it
					// refreshes its offline view.
					if (activityListener instanceof WorkspaceListActivity){
						Bundle data = new Bundle();
						ValnoRoEventManager.getInstance().notifyEvent((WorkspaceListActivity)activityListener, ValnoRoAppEvents.VALNORO_EVENT_WORKSPACE_STRUCTURE_UPDATED, data);
					}
				}
				
				return null;
			}

		}
		
		// Set before the dialog is built so that nested or repeated calls return null instead of
		// stacking dialogs. The two buttons clear it, as does destroying the activity while the
		// dialog is open, and setCancelable(false) below keeps back and outside touches from
		// closing the dialog without one of them.
		bSessionExpireDialogIsShown = true;

		String message = activity.getResources().getString(R.string.session_expiration_message);

		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		// The observer only clears the flag when the dialog is still showing at destruction; a
		// dialog already closed by a button has cleared it itself.
		activity.getLifecycle().addObserver(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				if (event == Lifecycle.Event.ON_DESTROY && alertDialog.isShowing()) {
					bSessionExpireDialogIsShown = false;
					alertDialog.dismiss();
				}
			}
		});
		alertDialog.setMessage(message);
		alertDialog.setTitle(activity.getString(R.string.session_expire_title));

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				activity.getString(R.string.label_signin),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						try {
							// Network and AccountManager work runs on the thread pool, not the UI
							// thread; onPostExecute then runs on the main thread.
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									try {
										// The server host comes from the active account's name and
										// is given an https prefix; it and the account's email are
										// stored in shared preferences under fixed keys for the
										// OAuth flow.
										String serverURL = "https://" + ValnoRoAccountManager.getServerFromAccountName(
												activity, ValnoRoAccountManager.getActiveAccount(activity).name);
										String email = ValnoRoAccountManager.getMailFromAccountName(activity, ValnoRoAccountManager.getActiveAccount(activity).name);

										ValnoroSDKUtils.getSharedPreferences(activity).edit().putString("last_oauth_server_url", serverURL).commit();
										ValnoroSDKUtils.getSharedPreferences(activity).edit().putString("emailOAuthEmail", email).commit();

										// The email is URL-encoded as UTF-8 before it is passed to
										// the anonymous client's authentication-parameters call.
										AuthenticationParametersJson parametersJson = ValnoRoComponentManager.getValnoRoApiAnonymousClient(serverURL, activity)
												.getAuthenticationParameters(URLEncoder.encode(email, "utf-8"));

										if (parametersJson != null) {
											//Save the OAuth endpoints for the active account
											Intent intent =  new Intent(activity, OAuthActivity.class);

											// The authorization, access-token and logout URIs are
											// stored as user data on the active account, replacing
											// what it held before.
											AccountManager manager = AccountManager.get(activity);
											manager.setUserData(ValnoRoAccountManager.getActiveAccount(activity),
													"authorizationUri",parametersJson.getAuthorizationUri());
											manager.setUserData(ValnoRoAccountManager.getActiveAccount(activity),
													"accessTokenUri",parametersJson.getAccessTokenUri());
											manager.setUserData(ValnoRoAccountManager.getActiveAccount(activity),
													"logoutUri", parametersJson.getLogoutUri());

										}
									} catch (Exception e) {
										// Any exception while fetching or saving is only logged,
										// so onPostExecute still runs and sign-in continues with
										// whatever endpoints the account already had.
										WDLog.getLog().printStackTrace(e);
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// The flag is cleared only after the background work, so a new
									// session-expiry dialog cannot open while endpoints are still
									// loading.
									bSessionExpireDialogIsShown = false;

									if (activityListener != null) {

										activityListener.onSignInClick();
									}
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} catch (Exception e) {
							WDLog.getLog().printStackTrace(e);
						}
					}
				});

		alertDialog.setButton(getButtonOrder(),
				activity.getString(R.string.label_work_offline),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						// Clearing the flag and recording the time here is what makes a repeat
						// call within five seconds replay the offline choice instead of reopening
						// the dialog.
						bSessionExpireDialogIsShown = false;

						mLastWorkOfflineWasChosen = new Date().getTime();

						if (activityListener != null) {
							activityListener.onWorkOfflineClick();
						}
					}
				});

		// Together with the touch-outside setting, this means only the two buttons or activity
		// destruction close the dialog and clear the flag.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		return alertDialog;
	}

	/**
	 * Overload for documents that are not iManage documents.
	 */
	public static AlertDialog showRequestPermissionDialog(final AppCompatActivity activity, final ValnoRoActivityListener activityListener,
														 final boolean allowClose, final String docGuid, final String roomId, final String folderPath, final Account account) {
		return showRequestPermissionDialog(activity, activityListener, allowClose, docGuid, roomId, folderPath, account, false);
	}

	/*
	Asks the user whether to send a view permission request.
	*/
	public static AlertDialog showRequestPermissionDialog(final AppCompatActivity activity, final ValnoRoActivityListener activityListener,
			final boolean allowClose, final String docGuid, final String roomId, final String folderPath, final Account account, final boolean isImanageDocument) {
		// When the SDK flag says permission requests are unsupported, this falls back to the plain
		// no-permission error dialog.
		if (!ValnoroSDKUtils.isSupportsPermissionRequest){
			return handleError(
					activity,
					ResultCode.NO_PERMISSION_FOR_RECIPIENT,
					activityListener,
					allowClose);
		}

		StringBuilder mesgString = new StringBuilder();

		//set message as file/folder/workspace
		if (docGuid != null){
			mesgString.append(activity.getString(R.string.document_no_view_permission_on_device_msg_file));
		}
		else{
			if (folderPath == null){
				mesgString.append(activity.getString(R.string.document_no_view_permission_on_device_msg_workspace));
			} else {
				mesgString.append(activity.getString(R.string.document_no_view_permission_on_device_msg_folder));
			}
		}

		mesgString.append(activity.getString(R.string.document_no_view_permission_on_device_msg_2));

		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(mesgString.toString());
		alertDialog.setTitle(activity.getString(R.string.document_no_view_permission_positive_button));

		// the click is handled in the show listener so the dialog stays open
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				activity.getString(R.string.document_no_view_permission_positive_button),
				new Message());
		
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			  @Override
			  public void onShow(DialogInterface dialog)
			  {
			     Button b = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
			     b.setOnClickListener(new View.OnClickListener()
			     {
			            @Override
			            public void onClick(View view)
			            {
			            	// Builds the request arguments: DOCUMENT with docGuid when there is a
			            	// guid, else WORKSPACE with roomId. The path argument is roomId only
			            	// for an iManage document with a guid, otherwise folderPath; e.g. an
			            	// iManage document with guid g and roomId "/transient/" passes g and
			            	// "/transient/". The dialog itself is handed to the task.
			            	RequestPermissionTask result = (RequestPermissionTask) new RequestPermissionTask(
																		    		activity, docGuid != null ?  RequestPermissionTask.PermissionType.DOCUMENT : RequestPermissionTask.PermissionType.WORKSPACE,
																		    		docGuid != null ?  docGuid : roomId, isImanageDocument && docGuid != null ? roomId : folderPath,
																		    		allowClose,
																		    		account,
																		    		alertDialog,
																		    		PermissionRequestTypeExternalInterface.VIEW, isImanageDocument).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			            	
			            	// Called right after the task starts, without waiting for its result.
			            	gotoInboxIfNoWorkspaces(activity);
			            }
			    });
			  }
			});


		// Cancel finishes the activity first when allowClose is set, then dismisses, then may
		// switch the drawer to an inbox.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (allowClose) {
							activity.finish();
						}
						dialog.dismiss();

						gotoInboxIfNoWorkspaces(activity);

					}
				});

		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		return alertDialog;
	}

	/**
	 * Acts only on a WorkspaceListActivity whose workspace list is null or empty.
	 */
	private static void gotoInboxIfNoWorkspaces(
			final AppCompatActivity activity) {
		//Only acts when no workspaces were loaded

		if (!(activity instanceof WorkspaceListActivity)){
			return;
		}

		if (ValnoroSingleton.getAllWorkspaces() != null && ValnoroSingleton.getAllWorkspaces().size() > 0) return;

		WorkspaceListActivity wsActivity = (WorkspaceListActivity) activity;
		// Scans the drawer from the end: with items [A, INBOX, B, INBOX] it opens index 3; with no
		// inbox item it reaches i=0 and opens A; an empty adapter opens nothing.
		for (int i = wsActivity.getNavListAdapter().getCount() - 1; i >= 0; --i){
			DrawerItem d = (DrawerItem) wsActivity.getNavListAdapter().getItem(i);

			//open the last inbox item, or the first drawer item if there is none
			if (i == 0 || d.getItemType() == DrawerItem.DrawerItemType.INBOX) {
				wsActivity.getNavListAdapter().openExchangeOrFilter(d);
				return;
			}
		}
	}

	/**
	 * Reads the type, guid, room id and folders from a document link and shows the matching
	 * permission dialog with allowClose true; any exception while reading the link is swallowed
	 * and no dialog appears.
	 */
	public static void showRequestPermissionDialog(final AppCompatActivity activity, final ValnoRoActivityListener activityListener,
												   final Uri uri, final DocumentLinkHandler handler, final Account account) {
		try {
			showRequestPermissionDialog2(activity, activityListener,
					uri, handler.getUriType(uri),
					handler.getGuidFromUri(uri), handler.getRoomId(uri),
					handler.getFoldersFromUri(uri), account, true);
		} catch (Exception ex) {
			//Did not get any info fallthrough
		}
	}

	/**
	 * Routes a link to a permission dialog: "doc" links request a document and "documents" links a
	 * folder or workspace; other types show nothing. Any exception, including a URI without a
	 * fragment (getFragment then returns null), is caught and no dialog appears.
	 */
	public static void showRequestPermissionDialog2(final AppCompatActivity activity, final ValnoRoActivityListener activityListener,
													final Uri uri, final String uriType,
													final String fileGuid, final String roomId, final String folderPath,
													final Account account, boolean allowClose) {
		try {
			// Never reassigned, so document requests always pass a null folder path.
			String folderPathParam = null;

			if ("doc".equals(uriType)) {
				{
					// Transient and iManage fragments replace the room id with the fixed
					// "/transient/" value; only an iManage fragment sets the iManage flag.
					if (uri.getFragment().contains("/transient/") || uri.getFragment().contains("/iManage/"))
					{
						showRequestPermissionDialog(activity, activityListener, allowClose, fileGuid, "/transient/", folderPathParam, account, uri.getFragment().contains("/iManage/"));
					} else {
						showRequestPermissionDialog(activity, activityListener, allowClose, fileGuid, null, folderPathParam, account);
					}

				}
			} else if ("documents".equals(uriType)) {
				//for folders

				showRequestPermissionDialog(activity, activityListener, allowClose, null, uri.getFragment().contains("/transient/") ||
						uri.getFragment().contains("/iManage/") ? "/transient/" : roomId, folderPath, account);
			}
		} catch (Exception ex) {
			//Did not get any info fallthrough
		}
	}

	/**
	 * Returns null while the session-expiry dialog is open, even if a foreground activity was set.
	 */
	public static AppCompatActivity getForgroundActivity() {
		if (bSessionExpireDialogIsShown){
			return null;
		}
		return activity;
	}

	/**
	 * Stores the reference unchanged; a null argument clears it.
	 */
	public static void setForgroundActivity(
			final AppCompatActivity forgroundActivity) {
		activity = forgroundActivity;
	}
}
