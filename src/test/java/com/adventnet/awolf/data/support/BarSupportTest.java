package com.adventnet.awolf.data.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.jupiter.api.Test;

/** The bar chart of a non-availability list: rows whose data is "NA" are not charted. */
class BarSupportTest {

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
        values.add(row("nodata", "0", "NA"));
        values.add(row("web", "97.5", null));
        DefaultCategoryDataset ds = (DefaultCategoryDataset) new BarSupport(values).produceDataset(new HashMap());
        assertEquals("[web]", ds.getColumnKeys().toString());
        assertEquals(97.5, ds.getValue("", "web").doubleValue());
    }
}
