package com.melnofen.easytv.launcher.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.sojo.interchange.json.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String serialize(Object obj) {

        JsonSerializer serializer = new JsonSerializer();
        // The properties "~unique-id~" and "class" are left out of the output.
        return serializer.serialize(obj, new String[]{"~unique-id~", "class"}).toString();
    }

    /**
     * Returns null when json does not parse as an object or has no such key.
     */
    public static String get(String json, String key){
        String value = null;
        JSONObject jsObj;
        try {
            jsObj = new JSONObject(json);
            value = jsObj.getString(key);
        } catch (JSONException e) {
            
        }
        return value;
    }
    
    public static Object deserialize(String json) {

        return deserialize(json, null);
    }

    /**
     * With no class, returns sojo's generic result. With an array class, it deserializes directly.
     * Otherwise JSON array text becomes a List of clz and object text becomes one clz instance.
     * Text that is neither returns null. params go to findNestObject.
     */
    public static Object deserialize(String json, Class<?> clz, Object... params) {

        Object obj = null;
        JsonSerializer serializer = new JsonSerializer();
        if (clz == null) {

            obj = serializer.deserialize(json);
        } else {

            if (clz.isArray()) {

                obj = serializer.deserialize(json, clz);
            } else {
                JSONArray jsList = null;
                try {
                    // Tries array first and falls back to parsing an object only if this fails.
                    jsList = new JSONArray(json);
                } catch (JSONException e) {
                }
                if (jsList != null) {

                    List<Object> list = new ArrayList<Object>();
                    obj = list;
                    for (int i = 0; i < jsList.length(); i++) {
                        JSONObject jsObj = null;
                        try {
                            jsObj = jsList.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        Object o = serializer.deserialize(jsObj.toString(), clz);
                        findNestObject(o, jsObj, params);
                        list.add(o);
                    }
                } else {
                    JSONObject jsObj = null;
                    try {
                        jsObj = new JSONObject(json);
                    } catch (JSONException e) {
                        
                    }
                    if (jsObj != null) {
                        obj = serializer.deserialize(jsObj.toString(), clz);

                        findNestObject(obj, jsObj, params);
                    }
                }
            }
        }

        return obj;

    }

    /**
     * For each JSON key named in params, calls the public setter "set" + capitalised key with the
     * value deserialized as the paired class. For example, pair ("category", Category.class) calls
     * setCategory. params must have even length, and keys must be non-empty because charAt(0) is
     * read.
     */
    static void findNestObject(Object obj, JSONObject jsObj, Object[] params) {

        for (Iterator<String> keys = jsObj.keys(); keys.hasNext();) {
            String key = keys.next();
            // params holds pairs of (property name, class of the nested value)
            for (int j = 0; j < params.length; j += 2) {

                String objName = (String) params[j];
                Class<?> objClass = (Class<?>) params[j + 1];
                if (key.equals(objName)) {
                    for (Method method : obj.getClass().getMethods()) {
                        String methodName = "set" + ("" + key.charAt(0)).toUpperCase() + key.substring(1);
                        if (methodName.equals(method.getName())) {
                            try {
                                // The nested value is read as text and deserialized with no
                                // further params, so only one level of nesting is resolved.
                                Object nestObj = deserialize(jsObj.getString(key), objClass);
                                method.invoke(obj, nestObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stops at the first method with a matching name, so among overloads
                            // only one is tried. Errors are printed and the key is skipped.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lowercases the first character of each key, e.g. "Name" becomes "name". If two keys map to
     * the same new key, the one iterated last wins.
     */
    static JSONObject changeKeyName(JSONObject jsObj) {
        JSONObject newJsObj = new JSONObject();
        for (Iterator<String> keys = jsObj.keys(); keys.hasNext();) {
            String key = keys.next();
            String newKey = ("" + key.charAt(0)).toLowerCase() + key.substring(1);
            try {
                newJsObj.put(newKey, jsObj.get(key));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return newJsObj;
    }
}
