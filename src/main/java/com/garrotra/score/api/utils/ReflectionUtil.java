/*
 * Copies values from a JSONObject into an object's fields by matching field names, converting each
 * to int, double or String according to the field type.
 */
package com.garrotra.score.api.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title 反射工具类
 * </p>
 * <p>
 * Description 按字段名把json的值填入实体类
 * </p>
 */
public class ReflectionUtil {

	/**
	 * 把json中与字段同名的值转为字段的类型后赋给obj，json中没有或为null的字段保持不变
	 * @param obj 实体类对象
	 * @param json 服务器返回的json对象
	 * @param excludeFields 不赋值的字段名，可为null
	 */
	public static void setJsonObjData(Object obj, JSONObject json,
			String[] excludeFields) throws JSONException, IllegalAccessException {
		// getDeclaredFields covers only this class's own fields, so inherited fields are never
		// filled.
		for (Field field : obj.getClass().getDeclaredFields()) {
			String name = field.getName();
			// Static fields such as serialVersionUID are skipped, as are keys that are absent,
			// JSON null, or listed in excludeFields.
			if (Modifier.isStatic(field.getModifiers()) || !json.has(name)
					|| json.isNull(name)
					|| (excludeFields != null && Arrays.asList(excludeFields).contains(name))) {
				continue;
			}
			Class<?> type = field.getType();
			field.setAccessible(true);
			// Fields of any other type are left untouched; e.g. a boolean or long field keeps its
			// value.
			if (type == Integer.class || type == int.class) {
				// A value getInt cannot convert throws JSONException, and fields set before it
				// stay changed.
				field.set(obj, json.getInt(name));
			} else if (type == Double.class || type == double.class) {
				field.set(obj, json.getDouble(name));
			} else if (type == String.class) {
				field.set(obj, json.getString(name));
			}
		}
	}
}
