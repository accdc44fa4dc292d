/*
 * Null-tolerant getters over json-simple and Gson objects that turn missing keys into defaults, so
 * most callers can skip null checks.
 */
package com.lorritia.smartnotice.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JsonUtil {
	
	/** - Get String Empty String*/
	public static String getObject(JSONObject jsonObj, String key) {				
		String result = "";
		// A missing key and a JSON null both give ""; any other value, including numbers and
		// booleans, comes back through toString.
		Object obj = jsonObj.get(key);
		if(obj == null){
			result = "";
		}else{
			result = obj.toString();
		}
		return result;
	}
	
	/** - Get JsonObject*/
	public static JSONObject getJSONObject(JSONObject jsonObj, String key) {
		// A missing key returns null, unlike getJSONArray, and the cast throws ClassCastException
		// if the key holds something other than an object.
		JSONObject jsonObj2 = (JSONObject) jsonObj.get(key);
		if(jsonObj2 == null){
			jsonObj2 = null;
		}
	
		return jsonObj2;
	}
	
	/** - Get JsonArray*/
	public static JSONArray getJSONArray(JSONObject jsonObj, String key) {
		JSONArray jArrayResult = null;
		jArrayResult = (JSONArray) jsonObj.get(key);
		if(jArrayResult == null) {
			// A fresh empty array lets callers iterate without a null check; it is not stored back
			// into jsonObj.
			jArrayResult = new JSONArray();
		}
		return jArrayResult;
	}
	
	
	/** - Gson In Get String Empty String*/
	public static String getGsonString(JsonObject jsonObj, String key) {
		String result = "";

		JsonElement jsonElement = jsonObj.get(key);

		if (jsonElement == null) {
			result = "";
		} else {
			result = jsonElement.getAsString();
			// Values are trimmed, so " abc " comes back as "abc".
			result = result.trim();
		}

		return result;
	}
}
