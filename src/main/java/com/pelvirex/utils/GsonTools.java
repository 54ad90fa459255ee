/*
 * Parses a JSON object string with Gson and converts the value under one key: an array into a list
 * of the given type, or an object into an instance of the given class.
 */
package com.pelvirex.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

public class GsonTools {
	/**
	 * 使用Google的GSON解析结构
	 * 
	 * @param json
	 * @param jsonKey
	 * @param t
	 * @return
	 */
	public static List<?> getListByKey(String json, String jsonKey, Type t) {
		// Starts as an empty object, so malformed input or a non-object root leaves no members;
		// the key lookup then gives null, and fromJson returns null.
		JsonObject jsonObject = new JsonObject();
		JsonParser jp = new JsonParser();
		try {
			jsonObject = jp.parse(json).getAsJsonObject();
		} catch (Exception e) {
			Log.i("test", "jsonObject转换失败！");
		}
		JsonArray jsonArray = jsonObject.getAsJsonArray(jsonKey);
		Gson gson = new Gson();
		return gson.fromJson(jsonArray, t); // 使用GSON解析数据
	}

	/**
	 * 使用Google的GSON解析结构
	 * 
	 * @param json
	 * @param jsonKey
	 * @param c
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getEntityByKey(String json, String jsonKey, Class<?> c) {
		JsonObject jsonObject = new JsonObject();
		JsonParser jp = new JsonParser();
		try {
			jsonObject = jp.parse(json).getAsJsonObject();
		} catch (Exception e) {
			Log.i("test", "jsonObject转换失败！");
		}
		// A missing key or failed parse also yields null here; the cast to T is unchecked, so a
		// wrong class fails only where the caller uses the result.
		JsonObject jsonEntity = jsonObject
				.getAsJsonObject(jsonKey);
		Gson gson = new Gson();
		return (T) gson.fromJson(jsonEntity, c); // 使用GSON解析数据
	}

}
