/*
 * Checks the text appendValues writes for an SNMP table: the header line and the row lines are
 * joined by a tab and a pipe and placed between start and end markers, and each row's availability
 * is derived from per-attribute down values.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The table text an SNMP conf monitor hands the script parser. */
class ConfSNMPDCUtilTest {

    private static HashMap row(String status, String link) {
        HashMap values = new HashMap();
        values.put("status", status);
        values.put("link", link);
        return values;
    }

    @Test
    void rowIsDownWhenAnyAttributeMeetsItsDownCondition() {
        // AVAILABILITY-PROPS maps an attribute name to the values that mean down: row a is down by
        // status, row b by link, and row c matches neither, giving 0, 0 and 1.
        Properties downWhen = new Properties();
        downWhen.put("status", new ArrayList(Arrays.asList("down")));
        downWhen.put("link", new ArrayList(Arrays.asList("lost")));
        HashMap table = new HashMap();
        // The header line is this list joined by a tab and a pipe.
        table.put("HeaderList", new ArrayList(Arrays.asList("PrimaryColumn", "custom_row_availability")));
        table.put("AVAILABILITY-PROPS", downWhen);
        HashMap rows = new HashMap();
        rows.put("a", row("down", "ok"));
        rows.put("b", row("up", "lost"));
        rows.put("c", row("up", "ok"));
        StringBuffer text = new StringBuffer();
        ConfSNMPDCUtil.appendValues(rows, text, "ports", table);
        // availability 0 is down, 1 up; the rows of a HashMap keyed a, b, c come in that order
        assertEquals("<--table ports starts-->\nPrimaryColumn\t|custom_row_availability\na\t|0\nb\t|0\nc\t|1\n<--table ports ends-->\n", text.toString());
    }
}
