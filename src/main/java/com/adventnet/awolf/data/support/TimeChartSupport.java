/*
 * Collects timestamped long values into a minute-resolution JFreeChart TimeSeries and returns it
 * as series 0 of a collection.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jfree.data.general.SubSeriesDataset;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class TimeChartSupport implements DatasetProducer,Serializable
{

	TimeSeries ts=null;

	public TimeChartSupport(String yaxix,String timeperiod)
	{
		// The y-axis text becomes the series key, and the series uses Minute periods.
		ts=new TimeSeries(yaxix,Minute.class);
	}
	public void add(long value,long time)
	{
		// time is milliseconds since the epoch. Two values in the same minute share a period, and
		// addOrUpdate keeps the later one.
		Date d=new Date(time);
		Number num=new Long(value);
		ts.addOrUpdate(new Minute(d),num);
	}
	public Object produceDataset(Map params) throws DatasetProduceException 
	{
		try
		{
			TimeSeriesCollection col=new TimeSeriesCollection(ts);
			// On an empty series getY(0,0) throws, so produceDataset returns null until at least
			// one value has been added.
			System.out.println(col.getY(0,0));
			SubSeriesDataset toReturn = new SubSeriesDataset(col, 0);
			return toReturn;
		}catch(Exception e){
			e.printStackTrace();
			return null;
			}
	}	

	public boolean hasExpired(Map params, Date since) {
			return true;
	}
	public String getProducerId() {
			return "tablespacegraph";
	}

}
