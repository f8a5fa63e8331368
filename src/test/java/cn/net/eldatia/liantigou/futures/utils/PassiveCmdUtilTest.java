/*
 * Tests PassiveCmdUtil through the shared Pdu.dp store rather than through return values: each
 * test seeds JSON under the l and o roots, calls one util method, then reads back the command
 * record at CMD or the private map at PRIVATE. reset runs before every test and empties both
 * roots, because Pdu.dp is a static field shared by all tests and leftover nodes would change
 * later results. Times are compared in seconds against now() with a tolerance of 1.0, so a second
 * boundary between the call and now() does not fail a test.
 */
package cn.net.eldatia.liantigou.futures.utils;

import static org.junit.Assert.assertEquals;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class PassiveCmdUtilTest {
	private static final String CMD = "l.shikaobang.shanxi.PassiveCmd";
	private static final String PRIVATE = "o.shikaobang.shanxi.private";
	private PassiveCmdUtil util = PassiveCmdUtil.getInstance();

	@Before
	public void reset() {
		Pdu.dp.set("l", JSON.parse("{}"));
		Pdu.dp.set("o", JSON.parse("{}"));
	}

	/**
	 * The keep field sits beside public so that unknownIdWritesNothing can assert it is still "1",
	 * which shows the record was not replaced.
	 */
	private void record(String cmds) {
		Pdu.dp.set(CMD, JSON.parse("{keep:1,public:" + cmds + "}"));
	}

	private JSONArray cmds() {
		return Pdu.dp.getJsonArray(CMD + ".public");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void checkCreatesEmptyRecord() {
		util.check();
		assertEquals("{\"public\":[]}", Pdu.dp.get(CMD));
	}

	@Test
	public void addRecordsTimeInSeconds() {
		util.add("a");
		assertEquals(now(), util.getTime("a"), 1.0);
	}

	@Test
	public void getTimeReadsFirstMatchOrZero() {
		// Both entries have id a, so the expected 1 means the first match wins over the later time
		// 2; an id with no entry is expected to give 0.
		record("[{id:'a',time:1},{id:'a',time:2}]");
		assertEquals(1L, (long) util.getTime("a"));
		assertEquals(0L, (long) util.getTime("x"));
	}

	@Test
	public void updataTimeRefreshesFirstMatchOnly() {
		// Only entry 0 should get the current time, while entry 1 keeps its time of 2.
		record("[{id:'a',time:1},{id:'a',time:2}]");
		util.updataTime("a");
		assertEquals(now(), cmds().getJSONObject(0).getLongValue("time"), 1.0);
		assertEquals(2, cmds().getJSONObject(1).getLongValue("time"));
	}

	@Test
	public void removeDropsFirstMatchOnly() {
		record("[{id:'a',time:1},{id:'a',time:2}]");
		util.remove("a");
		assertEquals("[{\"id\":\"a\",\"time\":2}]", cmds().toJSONString());
	}

	@Test
	public void unknownIdWritesNothing() {
		record("[{id:'a',time:1}]");
		util.updataTime("x");
		util.remove("x");
		assertEquals("1", Pdu.dp.get(CMD + ".keep"));
		assertEquals(1, cmds().size());
	}

	@Test
	public void removePrivateInPduByCatOrSubcat() {
		// Three privates are set up: cat c removes key 1, subcat t then removes key 2, and the
		// field name other removes nothing, so key 3 survives even though its cat d and subcat u
		// match the values given.
		Pdu.dp.set(PRIVATE, JSON.parse("{'1':{id:'1',cat:'c',subcat:'s'},'2':{id:'2',cat:'d',subcat:'t'},'3':{id:'3',cat:'d',subcat:'u'}}"));
		JSONArray privates = new JSONArray(new ArrayList<Object>(Pdu.dp.getJsonObject(PRIVATE).values()));
		util.removePrivateInPdu("cat", "c", null, privates);
		assertEquals("[2, 3]", Pdu.dp.getJsonObject(PRIVATE).keySet().toString());
		util.removePrivateInPdu("subcat", null, "t", privates);
		util.removePrivateInPdu("other", "d", "u", privates);
		assertEquals("[3]", Pdu.dp.getJsonObject(PRIVATE).keySet().toString());
	}

	@Test
	public void checkPassivecmdDropsUnpublishedAndRebootPrivates() {
		Pdu.dp.set("o.shikaobang.shanxi.public", JSON.parse("{k:{id:'9'}}"));
		Pdu.dp.set(PRIVATE, JSON.parse("{'5':{id:'5',destroy:'reboot'},'6':{id:'6',destroy:'exit'}}"));
		// Only id 9 is published, so x and y are expected to be dropped from the record; private 5
		// is marked reboot and is expected to go, while 6 is marked exit and stays.
		record("[{id:'x',time:1},{id:'y',time:1},{id:'9',time:1}]");
		util.checkPassivecmd();
		assertEquals(1, cmds().size());
		assertEquals("9", cmds().getJSONObject(0).getString("id"));
		assertEquals("[6]", Pdu.dp.getJsonObject(PRIVATE).keySet().toString());
	}
}
