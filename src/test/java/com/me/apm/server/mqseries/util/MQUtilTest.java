/*
 * Checks two MQUtil helpers on small hand-built inputs: that getRows turns a map of rows into
 * pipe-separated text headed by every column seen, and that isPatternMatch and getChannelStatus
 * give the expected answers.
 */
package com.me.apm.server.mqseries.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MQUtilTest {

	@Test
	void writesRowsWithEveryColumnAndDashForMissingValues() {
		// Q1 has Current Depth but no UncommittedMsg and Q2 the reverse, so the expected header
		// joins both column sets in first-seen order, and each row shows '-' where it has no
		// value.
		Map<String, LinkedHashMap<String, Object>> rows = new LinkedHashMap<String, LinkedHashMap<String, Object>>();
		LinkedHashMap<String, Object> q1 = new LinkedHashMap<String, Object>();
		q1.put("Queue Name", "Q1");
		q1.put("Current Depth", 5);
		LinkedHashMap<String, Object> q2 = new LinkedHashMap<String, Object>();
		q2.put("Queue Name", "Q2");
		q2.put("UncommittedMsg", "YES");
		rows.put("Q1", q1);
		rows.put("Q2", q2);
		assertEquals("Queue Name|Current Depth|UncommittedMsg\nQ1|5|-\nQ2|-|YES\n", MQUtil.getRows(rows));
	}

	@Test
	void matchesWildcardPatternsAndMapsChannelStates() {
		// A trailing '*' is expected to match any rest of the name. Channel state 3 is expected to
		// count as available ("1"), and state 6 as unavailable and reported as Stopped.
		assertTrue(MQUtil.isPatternMatch(Arrays.asList("SYSTEM.ADMIN.*"), "SYSTEM.ADMIN.QMGR.EVENT"));
		assertFalse(MQUtil.isPatternMatch(Arrays.asList("SYSTEM.ADMIN.*"), "SYSTEM.DEF.LOCAL"));
		assertEquals("1", MQUtil.getChannelStatus(3).get("custom_row_availability"));
		assertEquals("0", MQUtil.getChannelStatus(6).get("custom_row_availability"));
		assertEquals("Stopped", MQUtil.getChannelStatus(6).get("status"));
	}
}
