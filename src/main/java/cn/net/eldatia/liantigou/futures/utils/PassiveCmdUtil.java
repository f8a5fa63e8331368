/*
 * Keeps a list of received public commands in the Pdu data store, where each entry is an id with a
 * timestamp in seconds, and prunes stored command data against what the store currently publishes.
 * Each public-list method calls check first, then reads the array, edits it and writes the whole
 * record back with set. checkPassivecmd drops recorded ids that are no longer under the published
 * public node, and deletes private commands whose destroy field is "reboot". removePrivateInPdu
 * deletes private entries that match a category or subcategory.
 */
package cn.net.eldatia.liantigou.futures.utils;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PassiveCmdUtil {
	public static String TAG = "skb";
	/**
	 * Volatile lets double-checked locking in getInstance work: another thread cannot see a
	 * reference to a half-built instance.
	 */
	private static volatile PassiveCmdUtil cmdUtil = null;
	private String publicKey = "public";
	private String cmdPath = "l.shikaobang.shanxi.PassiveCmd";

	/**
	 * Running check here ensures the record exists as soon as the singleton is created.
	 */
	private PassiveCmdUtil() {
		check();

	}

	public static PassiveCmdUtil getInstance() {
		if (cmdUtil == null) {
			synchronized (PassiveCmdUtil.class) {
				if (cmdUtil == null) {
					cmdUtil = new PassiveCmdUtil();
				}
			}
		}
		return cmdUtil;
	}

	public void add(String id) {
		check();
		// The key is the path joined with a dot, giving "l.shikaobang.shanxi.PassiveCmd.public".
		JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + publicKey);
		JSONObject cmdObj = new JSONObject();
		cmdObj.put("id", id);
		// Milliseconds are cut to whole seconds, so 12345678 ms is stored as 12345.
		cmdObj.put("time", System.currentTimeMillis() / 1000);
		// No duplicate check is made, so an id can appear twice; getTime, updataTime and remove
		// act only on its first entry.
		cmdArr.add(cmdObj);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(publicKey, cmdArr);
		// The record is replaced as a whole and holds only the public key.
		Pdu.dp.set(cmdPath, new JSONObject(map));
	}

	public Long getTime(String id) {
		check();
		// Stays 0 when no entry has the id.
		long time = 0;
		JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + publicKey);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			if (json.getString("id").equals(id)) {
				time = json.getLongValue("time");
				break;
			}
		}
		return time;
	}

	private JSONArray getPublicArray() {
		return Pdu.dp.getJsonArray(cmdPath + "." + publicKey);
	}

	public void updataTime(String id) {
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + publicKey);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			if (json.getString("id").equals(id)) {
				json.put("time", System.currentTimeMillis() / 1000);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(publicKey, cmdArr);
				Pdu.dp.set(cmdPath, new JSONObject(map));
				break;
			}
		}
	}

	public void remove(String id) {
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + publicKey);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			if (json.getString("id").equals(id)) {
				// Breaking right after the removal means the shifted indexes are never visited,
				// and only the first match goes.
				cmdArr.remove(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(publicKey, cmdArr);
				Pdu.dp.set(cmdPath, new JSONObject(map));
				break;
			}
		}
	}

	/**
	 * The destory argument picks the compared field: "cat" matches each entry's cat against cat,
	 * "subcat" matches subcat against subcat, and any other value collects nothing. The collected
	 * ids are then deleted under shikaobang.shanxi.private in the o node.
	 */
	public void removePrivateInPdu(String destory, String cat, String subcat, JSONArray privateArray) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < privateArray.size(); i++) {
			JSONObject json = privateArray.getJSONObject(i);
			if (destory.equals("cat")) {
				if (json.getString("cat").equals(cat)) {
					ids.add(json.getString("id"));

				}
			} else if (destory.equals("subcat")) {
				if (json.getString("subcat").equals(subcat)) {
					ids.add(json.getString("id"));
				}
			}

		}
		JSONObject oJsonObject = Pdu.dp.getJsonObject("o");
		for (int i = 0; i < ids.size(); i++) {
			JSONObject json = Pdu.dp.removeNode(oJsonObject,
					"shikaobang.shanxi.private." + ids.get(i));
			Pdu.dp.set("o", json);
		}

	}

	public void checkPassivecmd() {
		JSONArray publicArray = getPublicArray();
		List<String> ids = new ArrayList<String>();
		String publicData = Pdu.dp.get("o.shikaobang.shanxi.public");
		String privateData = Pdu.dp.get("o.shikaobang.shanxi.private");
		JSONObject publicObj = JsonUtil.toJSONObject(publicData);
		if (publicObj != null) {
			Iterator<String> sIterator = publicObj.keySet().iterator();
			while (sIterator.hasNext()) {
				String key = sIterator.next();
				ids.add(publicObj.getJSONObject(key).getString("id"));
			}
		}
		// Drop locally recorded commands that are no longer published
		for (int i = 0; i < publicArray.size(); i++) {
			JSONObject json = publicArray.getJSONObject(i);
			if (!ids.contains(json.getString("id"))) {
				remove(json.getString("id"));
			}
		}
		// The list is reused for the private pass.
		ids.clear();
		JSONObject privateObj = JsonUtil.toJSONObject(privateData);
		if (privateObj != null) {
			Iterator<String> sIterator = privateObj.keySet().iterator();
			while (sIterator.hasNext()) {
				String key = sIterator.next();
				JSONObject privateCmd = privateObj.getJSONObject(key);
				if (privateCmd.getString("destroy").equals("reboot")) {
					ids.add(privateCmd.getString("id"));

				}
			}
		}
		JSONObject oJsonObject = Pdu.dp.getJsonObject("o");
		// Each id is removed from the o node read once before the loop, and o is written back
		// after every removal.
		for (int i = 0; i < ids.size(); i++) {
			JSONObject json = Pdu.dp.removeNode(oJsonObject,
					"shikaobang.shanxi.private." + ids.get(i));
			Pdu.dp.set("o", json);
		}
	}

	// Creates the stored command record with an empty public list when it is missing
	public void check() {
		if (Pdu.dp.get(cmdPath).equals("")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(publicKey, new JSONArray());
			Pdu.dp.set(cmdPath, new JSONObject(map));

		}
	}

}
