/*
 * Base for JSON model objects backed either by a json text or by a parsed map. writeJson marshals
 * the object with the mapper shared through JacksonContextResolver and caches the text. equals and
 * hashCode work on that cached text. Subclass getters call getFromMapAndUpdateAttribute, which
 * finds the calling getter from the stack trace, reads the matching key from map, converts the
 * value to the field's type and stores it, so each field is filled on first read. Nested objects
 * are built as a class named p.cached.NameCached and given their sub-map, so they fill lazily as
 * well.
 */
package com.valnoro.connectors.common;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmetro.valnoro.WDLog;
import com.valnoro.api.sdk.Util;

import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.commons.lang.WordUtils;

@SuppressWarnings("UnusedDeclaration")
public abstract class BaseJson implements Serializable {

    /**
     * One resolver for every subclass, built when BaseJson is first loaded; if its constructor
     * throws, class initialization fails and no subclass can load.
     */
    private static JacksonContextResolver jacksonContextResolver;

    static{
        try {
            jacksonContextResolver = new JacksonContextResolver();
        } catch (Exception e) {
            // should never happen
            throw new RuntimeException(e);
        }
    }

    private JsonObjectTypes objType;
    /**
     * Cached JSON text, set from outside through setJson or filled by writeJson; null means
     * nothing is cached yet.
     */
    private String json;

    @Override
    public String toString() {
        // A parsed map wins over the json text, so a map-backed object prints its map even when
        // json is also set.
        if (map!= null)
            return map.toString();
        else
            return getJson();
    }

    public JsonObjectTypes getObjType() {
        return objType;
    }

    public void setObjType(JsonObjectTypes objType) {
        this.objType = objType;
    }

    public String getJson() {
        return json;
    }

    public String writeJson(){
        // The text is built only once: after a successful write, later field changes are not
        // reflected unless setJson resets it. On failure the error is logged and json stays null,
        // so null is returned and the next call tries again.
        if (json == null){
            try {
                // getContext ignores the class and returns the one shared mapper, whose settings
                // (nulls and empty arrays left out, indented output) shape this text.
                ObjectMapper objectMapper = jacksonContextResolver.getContext(this.getClass());
                StringWriter writer = new StringWriter();
                objectMapper.writeValue(writer, this);
                json = writer.toString();
            }catch (Exception e){
                Log.e("JSON","Marshaling JSON failed",e);
            }
        }
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof BaseJson))
            return false;
        BaseJson other = (BaseJson)o;

        // With neither text, hashCode gives the identity hash, so this is true for the same
        // instance or an identity-hash clash.
        if (getJson() == null && other.getJson() == null)
            return this.hashCode() == o.hashCode();

        // One side with text and one without are never equal.
        if (getJson() == null || other.getJson() == null)
            return false;

        // Identical text is equal; otherwise the comparison below decides.
        if (getJson().equals(other.getJson()))
            return true;

        return equalsCompareArrays(other);
    }

    @Override
    public int hashCode() {
        // equal objects hold json texts of the same characters (see equalsCompareArrays), so the
        // sorted characters hash alike; with no json equality is the identity hash's
        if (getJson() == null)
            return super.hashCode();
        char[] chars = getJson().toCharArray();
        Arrays.sort(chars);
        return Arrays.hashCode(chars);
    }

    public boolean equalsCompareArrays(BaseJson other) {
        // order-insensitive comparison: both json strings hold the same characters
        char[] chars = getJson().toCharArray();
        char[] otherChars = other.getJson().toCharArray();
        Arrays.sort(chars);
        Arrays.sort(otherChars);
        if (!Arrays.equals(chars, otherChars))
            return false;
        // the same characters may still hold other values (e.g. swapped digits), so the parsed
        // texts must match too
        Object parsed = JSONValue.parse(getJson());
        return parsed != null && parsed.equals(JSONValue.parse(other.getJson()));
    }

    protected Map<String, ?> map;

    /**
     * Must be called directly from a getter named getX or isX. T comes from that getter's return
     * type by an unchecked cast. Returns the field's current value, or null after logging any
     * failure, e.g. when the field is unset and map is null.
     */
    protected <T> T getFromMapAndUpdateAttribute(){
        try {
            // The getter is the frame right after this method's own frame; the frames before it
            // differ between runtimes (Android puts VMStack.getThreadStackTrace first).
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int frame = 0;
            // Walks up to this method's own frame; the frame after it is the caller.
            while (!stackTrace[frame].getMethodName().equals("getFromMapAndUpdateAttribute"))
                frame++;
            String methodName = stackTrace[frame + 1].getMethodName();
            String fieldName;
            // Example: getFolderId gives folderId, while any other name loses its first two
            // letters, so isShared gives shared.
            if (methodName.startsWith("get"))
                fieldName = WordUtils.uncapitalize(methodName.substring(3));
            else
                fieldName = WordUtils.uncapitalize(methodName.substring(2));
            Field field;
            try {
                // The search starts at the superclass of the runtime class, then its superclass,
                // and last tries a field named exactly like the getter. Fields declared on the
                // runtime class itself are never searched.
                field = this.getClass().getSuperclass().getDeclaredField(fieldName);
            }catch (NoSuchFieldException e1){
                try {
                    field = this.getClass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    field = this.getClass().getSuperclass().getDeclaredField(methodName);
                }
            }
            field.setAccessible(true);

            Object fieldValue = field.get(this);
            // A field counts as unset when it is null, or holds false or zero as a Boolean,
            // Integer, Long or Float. Such a field is read from the map again on every call; any
            // other value is returned as is.
            if (fieldValue == null || isPrimitiveDefaultValue(fieldValue)) {
                Object mapValue = map.get(fieldName);
            // json-smart arrays extend ArrayList. A List field gets a new ArrayList and any other
            // field type a HashSet, which drops duplicates. Each element is converted to the
            // field's first type argument.
            if (mapValue instanceof ArrayList) {
                Collection list;
                if (field.getType().equals(List.class))
                    list = new ArrayList();
                else
                    list = new HashSet();
                for (Object o : (ArrayList) mapValue) {
                    list.add(getObjectByRequiredType((Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0], o));
                }
                field.set(this, list);
            } else {
                    field.set(this, getObjectByRequiredType(field.getType(), mapValue));
                }
            }
            // Reads the field back so the converted value, not the raw map entry, is returned.
            return (T) field.get(this);
        }catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    private boolean isPrimitiveDefaultValue(Object fieldValue) {
        return (fieldValue instanceof Boolean && !((Boolean)fieldValue)) ||
                (fieldValue instanceof Integer && (((Integer)fieldValue) == 0)) ||
                (fieldValue instanceof Long && (((Long)fieldValue) == 0)) ||
                (fieldValue instanceof Float && (((Float)fieldValue) == 0));
    }

    /**
     * Converts a raw map value to type. Scalar types go through the value's toString, so the
     * string "42" and the number 42 both give 42 for an Integer field. Returns null for a null
     * value, for an enum with no matching constant, or after a logged failure.
     */
    private Object getObjectByRequiredType(Class<?> type, Object mapValue) {
        if (mapValue != null) {
            try {
                if (type.equals(String.class)) {
                    return mapValue.toString();
                } else if (type.equals(Integer.TYPE)) {
                    return Integer.valueOf(mapValue.toString());
                } else if (type.equals(Integer.class)) {
                    return Integer.valueOf(mapValue.toString());
                } else if (type.equals(Long.TYPE)) {
                    return Long.valueOf(mapValue.toString());
                } else if (type.equals(Long.class)) {
                    return Long.valueOf(mapValue.toString());
                } else if (type.equals(Boolean.class)) {
                    return Boolean.valueOf(mapValue.toString());
                }else if (type.equals(Boolean.TYPE)) {
                    return Boolean.valueOf(mapValue.toString());
                }else if (type.equals(Date.class)) {
                    return Util.getDateFromString(mapValue.toString());
                }else if (type.equals(Float.TYPE)) {
                    return Float.valueOf(mapValue.toString());
                }else if (type.equals(Float.class)) {
                    return Float.valueOf(mapValue.toString());
                }else if (type.equals(Double.class)) {
                    return Double.valueOf(mapValue.toString());
                }else if (type.isEnum()) {
                    Object[] enumConstants = type.getEnumConstants();
                    for (Object enumConstant : enumConstants) {
                        Enum enu = (Enum)enumConstant;
                        if (enu.toString().equals(mapValue.toString()))
                            return enu;
                    }
                }else{
                    // Any other type is taken to be a nested BaseJson. For a type Foo in package
                    // p, the class loaded is p.cached.FooCached, created through its no-argument
                    // constructor and given the sub-map so its own getters fill lazily.
                    String packageName = type.getPackage().getName();
                    String className;
                    Class cl = null;
                    try {
                        className = getCachedClassNameFromType(packageName, type.getSimpleName());
                        cl = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        try {
                            // If that class is missing, the value's "@class" entry names the class
                            // whose cached variant is used instead; p.Foo again gives
                            // p.cached.FooCached. This path needs mapValue to be a JSONObject.
                            String originalclassPath = (String) ((JSONObject)mapValue).get("@class");
                            if (originalclassPath != null){
                                int lastDot = originalclassPath.lastIndexOf('.');
                                if (lastDot >= 0){
                                    packageName = originalclassPath.substring(0, lastDot);
                                    String originalClassName = originalclassPath.substring(lastDot + 1);
                                    className = getCachedClassNameFromType(packageName, originalClassName);
                                    cl = Class.forName(className);
                                }
                            }
                        } catch (ClassNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                    BaseJson baseJson = (BaseJson) cl.newInstance();
                    baseJson.setMap((Map<String, ?>) mapValue);
                    return baseJson;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return null;
    }

    private static String getCachedClassNameFromType(String packageName, String className){
        return packageName+".cached."+className+"Cached";
    }


    public void setMap(Map<String, ?> map) {
        this.map = map;
    }

    public Map<String, ?> getMap() {
        return map;
    }

    /**
     * Wraps the map held at call time; a later setMap does not change a JsonMap already returned.
     */
    public JsonMap getJsonMap(){
        return new JsonMap(getMap());
    }

    /**
     * Typed reads from a map. Each getter casts the raw value, so a value of another type throws
     * ClassCastException and a missing key gives null.
     */
    public class JsonMap{
        private Map<String, ?> map;

        private JsonMap(Map<String, ?> map) {
            this.map = map;
        }

        public String getString(String key){
            return (String)this.map.get(key);
        }

        public Boolean getBoolean(String key){
            return (Boolean)this.map.get(key);
        }

        /**
         * cl only fixes T. The cast is unchecked, so a wrong type shows up where the result is
         * used.
         */
        public <T> T get(Class<T> cl, String key){
            return (T)this.map.get(key);
        }
    }
}
