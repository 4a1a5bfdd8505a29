package com.solmetro.launcher.serialization.converter;

import com.solmetro.launcher.apps.model.AppList;
import com.solmetro.launcher.apps.model.IconEntry;
import com.solmetro.launcher.apps.model.Shortcut;
import com.solmetro.launcher.json.ApiErrorConverter;
import com.solmetro.launcher.json.AppListConverter;
import com.solmetro.launcher.json.CustomIconConverter;
import com.solmetro.launcher.json.CustomizationConverter;
import com.solmetro.launcher.json.DateConverter;
import com.solmetro.launcher.json.IconArrayConverter;
import com.solmetro.launcher.json.ObjectConverter;
import com.solmetro.launcher.json.OrderingInfoConverter;
import com.solmetro.launcher.json.OrderingItemConverter;
import com.solmetro.launcher.json.PoliciesConverter;
import com.solmetro.launcher.json.PresenceConverter;
import com.solmetro.launcher.json.ShortcutConverter;
import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.models.Customization;
import com.solmetro.launcher.models.OrderingInfo;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.models.Presence;
import com.solmetro.launcher.serialization.format.Format;

import java.util.Date;

/**
 * Turns a value into text and back.
 */
public interface Converter<T> {

    Factory factory = new Factory();

    String serialize(T value);

    T deserialize(String data);

    /**
     * Hands out the converter of a type for a format.
     */
    final class Factory {

        @SuppressWarnings("unchecked")
        public <T> Converter<T> create(Class<T> type, Format format) {
            if (format != Format.JSON) {
                throw new IllegalArgumentException("Unsupported format " + format);
            }
            return (Converter<T>) createJson(type);
        }

        private Converter<?> createJson(Class<?> type) {
            if (type == APIError.class) {
                return new ApiErrorConverter();
            } else if (type == AppList.class) {
                return new AppListConverter();
            } else if (type == Shortcut.class) {
                return new ShortcutConverter();
            } else if (type == IconEntry[].class) {
                return new IconArrayConverter();
            } else if (type == CustomIcon.class) {
                return new CustomIconConverter();
            } else if (type == Customization.class) {
                return new CustomizationConverter();
            } else if (type == Date.class) {
                return new DateConverter();
            } else if (type == OrderingInfo.class) {
                return new OrderingInfoConverter();
            } else if (type == OrderingItem.class) {
                return new OrderingItemConverter();
            } else if (type == Policies.class) {
                return new PoliciesConverter();
            } else if (type == Presence.class) {
                return new PresenceConverter();
            } else if (type == Object.class) {
                return new ObjectConverter();
            }
            throw new IllegalArgumentException("No converter for " + type.getName());
        }
    }
}
