/*
 * Maps JSON text to entity objects and back by reflection over each class's own declared fields,
 * skipping static, transient and synthetic ones. The parsing entry points use org.json, and toBean
 * creates each object through its no-arg constructor and fills fields via convert, which recurses
 * into nested objects and lists; beanToJson goes the other way through toJson. Parse and
 * reflection errors, and runtime errors from conversion, reach callers as HttpException.
 */
package com.ls.sjdtbz.util.network.json;

import com.ls.sjdtbz.util.network.http.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON 与实体类互转（org.json + 反射实体类自己声明的字段）。
 * 字段按同名键取值，找不到时按下划线写法（viewVideo → view_video）。
 * String 字段收到对象或数组时保存其 JSON 文本。
 */
public class JsonMananger {

	public static <T> T jsonToBean(String json, Class<T> clazz) throws HttpException {
		try {
			return toBean(new JSONObject(json), clazz);
		} catch (JSONException | RuntimeException e) {
			throw new HttpException(e);
		}
	}

	public static <T> List<T> jsonToList(String json, Class<T> clazz) throws HttpException {
		try {
			return toList(new JSONArray(json), clazz);
		} catch (JSONException | RuntimeException e) {
			throw new HttpException(e);
		}
	}

	public static String beanToJson(Object object) throws HttpException {
		try {
			return String.valueOf(toJson(object));
		} catch (JSONException e) {
			throw new HttpException(e);
		}
	}

	private static <T> T toBean(JSONObject json, Class<T> clazz) throws JSONException {
		try {
			T bean = clazz.getDeclaredConstructor().newInstance();
			// getDeclaredFields leaves out inherited fields, so fields declared in a superclass
			// are never filled.
			for (Field field : clazz.getDeclaredFields()) {
				if (skip(field)) {
					continue;
				}
				String key = field.getName();
				if (!json.has(key)) {
					// The fallback key puts an underscore before each capital and lowercases
					// everything, so coverTemp becomes cover_temp; it is not checked again, and a
					// miss just gives null below.
					key = key.replaceAll("([A-Z])", "_$1").toLowerCase();
				}
				Object value = json.opt(key);
				// A missing key or a JSON null leaves the field at its default value.
				if (value == null || value == JSONObject.NULL) {
					continue;
				}
				field.setAccessible(true);
				field.set(bean, convert(value, field.getType(), field.getGenericType()));
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new JSONException(clazz.getName() + ": " + e);
		}
	}

	private static <T> List<T> toList(JSONArray array, Class<T> clazz) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// Each item goes through convert with the element class, so objects become beans and
			// strings stay strings; the cast fails when a bean class gets an item that is not a
			// JSON object.
			list.add(clazz.cast(convert(array.get(i), clazz, clazz)));
		}
		return list;
	}

	/** 把 JSON 值转成字段的类型 */
	private static Object convert(Object value, Class<?> type, Type genericType) throws JSONException {
		if (type == String.class) {
			// Any JSON value becomes its text, with objects and arrays kept as their JSON.
			return value.toString();
		} else if (type == int.class || type == Integer.class) {
			// Numbers are narrowed, so 3.9 becomes 3; strings are parsed, so "12" becomes 12.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
		} else if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
		} else if (type == float.class || type == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
		} else if (type == boolean.class || type == Boolean.class) {
			// Any other value becomes true only for the text true, ignoring case.
			return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
		} else if (List.class.isAssignableFrom(type)) {
			Class<?> itemType = Object.class;
			// Without a concrete type argument, items stay as raw org.json values.
			if (genericType instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					itemType = (Class<?>) arg;
				}
			}
			return toList((JSONArray) value, itemType);
		} else if (value instanceof JSONObject && type != Object.class) {
			return toBean((JSONObject) value, type);
		}
		return value;
	}

	private static Object toJson(Object object) throws JSONException {
		if (object == null) {
			return JSONObject.NULL;
		}
		if (object instanceof String || object instanceof Number || object instanceof Boolean
				|| object instanceof JSONObject || object instanceof JSONArray) {
			return object;
		}
		if (object instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) object) {
				array.put(toJson(item));
			}
			return array;
		}
		JSONObject json = new JSONObject();
		for (Field field : object.getClass().getDeclaredFields()) {
			if (skip(field)) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(object);
				// Null fields are left out rather than written as JSON null.
				if (value != null) {
					json.put(field.getName(), toJson(value));
				}
			} catch (IllegalAccessException e) {
				throw new JSONException(field.getName() + ": " + e);
			}
		}
		return json;
	}

	private static boolean skip(Field field) {
		int mod = field.getModifiers();
		return Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic();
	}
}
