// Stand-in for the app framework's Pdu data store: a JSON tree in memory, each node addressed by a
// dotted path of object keys. It hands out and stores copies.
package cn.net.liantigou.pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Pdu {
	public static Pdu dp = new Pdu();
	private JSONObject root = new JSONObject();

	private static Object copy(Object value) {
		return JSON.parse(JSON.toJSONString(value));
	}

	private static Object find(Object node, String[] keys, int depth) {
		for (int i = 0; i < depth; i++) {
			node = node instanceof JSONObject ? ((JSONObject) node).get(keys[i]) : null;
		}
		return node;
	}

	private Object find(String path) {
		String[] keys = path.split("\\.");
		return find(root, keys, keys.length);
	}

	public String get(String path) {
		Object node = find(path);
		return node == null ? "" : String.valueOf(node);
	}

	public JSONObject getJsonObject(String path) {
		Object node = find(path);
		return node instanceof JSONObject ? (JSONObject) copy(node) : new JSONObject();
	}

	public JSONArray getJsonArray(String path) {
		Object node = find(path);
		return node instanceof JSONArray ? (JSONArray) copy(node) : new JSONArray();
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		JSONObject node = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(node.get(keys[i]) instanceof JSONObject)) {
				node.put(keys[i], new JSONObject());
			}
			node = node.getJSONObject(keys[i]);
		}
		node.put(keys[keys.length - 1], copy(value));
	}

	public JSONObject removeNode(JSONObject obj, String path) {
		String[] keys = path.split("\\.");
		Object parent = find(obj, keys, keys.length - 1);
		if (parent instanceof JSONObject) {
			((JSONObject) parent).remove(keys[keys.length - 1]);
		}
		return obj;
	}
}
