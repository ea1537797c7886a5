// Stand-in for the charting framework's chart renderer: draws the dataset producer's value as a
// meter (0 to 100) with JFreeChart and saves it as a JPEG file.
package com.adventnet.awolf.chart;

import com.adventnet.awolf.data.DatasetProducer;

import java.io.File;
import java.util.HashMap;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.ValueDataset;

public class ChartInfo
{
    private DatasetProducer dataSet;
    private int width = 200;
    private int height = 200;

    public void setDataSet(DatasetProducer dataSet)
    {
        this.dataSet = dataSet;
    }

    public void setWidth(String width)
    {
        this.width = Integer.parseInt(width.trim());
    }

    public void setHeight(String height)
    {
        this.height = Integer.parseInt(height.trim());
    }

    /** The path of a new JPEG file holding the meter. */
    public String getCustomMeterChartAsJPG() throws Exception
    {
        MeterPlot plot = new MeterPlot((ValueDataset) dataSet.produceDataset(new HashMap()));
        plot.setRange(new Range(0, 100));
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        File file = File.createTempFile("meter", ".jpg");
        file.deleteOnExit();
        ChartUtilities.saveChartAsJPEG(file, chart, width, height);
        return file.getAbsolutePath();
    }
}
