/*
 * Holds one long value, 0 until setValue is called, and returns it as a new JFreeChart
 * DefaultValueDataset on each produceDataset call. The params map is ignored.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;

import java.util.Map;

import org.jfree.data.general.DefaultValueDataset;

public class DialChartSupport implements DatasetProducer
{
	
	private long value;
	
	public DialChartSupport() 
	{
		
		
	}
     
	
	public Object produceDataset(Map params) throws DatasetProduceException 
	{
		
		return new DefaultValueDataset(getValue());
	}

	public static void main(String[] args) 
	{
		
		
	}
	public long getValue() {
		return value;
	}
	public void setValue(long value) {
		this.value = value;
	}

}
