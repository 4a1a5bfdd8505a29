/*
 * Backs a dynamic proxy of a JSON class with a real instance and a raw key-value map, filling
 * fields lazily. A getter call is tried on the instance first. If it yields null, the value is
 * read from the map, converted to the getter's return type and written through the matching
 * setter, so later calls are served by the instance. Every other method goes straight to the
 * instance.
 */
package com.solmetro.valnoro.utils;

import com.solmetro.valnoro.WDLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

public class ValnoRoJsonInvocationHandler<T> implements InvocationHandler {
    private T jsonObject;
    private Map<String, ?> map;

    public ValnoRoJsonInvocationHandler(Map<String, ?> map, Class<T> clazz) {
        this.map = map;
        try {
            // Needs an accessible no-argument constructor; if creation fails the error is logged
            // and jsonObject stays null.
            jsonObject = clazz.newInstance();
        } catch (InstantiationException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (IllegalAccessException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().startsWith("get")){
            Object result = method.invoke(jsonObject, args);
            if(result == null){
                // The key is the getter name without "get", with its first letter lowercased:
                // getUserName reads "userName".
                Object value = map.get(WordUtils.uncapitalize((method.getName().substring(3))));
                if (value == null)
                    return null;
                 // Nested maps and arrays leave the result null, and nothing is stored on the
                 // instance.
                 if(value instanceof Map || value.getClass().isArray()){
                    // embedded json objects and collections of them are not handled
                } else {
                    // Scalar map values must be strings; Integer and Boolean getters parse them,
                    // and any other getter stores the string as is.
                    String val = (String) value;
                    if (method.getReturnType().equals(Integer.class) || method.getReturnType().equals(int.class)){
                        result = Integer.parseInt(val);
                        // getMethod matches exact parameter types, so the setter must take
                        // Integer, not int; the Boolean branch works the same way.
                        jsonObject.getClass()
                                .getMethod("set" + method.getName().substring(3), Integer.class)
                                .invoke(jsonObject, result);
                    }else if (method.getReturnType().equals(Boolean.class) || method.getReturnType().equals(boolean.class)){
                        result = Boolean.parseBoolean(val);
                        jsonObject.getClass()
                                .getMethod("set" + method.getName().substring(3), Boolean.class)
                                .invoke(jsonObject, result);
                    }else {
                        result = val;
                        jsonObject.getClass()
                                .getMethod("set" + method.getName().substring(3), String.class)
                                .invoke(jsonObject, result);
                    }
                }
            }
            return result;
        }
        else {
            return method.invoke(jsonObject, args);
        }
    }
}
