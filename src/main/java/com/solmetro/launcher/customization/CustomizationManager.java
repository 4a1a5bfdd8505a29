package com.solmetro.launcher.customization;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.models.Customization;
import com.solmetro.launcher.sync.SyncStore;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;

import java.util.Collections;

/**
 * Holds the administrator's launcher button customization and hands out its images. It is fetched
 * from the launcher service (its record "launchericoncustomization") when the app is authorized.
 */
public class CustomizationManager implements SyncStore.Callback<Customization> {

    private static final CustomizationManager INSTANCE = new CustomizationManager();

    private Customization customization = new Customization(false, "", Collections.<CustomIcon>emptyList());
    private DeviceUtils.CustomizationKey customizationKey;
    private final SyncStore<Customization> store = new SyncStore<>("launchericoncustomization", this);

    public static CustomizationManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return customization.isEnabled();
    }

    public void setCustomization(Customization customization) {
        this.customization = customization;
        EventBus.post(customization.isEnabled(), "customization_state_changed");
    }

    public void fetch() {
        store.request(Customization.class);
    }

    /** The service's customization; none (404) turns it off. */
    @Override
    public void onRecordReceived(Customization record) {
        setCustomization(record != null ? record : new Customization(false, "", Collections.<CustomIcon>emptyList()));
    }

    @Override
    public void onRequestFailed(String message) {
        Logger.warn(CustomizationManager.class, "Customization Service", message);
    }

    @Override
    public void onRecordSubmitted(Customization record) {
    }

    @Override
    public void onRecordSubmitFailed(Customization record) {
    }

    public void setCustomizationKey(DeviceUtils.CustomizationKey key) {
        if (key != customizationKey) {
            customizationKey = key;
            EventBus.post(new EventBus.Event("customization_icon_update"));
        }
    }

    /**
     * The image for the form factor and state, or null when the customization has none.
     */
    public Drawable getIcon(DeviceUtils.CustomizationKey key, CustomizationIcon.IconState state) {
        for (CustomIcon icon : customization.getIcons()) {
            if (icon.getDevice().equalsIgnoreCase(key.name()) && icon.getState().equalsIgnoreCase(state.name())) {
                byte[] bytes = Base64.decode(icon.getImage(), Base64.DEFAULT);
                return new BitmapDrawable(HostingApp.getInstance().getContext().getResources(),
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        }
        return null;
    }
}
