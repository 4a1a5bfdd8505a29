package com.solmetro.valnoro;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The program's start under Robolectric, as Android starts it: the launcher intent is resolved
 * through the package manager, the activity it names is created and shown, and the screen's
 * texts are printed and its picture saved as a PNG.  Not a test of its own (surefire's default
 * names leave it out): the README's start command runs it with -Dtest=AppStart, passing
 * -Dstart.site, -Dstart.email and -Dstart.png, and -Dstart.steps (the texts the user taps, by
 * commas without a space after them, or FIELD=TEXT typed into a field; by default the tour's and the
 * sign-in screen's "Sign in").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.AuthenticatingAccountManager.class)
public class AppStart {

    /**
     * Android's account manager adds an account through the authenticator service that the app
     * declares for the account type; Robolectric's answers with an empty intent instead, so here it
     * binds that service as Android does and hands on its answer.
     */
    @Implements(AccountManager.class)
    public static class AuthenticatingAccountManager extends ShadowAccountManager {
        @Implementation
        protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
                Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            Bundle[] answer = {new Bundle()};
            try {
                Application app = RuntimeEnvironment.getApplication();
                Shadows.shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
                Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
                ResolveInfo service = app.getPackageManager().resolveService(bind, 0);
                Service authenticatorService = Robolectric.buildService(
                        Class.forName(service.serviceInfo.name).asSubclass(Service.class), bind).create().get();
                IAccountAuthenticator.Stub.asInterface(authenticatorService.onBind(bind)).addAccount(
                        new IAccountAuthenticatorResponse.Stub() {
                            @Override
                            public void onResult(Bundle value) {
                                answer[0] = value;
                            }

                            @Override
                            public void onRequestContinued() {
                            }

                            @Override
                            public void onError(int code, String message) {
                                answer[0].putInt(AccountManager.KEY_ERROR_CODE, code);
                                answer[0].putString(AccountManager.KEY_ERROR_MESSAGE, message);
                            }
                        }, accountType, authTokenType, features, options == null ? new Bundle() : options);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Intent intent = answer[0].getParcelable(AccountManager.KEY_INTENT);
            if (activity != null && intent != null) {
                activity.startActivity(intent);
            }
            AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
                public boolean cancel(boolean interrupt) { return false; }
                public boolean isCancelled() { return false; }
                public boolean isDone() { return true; }
                public Bundle getResult() { return answer[0]; }
                public Bundle getResult(long timeout, java.util.concurrent.TimeUnit unit) { return answer[0]; }
            };
            if (callback != null) {
                (handler != null ? handler : new Handler(android.os.Looper.getMainLooper())).post(() -> callback.run(future));
            }
            return future;
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // the user's taps, each on the shown text: the tour's "Sign in", then the sign-in screen's
        // (a comma that a space follows belongs to the text, as in "Launcher, security status LOW");
        // "FIELD=TEXT" types the text into the field that shows FIELD (its text or hint)
        for (String step : System.getProperty("start.steps", "Sign in,Sign in").split(",(?! )")) {
            String[] typed = step.split("=", 2);
            activity = typed.length == 2 && typed[0].trim().equals("device") ? device(activity, typed[1].trim())
                    : step.startsWith("Pick /") ? pick(activity, step.substring(5).trim())
                    : typed.length == 2 ? type(activity, typed[0].trim(), typed[1].stripLeading()) : tap(activity, step.trim());
        }
    }

    /** Android starts the program from the launcher; returns the screen shown then. */
    public static Activity launch() throws Exception {
        // a device has its key store (the app keeps the user's key under it); Robolectric's has none
        DeviceKeyStore.install();
        // a device has an id from its first boot; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.security.SecureRandom().nextLong()));
        // and the app lies where a device installs it (the settings read the storage from its place);
        // the device has a 16 GB data partition, half of it free, and its default notification sound
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 4 << 20, 2 << 20, 2 << 20);
        android.net.Uri sound = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                RuntimeEnvironment.getApplication(), sound), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.sourceDir =
                "/data/app/" + RuntimeEnvironment.getApplication().getPackageName() + "/base.apk";
        // a device has its key store, where the app keeps the user's key
        DeviceKeyStore.install();
        // Android binds the app's offline caching service when the app asks (Robolectric's hands it a null binder);
        // the connection is given its binder (the service's onCreate, run at the bind, sets what the connection does)
        Service caching = Robolectric.buildService(com.solmetro.valnoro.service.download.BackgroundUpdateService.class).get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), caching.getClass()), caching.onBind(null));
        // and an unbind, once the caching is done, tells the connection nothing, as on a device (Robolectric's told it the service was lost)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // the build's Firebase settings start Firebase with the app (its init provider); this project
        // has none, so the start gives placeholders that no Google service takes: push gets no token
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:0:android:0").setApiKey("A" + "0".repeat(38)).setProjectId("local").build());
        }
        // a device's connectivity broadcast is sticky from its boot (on its mobile data here), so a receiver hears the state it registers in
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = shown(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup());
        shown.clear();
        shown.push(activity);
        ShadowLooper.idleMainLooper();
        allowAskedPermissions(activity);
        show(activity);
        return followStarts(activity);
    }

    /**
     * A step of the device's own: "offline" loses its connection, "wifi" joins a Wi-Fi network (Android tells the
     * app by its connectivity broadcast), "launch" starts the app again from the launcher (in the same process).
     */
    static Activity device(Activity activity, String what) throws Exception {
        System.out.println("device: " + what);
        Application app = RuntimeEnvironment.getApplication();
        if (what.equals("launch")) {
            activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
            return followStarts(activity);
        }
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        boolean wifi = what.equals("wifi");
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);   // first: Robolectric's clears the per-type networks with it, which a device keeps (disconnected)
        for (int type : new int[] {android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
            boolean on = wifi && type == android.net.ConnectivityManager.TYPE_WIFI;
            Shadows.shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? android.net.NetworkInfo.DetailedState.CONNECTED
                    : android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
        }
        if (wifi) Shadows.shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI));
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));   // sticky, as a device's: a screen registered later hears the last
        settle(activity);
        show(activity);
        return activity;
    }

    private static android.os.IBinder uploads;

    /** The user picks the file (a path here) in the picker that the screen started for a result, outside the app; the screen gets it as a picker gives it (a content Uri). */
    public static Activity pick(Activity activity, String path) throws Exception {
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();   // the most recent start (after a permission question)
        while (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null || !Intent.ACTION_CHOOSER.equals(asked.intent.getAction())) throw new IllegalStateException("no picker started on " + activity.getClass().getName());
        File picked = new File(activity.getExternalFilesDir(null), new File(path).getName());
        java.nio.file.Files.copy(new File(path).toPath(), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("picks: " + path);
        // the app uploads it through its upload service, which Android makes once and binds when the app binds it
        if (uploads == null) uploads = Robolectric.buildService(com.solmetro.valnoro.upload.UploadService.class).create().get().onBind(null);
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(activity,
                com.solmetro.valnoro.upload.UploadService.class), uploads);
        // the picker, another app's screen, covered the app's: it was paused and stopped, and comes back with the result
        ActivityController<?> covered = controllers.get(activity);
        if (covered != null) covered.pause().stop().restart();
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(
                androidx.core.content.FileProvider.getUriForFile(activity, com.solmetro.valnoro.watchdoxapi.utils.ContentUtils.AUTHORITY, picked)));
        if (covered != null) covered.resume();
        settle(activity);
        show(activity);
        return followStarts(activity);
    }

    /** The user types the text into the field that shows the label (its text or hint), or that a label above it names (on a dialog over the screen first). */
    public static Activity type(Activity activity, String label, String text) throws Exception {
        // a dialog shown over the screen takes the typing first
        View root = dialog() != null && findText(dialog(), label) != null ? dialog() : activity.getWindow().getDecorView();
        View field = findText(root, label);
        if (field != null && !(field instanceof android.widget.EditText)) {
            field = fieldAfter(root, field, new boolean[1]);
        }
        if (!(field instanceof TextView)) {
            throw new IllegalStateException("no field \"" + label + "\" on " + activity.getClass().getName());
        }
        System.out.println("types: " + text + " into " + label);
        ((TextView) field).setText(text.trim());
        if (text.endsWith(" ")) ((TextView) field).append(" ");   // a blank after it is a key of its own (a recipient's end)
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The first shown text field laid out after the label (found[0] tells that the label was passed), or null. */
    static View fieldAfter(View view, View label, boolean[] found) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (found[0] && view instanceof android.widget.EditText) {
            return view;
        }
        found[0] |= view == label;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View field = fieldAfter(((ViewGroup) view).getChildAt(i), label, found);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /** The user taps the shown text; what the app then shows (after its background work) is followed. */
    public static Activity tap(Activity activity, String text) throws Exception {
        // a popup menu shown over the screen takes the tap on its item first
        for (MenuItem item : menuItems()) {
            if (text.contentEquals(item.getTitle())) {
                System.out.println("taps: " + text);
                ShadowPopupMenu.getLatestPopupMenu().dismiss();
                Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
                settle(activity);
                show(activity);
                return followStarts(activity);
            }
        }
        // "ROW>TEXT" is the text in the list's row that shows ROW (e.g. "Projects>Actions", that row's menu button)
        View root = activity.getWindow().getDecorView();
        if (text.contains(">")) {
            root = findText(root, text.substring(0, text.indexOf('>')));
            while (!(root.getParent() instanceof android.widget.AbsListView)) root = (View) root.getParent();
            text = text.substring(text.indexOf('>') + 1);
        }
        // a dialog shown over the screen takes the tap first
        // (its button rather than its title where both bear the text, as a dialog's Rename)
        View view = dialog() == null ? null : findText(dialog(), text, View::isClickable);
        view = view != null || dialog() == null ? view : findText(dialog(), text);
        view = view != null ? view : findText(root, text);
        // a text past a list's end is scrolled to, as a user does
        for (int i = 0; view == null && i < 20 && scrollDown(activity.getWindow().getDecorView()); i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            view = findText(activity.getWindow().getDecorView(), text);
        }
        view = view != null ? view : webLink(activity, text);
        if (view == null) {
            throw new IllegalStateException("no \"" + text + "\" on " + activity.getClass().getName());
        }
        System.out.println("taps: " + text);
        // a text below the fold of a scrolling view (a long menu's) is scrolled to first, as a user does
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // the innermost view that takes clicks gets the tap; a row that takes touches instead, or a
        // switch (which turns on a touch, before the row around it), gets a touch on its middle, down
        // and up, through the window as the screen gives it
        View target = view;
        while (!target.hasOnClickListeners() && !(target instanceof android.widget.CompoundButton) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.hasOnClickListeners() && target.isEnabled()) {
            target.performClick();
        } else {   // (a disabled view takes the touch as a device's does: nothing happens)
            touch(view);
        }
        settle(activity);
        // a permission question that the tap asked is answered as a user taps Allow
        Intent asked = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())) {
            Shadows.shadowOf(activity).getNextStartedActivity();
            allowAskedPermissions(activity);
            settle(activity);
        }
        if (Shadows.shadowOf(activity).peekNextStartedActivity() == null) {
            // a screen that closes uncovers the one below it
            shown.removeIf(Activity::isFinishing);
            if (activity.isFinishing() && !shown.isEmpty()) {
                Activity closed = activity;
                activity = shown.peek();
                ActivityController<?> uncovered = controllers.get(activity);
                if (uncovered != null) uncovered.restart();   // as Android brings it back, with the result it asked for
                Integer request = requests.remove(closed);
                if (request != null) {
                    Shadows.shadowOf(activity).callOnActivityResult(request, Shadows.shadowOf(closed).getResultCode(), Shadows.shadowOf(closed).getResultIntent());
                }
                if (uncovered != null) uncovered.resume();
                settle(activity);
            }
            show(activity);
        }
        return followStarts(activity);
    }

    /**
     * The link of that text on the page that the shown WebView loaded, as a view whose tap follows it as a browser
     * does (the page's WebViewClient is asked first, then the link is loaded, a redirect handed on so); null where none.
     */
    public static View webLink(Activity activity, String text) throws Exception {
        android.webkit.WebView web = webView(activity.getWindow().getDecorView());
        String page = web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
        if (page == null) return null;
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(text) + "</a>")
                .matcher(new String(new java.net.URL(page).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        if (!link.find()) return null;
        View tap = new View(activity);
        tap.setOnClickListener(v -> {
            try {
                java.net.URL url = new java.net.URL(new java.net.URL(page), link.group(1).replace("&amp;", "&"));
                while (url != null && !Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.toString())) {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
                    c.setInstanceFollowRedirects(false);
                    if (c.getResponseCode() / 100 == 3) {
                        url = new java.net.URL(url, c.getHeaderField("Location"));
                    } else {
                        web.loadUrl(url.toString());
                        url = null;
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return tap;
    }

    public static android.webkit.WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return (android.webkit.WebView) found;
        }
        return view instanceof android.webkit.WebView ? (android.webkit.WebView) view : null;
    }

    /** A finger's touch on the middle of the view, down and up, through the window as the screen gives it. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls the first shown list that has more below by half its height; false when none has. */
    static boolean scrollDown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.AbsListView && view.canScrollVertically(1)) {
            ((android.widget.AbsListView) view).scrollListBy(view.getHeight() / 2);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper, as Android's main thread does, while the app's background work goes on,
     * until the activity starts another one or finishes, the app's background tasks and the posts due
     * within 2 s have been done for half a second, or -Dstart.wait ms (default 20000) pass.
     */
    static void settle(Activity activity) throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 20000), quietSince = System.currentTimeMillis();
        do {
            // the screen's clock goes on too, for its animations and delayed posts, and the screen is
            // drawn, as a device draws each frame (scrolling and sliding panes step as they are drawn)
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            View screen = activity.getWindow().getDecorView();
            if (screen.getWidth() > 0 && screen.getHeight() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            if (Shadows.shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()) {
                return;
            }
            long next = Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                    || next != 0 && next - android.os.SystemClock.uptimeMillis() < 2000) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The shown view whose text (or, for a button without one, its description) is the given one, or null. */
    public static View findText(View view, String text) {
        return findText(view, text, v -> true);
    }

    static View findText(View view, String text, java.util.function.Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && (text.contentEquals(((TextView) view).getText()) || text.contentEquals(String.valueOf(((TextView) view).getHint())))
                || text.contentEquals(String.valueOf(view.getContentDescription()))) && wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps "Allow" on the permission question that the activity asked, if any. */
    static void allowAskedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("allows: " + String.join(", ", asked.requestedPermissions));
            Shadows.shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts, as Android would, each activity that the shown one starts; returns the last one shown. */
    static Activity followStarts(Activity activity) throws Exception {
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            // the most recent start is on top; those started before it lie under it
            while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
                continue;
            }
            // an intent without a class goes to the activity whose intent filter takes it
            ResolveInfo target = activity.getPackageManager().resolveActivity(next, 0);
            String name = next.getComponent() != null ? next.getComponent().getClassName()
                    : target != null ? target.activityInfo.name : null;
            if (name == null) {
                System.out.println("starts, outside the app: " + next + " " + next.getExtras());
                break;
            }
            System.out.println("starts: " + name);
            // a start for a result (the last start, as next is) gets the new screen's result when it closes
            ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).peekNextStartedActivityForResult();
            // the screen under the new one is paused before it shows, and stopped once it shows
            ActivityController<?> below = controllers.get(activity);
            if (below != null) below.pause();
            activity = shown(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup());
            if (asked != null && asked.requestCode >= 0) requests.put(activity, asked.requestCode);
            if (below != null) below.stop();
            shown.push(activity);
            settle(activity);
            allowAskedPermissions(activity);
            show(activity);
        }
        return activity;
    }

    private static int screens, toasts;
    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();
    /** The request code of each screen started for a result. */
    private static final java.util.Map<Activity, Integer> requests = new java.util.HashMap<>();

    private static Activity shown(ActivityController<? extends Activity> controller) {
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The screens started, the last on top, as Android's back stack holds them. */
    private static final java.util.Deque<Activity> shown = new java.util.ArrayDeque<>();

    /** Prints the shown activity and its texts, and saves its screen to -Dstart.png. */
    static void show(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("activity: " + activity.getClass().getName());
        printTexts(screen);
        if (dialog() != null) {
            System.out.println("dialog:");
            printTexts(dialog());
        }
        for (MenuItem item : menuItems()) {
            System.out.println("menu item: " + item.getTitle());
        }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        int width = Math.max(screen.getWidth(), 1), height = Math.max(screen.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // the last screen at -Dstart.png, each one also beside it, numbered
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        File numbered = new File(png.getAbsoluteFile().getParentFile(), png.getName().replaceFirst("(\\.png)?$",
                String.format("-%02d-%s.png", ++screens, activity.getClass().getSimpleName())));
        for (File file : new File[] {png, numbered}) {
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("screen: " + numbered.getAbsolutePath());
    }

    /** The shown items of the popup menu shown over the screen (none without one). */
    static List<MenuItem> menuItems() {
        List<MenuItem> items = new java.util.ArrayList<>();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; popup != null && Shadows.shadowOf(popup).isShowing() && i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).isVisible()) {
                items.add(popup.getMenu().getItem(i));
            }
        }
        return items;
    }

    /** The window of the dialog shown over the screen, else of a popup shown there (the action bar's overflow menu), or null. */
    static View dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        List<View> windows = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.callStaticMethod(
                org.robolectric.util.ReflectionHelpers.loadClass(AppStart.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--)
            if (windows.get(i).getClass().getName().equals("android.widget.PopupWindow$PopupDecorView") && windows.get(i).isShown()) return windows.get(i);
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof android.webkit.WebView && Shadows.shadowOf((android.webkit.WebView) view).getLastLoadedUrl() != null) {
            System.out.println("web page: " + Shadows.shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
