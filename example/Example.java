// Example: the app fills its Pdu store with published commands, then PassiveCmdUtil keeps its record.
import cn.net.eldatia.liantigou.futures.utils.PassiveCmdUtil;
import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

public class Example {
	/**
	 * Path of the private commands; show prints this node beside the PassiveCmd record, so each
	 * step's effect on both nodes can be compared.
	 */
	static final String PRIVATE = "o.shikaobang.shanxi.private";

	static void show(String step) {
		System.out.println(step + ": record " + Pdu.dp.get("l.shikaobang.shanxi.PassiveCmd")
				+ ", private " + Pdu.dp.get(PRIVATE));
	}

	public static void main(String[] args) {
		// Seeds one public command with id 1 and three private commands keyed by their ids, whose
		// cat and destroy values give the last two steps something to act on.
		Pdu.dp.set("o", JSON.parse("{shikaobang:{shanxi:{public:{p1:{id:'1'}},private:{"
				+ "'7':{id:'7',cat:'news',destroy:'exit'},'8':{id:'8',cat:'ads',destroy:'reboot'},"
				+ "'9':{id:'9',cat:'ads',destroy:'exit'}}}}}"));
		PassiveCmdUtil util = PassiveCmdUtil.getInstance();
		show("getInstance");
		util.add("1");
		util.add("2");
		show("add 1, 2");
		System.out.println("getTime 1: " + util.getTime("1"));
		util.updataTime("2");
		show("updataTime 2");
		util.add("3");
		util.remove("3");
		show("add 3, remove 3");
		// Lists the values of the private node, which are the three commands, as the array passed
		// with the field name and value.
		JSONArray privates = new JSONArray(new ArrayList<Object>(Pdu.dp.getJsonObject(PRIVATE).values()));
		util.removePrivateInPdu("cat", "news", null, privates);
		show("removePrivateInPdu cat news");
		util.checkPassivecmd();
		show("checkPassivecmd");
	}
}
