package com.melnofen.easytv.core;

import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call between the app and the TV box: a name and its parameters. In the Simple form the name is
 * followed by a space and the parameters as a JSON array; a byte[] parameter stands there as
 * BYTES_MARK, and its bytes follow on the stream.
 */
public class Command {
	final static String BYTES_MARK = "byte[]";

	public enum Format {
		Simple, Json
	}

	String name;
	Object[] paramObjs;
	Method method;

	public Command(String name, Object... paramObjs) {
		this.name = name;
		this.paramObjs = paramObjs;
	}

	public String toString(Format format) {
		JSONArray params = new JSONArray();
		for (Object obj : paramObjs)
			params.put(obj instanceof byte[] ? BYTES_MARK : obj);
		if (format == Format.Simple)
			return name + " " + params;
		try {
			return new JSONObject().put("name", name).put("params", params).toString();
		} catch (JSONException e) {
			return name;
		}
	}

	/**
	 * Reads the Simple form. The name is "<class>.<method>", the class named relative to the
	 * app's package; the method is a static one of that class whose @RemoteCall name (or its own
	 * name) matches and whose parameter count is the command's. Returns null when none does.
	 */
	public static Command parseCommand(String str, Context context) throws JSONException {
		int space = str.indexOf(' ');
		String name = str.substring(0, space);
		JSONArray params = new JSONArray(str.substring(space + 1));
		int dot = name.lastIndexOf('.');
		Class<?> clz;
		try {
			clz = Class.forName(context.getPackageName() + "." + name.substring(0, dot));
		} catch (ClassNotFoundException e) {
			return null;
		}
		for (Method method : clz.getMethods()) {
			RemoteCall remoteCall = method.getAnnotation(RemoteCall.class);
			String callName = remoteCall == null || remoteCall.name().equals("") ? method.getName() : remoteCall.name();
			Class<?>[] types = method.getParameterTypes();
			if (!Modifier.isStatic(method.getModifiers()) || !callName.equals(name.substring(dot + 1))
					|| types.length != params.length())
				continue;
			Object[] objs = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				objs[i] = toType(types[i], String.valueOf(params.get(i)));
			Command cmd = new Command(name, objs);
			cmd.method = method;
			return cmd;
		}
		return null;
	}

	static Object toType(Class<?> type, String value) {
		if (type == byte[].class)
			return byte[].class;
		if (type == int.class)
			return Integer.valueOf(value);
		if (type == long.class)
			return Long.valueOf(value);
		if (type == float.class)
			return Float.valueOf(value);
		if (type == double.class)
			return Double.valueOf(value);
		if (type == boolean.class)
			return Boolean.valueOf(value);
		return value;
	}

	public void execute() {
		try {
			method.invoke(null, paramObjs);
		} catch (Exception e) {
			throw new RuntimeException(name, e);
		}
	}

	public static String objsToJsonString(Object[] objs) {
		JSONArray array = new JSONArray();
		for (Object obj : objs)
			array.put(obj);
		return array.toString();
	}

	public static List<String> getStringListByJson(String json) {
		List<String> strs = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				strs.add(array.getString(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strs;
	}
}
