/*
 * Gives three bar-chart producers small hand-made inputs and checks the JFreeChart datasets they
 * return. BarSupport takes a list of Properties rows, GetBarGraph takes name and number pairs
 * added one at a time, and StackedBarSupport takes series names plus a table of number arrays for
 * each category. Every produceDataset call gets an empty HashMap.
 */
package com.adventnet.awolf.data.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.junit.jupiter.api.Test;

/** The bar chart of a non-availability list: rows whose data is "NA" are not charted. */
class BarSupportTest {

    /**
     * Builds one row for BarSupport; when data is null the key is left out, so a row can lack it
     * entirely.
     */
    private static Properties row(String name, String available, String data) {
        Properties p = new Properties();
        p.setProperty("resname", name);
        p.setProperty("available", available);
        if (data != null) {
            p.setProperty("data", data);
        }
        return p;
    }

    @Test
    void rowWithoutDataIsLeftOutOfTheChart() throws Exception {
        ArrayList values = new ArrayList();
        // The "NA" row is dropped, while "web", which has no data key, is charted from its
        // available value, 97.5, under the empty row key, leaving only one column.
        values.add(row("nodata", "0", "NA"));
        values.add(row("web", "97.5", null));
        DefaultCategoryDataset ds = (DefaultCategoryDataset) new BarSupport(values).produceDataset(new HashMap());
        assertEquals("[web]", ds.getColumnKeys().toString());
        assertEquals(97.5, ds.getValue("", "web").doubleValue());
    }

    @Test
    void barGraphChartsTheNumbersAddedToIt() throws Exception {
        GetBarGraph graph = new GetBarGraph();
        graph.add("tbs1", Float.valueOf(12.5f));
        DefaultCategoryDataset ds = (DefaultCategoryDataset) graph.produceDataset(new HashMap());
        assertNotNull(ds);
        // The value added under "tbs1" is read back under the empty row key.
        assertEquals(12.5, ds.getValue("", "tbs1").doubleValue());
    }

    @Test
    void stackedBarTakesIntegerCounts() throws Exception {
        Hashtable values = new Hashtable();
        // Each array holds one value per series, in the same order as the names: 3 for Up and 1
        // for Down.
        values.put("web", new Number[] {Integer.valueOf(3), Integer.valueOf(1)});
        DefaultIntervalCategoryDataset ds = (DefaultIntervalCategoryDataset) new StackedBarSupport(new String[] {"Up", "Down"}, values).produceDataset(new HashMap());
        assertNotNull(ds);
        // Interval datasets hold a start and an end value, and the count is checked as the end
        // value.
        assertEquals(3, ds.getEndValue("Up", "web").intValue());
    }
}
