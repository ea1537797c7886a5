/*
 * Turns a Hashtable of names to numbers into a single-row bar dataset, with each key as a category
 * and its value rounded to two decimals. add fills the table, and produceDataset reads it
 * afterwards.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.jfree.data.category.DefaultCategoryDataset;

public class GetBarGraph implements DatasetProducer,Serializable
{
	Hashtable values = null ;
	DefaultCategoryDataset result = null;

	public GetBarGraph() 
	{
		this.values=new Hashtable();
	}
	public GetBarGraph(Hashtable values) 
	{
		this.values=values;
		
	}
	public void add(String key,Number value)
	{
		values.put(key,value);
	}
	public Object produceDataset(Map params) throws DatasetProduceException 
	{
		try
			{
				result=new DefaultCategoryDataset();
				int i=0;
				// Categories follow Hashtable enumeration order, not insertion order.
				Enumeration enums=values.keys();
				while(enums.hasMoreElements())
				{
					String key=(String)enums.nextElement();
    					// Values must be Numbers or numeric Strings. Any other type or format makes this
    					// method return null.
    					Object v=values.get(key);
    					float score=(v instanceof Number)?((Number)v).floatValue():Float.parseFloat((String)v);
					// Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, and gives
					// 3.14.
					float val=Math.round(score*100)/100.0f;
					result.addValue(val,"",key);	
	    					i++;
				}
				// An empty table only prints a message, and the method still returns an empty
				// dataset rather than null.
				if(i==0)
    					System.out.println("Hashtable is empty");
			}catch(Exception e) 
					{
					     System.out.println("Exception "+e);	
						e.printStackTrace();
						return null;
					}
		return result ;
	}
	public boolean hasExpired(Map params, Date since) {
		return true;
	}
	public String getProducerId() {
		return "tablespacegraph";
	}
}
