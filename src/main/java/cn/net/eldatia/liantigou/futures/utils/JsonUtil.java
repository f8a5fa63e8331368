package cn.net.eldatia.liantigou.futures.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

	// Gives null for text that holds no JSON object, such as "" for a missing node.
	public static JSONObject toJSONObject(String text) {
		try {
			Object obj = JSON.parse(text);
			return obj instanceof JSONObject ? (JSONObject) obj : null;
		} catch (JSONException e) {
			return null;
		}
	}

}
