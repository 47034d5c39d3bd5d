/*
 * One shared Gson instance does all conversions. Both parse methods log and return null on
 * malformed JSON, so callers must handle null.
 */
package cn.wl01.car.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson的json转换，解析失败时返回null
 */
public class GsonUtils {
	private static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clz) {
		try {
			return gson.fromJson(json, clz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * json数组转成列表
	 */
	public static <T> List<T> fromJsonList(String json, Class<T> clz) {
		try {
			// getParameterized builds List<clz> at runtime; with plain List.class the element type
			// would be lost and the elements parsed as maps.
			return gson.fromJson(json, TypeToken.getParameterized(List.class, clz).getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 对象转成json字符串
	 */
	public static String createGsonString(Object obj) {
		return gson.toJson(obj);
	}
}
