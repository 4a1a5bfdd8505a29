package com.solmetro.launcher;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.launcher.analytics.core.Analytics;
import com.solmetro.launcher.customization.CustomizationManager;
import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.policy.PolicyManager;
import com.solmetro.launcher.policy.SessionManager;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.userinfo.UserInfoProvider;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide holder for the launcher's host settings. Most setters and getContext throw
 * UninitializedException until initialize has been given an Application.
 */
public class HostingApp {

  private static AtomicReference<HostingApp> instance = new AtomicReference<>();

  private AtomicReference<Boolean> authorized;
  private Context context;
  private GDServiceListener serviceListener;
  private GDServiceClientListener clientServiceListener;
  private LauncherCommandCallback commandCallback;
  private Handler handler;

  /**
   * This will always return a valid HostingApp object.
   * But, if you do not call initialize() with a proper Application object, you will receive an UninitializedException
   * when making any calls beyond useful getters
   */
  public static HostingApp getInstance() {
    // A new HostingApp is built on every call and thrown away unless the slot is still null. The
    // constructor must therefore stay cheap and free of side effects.
    instance.compareAndSet(null, new HostingApp());
    return instance.get();
  }

  private int hostingAppRequestCode;

  @Deprecated
  public int getHostingAppRequestCode() {
    return hostingAppRequestCode;
  }

  /**
   * Returns null until setSectionPolicy has accepted a non-null map.
   */
  public Map<String, Boolean> getSectionPolicy() {
    return policies;
  }

  public GDServiceListener getServiceListener() {
    return serviceListener;
  }

  public boolean isAuthorized() {
    // Never null, because the constructor seeds the reference with false.
    return authorized.get();
  }

  public GDServiceClientListener getClientServiceListener() {
    // When no listener has been set, one whose callbacks do nothing is created and kept.
    if (clientServiceListener == null) {
      clientServiceListener = gdServiceClientListener();
    }

    return clientServiceListener;
  }

  public void dispatchSettingsCommand() {
    // With no callback registered, the command is dropped silently.
    if(this.commandCallback == null){
      return;
    }

    // Runs on the main thread. The callback field is read when the runnable executes, not when it
    // is posted.
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        LauncherCommandCallback callback = commandCallback;
        if (callback != null) {
          callback.onSettingsCommand();
        }
      }
    });
  }

  public LauncherCommandCallback getOnCommandCallback(){
    return commandCallback;
  }

  public HostingApp.UserInfoExposer getUserInfoExposer(){
    return UserInfoProvider.getInstance();
  }

  /**
   * Null is accepted and clears the context, so later guarded calls throw again. Only a non-null
   * Application is logged.
   */
  public void initialize(Application application) {
    if(application != null){
      Logger.debug(HostingApp.class, "HostingApp initialized");
    }
    context = application;
  }

  public void setAuthorized(boolean isAuthorized) {

    Logger.debug(HostingApp.class, "setAuthorized");

    if (context == null) {
      throw new UninitializedException();
    }
    // The state changes only when it differs from the current value, so repeated calls with the
    // same value post nothing. Autoboxing yields the canonical Boolean instances, so the reference
    // comparison in compareAndSet holds.
    if (this.authorized.compareAndSet(!isAuthorized, isAuthorized)) {
      // Session and analytics hooks fire only on the false to true transition.
      if(isAuthorized){
        SessionManager.onAuthorized();
        Analytics.onAuthorized();
        CustomizationManager.getInstance().fetch();

        Logger.info(HostingApp.class, "LAUNCHER VERSION " + this.getVersion());
        Logger.info(HostingApp.class, "LAUNCHER_LIB", "Target Sdk Version:"
            + context.getApplicationInfo().targetSdkVersion);
        Logger.info(HostingApp.class, "LAUNCHER_LIB", "Mobile Sdk Version:" + Build.VERSION.SDK_INT);
      }

      // Posted for both transitions, after the authorization hooks have run.
      EventBus.post(isAuthorized, "gd_authorized_state_changed");

    }
  }

  /**
   * Set the Client service listener that will receive GD service client callbacks
   *
   * @param clientServiceListener - GD Service Client listener
   */
  public void setClientServiceListener(GDServiceClientListener clientServiceListener) {
    Logger.debug(HostingApp.class, "setClientServiceListener");
    this.clientServiceListener = clientServiceListener;
  }

  public void setExternalPresence(String actorID, String actorDisplayName, int presence,
      String status, String emailAddress, String mobileNumber) {

    Logger.debug(HostingApp.class, "setExternalPresence");
    PresenceManager.getInstance().updatePresence(
        Contact.createContact(actorID, actorDisplayName, presence,
            status, emailAddress, mobileNumber));
  }

  @Deprecated
  public void setHostingAppRequestCode(int requestCode) {
    this.hostingAppRequestCode = requestCode;
  }

  public void setOnCommandCallback(LauncherCommandCallback onCommand){
    this.commandCallback = onCommand;
  }

  private Map<String, Boolean> policies;

  /**
   * Replace the current section policy on the Launcher with the provided section policy
   *
   * @param sectionPolicy map of policies desired to be controlled by client
   */
  public void setSectionPolicy(Map<String, Boolean> sectionPolicy) {
    Logger.debug(HostingApp.class, "setSectionPolicy");
    if (context == null) {
      throw new UninitializedException();
    }
    // Null and equal maps are ignored, so listeners hear only about real changes. The map is kept
    // as given, so later edits by the caller change the policy without any notification.
    if (sectionPolicy != null && ! sectionPolicy.equals(this.policies)) {
      PolicyManager.getInstance();
      this.policies = sectionPolicy;
      Logger.info(HostingApp.class, "Application updated it's policies. Notifying listeners.");
      GDStateNotifier.onUpdatePolicy();
    }
  }

  /**
   * Replace the current listener on the Launcher with one provided by the client
   *
   * @param serviceListener - GD Service listener/receiver provided by the client
   */
  public void setServiceListener(GDServiceListener serviceListener) {
    this.serviceListener = serviceListener;
  }

  public void setVisible(boolean isVisible, boolean updateView) {
    Logger.info(HostingApp.class, "setVisible"
        + " visible:" + isVisible
        + " updateView:" + updateView);
    // Visibility is always posted. The launch button refresh is posted only when updateView is
    // true.
    EventBus.post(isVisible, "launcher_visibility_change");

    if (updateView) {
      EventBus.post(new EventBus.Event("update_launch_button"));
    }
  }

  public Context getContext() {
    if (context == null) {
      throw new UninitializedException();
    }
    return context;
  }

  public class UninitializedException extends RuntimeException {
    @Override
    public String getMessage() {
      return "HostingApp not initialized yet. Please use HostingApp.getInstance().initialize(Application)";
    }
  }

  public String getVersion(){
    return "3.3.0.215";
  }

  public interface UserInfoExposer{

    public interface UserProfileListener {
      /**
       * This method called when find user and has photo for them.
       *
       * @param id - user id
       * @param photo - user photo
       */
      void onUserProfileReceived(String id, Drawable photo);

      /**
       * This method called when either failed to fetch user profile or
       * received invalid response or profile without photo.
       */
      void onUserProfileEmpty();
    }

    public interface UserPresenceListener {
      /**
       * This method called when find user and has presence for them.
       *
       * @param id - user id
       * @param presence - user presence
       */
      void onUserPresenceReceived(String id, int presence);

      /**
       * This method called when either failed to fetch user presence or
       * received invalid response or presence
       *
       */
      void onUserPresenceEmpty();
    }


    void setUserProfileListener(UserProfileListener listener);

    void setUserPresenceListener(UserPresenceListener listener);

    /**
     * Call request with user id.
     *
     * @param id - id of user to fetch data
     */
    void requestUserProfile(String id);

    void requestUserPresence(String id);
  }

  public interface LauncherCommandCallback{
    void onSettingsCommand();
  }

  /**
   * Defaults are not authorized and request code 101. The handler is bound to the main looper, so
   * settings commands reach the callback on the UI thread.
   */
  public HostingApp(){
    authorized = new AtomicReference<>(false);
    hostingAppRequestCode = 101;
    commandCallback = null;
    clientServiceListener = null;
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Every callback is deliberately empty, so client messages are accepted and ignored.
   */
  private GDServiceClientListener gdServiceClientListener() {
    return new GDServiceClientListener() {
      @Override
      public void onMessageSent(String application, String requestId, String[] attachments) {

      }

      @Override
      public void onReceiveMessage(String application, Object params, String[] attachments, String requestId) {

      }

      @Override
      public void onReceivingAttachments(String application, int count, String requestId) {

      }

      @Override
      public void onReceivingAttachmentFile(String application, String path, long size, String requestId) {

      }
    };
  }
}
