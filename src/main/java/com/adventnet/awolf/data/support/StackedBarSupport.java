/*
 * Builds an interval dataset in which each Hashtable key is a category and its Number array gives
 * one bar per series. Each bar starts at zero, and any error yields null.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.jfree.data.category.DefaultIntervalCategoryDataset;

public class StackedBarSupport implements DatasetProducer,Serializable
{
	String[] seriesNames={"Up","Down"};
	Hashtable values = null ;
	DefaultIntervalCategoryDataset ds;

	public StackedBarSupport(String[] seriesnames,Hashtable values)
	{
		// This is the only constructor, so the Up/Down default is always replaced.
		seriesNames=seriesnames;
		this.values=values;
	}
	public Object produceDataset(Map params) throws DatasetProduceException 
	{
		try
		{
			String[] categories=new String[values.size()];
			// startValues is backed by a Float array, so only Float objects can be stored in it;
			// the zero starts written below are Floats.
			Number[][] startValues=new Float[seriesNames.length][values.size()];
			Number[][] endValues=new Number[seriesNames.length][values.size()];
			int i=0;
			Enumeration enums=values.keys();
			while(enums.hasMoreElements())
			{
				categories[i]=(String)enums.nextElement();
				// Element j belongs to series j. An array longer than seriesNames throws and
				// yields null, while a shorter one leaves nulls in the remaining series.
				Number[] numbers=(Number[])values.get(categories[i]);
				for(int j=0;j<numbers.length;j++)
				{
					startValues[j][i]=new Float(0);
					endValues[j][i]=numbers[j];
				}
					i++;
			}
			ds=new DefaultIntervalCategoryDataset(seriesNames,categories,startValues,endValues);
		}catch(Exception e){
				e.printStackTrace();
				return null;
				}
		return ds;
	}	

	public boolean hasExpired(Map params, Date since) {
		return true;
	}
	public String getProducerId() {
		return "tablespacegraph";
	}
}
