package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solmetro.launcher.R;

public final class DeviceUtils {

    /**
     * The form factor that a customized launcher icon is made for.
     */
    public enum CustomizationKey {
        PHONE,
        TABLET
    }

    private DeviceUtils() {
    }

    /**
     * The launch pad shows apps and quick actions side by side.
     */
    public static boolean isDualPane(Context context) {
        return context.getResources().getBoolean(R.bool.launcher_dual_pane);
    }

    /**
     * The single pane launch pad shows a search button in place of the search field.
     */
    public static boolean usesSearchButton(Context context) {
        return context.getResources().getBoolean(R.bool.launcher_uses_search_button);
    }

    public static CustomizationKey getCustomizationKey(Context context) {
        return isDualPane(context) ? CustomizationKey.TABLET : CustomizationKey.PHONE;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isChromeOs(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
